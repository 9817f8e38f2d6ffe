/*
 * Drives video rendering one segment at a time. Each Segment is compiled by VideoComposer into a
 * render-object list, its resources are loaded through ResourceCacheManager, and the list is
 * handed to the GL renderer. A current VideoData is rendered while the next one is preloaded by
 * setNextSegment(); setNextData() fills it and wakes nextSegment(), which swaps the two.
 * prepareNext() requests the frames of the current segment's video cuts, and next() triggers one
 * render and blocks until the render-done callback sets the state back to IDLE. Three monitors
 * coordinate the threads: mNextDataLock for the next data, mReleaseLock for releases, and
 * mRenderState for finished frames.
 */
package com.torletro.cesar.renderengine;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.torletro.cesar.glfx.OESHandlerPool;
import com.torletro.cesar.glrenderer.GLRenderer;
import com.torletro.cesar.glrenderer.GLRenderer20;
import com.torletro.cesar.glrenderer.GLRendererBase;
import com.torletro.cesar.glrenderer.GLRendererBase$RenderMode;
import app.media.Cut;
import com.torletro.cesar.movie.Media;
import com.torletro.cesar.movie.MediaVideo;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.movie.SegmentCut;
import com.torletro.cesar.movie.SegmentItem;
import com.torletro.cesar.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoIterator {
	private static final String TAG = "VideoIterator";
	// debug flags for this class, DEBUG_LOG_RUN enables the logs of the per-frame calls
	private static final boolean DEBUG_LOG = false;
	/**
	 * Has effect only when DEBUG_LOG is also true, because debugLogRun() checks both flags.
	 */
	private static final boolean DEBUG_LOG_RUN = false;

	final void debugLog(String msg) {
		if (DEBUG_LOG) {
			Log.d(TAG, msg);
		}
	}

	private void debugLogV(String msg) {
		if (DEBUG_LOG) {
			Log.d(TAG, msg);
		}
	}

	final void debugLogRun(String msg) {
		if (DEBUG_LOG && DEBUG_LOG_RUN) {
			Log.d(TAG, msg);
		}
	}
		
	/**
	 * Below API level 18 the GLES 2.0 renderer is used whatever the constructor is told.
	 */
	private static final boolean ALWAYS_GLES20 = Build.VERSION.SDK_INT < 18;
	/**
	 * Size of the OESHandlerPool that is shared by the renderer and by every load, preload and
	 * release call below.
	 */
	private static final int OES_COUNT = 4;

	// VideoComposer creates the RenderObjectList for GLRenderer.
	private VideoComposer mVideoComposer = null;

	/**
	 * Package-private so that VideoSampleListener can clear prepared cuts on it; it is null before
	 * the first resetSegment() and after each release.
	 */
	VideoData mCurrData = null;
	private VideoData mNextData = null;
	/**
	 * Cleared by setNextSegment(); while it is true, nextSegment() returns without swapping, so it
	 * never waits for data that will not arrive.
	 */
	boolean             mNextSegmentLoadFailed = false;
	/**
	 * Compared by identity in setNextSegment() to skip a repeated request; resetSegment() clears
	 * it.
	 */
	Segment             mNextSegment = null;
	private final Object mNextDataLock = new Object();
	/**
	 * releaseData() holds this monitor while it asks for a release and, for a non-immediate
	 * release, waits on it until notified.
	 */
	final Object mReleaseLock = new Object();

	// ResourceCacheManager loads and releases the segments and reads their samples.
	private ResourceCacheManager mResourceCacheManager = null;

	// GLRenderer
	final VideoIterator$RenderState mRenderState = new VideoIterator$RenderState(this);
	VideoIterator$VideoRendererListener mVideoRendererListener = null;
	GLRendererBase mGLRenderer = null;
	private OESHandlerPool mOESHandlerPool = null;

	private final boolean mIsOpenGLES20;

	public VideoIterator(boolean isOpenGLES20, boolean isProduction, ResourceCacheManager resourceCacheManager)
	{
		debugLog("VideoIterator: isOpenGLES20:" + isOpenGLES20 + " isProduction:" + isProduction);

		// The effective mode also decides which renderer class is built and which setSurface()
		// argument is passed on.
		mIsOpenGLES20 = ALWAYS_GLES20 || isOpenGLES20;
		mOESHandlerPool = new OESHandlerPool(OES_COUNT);

		// Must run after mIsOpenGLES20 and mOESHandlerPool are set, since initRenderer() reads
		// both.
		initRenderer(isProduction);
		mResourceCacheManager = resourceCacheManager;
		// mSampleListener is declared further down, but field initializers run before the
		// constructor body, so it is already non-null here.
		mResourceCacheManager.addSampleListener(mSampleListener);
		mVideoComposer = new VideoComposer();
	}

	private void initRenderer(boolean isProduction) {
		if (mIsOpenGLES20) {
			mGLRenderer = new GLRenderer20(mOESHandlerPool);

			if (isProduction) {
				// Only the GLES 2.0 renderer is flipped, and only in production.
				mGLRenderer.setUpsideDown(true);
			}
		} else {
			mGLRenderer = new GLRenderer(mOESHandlerPool);
		}

		if (! isProduction) {
			// Outside production the render size is fixed to 1280x720
			mGLRenderer.setRenderSize(1280, 720);
		}

		// next() drives each frame with requestRender() and waits for onRenderDone() from this
		// listener.
		mGLRenderer.setGLRenderEngineListener(new VideoGLRenderEngineListener(this));
		mGLRenderer.setRenderMode(GLRendererBase$RenderMode.ON_DEMAND);
	}

	public void setPresentationTime(long presentationTime) {
		mGLRenderer.setPresentationTime(presentationTime);
	}

	public void EnablePresentationTime(boolean enabled) {
		mGLRenderer.EnablePresentationTime(enabled);
	}

	public void setViewSize(int width, int height) {
		debugLog("setViewSize: width:" + width + " height:" + height);

		// This is the only method here that tolerates a renderer already dropped by
		// stopGLRender().
		if (mGLRenderer == null) {
			Log.w(TAG, "setViewSize: GLRenderEngine is null");
			return;
		}

		mGLRenderer.setViewSize(width, height);
		mVideoComposer.setViewSize(width, height);
	}

	public void setSurface(SurfaceTexture surface, Surface surfaceWrapper) {
		debugLog("setSurface");
		if (mIsOpenGLES20) {
			// The GLES 2.0 renderer takes the SurfaceTexture; the other renderer takes the Surface
			// wrapper.
			mGLRenderer.setSurface(surface);
		} else {
			mGLRenderer.setSurface(surfaceWrapper);
		}
	}

	public void startGLRender() {
		debugLog("startGLRender mGLRenderer:" + mGLRenderer);
		// Skips start() while the renderer reports it is alive, so repeated calls do not start it
		// twice.
		if (! mGLRenderer.isAlive()) {
			mGLRenderer.start();
		}
	}

	public void stopGLRender() {
		debugLog("stopGLRender mGLRenderer:" + mGLRenderer);
		if (mGLRenderer != null) {
			mGLRenderer.interrupt();
		}
		debugLog("stopGLRender END mGLRenderer:" + mGLRenderer);
		// After this, renderer methods other than setViewSize() must not be called.
		mGLRenderer = null;
	}

	public void setVideoRendererListener(VideoIterator$VideoRendererListener listener) {
		mVideoRendererListener = listener;
	}

	public void clearSegment() {
		mGLRenderer.setRenderObjectList(null);
	}

	// Releases the current and next data, loads the segment and compiles it into the current data
	public void resetSegment(Segment segment) {
		// Compared by identity: reloading the segment that is already current would release and
		// reload the same resources, so the call is ignored.
		if (mCurrData != null && segment == mCurrData.getSegment()) {
			Log.w(TAG, "resetSegment: segment == mCurrData.getSegment()");
			return;
		}

		debugLog("resetSegment");

		mResourceCacheManager.referenceSegment(segment);

		// Stop rendering the old objects before their resources are released
		mNextSegment = null;
		mGLRenderer.setRenderObjectList(null);

		// Both releases are non-immediate, so this blocks until the old resources are returned
		// before loadSegment() reuses the pool.
		releaseDataResource();

		mResourceCacheManager.loadSegment(segment, mOESHandlerPool);

		// Compile the segment into a list of RenderObjects
		mCurrData = new VideoData(segment, mVideoComposer.compileSegment(segment, mResourceCacheManager, mGLRenderer));

		debugLogV("resetSegment: " + mCurrData.getSegment().getStartTime() + " " + mCurrData.getSegment().getEndTime());

		// Always initialises without prepare, whereas setNextData() passes the caller's
		// withPrepare flag.
		mGLRenderer.initGLRendererObjList(mCurrData.getGlRendererObjList(), false);
		mGLRenderer.setRenderObjectList(mCurrData.getGlRendererObjList());

		debugLog("resetSegment END");
	}

	public void seekToSegment(Segment segment) {
		if (mCurrData == null) {
			Log.w(TAG, "seekToSegment: mCurrData == null");
			return;
		}

		debugLog("seekToSegment");

		if (mCurrData != null && segment == mCurrData.getSegment()) {
			// The current video data already holds the segment
			debugLogV("seekToSegment: do nothing...");
		}
		else if (mNextData != null && segment == mNextData.getSegment()) {
			// If the next video data is identical to segment,
			// call nextSegment() to switch data
			debugLogV("seekToSegment: next segment...");
			// May block until the preloaded data exists, and returns early without switching if
			// that preload failed.
			nextSegment();
		}
		else {
			// Otherwise, call resetSegment() to reload all resources
			// in ResourceCacheManager 
			debugLogV("seekToSegment: reset segment...");
			resetSegment(segment);
		}

		debugLog("seekToSegment END");
	}

	private void releaseData(VideoData data, boolean immediately) {
		if (data == null)
			return;
		if (data.getSegment() == null)
			return;

		// wait() requires holding the monitor; the callback receives the immediately flag and the
		// data being released.
		synchronized (mReleaseLock) {
			debugLog("releaseData: " + data.getSegment().getStartTime() + " " + data.getSegment().getEndTime());
			// Release the resources of the data's segment
			mResourceCacheManager.releaseSegment(data.getSegment(), mOESHandlerPool,
					new ReleaseSegmentCallback(this, immediately, data));
			// An immediate release, as nextSegment() uses, returns at once; otherwise the thread
			// waits until notified, and an interrupt only ends the wait early.
			if (! immediately) {
				try {
					debugLog("releaseData... waiting...");
					mReleaseLock.wait();
					debugLog("releaseData... waiting... END");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void prepareNewVideoCut() {
		if (mCurrData == null) {
			Log.w(TAG, "prepareNewVideoCut: mCurrData == null");
			return;
		}
		if (mNextData == null) {
			Log.w(TAG, "prepareNewVideoCut: mNextData == null");
			return;
		}

		debugLog("prepareNewCut");
		List<Cut> nextVideoList = getVideoCutFromSegment(mNextData.getSegment());
		List<Cut> currVideoList = getVideoCutFromSegment(mCurrData.getSegment());

		for (Cut video : currVideoList) {
			debugLogV("prepareNewCut: currvideo: " + video.getMedia().getPath());
		}
		
		// Request the first frames of the next video cuts that are neither in the current segment nor loaded
		for (Cut video : nextVideoList) {
			// Skips cuts the current segment already plays, compared with List.contains (equals),
			// and cuts the cache already reports as loaded.
			if (! currVideoList.contains(video) && ! mResourceCacheManager.isCutLoaded(video))
			{
				debugLogV("prepareNewCut: nextVideoList: " + video.getMedia().getPath());
				// needTracking true adds the cut to mCurrData's preparing list, which is the
				// current data's list, not the next data's; forceReload is true.
				requestVideoCutFrame(video, -1, 33333L, true, false, true);
			}
		}

		// The lists are fresh copies built by getVideoCutFromSegment(), so clearing them touches
		// no segment.
		nextVideoList.clear();
		currVideoList.clear();

		debugLog("prepareNewCut END");
	}

	private void resetNextData() {
		if (mNextData != null) {
			debugLog("resetNextData");
			// Blocks until the release of the old next data completes.
			releaseData(mNextData, false);
			mNextData = null;
		}
	}

	final void setNextData(Segment segment, boolean withPrepare) {
		debugLog("setNextData: start:" + segment.getStartTime() + " end:" + segment.getEndTime());
		// mNextData is assigned and initialised under the lock, and getNextData() reads it under
		// the same lock, then the waiter is woken.
		synchronized (mNextDataLock) {
			mNextData = new VideoData(segment, mVideoComposer.compileSegment(segment, mResourceCacheManager, mGLRenderer));
			prepareNewVideoCut();

			if (mNextData != null)
			{
				debugLogV("setNextData: initGL...");
				mGLRenderer.initGLRendererObjList(mNextData.getGlRendererObjList(), withPrepare);
			}
			else
			{
				Log.e(TAG, "setNextData mNextData == null");
			}

			mNextDataLock.notify();
		}
		debugLog("setNextData: start:" + segment.getStartTime() + " end:" + segment.getEndTime() + " END");
	}

	private VideoData getNextData() {
		// Rechecks after every wakeup and ignores interrupts, so it returns only once
		// setNextData() has stored data.
		while (true)
		{
			synchronized (mNextDataLock) {
				if (mNextData != null) {
					return mNextData;
				}

				try {
					Log.w(TAG, "getNextData: waiting... not ready yet...");
					mNextDataLock.wait();
					Log.w(TAG, "getNextData: waiting... done...");
				} catch (InterruptedException e) {}
			}
		}
	}

	public void setNextSegment(Segment segment, boolean withPrepare) {
		// Asking again for the same segment object does nothing.
		if (mNextSegment != segment)
		{
			debugLog("setNextSegment: start:" + segment.getStartTime() + " end:" + segment.getEndTime());

			mNextSegmentLoadFailed = false; // Clear error flag

			// Blocks until the previous next data is released before the new preload starts.
			resetNextData(); // Release the previous mNextData
			mResourceCacheManager.preloadSegment(segment, mOESHandlerPool, new PreloadSegmentCallback(this, withPrepare));
		}
	}

	public void nextSegment() {
		if (mNextSegmentLoadFailed)
		{
			Log.w(TAG, "nextSegment: mNextSegmentLoadFailed == true");
			return;
		}

		debugLog("nextSegment");

		//
		// Keep mCurrData to release its segment resources
		//

		VideoData _mCurrData = mCurrData;

		//
		// Get compiled segment in mNextData
		//

		mCurrData = getNextData();
		// The data now belongs to mCurrData, so it is cleared here to keep a later resetNextData()
		// or releaseDataResource() from releasing it.
		mNextData = null;

		// Release the old resources after getting the new ones
		releaseData(_mCurrData, true);

		if (mCurrData == null) {
			Log.w(TAG, "nextSegment: mCurrData == null");
		} else {
			// Render the objects of the new mCurrData
			mGLRenderer.setRenderObjectList(mCurrData.getGlRendererObjList());

			debugLog("nextSegment: END " + mCurrData.getSegment().getStartTime() + " " + mCurrData.getSegment().getEndTime());
		}
	}

	// prepareNext() requests the frames at seekTime for all video cuts of the current segment.
	// Unless useLoadThreadWithoutAudio is set, it waits until all of them are read.
	public boolean prepareNext(long seekTime, long durationTime, boolean useLoadThreadWithoutAudio, boolean trackPreparing, boolean forceReload) {
		if (mCurrData == null) {
			Log.w(TAG, "prepareNext: mCurrData == null");
			return false;
		}

		debugLogRun("prepareNext");

		// Cleared first, so the wait below only depends on cuts added from here on.
		mCurrData.clearPreparingCutList();
		List<Cut> currVideoList = getVideoCutFromSegment(mCurrData.getSegment());

		for (Cut video : currVideoList) {
			// Passes needTracking false and exactSeek true, so these requests themselves add
			// nothing to the preparing list.
			requestVideoCutFrame(video, seekTime, durationTime, false, true, forceReload);
		}
		currVideoList.clear();

		if (! useLoadThreadWithoutAudio) {
			debugLogRun("prepareNext: sync...");
			// Polls every 10 ms until the preparing list, emptied by VideoSampleListener as
			// samples arrive, is empty; interrupts are ignored.
			while (! mCurrData.isPreparingCutListEmpty()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
			debugLogRun("prepareNext: sync... END");
		}

		// Prepares the current render objects at seekTime once the frames have been requested.
		mGLRenderer.prepareGLRenderObjList(mCurrData.getGlRendererObjList(), seekTime, true, false, false);

		return true;
	}

	// next() is a blocking call that won't finish until the requested render is done
	public boolean next(long seekTime) {
		debugLogRun("next");

		// Set before requestRender() so a render that finishes at once still finds RENDER and
		// switches it to IDLE; the loop below then sees IDLE and never waits on a notify that
		// already happened.
		mRenderState.state = VideoIterator$RenderStateValue.RENDER;
		mGLRenderer.requestRender();

		// wait for rendering to finish
		// then renderer will call onRenderDone to notify VideoIterator
		synchronized (mRenderState) {
			// The loop guards against wakeups without the state change, and interrupts are
			// swallowed, so only onRenderDone() ends the wait.
			while (! mRenderState.state.equals(VideoIterator$RenderStateValue.IDLE)) {
				try {
					mRenderState.wait();
				} catch (InterruptedException ex) {}
			}
		}

		return true;
	}

	// Receives the samples read by ResourceCacheManager
	private final ResourceCacheManager$SampleListener mSampleListener = new VideoSampleListener(this);

	private void requestVideoCutFrame(Cut cut, long seekTime, long durationTime, boolean needTracking, boolean exactSeek, boolean forceReload) {
		if (mCurrData == null) {
			Log.w(TAG, "nextSegment: mCurrData == null");
			return;
		}

		if (cut == null) {
			Log.w(TAG, "nextSegment: cut == null");
			return;
		}

		Media mediaRuntime = cut.getMedia();

		if(needTracking) {
			// The cut is added before the frame is requested, so a sample callback that arrives
			// quickly finds the cut there to remove.
			mCurrData.addToPreparingCutList(cut);
		}
		// A negative mark-in time is only logged; the request still goes ahead.
		if (cut.getMarkInTime() < 0) {
			Log.e(TAG, "requestCutFrame: getMarkInTime < 0");
		}
		long seekPos = MediaUtil.getMediaSeek(cut, seekTime, needTracking, exactSeek, true);
		// The end position is the seek position plus the media duration that MediaUtil derives
		// from durationTime.
		long endPos = seekPos + MediaUtil.getMediaSeekDuration(cut, durationTime);
		// hasNext is only used in the log line below.
		boolean hasNext = mResourceCacheManager.requestFrame(cut, seekPos, endPos, forceReload);
		debugLogRun("requestCutFrame: hasNext:" + hasNext + " timeUS:" + seekTime +
				" cut.end:" + cut.getEndTime() + " mediaSeek:" + seekPos +
				" path:" + mediaRuntime.getPath());
	}

	/**
	 * Callers in this class iterate the result without a null check, so the segment passed must be
	 * non-null.
	 */
	private List<Cut> getVideoCutFromSegment(Segment seg) {
		if (seg == null) {
			Log.w(TAG, "getVideoCutFromSegment: segment == null");
			return null;
		}

		List<Cut> ret = new ArrayList<Cut>();
		// For example, a segment holding a video cut, an audio cut and an item that is not a cut
		// yields a one-element list holding the video cut.
		for (SegmentItem object : seg.getItemList()) {
			if (object instanceof SegmentCut) {
				Cut seg_cut = ((SegmentCut)object).getCut();
				if (seg_cut.getMedia() instanceof MediaVideo) {
					ret.add(seg_cut);
				}
			}
		}

		return ret;
	}

	public void stop() {
		debugLog("stop");

		// Must come before mResourceCacheManager is set to null, because releaseData() calls into
		// it.
		releaseDataResource();

		mResourceCacheManager.removeSampleListener(mSampleListener);
		mResourceCacheManager = null;

		stopGLRender();
		mOESHandlerPool = null;

		debugLog("stop End");
	}

	private void releaseDataResource() {
		debugLog("releaseDataResource");
		// Each call waits for its release to finish; releaseData() ignores null data.
		releaseData(mCurrData, false);
		releaseData(mNextData, false);
		mCurrData = null;
		mNextData = null;
		debugLog("releaseDataResource END");
	}
}
