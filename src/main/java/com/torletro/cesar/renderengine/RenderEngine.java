/*
 * Exposes a playback control API that turns each call (prepare, play, pause, seek, fast seek,
 * stop) into one pending command, which a dedicated render thread picks up. The constructor builds
 * a shared resource cache, a video iterator and an audio iterator, starts audio rendering, links a
 * renderer listener back to this object, and finally launches the thread. Callers hand over the
 * movie and its segment lists through updateMovie under mSegmentLock, and the thread copies them
 * each time it takes a command. Status has its own lock. Position comes from the audio iterator,
 * and duration comes from the last video segment.
 */
package com.torletro.cesar.renderengine;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import app.media.Movie;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.renderengine.audio.AudioIterator;
import com.torletro.cesar.renderengine.audio.AudioIteratorConfig;

import java.util.List;

public class RenderEngine {
    private static final String TAG = "RenderEngine";

    /**
     * Gates RenderLogI, and the next flag gates RenderLogD; both are constant false, so those
     * helpers never write to the log.
     */
    private static final boolean RenderThreadLog = false;
    private static final boolean RenderThreadLogDebug = false;

    /**
     * OnEventListener will receive this message when the render engine is
     * prepared which means the video is ready to be played
     */
    public static final int RENDER_PREPARED = 1;

    /**
     * OnEventListener will receive this message when the playback of the movie
     * is reach to the end
     */
    public static final int RENDER_PLAYBACK_COMPLETE = 2;

    /**
     * OnEventListener will receive this message when the seekTo is completed
     */
    public static final int RENDER_SEEK_COMPLETE = 4;

    /**
     * OnEventListener will receive this message when the playback started
     */
    public static final int RENDER_PLAYBACK_STARTED = 5;

    /**
     * OnEventListener will receive this message when the playback paused
     */
    public static final int RENDER_PLAYBACK_PAUSED = 6;

    public static final int RENDER_NOP = 0;

    public static final int RENDER_PRODUCTION_PROGRESS = 500;

    public static final int RENDER_PRODUCTION_PREPARING = 501;

    public static final int RENDER_PRODUCTION_PREPARED = 502;

    public static final int RENDER_PRODUCTION_COMPLETE = 503;

    /**
     * Created at most once by startRenderEngineThread.
     */
    private RenderEngineThread mThread = null;
    /**
     * Set by stop() before the terminate command is queued, so a thread stuck polling for the
     * video renderer during prepare can give up.
     */
    boolean stopped = false;
    /**
     * Set only by the thread's terminate step; the thread's run loop ends once it is true.
     */
    boolean mTerminated = false;
    
    private RenderStatus mStatus = RenderStatus.RENDER_STATUS_NONE;
    /**
     * Single-slot mailbox and the monitor for wait/notify: a new command overwrites one the thread
     * has not taken yet, and notify wakes either waitNextCmd or the thread's timed wait.
     */
    final RenderCommand mCmd = new RenderCommand();

    Movie mMovie = null;
    List<Segment> mVideoSegments = null;
    List<Segment> mAudioSegments = null;
    OnEventListener mOnEventListener = null;

    ResourceCacheManager mResourceCacheManager = null;

    VideoIterator mVideoIterator = null;
    AudioIterator mAudioIterator = null;

    /**
     * Guards mMovie and both segment lists while updateMovie writes them and the thread copies
     * them.
     */
    final Object mSegmentLock = new Object();

    private final Object mStatusLock = new Object();

    private static final int PLAY_ACTION_COMPLETE = 0;
    private static final int PLAY_ACTION_WAIT = 1;
    private static final int PLAY_ACTION_NEXTFRAME = 2;
    private static final int PLAY_ACTION_DROPFRAME = 3;
    private static final int PLAY_ACTION_SEEKVIDEO = 4;

    private long mPrevAudioPosUs = -1;
    private long mPrevAudioTime = 0;

    /**
     * How close, in microseconds, playback must get to the current video segment's end before the
     * next segment is preloaded; with the default 0, preloading waits until that end is reached.
     */
    long mLeadPrepareTimeUs = 0;
    /**
     * The prepare step polls this every 10 ms until it is true or stop() has been called.
     */
    boolean mVideoRendererInitDone = false;

    /**
     * The thread is started last because its loop uses both iterators and the cache built above.
     */
    public RenderEngine(boolean isSoftwareDecode) {
        // init resource cache manager
        mResourceCacheManager = new ResourceCacheManager();
        // init VideoIterator
        boolean strictCheck = false;
        mVideoIterator = new VideoIterator(isSoftwareDecode, strictCheck, mResourceCacheManager);
        // init AudioIterator
        mAudioIterator = new AudioIterator(new AudioIteratorConfig(), mResourceCacheManager);
        mAudioIterator.initialAudioRenderer();
        mAudioIterator.startAudioRenderer();

        mAudioIterator.start();

        VideoRendererListener videoRendererListener = new VideoRendererListener(this);
        mVideoIterator.setVideoRendererListener(videoRendererListener);

        // Start render engine thread
        startRenderEngineThread();
    }

    public void setOnEventCallbackListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public void setViewSize(int iWidth, int iHeight) {
        mVideoIterator.setViewSize(iWidth, iHeight);

        // The cache limit is the larger view dimension, e.g. 1920x1080 gives 1920.
        int maxImageSize = Math.max(iWidth, iHeight);
        mResourceCacheManager.setMaxImageSize(maxImageSize);
    }

    public void setSurface(SurfaceTexture st, Surface surface) {
        mVideoIterator.setSurface(st, surface);
        mVideoIterator.startGLRender();
    }

    /**
     * The lists are stored by reference; the thread only picks them up when it next takes a
     * command.
     */
    public void updateMovie(Movie movie, List<Segment> videoSegments, List<Segment> audioSegments) {
        // update segments to render
        synchronized (mSegmentLock) {
            mMovie = movie;
            mVideoSegments = videoSegments;
            mAudioSegments = audioSegments;
        }
    }

    public void startRenderEngineThread() {
        Log.i(TAG, "startRenderEngineThread");
        if (mThread == null) {
            mThread = new RenderEngineThread(this);
            mThread.start();
        }
    }

    public void prepare(long seekTimeUs) {
        setCommand(RenderStatus.RENDER_STATUS_PREPARE, seekTimeUs);
    }

    public void start() {
        setCommand(RenderStatus.RENDER_STATUS_PLAY, 0L);
    }

    /**
     * stopped must be set before the command, since the thread may be spinning in prepare and not
     * reading commands.
     */
    public void stop() {
        stopped = true;
        setCommand(RenderStatus.RENDER_STATUS_TERMINATED, 0L);
    }

    public void pause() {
        setCommand(RenderStatus.RENDER_STATUS_PAUSE, 0L);
    }

    public void seekTo(long seekTimeUs) {
        setCommand(RenderStatus.RENDER_STATUS_SEEK, seekTimeUs);
    }

    public void fastseekTo(long seekTimeUs) {
        setCommand(RenderStatus.RENDER_STATUS_FASTSEEK, seekTimeUs);
    }

    public boolean isPlaying() {
        synchronized(mStatusLock) {
            return mStatus == RenderStatus.RENDER_STATUS_PLAY;
        }
    }

    final RenderStatus getStatus() {
        synchronized(mStatusLock) {
            return mStatus;
        }
    }

    final void setStatus(RenderStatus status) {
        synchronized(mStatusLock) {
            mStatus = status;
        }
    }

    /**
     * Assumes the segments are ordered, so the last one ends the movie; returns 0 with no
     * segments.
     */
    public long getDuration() {
        long lDuration = 0;
        synchronized (mSegmentLock) {
            if (mVideoSegments != null && mVideoSegments.size() > 0) {
                lDuration = mVideoSegments.get(mVideoSegments.size() - 1).getEndTime();
            }
        }
        return lDuration;
    }

    public long getCurrentPosition() {
        // Local copy because terminate sets mAudioIterator to null on the render thread; returns 0
        // after that.
        AudioIterator audioIterator = mAudioIterator;
        if (audioIterator == null) {
            return 0;
        }
        // Audio can run past the movie's end, so at end of stream the position is clamped to the
        // duration.
        return audioIterator.getCurrPosition() > getDuration() && audioIterator.isEndOfStream() ? getDuration() : audioIterator.getCurrPosition();
    }

    /**
     * Fixed 30 fps drives every frame/time conversion in the thread: frame n sits at n * 1000000 /
     * 30 microseconds, e.g. frame 75 at 2,500,000.
     */
    int getFrameRate() {
        return 30;
    }

    /**
     * Overwrites any untaken command and wakes the waiting thread. A repeat is dropped only while
     * the identical seek (same type and argument) is still pending; once the thread has taken it,
     * the same seek is accepted again.
     */
    final void setCommand(RenderStatus renderStatus, long arg) {
        synchronized (mCmd) {
            // Drop a seek command identical to the one still pending.
            if ((renderStatus == RenderStatus.RENDER_STATUS_SEEK || renderStatus == RenderStatus.RENDER_STATUS_FASTSEEK || renderStatus == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY) && (mCmd.cmd == renderStatus) && (mCmd.arg == arg)) {
                Log.w(TAG, "seek inprogress, drop new command !" + renderStatus.toString() + " last: " + Long.toString(mCmd.arg) + ", new: " + Long.toString(arg));
            } else {
                RenderLogI("setCommand " + renderStatus + " " + arg);
                mCmd.cmd = renderStatus;
                mCmd.arg = arg;
                mCmd.notify();
                RenderLogI("setCommand " + renderStatus + " " + arg + " done");
            }
        }
    }

    final void waitNextCmd() {
        synchronized (mCmd) {
            // Checked under the same lock as setCommand, so a notify cannot slip in between the
            // check and the wait; an interrupt just returns to the caller's loop.
            if (isNoCmd(mCmd)) {
                RenderLogI("waitNextCmd");
                try {
                    mCmd.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            RenderLogI("waitNextCmd done");
        }
    }

    /**
     * Returns a copy and marks the slot empty. arg is kept, but the duplicate-seek test in
     * setCommand also needs a matching cmd, so it no longer applies.
     */
    RenderCommand getCommand() {
        synchronized (mCmd) {
            RenderCommand c = new RenderCommand();
            c.cmd = mCmd.cmd;
            c.arg = mCmd.arg;
            mCmd.cmd = RenderStatus.RENDER_STATUS_NONE;
            return c;
        }
    }

    boolean isNoCmd(RenderCommand cmd) {
        return cmd.cmd == RenderStatus.RENDER_STATUS_NONE;
    }

    static void RenderLogI(String s) {
        if (RenderThreadLog)
            Log.i(TAG, s);
    }

    static void RenderLogD(String s) {
        if (RenderThreadLogDebug)
            Log.d(TAG, s);
    }

    public void setLeadPrepareTimeUs(long leadPrepareTimeUs) {
        mLeadPrepareTimeUs = leadPrepareTimeUs;
    }

    /**
     * After terminate the cache is null, so this and setFrameMultiple then do nothing.
     */
    public void setSoftwareDecode(boolean softwareDecode) {
        if (mResourceCacheManager != null) {
            mResourceCacheManager.setSoftwareDecode(softwareDecode);
        }
    }

    public void setFrameMultiple(boolean isHeroStableModeEabled, boolean isHeroZoomSpeedModeEabled) {
        if (mResourceCacheManager != null) {
            mResourceCacheManager.setFrameMultiple(isHeroStableModeEabled, isHeroZoomSpeedModeEabled);
        }
    }
}
