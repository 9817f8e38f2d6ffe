/*
 * Turns timeline segments into loaded media slots and keeps track of which cuts, segments and
 * textures use each slot. Callers put PREPARE, RELEASE and REFERENCE requests on a queue. A
 * background thread started in the constructor reads that queue and reaches the do* methods
 * through static accessors. Preparing a cut either reuses the slot of a matching neighbouring cut
 * or loads a new slot through SlotManager, chosen by media type. Releasing frees a slot, its
 * mapping and its texture once no segment refers to it. Per-slot sinks pass formats and samples to
 * the registered ResourceListeners.
 */
package app.media.render;

import android.content.Context;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import app.gl.error.ResourceNotFoundException;
import app.media.Cut;
import app.media.CutSegment;
import app.media.AudioMedia;
import app.media.ColorPattern;
import app.media.ColorPatternMedia;
import app.media.DrawableMedia;
import app.media.ImageMedia;
import app.media.Media;
import app.media.MediaTitle;
import app.media.ParticleMedia;
import app.media.Segment;
import app.media.TimeSegment;
import app.media.VideoMedia;
import app.render.FrameRequest;
import app.diagnostics.MemoryMonitor;
import app.diagnostics.StringUtils;
import glfx.param.FboTexture;
import glfx.param.OesTexture;
import glfx.param.OesTexturePool;
import media.playback.MediaSample;
import media.playback.SampleSink;
import app.slots.SlotManager;

import com.torletro.stabilizer.StabilizerGLFX;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CutLoader to process the render request
 */
public class CutLoader {

    public static final String TAG = "k";
    /**
     * Used when a drawable is checked, to look up its resource identifier and the package name.
     */
    public final Context appContext;
    /**
     * Sentinel for "no slot".
     */
    public final int noSlotId = -1;
    /**
     * Maps each source cut, compared by identity, to its slot id. Reads and writes in this class
     * happen under slotLock. Several cuts can map to the same slot when one reuses a neighbour's
     * slot.
     */
    public final Map<Cut, Integer> cutSlotIds = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Maps a slot id to the identity set of TimeSegments that reference it. During release, the
     * slot is removed from the engine once this set becomes empty. Entries exist only for slots
     * that doPrepareSegment created or reused.
     */
    public final SparseArray<Set<TimeSegment>> slotSegments = new SparseArray<>();
    /**
     * Texture bound to each source cut, guarded by handlerLock. A video cut that reuses a
     * neighbour's slot shares that neighbour's texture through this map.
     */
    public final Map<Cut, OesTexture> cutOesHandlers = new IdentityHashMap<>();
    /**
     * Title cuts get no slot, so the segments that reference them are kept here instead. The
     * title's media is released once its set is empty.
     */
    public final Map<Cut, Set<TimeSegment>> titleCutSegments = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Futures from image, color and drawable slot preparation. They are collected while one
     * segment is prepared and drained by blockAndCompleteAsyncTasks at the end of that segment.
     */
    public final HashSet<Future<Boolean>> pendingTasks = new HashSet<>();
    public final SlotManager mediaEngine;
    /**
     * Passed to every video and audio slot created here.
     */
    public final boolean useHardware;

    /**
     * Guards cutOesHandlers; slotLock guards the slot id map.
     */
    public final Object handlerLock = new Object();
    public final Object slotLock = new Object(); // protect the slot related elements.
    /**
     * Size bound passed to image, color and drawable slots. It stays 0 until setMaxImageSize is
     * called, and it is never set above 2048.
     */
    public int maxImageSize = 0;
    /**
     * Seeds the paused flag of video slots created after it is set. Slots already loaded keep the
     * flag they were given.
     */
    public boolean paused = false;
    /**
     * These cache figures are written only by updateCacheStats and read only by describeStats.
     */
    public long videoCacheSize = 0;
    public long audioCacheSize = 0;
    public long totalDuration = 0;

    // Preparation Thread management
    public final BlockingQueue<SegmentRequest> requestQueue = new LinkedBlockingQueue<>();
    /**
     * stopPrepareThread clears this reference, so startPrepareThread can create a new thread
     * afterwards.
     */
    public Thread prepareThread = null;
    /**
     * Reset to false when a thread is started. Other code reads and writes it through isThreadIdle
     * and setThreadIdle.
     */
    public boolean threadIdle = false;
    /**
     * Guarded by synchronizing on the list itself, both when listeners are added or removed and
     * while sinks iterate it to deliver events.
     */
    public final List<ResourceListener> listeners = new ArrayList<>();

    /**
     * Interface definition to receive events of CutLoader.
     */
    public interface ResourceListener {
        /**
         * The given cut is ready to be used.
         *
         * @param cut       the ready cut
         * @param oesHandle the ready OES handle for the given cut
         * @return true if had process, else false
         */
        boolean onCutReady(Cut cut, OesTexture oesHandle);

        /**
         * Called with the media format a slot's sink reports for the cut and texture. It follows
         * the same return convention as onCutReady.
         */
        boolean onCutFormat(Cut cut, OesTexture oesHandle, MediaFormat format);

        /**
         * Called when a sample is written for the given cut.
         *
         * @param cut       the ready cut
         * @param oesHandle the ready OES handle for the given cut
         * @param sample    the available video data
         * @return true if had process, else false
         */
        boolean onCutFrame(Cut cut, OesTexture oesHandle, MediaSample sample);

    }

    /**
     * Creates the slot engine and starts the preparation thread at once, so requests may be
     * enqueued right after construction.
     */
    public CutLoader(Context context, boolean useHardware) {
        this.appContext = context;
        this.mediaEngine = new SlotManager(context);
        this.useHardware = useHardware;
        startPrepareThread();
    }

    /**
     * Shuts the engine down first, then queues the stop request for the preparation thread.
     */
    public void shutdown() {
        mediaEngine.shutdown();
        stopPrepareThread();
    }

    /**
     * Does nothing while a thread reference is held, so at most one thread is started between two
     * stops.
     */
    public final void startPrepareThread() {
        if (prepareThread == null) {
            threadIdle = false;
            prepareThread = new Thread(new ResourceCacheThread(this), "ResourceCacheManager");
            prepareThread.start();
        }
    }

    /**
     * Loads the next buffer of the slot of the given cut.
     */
    public boolean advanceBuffer(Cut nextCut) throws IOException {

        // A cut without a slot counts as success, so title cuts and cuts not yet prepared do not
        // fail the advance.
        int nextCutSlotId = getCutSlotId(nextCut);
        if (nextCutSlotId == noSlotId) {
            return true;
        }
        boolean success = mediaEngine.loadSlot(nextCutSlotId);
        traceLog("Next buffer - %d", nextCutSlotId);
        return success;
    }

    /**
     * Looks the texture up by the source cut, so a cut and the cut it resolves to share one
     * texture. A null cut gives null.
     */
    public OesTexture getOesHandler(Cut cut) {
        OesTexture texture = null;
        synchronized (handlerLock) {
            if (cut != null) {
                texture = cutOesHandlers.get(cut.resolveSourceCut());
            }
        }
        return texture;
    }

    /**
     * Drops only the mapping. The slot and its segment set are left to the caller.
     */
    public final void removeCutSlotId(Cut cut) {
        synchronized (slotLock) {
            cutSlotIds.remove(cut.resolveSourceCut());
            debugLog("removeCutSlotId(%s)", cut);
        }
    }

    public final void removeOesHandlerForCut(Cut cut) {
        synchronized (handlerLock) {
            debugLog("removeOESHandlerForCut %d(%d)", cut.hashCode(), cut.resolveSourceCut().hashCode());
            cutOesHandlers.remove(cut.resolveSourceCut());
        }
    }

    /**
     * Compact summary used in the thread name and in out-of-memory messages. totalDuration is
     * divided by 1000 before formatting; for example, 90000000 is passed on as 90000.
     */
    public final String describeStats() {
        return "A[" + audioCacheSize + "], V[" + videoCacheSize + "]" +
                ", L[" + StringUtils.formatDuration(totalDuration / 1000) + "], S[" + maxImageSize + "]";
    }

    public final String describeWithTime() {
        return StringUtils.currentTime() + ", " + describeStats();
    }

    /**
     * Receives the outcome of a queued request; preloadSegment and releaseSegment hand it over
     * unchanged.
     */
    public interface SegmentListener {
        public void onRequestDone(SegmentRequest seg);

        public void onRequestReleased(SegmentRequest seg);
    }

    /**
     * One unit of work for the preparation thread. A stop request carries a null segment, a null
     * pool and a null listener, with stopRequest set to true.
     */
    public static class SegmentRequest {
        public final TimeSegment segment;
        public final OesTexturePool resources;
        public final RequestType type;
        public final SegmentListener listener;
        public final boolean stopRequest;
        /**
         * done and failed are written by whatever processes the request. loadSegment waits until
         * done is true and then reads failed.
         */
        public boolean done;
        public boolean failed;
        /**
         * doReleaseSegment fills this with the textures of the slots it freed, so the texture
         * leaves this class through the request.
         */
        public final List<OesTexture> handlers = new ArrayList<>();

        public enum RequestType {
            PREPARE, RELEASE, REFERENCE
        }

        public SegmentRequest(TimeSegment segment, OesTexturePool resources, RequestType type, SegmentListener listener, boolean stopRequest) {
            this.segment = segment;
            this.resources = resources;
            this.type = type;
            this.listener = listener;
            this.stopRequest = stopRequest;
        }
    }


    /**
     * Sink attached to each video and audio slot. It tags the formats and samples it forwards with
     * the slot's current cut. It also holds a pending cut for slot reuse: setSource records one,
     * and updateWaitingCut switches to it. Audio sinks have no surface and no texture.
     */
    private class ResourceSink implements SampleSink {
        public Cut pendingCut;
        public Cut currentCut;
        public final Surface surface;
        public final OesTexture oesHandler;

        public ResourceSink(Cut cut, Surface surface, OesTexture oesHandler) {
            this.currentCut = cut;
            this.surface = surface;
            this.oesHandler = oesHandler;
        }

        @Override
        public void writeSample(MediaSample sample) {
            // Uses the same lock as addListener and removeListener, so the list cannot change
            // while events are delivered.
            synchronized (getListeners(CutLoader.this)) {
                for (ResourceListener listener : getListeners(CutLoader.this)) {
                    listener.onCutFrame(currentCut, oesHandler, sample);
                }
            }
        }

        @Override
        public void release() {
            // Audio sinks have no texture, so they return without waiting.
            if (oesHandler != null) {
                logDebugOf(CutLoader.this, "ResourceSink %d.awaitTextureUpdated in", new Object[]{hashCode()});
                oesHandler.awaitTextureUpdated();
                logDebugOf(CutLoader.this, "ResourceSink %d.awaitTextureUpdated out", new Object[]{hashCode()});
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setFormat(MediaFormat format) {
            synchronized (getListeners(CutLoader.this)) {
                for (ResourceListener listener : getListeners(CutLoader.this)) {
                    listener.onCutFormat(currentCut, oesHandler, format);
                }
            }
        }

        @Override
        public void setEndOfStream(boolean eos) {
            // Audio sinks have no texture, so end of stream changes only the frame wait of video
            // textures.
            OesTexture handler = oesHandler;
            if (handler != null) {
                handler.enableWaitForFrameAvailable(eos);
            }
        }

        @Override
        public void setSource(Cut cut) {
            // Only one pending cut is kept. A second one before updateWaitingCut() replaces the first,
            // which is logged as an error.
            if (pendingCut != null) {
                logErrorOf(CutLoader.this, "ResourceSink %d.addWaitingCut when there is already a waiting cut...", new Object[]{hashCode()});
            }
            // This check compares references, while updateWaitingCut compares with equals. A
            // distinct but equal cut is therefore stored as pending, and is later discarded
            // without a switch.
            if (currentCut != cut) {
                pendingCut = cut;
                logDebugOf(CutLoader.this, "ResourceSink %d.addWaitingCut %s", new Object[]{hashCode(), cut});
            } else {
                logDebugOf(CutLoader.this, "ResourceSink %d.addWaitingCut, already the current cut %s", new Object[]{hashCode(), cut});
            }
        }

        @Override
        public Cut updateWaitingCut() {
            // Returns the new current cut only when a switch happened. For example, current A with
            // pending B returns B. A pending cut equal to A, or no pending cut, returns null and
            // leaves A current.
            Cut cut = null;
            if (pendingCut != null) {
                if (!currentCut.equals(pendingCut)) {
                    logDebugOf(CutLoader.this, "ResourceSink %d.updateWaitingCut, update cut from %s to %s", new Object[]{hashCode(), currentCut, pendingCut});
                    currentCut = pendingCut;
                    pendingCut = null;
                    cut = currentCut;
                } else {
                    logDebugOf(CutLoader.this, "ResourceSink %d.updateWaitingCut, same waiting cut %s", new Object[]{hashCode(), currentCut});
                    pendingCut = null;
                }
            } else {
                logDebugOf(CutLoader.this, "ResourceSink %d.updateWaitingCut, no waiting cut, keep current cut %s", new Object[]{hashCode(), currentCut});
            }
            return cut;
        }

        @Override
        public void setPresentationTime(long sampleTime) {
            logDebugOf(CutLoader.this, "updateSampleTime(), sample time %d", new Object[]{sampleTime});
            // Frame times go to the stabilizer of whichever cut is current, so after a switch they
            // reach the new cut's stabilizer.
            StabilizerGLFX stabilizer = currentCut.getStabilizer();
            if (stabilizer != null) {
                stabilizer.setLastSampleTime(sampleTime);
            }
        }

    }

    /**
     * Static forwarders that let the inner sink and other holders of a loader use its logging.
     */
    public static void logDebugOf(CutLoader cutLoader, String template, Object... extras) {
        cutLoader.debugLog(template, extras);
    }

    public static void logErrorOf(CutLoader cutLoader, String template, Object... extras) {
        cutLoader.logError(template, extras);
    }


    /****************** Utility Method *******************/

    public static boolean isThreadIdle(CutLoader cutLoader) {
        // Static accessors for the loader's thread state, queue, listeners and engine.
        return cutLoader.threadIdle;
    }

    public static boolean setThreadIdle(CutLoader cutLoader, boolean idle) {
        return cutLoader.threadIdle = idle;
    }

    public static BlockingQueue<CutLoader.SegmentRequest> getRequestQueue(CutLoader cutLoader) {
        return cutLoader.requestQueue;
    }

    public static List<CutLoader.ResourceListener> getListeners(CutLoader cutLoader) {
        return cutLoader.listeners;
    }

    public static SlotManager getMediaEngine(CutLoader cutLoader) {
        return cutLoader.mediaEngine;
    }

    /**
     * Static entry points that run the do* methods on a given loader. prepareSegmentOf passes on
     * any IOException raised while loading.
     */
    public static void referenceSegmentOf(CutLoader cutLoader, TimeSegment seg) {
        cutLoader.doReferenceSegment(seg);
    }

    public static void prepareSegmentOf(CutLoader cutLoader, TimeSegment seg, OesTexturePool handlers) throws IOException {
        cutLoader.doPrepareSegment(seg, handlers);
    }

    public static void releaseSegmentOf(CutLoader cutLoader, TimeSegment seg, SegmentRequest request) {
        cutLoader.doReleaseSegment(seg, request);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Also renames the preparation thread to include the new figures, so thread listings show
     * cache state. No rename happens once the thread reference has been cleared.
     */
    public void updateCacheStats(long videoCacheSize, long audioCacheSize, long totalDuration) {
        this.videoCacheSize = videoCacheSize;
        this.audioCacheSize = audioCacheSize;
        this.totalDuration = totalDuration;
        Thread thread = prepareThread;
        if (thread != null) {
            thread.setName("ResourceCacheManager: " + describeStats());
        }
    }

    public void setMaxImageSize(int maxSize) {
        // For example, 4096 becomes 2048 and 1080 stays 1080.
        maxImageSize = Math.min(maxSize, 2048);
        debugLog("setMaxImageSize: %d", maxImageSize);
    }

    public boolean isCutResident(Cut cut) {
        // A cut counts as resident if its next cut has a slot, or failing that, if it has a slot
        // itself. When both have one, the next cut's slot id is the one taken.
        Cut nextCut = cut.getNext();
        int nextCutSlotId = getCutSlotId(nextCut);
        int cutSlotId = noSlotId == nextCutSlotId ? getCutSlotId(cut) : nextCutSlotId;
        return cutSlotId != noSlotId;
    }

    public final void stopPrepareThread() {
        debugLog("stopPrepareThread");
        if (prepareThread != null) {
            // The stop request goes to the tail of the FIFO queue, so any requests already queued
            // come before it. The reference is cleared at once, without waiting for the thread to
            // finish.
            SegmentRequest request = new SegmentRequest(null, null, SegmentRequest.RequestType.RELEASE, null, true);
            requestQueue.offer(request);
            prepareThread = null;
        }
        debugLog("stopPrepareThread END");
    }

    /**
     * Loads the segment into playback. The calling thread is blocked
     * until the request is done.
     *
     * @param seg             The segment to be added to playback stream
     * @param textureHandlers The texture pool used for the cuts of the segment
     * @return false if the request failed, else true
     */
    public boolean loadSegment(TimeSegment seg, OesTexturePool textureHandlers) {
        // Blocks the caller until the preparation thread marks this PREPARE request done. The lock
        // object is local and handed to the listener, so each call waits on its own monitor. The
        // loop re-checks done after every wake-up, and an interrupt is remembered and the thread's
        // interrupt flag is restored once the request is done.
        boolean ok = true;
        boolean interrupted = false;
        Object condition = new Object();
        synchronized (condition) {
            debugLog("loadSegment: %s", seg);
            // The request is created and queued while this monitor is held. Any notify on it must
            // also hold the monitor, so it cannot happen before wait releases it.
            SegmentRequest request = enqueueRequest(seg, textureHandlers, SegmentRequest.RequestType.PREPARE, new WaitNotifyListener(this, condition));
            while (!request.done) {
                try {
                    condition.wait();
                } catch (InterruptedException e) {
                    logError("loadSegment(), Interrupted! (exception %s)", e.getMessage());
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            debugLog("loadSegment: %s, done", seg);
            // A failed request still ends the wait. The failure shows only in the return value.
            if (request.failed) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns without waiting. The outcome, including the textures of freed slots in the request's
     * handlers list, goes only to the listener given here.
     */
    public void releaseSegment(TimeSegment segment, OesTexturePool handlers, SegmentListener listener) {
        debugLog("releaseSegment: %s", segment);
        enqueueRequest(segment, handlers, SegmentRequest.RequestType.RELEASE, listener);
    }

    /**
     * Adds the segment to the reference sets of cuts that are already loaded. It has no pool and
     * no listener, and it loads nothing new.
     */
    public void referenceSegment(TimeSegment segment) {
        debugLog("referenceSegment: %s", segment);
        enqueueRequest(segment, null, SegmentRequest.RequestType.REFERENCE, null);
    }

    /**
     * Enqueues a request to load the segment into playback.
     *
     * @param seg             The segment to be added to playback stream
     * @param textureHandlers The texture pool used for the cuts of the segment
     * @param listener        The listener of this request.
     */
    public void preloadSegment(TimeSegment seg, OesTexturePool textureHandlers, SegmentListener listener) {
        debugLog("preloadSegment: %s", seg);
        // Queues the same PREPARE request as loadSegment but returns at once, so the outcome is
        // known only through the listener.
        enqueueRequest(seg, textureHandlers, SegmentRequest.RequestType.PREPARE, listener);
    }

    public void seekSlot(Cut cut, long offset) throws IOException {
        // Does nothing for a cut without a slot.
        final int slotID = getCutSlotId(cut);
        if (noSlotId != slotID) {
            mediaEngine.seekSlot(slotID, offset);
        }
    }

    /**
     * Accesses the given cut to the pipeline.
     *
     * @param cut     The cut to be accessed.
     * @param request The frame request
     * @return true if request processed, else false
     */
    public boolean requestFrame(Cut cut, FrameRequest request) {
        // A cut without a slot reports done. So does an IOException, which is dispatched as an IO
        // media error instead of being thrown to the caller.
        boolean requestDone = true;
        Integer slotID = getCutSlotId(cut);
        if (slotID != noSlotId) {
            traceLog("requestFrame %d - %d %s", slotID, request.timestamp, cut);
            try {
                requestDone = mediaEngine.requestFrame(slotID, request);
            } catch (IOException e) {
                Media media = cut.getMedia();
                Log.e(TAG, "requestFrame IOException! ", e);
                ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_IO, "requestFrame IOException!", media, e));
                requestDone = true;
            }
            traceLog("requestFrame done %d - %d %s", slotID, request.timestamp, cut);
        }
        return requestDone;
    }

    public void setPaused(boolean paused) {
        // Read only when new video slots are created.
        this.paused = paused;
    }

    /**
     * Adds a listener for all the events of CutLoader.
     *
     * @param listener the listener of all the events of CutLoader
     */
    public void addListener(ResourceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener for all the events of CutLoader.
     *
     * @param listener the listener of all the events of CutLoader
     */
    public void removeListener(ResourceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Prepares a new request for given segment, and puts it to request queue.
     *
     * @param seg      indicate the request parameters
     * @param handler  The OpenGL texture pool
     * @param type     indicate the request type
     * @param listener the listener of this request
     */
    public final SegmentRequest enqueueRequest(TimeSegment seg, OesTexturePool handler, SegmentRequest.RequestType type, SegmentListener listener) {
        // The queue is a LinkedBlockingQueue with capacity Integer.MAX_VALUE, so offer adds the
        // request unless that many are already waiting.
        SegmentRequest request = new SegmentRequest(seg, handler, type, listener, false);
        requestQueue.offer(request);
        return request;
    }

    /**
     * Loads all the assets used in given TimeSegment to the pipeline.
     */
    public final void doPrepareSegment(TimeSegment seg, OesTexturePool textureHandlers) throws IOException {
        // For each cut child, the source cut's own slot is used if it has one. Otherwise the
        // loader looks for a loaded cut that equals this cut's next cut, or whose next cut equals
        // it, and reuses that slot. For example, if cut A has next cut B and B owns slot 7, then A
        // maps to 7, slot 7's set gains seg, A shares B's texture, and the sink records A as
        // pending. A new slot is loaded only when none can be reused.
        debugLog("doPrepareSegment: %s", seg);
        for (Segment segment : seg.getChildren()) {
            if (segment instanceof CutSegment) {
                final Cut cut = ((CutSegment) segment).getCut().resolveSourceCut();
                Cut realNextCut = null;

                Integer cutSlotId = getCutSlotId(cut);
                if (noSlotId == cutSlotId) {
                    Cut nextCut = cut.getNext();
                    realNextCut = findMatchingCut(nextCut);
                    if (null != realNextCut) {
                        cutSlotId = cutSlotIds.get(realNextCut.resolveSourceCut());
                    }
                }

                debugLog("doPrepareSegment: checking... %s cut:%s, refCut: %s, slotID %d", cut.getMedia() instanceof AudioMedia ? "Audio" : "Video/Image", cut, cut.getNext(), cutSlotId);
                // A reused slot needs an existing segment set. A cut mapped to a slot without one
                // falls through and is loaded again.
                if (cutSlotId != noSlotId && slotSegments.get(cutSlotId) != null) {
                    slotSegments.get(cutSlotId).add(seg);
                    // Only the reuse path sets realNextCut. A cut that already had its own slot
                    // just gains the segment reference.
                    if (realNextCut != null) {
                        addCutSlotReference(cut, realNextCut);
                        SampleSink sink = mediaEngine.getFrameSource(cutSlotId);
                        if (sink != null) sink.setSource(cut);
                    }
                } else {
                    try {
                        cutSlotId = doLoadCut(cut, textureHandlers, paused);
                    } catch (OutOfMemoryError e) {
                        MemoryMonitor.logMemoryInfo();
                        // Rethrown with the current cache figures and time as the message, after
                        // the memory state has been logged.
                        throw new OutOfMemoryError(describeWithTime());
                    }

                    // Title cuts have no slot. They are tracked in titleCutSegments instead, and
                    // continue skips addCutSlotId so no -1 mapping is stored.
                    if (cutSlotId == noSlotId) {
                        if (!addReferenceSegmentIfTitleCut(seg, cut)) {
                            Log.e(TAG, "doPrepareSegment: Cannot load cut");
                        }
                        continue;
                    } else {
                        // Identity-based set, so two equal but distinct segments are tracked
                        // separately.
                        slotSegments.put(cutSlotId, Collections.newSetFromMap(new IdentityHashMap<>()));
                        slotSegments.get(cutSlotId).add(seg);
                    }
                }

                // Reached by both the reuse path and the new-load path, so the source cut maps to
                // its slot either way.
                addCutSlotId(cut, cutSlotId);
            }
        }
        // Waits for the image preparations this segment started before the segment counts as
        // prepared.
        blockAndCompleteAsyncTasks();
        debugLog("doPrepareSegment End: %s", seg);
    }

    public final int doLoadCut(Cut cut, OesTexturePool handler, boolean paused) throws IOException {
        int cutSlotId;
        final Media cutMedia = cut.getMedia();
        ResourceNotFoundException.ErrorStage errorStage = ResourceNotFoundException.ErrorStage.MEDIA;
        boolean resValid = cutMedia instanceof AudioMedia ||
                cutMedia instanceof VideoMedia ||
                cutMedia instanceof ImageMedia;
        if (resValid) {
            File resFile = new File(cutMedia.getPath());
            resValid = resFile.exists();
        } else if (cutMedia instanceof DrawableMedia) {
            String drawablePath = cutMedia.getPath();
            errorStage = ResourceNotFoundException.ErrorStage.DRAWABLE;
            resValid = !TextUtils.isEmpty(drawablePath) && drawablePath.startsWith("drawable://");
            if (resValid) {
                drawablePath = drawablePath.substring(11);
                int resId = appContext.getResources().getIdentifier(drawablePath, "drawable", appContext.getPackageName());
                resValid = (resId != 0);
            }
        } else {
            // Color, particle and any other media have no file to check here.
            resValid = true;
        }
        if (resValid) {
            try {
                // Input file should exist.
                if (cutMedia instanceof AudioMedia.MusicMedia) {
                    cutSlotId = doLoadCutAudio(cut);
                } else if (cutMedia instanceof AudioMedia) {
                    // Any Throwable from other audio media, errors included, gives noSlotId, so
                    // the segment still loads. Music media in the branch above lets its exceptions
                    // propagate.
                    try {
                        cutSlotId = doLoadCutAudio(cut);
                    } catch (Throwable throwable) {
                        cutSlotId = noSlotId;
                    }
                } else if (cutMedia instanceof VideoMedia) {
                    cutSlotId = doLoadCutVideo(cut, handler, paused);
                } else if (cutMedia instanceof ImageMedia) {
                    cutSlotId = doLoadCutImage(cut, handler);
                } else if (cutMedia instanceof ColorPatternMedia) {
                    cutSlotId = doLoadCutColorPattern(cut, handler);
                } else if (cutMedia instanceof DrawableMedia) {
                    cutSlotId = doLoadCutDrawable(cut, handler);
                } else if (cutMedia instanceof ParticleMedia) {
                    cutSlotId = doLoadCutParticle(cut);
                } else {
                    // Media types not listed above get no slot. doPrepareSegment then only tracks
                    // them if they are titles.
                    cutSlotId = noSlotId;
                }
            } catch (IOException e) {
                // Each caught exception is reported with a matching error type and then rethrown
                // unchanged.
                Log.e(TAG, "IOException caught!", e);
                ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_IO, TAG + " doLoadCut", cutMedia, e));
                throw e;
            } catch (InvalidParameterException e) {
                Log.e(TAG, "InvalidParameterException caught!", e);
                ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_UNSUPPORTED, TAG + " doLoadCut InvalidParameterException!", cutMedia, e));
                throw e;
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException caught!", e);
                ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_DECODER, TAG + " doLoadCut IllegalStateException!", cutMedia, e));
                throw e;
            }
        } else {
            // A failed validation is reported instead of thrown. The stage records whether the
            // media file or the drawable was missing.
            ErrorHandler.reportException(new ResourceNotFoundException(cutMedia.getPath(), cut.getTimelineStart(), errorStage));
            cutSlotId = noSlotId;
        }
        return cutSlotId;
    }

    public final int doLoadCutColorPattern(Cut cut, OesTexturePool textureHandlers) {
        debugLog("doLoadCutColorPattern: %s", cut);
        Media cutMedia = cut.getMedia();
        // A missing pattern gives no slot and binds no texture.
        if (cutMedia != null && cutMedia instanceof ColorPatternMedia) {
            ColorPattern color = ((ColorPatternMedia) cutMedia).getColorPattern();
            if (color == null) {
                return noSlotId;
            }
            int cutSlotId = mediaEngine.addColorSlot(color, maxImageSize);
            Future<Boolean> task = doImagePrepare(cut, cutSlotId, textureHandlers);
            if (task != null) {
                pendingTasks.add(task);
            }
            debugLog("doLoadCutColorPattern END: %s", cut);
            return cutSlotId;
        } else {
            return noSlotId;
        }
    }

    public final int doLoadCutDrawable(Cut cut, OesTexturePool textureHandlers) {
        debugLog("doLoadCutDrawable: %s", cut);
        Media cutMedia = cut.getMedia();
        int cutSlotId = mediaEngine.addResourceSlot(cutMedia.getPath(), maxImageSize);
        Future<Boolean> task = doImagePrepare(cut, cutSlotId, textureHandlers);
        if (task != null) {
            pendingTasks.add(task);
        }
        debugLog("doLoadCutDrawable End: %s", cut);
        return cutSlotId;
    }

    public final int doLoadCutImage(Cut cut, OesTexturePool textureHandlers) {
        debugLog("doLoadCutImage: %s", cut);
        int cutSlotId;
        ImageMedia imageMedia = (ImageMedia) cut.getMedia();
        int size = imageMedia.getImageCount();
        // More than one image makes a list slot timed by the media duration; for example, 3 images
        // give the paths at 0, 1 and 2. Zero or one image uses the single path.
        if (size > 1) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(imageMedia.getPathAt(i));
            }
            cutSlotId = mediaEngine.addListSlot(list, maxImageSize, imageMedia.getDuration());
        } else {
            cutSlotId = mediaEngine.addFileSlot(imageMedia.getPath(), maxImageSize);
        }
        Future<Boolean> task = doImagePrepare(cut, cutSlotId, textureHandlers);
        if (task != null) {
            pendingTasks.add(task);
        }
        debugLog("doLoadCutImage End: %s", cut);
        return cutSlotId;
    }

    public final int doLoadCutParticle(Cut cut) {
        debugLog("doLoadCutParticle: %s", cut);
        ParticleMedia particleMedia = (ParticleMedia) cut.getMedia();
        // The slot length follows the timeline span; for example, start 2000 and end 5000 give
        // 3000.
        long particleDuration = cut.getTimelineEnd() - cut.getTimelineStart();
        int cutSlotId = mediaEngine.addParticleSlot(particleMedia, particleDuration);
        // Prepared here directly, so no future is added to pendingTasks.
        mediaEngine.prepareSlot(cutSlotId);
        debugLog("doLoadCutParticle End: " + cut);
        return cutSlotId;
    }

    /**
     * Takes an FBO from the pool and binds it to the cut before the slot runs. The frame callback
     * is set before submit, so the slot has its receiver when the work is submitted. Callers add
     * the returned future to pendingTasks only when it is non-null.
     */
    public final Future<Boolean> doImagePrepare(Cut cut, int cutSlotId, OesTexturePool textureHandlers) {
        debugLog("doImagePrepare: %s", cut);
        FboTexture fboHandler = textureHandlers.createFboHandler();
        addOesHandlerForCut(cut, fboHandler);
        BitmapUpdateListener callback = new BitmapUpdateListener(this, fboHandler, cut);
        try {
            debugLog("doImageNextSample: %s, prepare", cut);
            mediaEngine.setFrameCallback(cutSlotId, callback);
            return mediaEngine.submitSlot(cutSlotId);
        } finally {
            debugLog("doImageNextSample: %s, done", cut);
        }
    }

    public final int doLoadCutVideo(Cut cut, OesTexturePool textureHandlers, boolean paused) throws IOException {
        debugLog("doLoadCutVideo: %s", cut);
        // The texture is acquired from the pool and bound to the cut before the slot exists. The
        // sink below exposes the texture's surface to the slot.
        OesTexture oesHandler = textureHandlers.acquire();
        addOesHandlerForCut(cut, oesHandler);
        // Each slot gets its own flag, seeded from the value passed in and shared with the format
        // callback, so later calls to setPaused do not reach it.
        AtomicBoolean pausedFlag = new AtomicBoolean(paused);
        int cutSlotId = mediaEngine.addVideoSlot(cut.getMedia().getPath(), cut.getMediaStart(), cut.getMediaEnd(),
                pausedFlag, useHardware, cut.getStabilizerParams().speed);
        SampleSink sampleSink = new ResourceSink(cut, oesHandler.getSurface(), oesHandler);
        FormatSizeRunnable callback = new FormatSizeRunnable(this, oesHandler, pausedFlag, cutSlotId);
        mediaEngine.attachOutput(cutSlotId, sampleSink, callback);
        debugLog("doLoadCutVideo END: %s, slotID %d", cut, cutSlotId);
        return cutSlotId;
    }

    public final int doLoadCutAudio(Cut cut) throws IOException {
        debugLog("doLoadCutAudio: %s", cut);
        int cutSlotId = mediaEngine.addAudioSlot(cut.getMedia().getPath(), cut.getMediaStart(), cut.getMediaEnd(), useHardware);
        // Audio sinks carry no surface and no texture.
        SampleSink sampleSink = new ResourceSink(cut, null, null);
        mediaEngine.attachOutput(cutSlotId, sampleSink, null);
        debugLog("doLoadCutAudio End: %s", cut);
        return cutSlotId;
    }

    /**
     * For each cut child, the segment is removed from its slot's set. Take slot 5 referenced by S1
     * and S2: releasing S1 leaves {S2}, and the slot stays. Releasing S2 empties the set, so the
     * slot, the cut mapping, the segment set and the texture binding are all dropped. request must
     * be non-null whenever a slot is freed.
     */
    public final void doReleaseSegment(TimeSegment seg, SegmentRequest request) {
        debugLog("doReleaseSegment: %s", seg);
        for (Segment segment : seg.getChildren()) {
            if (segment instanceof CutSegment) {
                Cut cut = ((CutSegment) segment).getCut();
                // getCutSlotId resolves the source cut itself, so the child cut is passed as it
                // is.
                Integer cutSlotId = getCutSlotId(cut);

                if (cutSlotId == noSlotId) {
                    // Cuts without a slot are handed on to the title check; cuts that are not
                    // titles are ignored.
                    removeReferenceSegmentAndReleaseMedia(seg, cut.resolveSourceCut());
                    continue;
                }

                Set<TimeSegment> refList = slotSegments.get(cutSlotId);
                debugLog("doReleaseSegment: slotID:%d refList %d", cutSlotId, refList != null ? refList.size() : -1);
                if (refList != null) {
                    refList.remove(seg);
                    if (refList.isEmpty()) {
                        debugLog("doReleaseSegment: release slotID:%d %s %s", cutSlotId, cut.getMedia() instanceof AudioMedia ? "Audio " : "Video/Image ", cut);
                        mediaEngine.removeSlot(cutSlotId);
                        removeCutSlotId(cut);
                        slotSegments.remove(cutSlotId);
                        // The texture is read before its binding is removed, and it is handed back
                        // through the request instead of being released here.
                        OesTexture oesHandler = getOesHandler(cut);
                        if (oesHandler != null) {
                            request.handlers.add(oesHandler);
                        }
                        removeOesHandlerForCut(cut);
                    } else {
                        debugLog("doReleaseSegment: keep slotID:%d %s %s", cutSlotId, cut.getMedia() instanceof AudioMedia ? "Audio " : "Video/Image ", cut);
                        final SampleSink frameSource = mediaEngine.getFrameSource(cutSlotId);
                        if (frameSource != null) {
                            // updateWaitingCut returns a cut only when a different pending cut was
                            // waiting. Then this cut's slot mapping is dropped and the slot is
                            // narrowed to the new cut's media start and end.
                            final Cut nextCut = frameSource.updateWaitingCut();
                            if (nextCut != null) {
                                removeCutSlotId(cut);
                                mediaEngine.setRange(cutSlotId, nextCut.getMediaStart(), nextCut.getMediaEnd());
                            }
                        }
                    }
                }
            }
        }
        debugLog("doReleaseSegment END: %s", seg);
    }

    /**
     * Adds the segment to the reference set of every cut child that already has a slot. Cuts
     * without a slot are recorded only if they are titles. No slot is loaded here, so it pairs
     * with an earlier prepare.
     */
    public final void doReferenceSegment(TimeSegment seg) {
        debugLog("doReferenceSegment: %s", seg);
        for (Segment segment : seg.getChildren()) {
            if (segment instanceof CutSegment) {
                final Cut cut = ((CutSegment) segment).getCut().resolveSourceCut();
                Integer cutSlotId = getCutSlotId(cut);

                if (cutSlotId != noSlotId && slotSegments.get(cutSlotId) != null) {
                    debugLog("doReferenceSegment: reference %s cut:%s at slotID %d", cut.getMedia() instanceof AudioMedia ? "Audio" : "Video/Image", cut, cutSlotId);
                    slotSegments.get(cutSlotId).add(seg);
                } else {
                    addReferenceSegmentIfTitleCut(seg, cut);
                }
            }
        }
        debugLog("doReferenceSegment End: %s", seg);
    }

    /**
     * A null cut, or a source cut with no mapping, gives noSlotId; otherwise the stored Integer is
     * unboxed.
     */
    public final int getCutSlotId(Cut cut) {
        synchronized (slotLock) {
            int cutSlotId = noSlotId;
            if (cut != null) {
                Integer value = cutSlotIds.get(cut.resolveSourceCut());
                cutSlotId = value == null ? noSlotId : value;
            }
            return cutSlotId;
        }
    }

    /**
     * The cut must be non-null, since it is resolved before the lookup.
     */
    public boolean hasCutSlot(Cut cut) {
        synchronized (slotLock) {
            return cutSlotIds.containsKey(cut.resolveSourceCut());
        }
    }

    /**
     * Searches the mapped cuts for one equal to the given cut, or one whose next cut equals it. A
     * null cut gives null.
     */
    public final Cut findMatchingCut(Cut cut) {
        synchronized (slotLock) {
            Cut result = null;
            if (cut != null) {
                for (Cut item : cutSlotIds.keySet()) {
                    // When several keys match, the first one found in the map's iteration order
                    // wins.
                    if (cut.equals(item)) {
                        result = item;
                    } else if (cut.equals(item.getNext())) {
                        result = item;
                    }

                    if (result != null) {
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * A null cut or slot id is logged and not stored.
     */
    public final void addCutSlotId(Cut cut, Integer cutSlotId) {
        synchronized (slotLock) {
            if (cut != null && cutSlotId != null) {
                cutSlotIds.put(cut.resolveSourceCut(), cutSlotId);
                debugLog("addCutSlotId(%s, %d)", cut, cutSlotId);
            } else {
                Log.e(TAG, "addCutSlotId null cut");
            }
        }
    }

    /**
     * Acts only when the cut has no slot yet, which holds on the doPrepareSegment path because
     * this runs before addCutSlotId. A video cut then shares the texture of the cut whose slot it
     * reuses.
     */
    public final void addCutSlotReference(Cut cut, Cut realNextCut) {
        Integer cutSlotId = getCutSlotId(cut);
        if (noSlotId == cutSlotId) {
            int nextCutSlotId = getCutSlotId(realNextCut);
            debugLog("addCutSlotReference, cut %s to Cut %s, slot %d", cut, realNextCut, nextCutSlotId);
            if (cut.getMedia() instanceof VideoMedia) {
                addOesHandlerForCut(cut, getOesHandler(realNextCut));
            }
        } else {
            debugLog("addCutSlotReference, cut %s has already a slot %d", cut, cutSlotId);
        }
    }

    /**
     * Keyed by the source cut, so any existing binding for that cut is replaced.
     */
    public final void addOesHandlerForCut(Cut cut, OesTexture handler) {
        synchronized (handlerLock) {
            debugLog("addOESHandlerForCut %d(%s) for oesHanlder %d (%s, texID %d)", cut.hashCode(), cut.resolveSourceCut().getMedia().getPath(), handler.hashCode(), handler.getLabel(), handler.getOutputTextureId());
            cutOesHandlers.put(cut.resolveSourceCut(), handler);
        }
    }

    /**
     * Returns false for media that is not a title, which lets doPrepareSegment log a load failure.
     */
    public final boolean addReferenceSegmentIfTitleCut(TimeSegment seg, Cut cut) {
        if (!(cut.getMedia() instanceof MediaTitle)) {
            return false;
        }
        // Keyed by the cut object as passed. Callers pass the source cut on prepare, reference and
        // release.
        Set<TimeSegment> refList = titleCutSegments.get(cut);
        if (refList == null) {
            refList = new HashSet<>();
            titleCutSegments.put(cut, refList);
            debugLog("addReferenceSegmentIfTitleCut: for title cut:%s", cut);
        }
        refList.add(seg);
        return true;
    }

    /**
     * Releases the title's media once no segment references it, including when none was ever
     * recorded. The emptied set stays in the map.
     */
    public final boolean removeReferenceSegmentAndReleaseMedia(TimeSegment seg, Cut cut) {
        if (!(cut.getMedia() instanceof MediaTitle)) {
            return false;
        }
        Set<TimeSegment> refList = titleCutSegments.get(cut);
        if (refList != null) {
            refList.remove(seg);
            debugLog("removeReferenceSegmentAndReleaseMediaForTitleCut: for title cut:%s", cut);
        }
        if (refList == null || refList.isEmpty()) {
            cut.releaseMedia();
            debugLog("removeReferenceSegmentAndReleaseMediaForTitleCut: release title cut:%s", cut);
        }
        return true;
    }

    /**
     * Waits on each future in turn. Failures and interrupts are logged rather than thrown, and the
     * set is cleared afterwards either way. After an interrupt the thread's flag is restored
     * before the next future is waited on.
     */
    public final void blockAndCompleteAsyncTasks() {
        if (!pendingTasks.isEmpty()) {
            debugLog("blockAndCompleteAsyncTask, in");
            for (Future<Boolean> task : pendingTasks) {
                try {
                    task.get();
                } catch (ExecutionException e) {
                    logError("blockAndCompleteAsyncTask(), task failed! (exception %s)", e.getMessage());
                } catch (InterruptedException e) {
                    logError("blockAndCompleteAsyncTask(), Interrupted! (exception %s)", e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
            pendingTasks.clear();
            debugLog("blockAndCompleteAsyncTask, out");
        }
    }

    public final void debugLog(String format, Object... args) {
    }

    public final void traceLog(String format, Object... args) {
    }

    /**
     * Formats with Locale.US, so numbers in the message do not depend on the device locale.
     */
    public final void logError(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }


}
