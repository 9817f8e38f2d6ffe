/*
 * Drives segment-by-segment rendering of a timeline: it owns a GL render thread, compiles each
 * TimeSegment into render objects through EffectCompiler, and asks the CutLoader for the frames
 * each cut needs. Two SegmentData slots hold the segment being drawn and the preloaded next one;
 * setNextSegment starts an asynchronous preload whose callback fills the next slot, and
 * nextSegment or seekToSegment promote it. Several handshakes cross threads: nextDataLock guards
 * the next slot, releaseLock pairs releaseData with ReleaseDataCallback, and renderState pairs
 * nextFrame with the renderer's frame-cost event. stop must come last, since it nulls the loader
 * and render engine that most methods dereference.
 */
package app.media.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderer;
import app.gl.render.GLRenderer20;
import app.gl.render.PortraitRenderer;
import app.media.Cut;
import app.media.CutSegment;
import app.media.ImageMedia;
import app.media.Media;
import app.media.ParticleMedia;
import app.media.Segment;
import app.media.TimeSegment;
import app.media.VideoMedia;
import app.render.FrameRequest;
import app.render.TimeUtils;
import glfx.param.OesTexturePool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VideoIterator {
    private static final String TAG = "VideoIterator";
    /**
     * Together with the OpenGL ES 2.0 flag, this decides useSurfaceTexture.
     */
    public static final boolean legacyDevice = Build.VERSION.SDK_INT < 18; // Android 4.3
    public EffectCompiler renderConfig = null;
    public CutLoader cutLoader = null;
    /**
     * Handshake between nextFrame and the renderer: the state is RENDER while a requested frame is
     * in flight and IDLE once onFrameCost reports it done.
     */
    public final RenderState renderState = new RenderState();
    
    private static class RenderState {
        static enum RenderStateValue {
            IDLE,
            RENDER
        }
        public RenderStateValue state = RenderStateValue.IDLE;
    }

    /**
     * True on legacy devices or with OpenGL ES 2.0. It selects GLRenderer20 with a SurfaceTexture
     * output; otherwise output goes through a Surface.
     */
    public final boolean useSurfaceTexture;
    public Listener listener = null;
    public GLRenderThread renderEngine = null;
    public OesTexturePool bufferPool = null;
    public boolean production;
    public boolean portrait;
    /**
     * Set once by stop. The wait loops in waitNextData and nextFrame use it as an exit condition,
     * and SetNextSegmentCallback drops results once it is set.
     */
    public boolean stopped = false;
    /**
     * currData is the segment being drawn; nextData is the preloaded successor, written under
     * nextDataLock by setNextData.
     */
    public SegmentData currData = null;
    public SegmentData nextData = null;
    /**
     * Set when a preload is released instead of completed; nextSegment then refuses to advance
     * until setNextSegment clears it.
     */
    public boolean nextSegmentLoadFailed = false;
    /**
     * Segment of the last completed preload; setNextSegment skips a request for that same
     * instance.
     */
    public TimeSegment pendingSegment = null;
    /**
     * Frame requests currently inside cutLoader.requestFrame, kept so cancelPendingFrames can flag
     * them; the set is guarded by its own monitor.
     */
    public final HashSet<FrameRequest> pendingFrames = new HashSet<>();
    /**
     * Lets setViewSize choose the render size only once per renderer; initRenderer resets it.
     */
    public boolean renderSizeSet;
    public final Object nextDataLock = new Object();
    public final Object releaseLock = new Object();
    public final Object snapshotLock = new Object();
    /**
     * Checked and cleared under snapshotLock after a requested frame renders; snapshotFormat and
     * snapshotPath are passed to saveFrame.
     */
    public boolean snapshotPending = false;
    public Bitmap.CompressFormat snapshotFormat;
    public String snapshotPath;
    /**
     * Registered with the loader in the constructor and removed in stop.
     */
    public final CutLoader.ResourceListener cutListener = new VideoCutListener(this);

    public VideoIterator(boolean isOpenGLES20, boolean isProduction, boolean isPortrait, boolean adrEnabled, CutLoader cutLoader) {
        logVerbose("<init> isOpenGLES20: %b isProduction: %b", isOpenGLES20, isProduction);
        // bufferPool and the portrait flag must be set before initRenderer, which hands the pool
        // to the renderer and reads portrait.
        this.useSurfaceTexture = legacyDevice || isOpenGLES20;
        this.bufferPool = new OesTexturePool(4);
        this.production = isProduction;
        this.portrait = isPortrait;
        initRenderer(isProduction);

        this.cutLoader = cutLoader;
        this.cutLoader.addListener(cutListener);

        this.renderConfig = new EffectCompiler(adrEnabled);
    }

    /**
     * Per-segment state: the compiled render objects and the set of cuts still awaiting a frame.
     * Every accessor is synchronized because loader callbacks such as VideoCutListener.notifyCut
     * update the pending set while prepareNextCuts polls it.
     */
    static class SegmentData {
        /**
         * Identity-based set, so equal but distinct Cut objects are tracked separately, while
         * adding the same instance twice keeps one entry.
         */
        public final Set<Cut> pendingCuts = Collections.newSetFromMap(new IdentityHashMap<Cut, Boolean>());
        public final TimeSegment segment;
        public final List<GLRenderObj> renderTargets;

        public SegmentData(TimeSegment segment, List<GLRenderObj> renderTargets) {
            this.segment = segment;
            // A null list is replaced by an empty one, so getRenderTargets never returns null.
            this.renderTargets = (renderTargets == null) ? new ArrayList<GLRenderObj>() : renderTargets;
        }

        public synchronized void clearPendingCuts() {
            pendingCuts.clear();
        }

        public synchronized List<GLRenderObj> getRenderTargets() {
            return renderTargets;
        }

        public synchronized TimeSegment getSegment() {
            return segment;
        }

        public synchronized boolean hasNoPendingCuts() {
            return pendingCuts.isEmpty();
        }

        /**
         * Empties the render target list in place, so any other holder of that list also sees it
         * empty afterwards.
         */
        public synchronized void releaseAll() {
            pendingCuts.clear();
            renderTargets.clear();
        }

        public synchronized void removePendingCut(Cut cut) {
            pendingCuts.remove(cut);
        }

        public synchronized void addPendingCut(Cut cut) {
            pendingCuts.add(cut);
        }
    }

    /**
     * Relays render thread events to the listener and completes the nextFrame handshake.
     */
    private class RenderEventForwarder implements GLRenderThread.RenderListener {

        @Override
        public void onFirstFrame() {
            logInfo("onInitDone");
            if (listener != null) {
                listener.onInitDone();
            }
        }

        @Override
        public void onFrameCost(long costMs) {
            logWarning("onRenderDone: %dms", new Object[]{costMs});
            synchronized (renderState) {
                // Frame costs reported while no nextFrame is waiting return here, so the listener
                // and snapshot steps run only for requested frames.
                if (renderState.state != RenderState.RenderStateValue.RENDER) {
                    return;
                }
                renderState.state = RenderState.RenderStateValue.IDLE;
                renderState.notify();
            }

            if (listener != null) {
                listener.onRenderDone();
            }

            // A failed save is logged and the request is still cleared, so each snapshot request
            // is attempted once.
            synchronized (snapshotLock) {
                if (snapshotPending) {
                    try {
                        renderEngine.saveFrame(snapshotFormat, snapshotPath);
                        if (listener != null) {
                            listener.onSnapshotTaken();
                        }
                    } catch (Exception e) {
                        logInfo("Failed to snapshot: %s", e);
                    }
                    snapshotPending = false;
                }
            }
        }

        @Override
        public void onFrameRendered(int width, int height, long presentationTimeUs) {
            if (listener != null) {
                listener.onFrameDecoded(width, height, presentationTimeUs);
            }
        }
    }

    /**
     * Callbacks fed by render events; ListenerAdapter leaves onInitDone for subclasses to
     * implement.
     */
    public static interface Listener {
        void onFrameDecoded(int width, int height, long time);

        void onSnapshotTaken();

        void onRenderDone();

        void onInitDone();

        abstract class ListenerAdapter implements Listener {

            @Override
            public void onFrameDecoded(int width, int height,  long time) {
            }

            @Override
            public void onSnapshotTaken() {
            }

            @Override
            public void onRenderDone() {
            }
        }
    }

    /**
     * Forwards to logErrorFormat, the only one of these logging helpers that writes anything.
     * logWarning, logInfo, logVerbose, logDebugFormat and logTrace all end in empty methods.
     */
    public static void logError(String template, Object args[]) {
        logErrorFormat(template, args);
    }

    public static void logWarning(String template, Object args[]) {
        logDebugFormat(template, args);
    }

    /**
     * Static accessors that let the callback classes in this package reach iterator state.
     */
    public static Object getReleaseLock(VideoIterator iterator) {
        return iterator.releaseLock;
    }

    public static boolean isStopped(VideoIterator iterator) {
        return iterator.stopped;
    }

    public static SegmentData getCurrData(VideoIterator iterator) {
        return iterator.currData;
    }

    public static GLRenderThread getRenderEngine(VideoIterator iterator) {
        return iterator.renderEngine;
    }

    public static boolean setNextSegmentLoadFailed(VideoIterator iterator, boolean failed) {
        iterator.nextSegmentLoadFailed = failed;
        return failed;
    }

    public static TimeSegment setPendingSegment(VideoIterator iterator, TimeSegment segment) {
        iterator.pendingSegment = segment;
        return segment;
    }

    /**
     * Interrupts the render thread and drops the reference. Afterwards renderEngine is null, so
     * methods that use it must not be called.
     */
    public void stopGLRender() {
        logVerbose("stopGLRender mGLRenderer: %s", renderEngine);
        if (renderEngine != null) {
            renderEngine.interrupt();
        }
        logVerbose("stopGLRender END mGLRenderer: %s", renderEngine);
        renderEngine = null;
    }

    /**
     * Promotes the preloaded segment: it blocks in waitNextData until that data exists, makes it
     * current, and releases the previous data without waiting for the release to finish.
     */
    public void nextSegment() {

        // A failed preload leaves currData untouched instead of blocking in waitNextData.
        if (nextSegmentLoadFailed) {
            Log.w(TAG, "nextSegment: mNextSegmentLoadFailed == true");
            return;
        }
        logVerbose("nextSegment");
        SegmentData lastData = currData;
        currData = waitNextData();
        nextData = null;
        // skipDelay true makes releaseData queue the release and return without waiting on
        // releaseLock.
        releaseData(lastData, true);


        // Reached when waitNextData returned without data, for example after stop; the previous
        // data has already been released by then.
        if (currData == null) {
            Log.w(TAG, "nextSegment: mCurrData == null");
            return;
        }
        // Switches the engine to the new segment's render objects, which setNextData has already
        // initialized.
        renderEngine.setRenderObjects(currData.getRenderTargets());

        logVerbose("nextSegment: END %d %d", currData.getSegment().getStartTime(), currData.getSegment().getEndTime());
    }

    /**
     * Requests a first frame for each cut that appears in the next segment but not in the current
     * one and is not already resident in the loader. Each request is tracked in currData's pending
     * set, because requestCutFrame records only on the current data.
     */
    public final void prepareNewVideoImageCut() {
        if (currData == null) {
            Log.w(TAG, "prepareNewVideoImageCut: mCurrData == null");
            return;
        }
        if (nextData == null) {
            Log.w(TAG, "prepareNewVideoImageCut: mNextData == null");
            return;
        }

        logVerbose("prepareNewCut");
        Collection<Cut> nextCuts = getCutsFromSegment(nextData.getSegment());
        Collection<Cut> lastCuts = getCutsFromSegment(currData.getSegment());

        Iterator<Cut> cutIterator = nextCuts.iterator();
        while (cutIterator.hasNext()) {
            Cut cut = cutIterator.next();
            if (lastCuts.contains(cut)) {
                continue;
            }
            if (cutLoader.isCutResident(cut)) {
                // already loaded
                continue;
            }
            logTrace("prepareNewVideoImageCut: nextVideoImage: %s", cut.getMedia().getPath());
            // Uses timeUS -1 and trackPending true; the cut stays in currData's pending set until
            // a frame or ready event removes it.
            requestCut(cut, -1L, 33333L, true, false, true);
        }
        // The lists are fresh copies built by getCutsFromSegment, so clearing them leaves the
        // segments unchanged.
        nextCuts.clear();
        lastCuts.clear();

        logVerbose("prepareNewCuts END");
    }

    /**
     * Releases both slots, waiting for each release to complete, before clearing the references.
     */
    public final void releaseDataResource() {
        logVerbose("releaseDataResource");
        releaseData(currData, false);
        releaseData(nextData, false);
        currData = null;
        nextData = null;
        logVerbose("releaseDataResource END");
    }

    /**
     * Drops the preloaded data and waits for its release; does nothing when there is no next data.
     */
    public final void resetNextData() {
    	if(nextData == null) return;
        logVerbose("resetNextData");
        releaseData(nextData, false);
        nextData = null;
    }
    
    /**
     * Starts the render thread once; a call while it is alive does nothing. This must not follow
     * stop, which nulls renderEngine.
     */
    public void startGLRender() {
        logVerbose("startGLRender mGLRenderer: %s", renderEngine);
        if (!renderEngine.isAlive()) {
            renderEngine.start();
        }
    }

    /**
     * The stopped flag is raised first so waits and preload callbacks bail out. Data is then
     * released while the loader and renderer still exist, and only after that are the loader
     * listener and render thread dropped.
     */
    public void stop() {
        logVerbose("stop");
        stopped = true;
        releaseDataResource();

        cutLoader.removeListener(cutListener);
        cutLoader = null;

        stopGLRender();

        bufferPool = null;
        logVerbose("stop End");
    }

    public TimeSegment getCurrentSegment() {
        return (currData == null) ? null : currData.getSegment();
    }

    /**
     * Blocks on nextDataLock until setNextData publishes data or stop is set; wake-ups without
     * data and interrupts just loop again. The result may be null when the loop ends because of
     * stop.
     */
    public final SegmentData waitNextData() {
        boolean isReady = false;
        do {
            synchronized (nextDataLock) {
                isReady = nextData != null;
                if (!isReady && !stopped) {
                    try {
                        Log.w(TAG, "getNextData: waiting... not ready yet...");
                        nextDataLock.wait();
                        Log.w(TAG, "getNextData: waiting... done...");
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        } while (!isReady && !stopped);

        return nextData;
    }

    public static void setNextDataSegment(VideoIterator iterator, TimeSegment segment, boolean initWithRender) {
        iterator.setNextData(segment, initWithRender);
    }


    /**
     * Uses GLRenderer20 whenever SurfaceTexture output is on, flipped in production. Otherwise it
     * uses PortraitRenderer for production portrait and GLRenderer for everything else. The
     * on-demand mode set below is what nextFrame pairs with requestRender.
     */
    public final void initRenderer(boolean isProduction) {
        logVerbose("initRenderer: isProduction %b", isProduction);
        if (useSurfaceTexture) {
            renderEngine = new GLRenderer20(bufferPool);
            if (isProduction) {
                renderEngine.setFlipped(true);
            }
        } else {
            if (isProduction && portrait) {
                renderEngine = new PortraitRenderer(bufferPool);
            } else {
                renderEngine = new GLRenderer(bufferPool);
            }
        }
        // A new renderer has no render size yet, so the next setViewSize chooses one.
        renderSizeSet = false;
        renderEngine.createRenderObject(new RenderEventForwarder());
        renderEngine.setRenderMode(GLRenderThread.RenderMode.ON_DEMAND);
    }

    /**
     * Segments are compared by identity. The current one is kept, the preloaded next one is
     * promoted through nextSegment, and any other is rebuilt through resetSegment.
     */
    public void seekToSegment(TimeSegment segment) {
        if (currData == null) {
            Log.w(TAG, "seekToSegment: mCurrData == null");
            return;
        }

        logVerbose("seekToSegment");
        if (currData != null && segment == currData.getSegment()) {
            logTrace("seekToSegment: do nothing...");
        } else if (nextData != null && segment == nextData.getSegment()) {
            logTrace("seekToSegment: next segment...");
            nextSegment();
        } else {
            logTrace("seekToSegment: reset segment...");
            resetSegment(segment);
        }
        logVerbose("seekToSegment END");
    }

    public void setPaused(boolean paused) {
        renderEngine.enablePresentationTime(paused);
    }


    /**
     * In production portrait, width and height are swapped for both the engine and the effect
     * compiler.
     */
    public void setViewSize(int width, int height) {
        logVerbose("setViewSize: %dx%d", width, height);

        if (renderEngine == null) {
            Log.w(TAG, "setViewSize: GLRenderEngine is null");
            return;
        }

        if (production && portrait) {
            renderEngine.setViewSize(height, width);
            renderConfig.setSize(height, width);
        } else {
            renderEngine.setViewSize(width, height);
            renderConfig.setSize(width, height);
        }

        // Outside production the render size is chosen once: 720x1280 for portrait, otherwise a
        // size derived from the rounded 9·width/height ratio.
        if (!production && !renderSizeSet) {
            int renderWidth = 1280;
            int renderHeight = 720;
            if (portrait) {
                renderWidth = 720;
                renderHeight = 1280;
                logVerbose("setRenderSize: %dx%d (portrait)", renderWidth, renderHeight);
            } else {
                // For example, 1920x1080 gives 9*1920/1080 = 16 and keeps 1280x720; 1080x1080
                // gives 9 and 720x720; 1440x1080 gives 12 and falls to the general case.
                int viewRatio = Math.round((9.0f * width / height));
                if (16 == viewRatio) {
                    // nothing to do.
                    logVerbose("setRenderSize: %dx%d (non-portrait, 16:9)", renderWidth, renderHeight);
                } else if (9 == viewRatio) {
                    renderWidth = 720;
                    renderHeight = 720;
                    logVerbose("setRenderSize: %dx%d (non-portrait, 1:1)", renderWidth, renderHeight);
                } else {
                    // Keeps height 720 and scales width to the view's aspect ratio, rounded to a
                    // multiple of 4. For 1440x1080 this gives round(1440*720/1080/4)*4 = 240*4 =
                    // 960.
                    renderWidth = Math.round((width * 720.0f / height / 4.0f)) * 4;
                    logVerbose("setRenderSize: %dx%d (non-portrait, general case)", renderWidth, renderHeight);
                }
            }

            renderEngine.setRenderSize(renderWidth, renderHeight);
            renderSizeSet = true;
        }
    }

    public void setRenderTime(long timeUS) {
        renderEngine.setPresentationTime(timeUS);
    }

    public void clearRenderList() {
        renderEngine.setRenderObjects((List<GLRenderObj>) null);
    }

    /**
     * Rebuilds from scratch for an arbitrary segment. It references the segment in the loader,
     * detaches and releases both data slots, loads the segment, then compiles, initializes and
     * installs its render objects. Detaching the render list first means the engine no longer
     * holds the objects that the release then destroys.
     */
    public void resetSegment(TimeSegment segment) {
        if (currData != null && segment == currData.getSegment()) {
            Log.w(TAG, "resetSegment: segment == mCurrData.getSegment()");
            return;
        }

        logVerbose("resetSegment");

        cutLoader.referenceSegment(segment);
        // Clearing pendingSegment lets a later setNextSegment preload any segment again, including
        // this one.
        pendingSegment = null;
        renderEngine.setRenderObjects((List<GLRenderObj>) null);

        releaseDataResource();

        cutLoader.loadSegment(segment, bufferPool);

        currData = new SegmentData(segment, renderConfig.compile(segment, cutLoader, renderEngine));
        logTrace("resetSegment: %d %d", currData.getSegment().getStartTime(), currData.getSegment().getEndTime());
        renderEngine.initRenderObjects(currData.getRenderTargets(), false);

        renderEngine.setRenderObjects(currData.getRenderTargets());
        logVerbose("resetSegment END");
    }

    public void setSurface(SurfaceTexture surfaceTexture, Surface surface) {
        logVerbose("setSurface");
        if (useSurfaceTexture) {
            renderEngine.setSurfaceTexture(surfaceTexture);
        } else {
            renderEngine.setSurface(surface);
        }
    }

    /**
     * Starts an asynchronous preload; SetNextSegmentCallback later fills nextData through
     * setNextData. A repeat call for the segment that is already pending is ignored, compared by
     * identity.
     */
    public void setNextSegment(TimeSegment segment, boolean initWithRender) {
        if (pendingSegment == segment) {
            return;
        }

        logVerbose("setNextSegment: start: %d end: %d", segment.getStartTime(), segment.getEndTime());

        // Clears a previous failure and drops any stale next data, waiting for its release, before
        // the new preload starts.
        this.nextSegmentLoadFailed = false;
        resetNextData();
        cutLoader.preloadSegment(segment, bufferPool, new SetNextSegmentCallback(this, initWithRender));
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static void logVerbose(String msgFormat, Object... args) {
    }

    public static void logInfo(String format, Object... args) {
        logVerbose(format, args);
    }

    public static void logErrorFormat(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public static void logDebugFormat(String format, Object... args) {
    }

    public static void logTrace(String format, Object... values) {
    }

    /**
     * Hands the segment to the loader for release with a ReleaseDataCallback; null data or a null
     * segment does nothing. With skipDelay false the caller waits on releaseLock until the
     * callback notifies. Because releaseSegment is called while holding the lock, and the callback
     * must take that lock to notify, the notify cannot land before wait releases it.
     */
    public final void releaseData(final SegmentData data, boolean skipDelay) {
        if (data == null || data.getSegment() == null) {
            return;
        }

        synchronized (releaseLock) {
            logVerbose("releaseData: %d %d", data.getSegment().getStartTime(), data.getSegment().getEndTime());
            cutLoader.releaseSegment(data.getSegment(), bufferPool, new ReleaseDataCallback(this, skipDelay, data));

            if (!skipDelay) {
                try {
                    logVerbose("releaseData... waiting...");
                    releaseLock.wait();
                    logVerbose("releaseData... waiting... END");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs from SetNextSegmentCallback. Under nextDataLock it compiles the segment, requests first
     * frames for its new cuts, initializes the render objects and wakes waitNextData.
     * prepareNewVideoImageCut must run after nextData is assigned, since it returns early while
     * nextData is null.
     */
    public final void setNextData(TimeSegment segment, boolean initWithRender) {
        logVerbose("setNextData: start: %d end: %d", segment.getStartTime(), segment.getEndTime());


        synchronized (nextDataLock) {
            nextData = new SegmentData(segment, renderConfig.compile(segment, cutLoader, renderEngine));

            prepareNewVideoImageCut();

            if (nextData != null) {
                logTrace("setNextData: initGL...");
                renderEngine.initRenderObjects(nextData.getRenderTargets(), initWithRender);
            } else {
                Log.e(TAG, "setNextData mNextData == null");
            }
            nextDataLock.notify();
        }

        logVerbose("setNextData: start: %d end: %d END", segment.getStartTime(), segment.getEndTime());
    }


    /**
     * Same as prepareNextCuts with texture output requested.
     */
    public boolean prepareNext(long initStartUS, long initEndUS, boolean sync, boolean needsBitmap, boolean exactTime) {
        return prepareNextCuts(initStartUS, initEndUS, sync, needsBitmap, exactTime, true);
    }

    /**
     * Requests frames for every cut of the current segment and prepares the GL render objects.
     * When {@code sync} is false, waits until all pending cuts have delivered a frame.
     */
    public boolean prepareNextCuts(long initStartUS,long initEndUS, boolean sync, boolean needsBitmap, boolean exactTime, boolean needsOES) {
        if (currData == null) {
            Log.w(TAG, "prepareNext: mCurrData == null");
            return false;
        }
        boolean hasNextFrames = true;

        logDebugFormat("prepareNext");

        currData.clearPendingCuts();
        Collection<Cut> cuts = getCutsFromSegment(currData.getSegment());
        Iterator<Cut> cutIterator = cuts.iterator();

        while (cutIterator.hasNext()) {
            Cut cut = cutIterator.next();
            requestCutFrame(cut, initStartUS, initEndUS, false, true, needsBitmap, needsOES);
        }
        cuts.clear();

        if (!sync) {
        	logDebugFormat("prepareNext: sync...");
            while (!currData.hasNoPendingCuts()) {
                SystemClock.sleep(10);
            }
            logDebugFormat("prepareNext: sync... END");
        }
        renderEngine.prepareRenderObjects(currData.getRenderTargets(), initStartUS, initEndUS,
                true, false, false, production);

        // The result is always true.
        return hasNextFrames;
    }

    /**
     * Marks a frame in flight, asks the engine to render, then blocks on renderState until
     * onFrameCost sets IDLE or stop is set. Always returns true.
     */
    public boolean nextFrame(long startMarkInUS) {
        boolean hasMoreFrame;
        logDebugFormat("next");

        // The state must be RENDER before requestRender, otherwise onFrameCost for this frame
        // would see IDLE and return without notifying.
        renderState.state = RenderState.RenderStateValue.RENDER;
        renderEngine.requestRender();

        // Blocks until the renderer reports the frame as done or the iterator is stopped
        synchronized (renderState) {
            while (renderState.state != RenderState.RenderStateValue.IDLE && !stopped) {
                try {
                    renderState.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

        hasMoreFrame = true;
        return hasMoreFrame;
    }

    public final void requestCut(Cut cut, long timeUS, long durationUS, 
            boolean trackPending, boolean mergeNearby, boolean adjustSample) {
        requestCutFrame(cut, timeUS, durationUS, trackPending, mergeNearby, adjustSample, true);
    }

    /**
     * Converts the timeline position to a media seek time, builds a FrameRequest spanning
     * durationUS converted to media time, and passes it to the loader. Does nothing without
     * current data or a cut; with trackPending, the cut is first added to currData's pending set.
     */
    public final void requestCutFrame(Cut cut, long timeUS, long durationUS, 
            boolean trackPending, boolean mergeNearby, boolean adjustSample, boolean needsOES) {
        if (currData == null) {
            Log.w(TAG, "nextSegment: mCurrData == null");
            return;
        }

        if (cut == null) {
            Log.w(TAG, "nextSegment: cut == null");
            return;
        }

        boolean hasNext;
        Media media = cut.getMedia();

        if (trackPending) {
            currData.addPendingCut(cut);
        }

        // A negative media start is only logged; the request still goes out.
        if (cut.getMediaStart() < 0) {
            Log.e(TAG, "requestCutFrame: getMarkInTime < 0");
        }
        long mediaTime = TimeUtils.toMediaSeek(cut, timeUS, trackPending, mergeNearby, true);
        long mediaEnd = mediaTime + TimeUtils.toMediaTime(cut, durationUS);

        FrameRequest request = FrameRequest.create(mediaTime, mediaEnd, adjustSample, needsOES);
        // The request is cancellable through cancelPendingFrames only while it is in this set,
        // which is for the duration of requestFrame.
        synchronized (pendingFrames) {
            pendingFrames.add(request);
        }
        hasNext = cutLoader.requestFrame(cut, request);
        synchronized (pendingFrames) {
            pendingFrames.remove(request);
        }

        logDebugFormat("requestCutFrame: hasNext: %b timeUS: %d cut.end: %d mediaSeek: %d path: %s",
                hasNext, timeUS, cut.getTimelineEnd(), mediaTime, media.getPath());
    }

    /**
     * Flags every request currently inside requestFrame; requests made later are unaffected.
     */
    public void cancelPendingFrames() {
        synchronized (pendingFrames) {
            for (FrameRequest request : pendingFrames) {
                request.cancelled.set(true);
            }
        }
    }

    /**
     * Returns a new list, in child order, of the cuts of direct CutSegment children whose media is
     * video, image or particle. A null segment gives an empty immutable list.
     */
    public final List<Cut> getCutsFromSegment(TimeSegment segment) {
        if (segment == null) {
            Log.w(TAG, "getCutsFromSegment: segment == null");
            return Collections.emptyList();
        }
        List<Cut> result = new ArrayList<Cut>();
        List<Segment> children = segment.getChildren();
        int childrenSize = children.size();
        for (int i = 0; i < childrenSize; i++) {
            Segment childSegment = children.get(i);
            if (childSegment instanceof CutSegment) {
                Cut cut = ((CutSegment) childSegment).getCut();
                Media media = cut.getMedia();
                if (media instanceof VideoMedia
                    || media instanceof ImageMedia
                    || media instanceof ParticleMedia) {
                    result.add(cut);
                }
            }
        }
        return result;
    }
}
