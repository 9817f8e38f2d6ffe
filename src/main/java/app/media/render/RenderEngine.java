/*
 * Plays a list of video and audio time segments on one background thread that is steered by
 * commands from other threads. Callers post play, pause, prepare, seek and release requests
 * through setCommand, which keeps one pending command under the command monitor and merges play
 * and seek requests. RenderThread.run loops over processCommand, which takes that command, copies
 * the segment lists and runs the matching prepare, seek or state change on the video iterator and
 * the audio renderer. With no command pending and status PLAY, each pass steps a 30 fps frame
 * counter, compares video time with the audio position to play, wait, drop frames, seek video only
 * or finish, and preloads the next segment. The thread sees new segment lists only when it takes a
 * command, so setSegments must come before the prepare or seek meant to use them; events go out
 * through RenderCallback as integer codes.
 */
package app.media.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import app.media.Movie;
import app.media.TimeSegment;
import app.audio.render.AudioFormat;
import app.audio.render.AudioRenderer;
import app.render.MemoryInfo;

import java.util.List;
import java.util.Locale;

/**
 * Caller threads and the render thread share the public fields; the status, the pending command
 * and the segment lists are guarded by their own monitors, while the flags below are plain fields.
 */
public class RenderEngine {
    public static final String TAG = "f";

    public RenderThread renderThread = null;
    public CutLoader cutLoader = null;
    public VideoIterator mediaPlayer = null;
    public AudioRenderer audioRenderer = null;

    /**
     * Set by release(); it ends the PREPARE wait loop. The render thread's loop stops on stopped,
     * not on this flag.
     */
    public boolean terminated = false;
    /**
     * Requested play state, set at once by play() and pause() on the caller's thread; the seek
     * handling reads it to choose between ending paused or playing, even before the matching
     * command has been taken.
     */
    public boolean playing = false;
    /**
     * True from prepare() until the render thread finishes the PREPARE command.
     */
    public boolean prepared = false;
    public boolean seeking = false;
    public long lastTimeUs = -1;
    public long startTimeUs = 0;
    /**
     * Lead time before a segment's end at which doVideoPreload hands over the next segment; with
     * the default 0 it does so only once the position reaches the current segment's end.
     */
    public long frameOffsetUs = 0;
    /**
     * Set only by RenderThread.terminate; it ends run's loop and makes getCurrentPositionUs return
     * 0.
     */
    public boolean stopped = false;

    /**
     * Serves both as the kind of a posted command and as the engine's current state; NONE also
     * marks an empty command slot, SEEK_AND_PLAY comes only from merging in setCommand, and
     * PLAY_COMPLETED is only ever a state.
     */
    enum RenderStatus {
        RENDER_STATUS_NONE,
        RENDER_STATUS_PREPARE,
        RENDER_STATUS_READY,
        RENDER_STATUS_PAUSE,
        RENDER_STATUS_PLAY,
        RENDER_STATUS_SEEK,
        RENDER_STATUS_SEEK_VIDEO_ONLY,
        RENDER_STATUS_SEEK_AND_PLAY,
        RENDER_STATUS_TERMINATED,
        RENDER_STATUS_FASTSEEK,
        RENDER_STATUS_PLAY_COMPLETED
    }

    /**
     * Current engine state, read and written only through getStatus and setStatus under
     * statusLock.
     */
    public RenderStatus renderStatus = RenderStatus.RENDER_STATUS_NONE;
    /**
     * Single-slot mailbox of the next command and the monitor that the render thread waits on; a
     * new command overwrites one that has not been taken yet.
     */
    public final RenderCommand command = new RenderCommand();
    public boolean initialized = false;
    public Movie mediaInfo = null;
    public List<TimeSegment> videoSegments = null;
    public List<TimeSegment> audioSegments = null;
    public RenderCallback callback = null;
    /**
     * Guards the engine's mediaInfo and segment lists and the thread's copies while they are read.
     */
    public final Object segmentLock = new Object();
    public final Object statusLock = new Object();

    public interface RenderCallback {
        /**
         * Codes sent by the shown code: 1 after prepare, 2 on playback end, 4 after a seek, 5 on
         * play, 6 on pause; extra is always 0 and the engine ignores the returned value.
         */
        boolean onRenderEvent(RenderEngine render, Movie mediaInfo, int what, int extra);
    }

    public final RenderStatus getStatus() {
        synchronized (statusLock) {
            return renderStatus;
        }
    }


    /**
     * False in every state but PLAY, including READY, the seek states and PLAY_COMPLETED.
     */
    public boolean isPlayingNow() {
        synchronized (statusLock) {
            return renderStatus == RenderStatus.RENDER_STATUS_PLAY;
        }
    }

    /**
     * The flag is set before the command is posted, so a seek handled in between already sees the
     * paused state.
     */
    public void pause() {
        playing = false;
        sendCommand(RenderStatus.RENDER_STATUS_PAUSE, 0);
    }

    public void play() {
        playing = true;
        sendCommand(RenderStatus.RENDER_STATUS_PLAY, 0);
    }

    /**
     * Synchronized on the engine so that concurrent calls start at most one thread; later calls do
     * nothing while renderThread is set.
     */
    public synchronized void startRenderThread() {
        if (renderThread == null) {
            Log.i(TAG, "Start RenderEngine");
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    public final void setStatus(RenderStatus status) {
        synchronized (statusLock) {
            renderStatus = status;
        }
    }

    /**
     * Always cancels the iterator's pending frames when the command is a new seek.
     */
    public final void sendCommand(final RenderStatus command, long position) {
        setCommand(command, position, true);
    }

    /**
     * Stores the command in the mailbox and wakes the render thread; for SEEK, FASTSEEK and
     * SEEK_VIDEO_ONLY it first drops an exact repeat of the pending seek and may cancel queued
     * frames.
     */
    public final void setCommand(final RenderStatus newCommand, long position, boolean dropPendingFrames) {
        synchronized (command) {
            if (newCommand == RenderStatus.RENDER_STATUS_SEEK || newCommand == RenderStatus.RENDER_STATUS_FASTSEEK || newCommand == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY) {
                // Only an identical kind and position still waiting in the slot is dropped; after
                // takeCommand resets the kind to NONE, the same seek is accepted again.
                if (command.status == newCommand && command.position == position) {
                    logWarn("setCommand: Seek in-progress, drop new command! %s last: %d, new: %d", newCommand, command.position, position);
                    return;
                } else if (dropPendingFrames) {
                    // Cancelled before the slot is overwritten, so frames decoded for the
                    // superseded position are not shown.
                    mediaPlayer.cancelPendingFrames();
                }
            }
            RenderStatus nextStatus;
            long nextPosition;
            // a play request during a pending seek turns into seek-and-play at the seek position,
            // and so does a seek during a pending play (at the new position), or the play is lost
            if (newCommand == RenderStatus.RENDER_STATUS_PLAY && (command.status == RenderStatus.RENDER_STATUS_SEEK || command.status == RenderStatus.RENDER_STATUS_FASTSEEK)) {
                nextStatus = RenderStatus.RENDER_STATUS_SEEK_AND_PLAY;
                nextPosition = command.position;
            } else if ((newCommand == RenderStatus.RENDER_STATUS_SEEK || newCommand == RenderStatus.RENDER_STATUS_FASTSEEK) && (command.status == RenderStatus.RENDER_STATUS_PLAY || command.status == RenderStatus.RENDER_STATUS_SEEK_AND_PLAY)) {
                nextStatus = RenderStatus.RENDER_STATUS_SEEK_AND_PLAY;
                nextPosition = position;
            } else {
                nextStatus = newCommand;
                nextPosition = position;
            }
            logDebug("setCommand %s %s", newCommand, position);
            // Overwrites any untaken command, so a PAUSE followed by a PREPARE before the thread
            // wakes leaves only the PREPARE.
            command.status = nextStatus;
            command.position = nextPosition;
            // Wakes both waitNextCommand and a timed waitCommand during playback, so a new command
            // is handled without waiting out the frame delay.
            command.notifyAll();
            logDebug("setCommand %s %s done", newCommand, position);
        }
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }


    /**
     * Creates the loader, the video iterator and the audio renderer, opens and starts audio, wires
     * the iterator's events to this engine, and only then starts the render thread, so every field
     * is set before the thread runs.
     */
    public RenderEngine(Context context, boolean allowHwDecode, boolean allowOMXDecode) {
        cutLoader = new CutLoader(context, false);
        // The iterator gets the low-memory mode when MemoryInfo reports a total of 131072 or less.
        boolean lowMemory = MemoryInfo.getTotalMemory(context) <= 128*1024;
        mediaPlayer = new VideoIterator(lowMemory, false, allowHwDecode, allowOMXDecode, cutLoader);
        audioRenderer = new AudioRenderer(new AudioFormat(), cutLoader);
        audioRenderer.create();
        audioRenderer.open();
        audioRenderer.start();

        mediaPlayer.setListener(new RenderCallbackAdapter(this));
        startRenderThread();
    }

    /**
     * The iterator starts GL rendering only after it has both surfaces.
     */
    public void setSurface(SurfaceTexture surfaceTexture, final Surface viewSurface) {
        mediaPlayer.setSurface(surfaceTexture, viewSurface);
        mediaPlayer.startGLRender();
    }

    public void setSurfaceSize(int width, int height) {
        mediaPlayer.setViewSize(width, height);
        // The loader's image limit is the larger side of the view, e.g. 1920 for a 1080 by 1920
        // surface.
        cutLoader.setMaxImageSize(Math.max(width, height));
    }

    /**
     * Forwards the value to the loader's setPaused; after terminate the loader is null and the
     * call does nothing.
     */
    public void setAudioEnabled(boolean paused) {
        CutLoader cutLoader = this.cutLoader;
        if (cutLoader != null) {
            cutLoader.setPaused(paused);
        }
    }

    /**
     * Takes the end of the last video segment as the media end, so the list is expected in time
     * order; 0 when there are no segments.
     */
    public long getLastSegmentEndUs() {
        synchronized (segmentLock) {
            if (videoSegments != null && videoSegments.size() > 0) {
                return  videoSegments.get(videoSegments.size()-1).getEndTime();
            } else {
                return 0;
            }
        }

    }

    /**
     * Sets terminated first so that a PREPARE spinning on initialized gives up, then posts
     * TERMINATED for the thread to tear down the players.
     */
    public void release() {
        terminated = true;
        playing = false;
        sendCommand(RenderStatus.RENDER_STATUS_TERMINATED, 0);
    }

    /**
     * Plain holder for a command kind and its position in microseconds; the engine's instance is
     * the mailbox and takeCommand returns copies.
     */
    private static class RenderCommand {
        public RenderStatus status = RenderStatus.RENDER_STATUS_NONE;
        public long position = 0;

        public RenderCommand() {}
    }

    public static boolean isNoneCommand (RenderCommand command) {
        return command.status == RenderStatus.RENDER_STATUS_NONE;
    }

    /**
     * Copies the pending command and empties the slot under one lock, so a command posted in
     * between is either in the copy or left for the next call, never lost; the position is kept.
     */
    public RenderCommand takeCommand() {
        synchronized (command) {
            RenderCommand takedCommand = new RenderCommand();
            takedCommand.status = command.status;
            takedCommand.position = command.position;
            command.status = RenderStatus.RENDER_STATUS_NONE;
            return takedCommand;
        }
    }

    /**
     * The audio position is the playback clock; 0 once the thread has stopped or when there is no
     * audio renderer.
     */
    public long getCurrentPositionUs() {
        AudioRenderer audioRenderer = this.audioRenderer;
        if (audioRenderer != null && !stopped) {
            long audioPlaybackPositionUs = audioRenderer.getPositionUs();
            long mediaEndUs = getLastSegmentEndUs();

            // Clamped only once audio is render-ready: e.g. audio at 5,020,000 us with media
            // ending at 5,000,000 us reports 5,000,000.
            if (audioPlaybackPositionUs > mediaEndUs && audioRenderer.isRenderReady()) {
                audioPlaybackPositionUs = mediaEndUs;
            }
            return audioPlaybackPositionUs;
        }
        return 0;
    }

    /**
     * Fixed rate used for every frame and time conversion here: a frame lasts 1,000,000 / 30 =
     * 33,333 us after integer division.
     */
    public int getFrameRate() {
        return 30;
    }

    /**
     * Blocks the render thread until a command arrives; the check and the wait share the monitor
     * that setCommand notifies under, so a command posted just before the wait is seen by the
     * check instead of slept through.
     */
    public final void waitNextCommand() {
        synchronized (command) {
            if (isNoneCommand(command)) {
                logDebug("waitNextCmd");
                try {
                    // Returns after any wakeup; run calls processCommand again, which checks the
                    // slot once more.
                    command.wait();
                } catch (InterruptedException e) {
                    logError("waitNextCmd(), Interrupted! (exception %s)" ,e.getMessage());
                    // Restores the interrupt flag that the catch cleared.
                    Thread.currentThread().interrupt();
                }
            }
            logDebug("waitNextCmd done");
        }
    }

    public void setFrameOffsetUs(long frameOffsetUs) {
        this.frameOffsetUs = frameOffsetUs;
    }

    /**
     * Both lists must be non-null, as size() is called on each; the render thread copies them only
     * when it next takes a command.
     */
    public void setSegments(Movie mediaInfo, List<TimeSegment> videoSegments, List<TimeSegment> audioSegments) {
        synchronized (segmentLock) {
            this.mediaInfo = mediaInfo;
            this.videoSegments = videoSegments;
            this.audioSegments = audioSegments;
            cutLoader.updateCacheStats(this.videoSegments.size(), this.audioSegments.size(), getLastSegmentEndUs());
        }
    }

    /**
     * Lets the caller choose whether queued frames are cancelled, unlike sendCommand, which always
     * cancels them.
     */
    public void seek(long seek, boolean dropPendingFrames) {
        setCommand(RenderStatus.RENDER_STATUS_SEEK, seek, dropPendingFrames);
    }

    /**
     * The position is snapped to a frame and clamped to the media end when the command runs.
     */
    public void prepare(long seek) {
        prepared = true;
        sendCommand(RenderStatus.RENDER_STATUS_PREPARE, seek);
    }

    public void fastSeek(long seek) {
        sendCommand(RenderStatus.RENDER_STATUS_FASTSEEK, seek);
    }

    /**
     * Owns all decoding and playback work; every call on the video iterator and the audio renderer
     * in the loop is made from this thread.
     */
    private class RenderThread extends Thread{
        /**
         * Set after prepareNext has queued the next frame; the play branch steps frameIndex only
         * then, so WAIT passes do not skip frames.
         */
        public boolean running = true;
        /**
         * Copies of the engine's segment data, refreshed each time a command is taken and used
         * until the next one.
         */
        public Movie mediaInfo = null;
        public List<TimeSegment> videoSegmentList = null;
        public List<TimeSegment> audioSegmentList = null;
        /**
         * Index of the current frame at 30 fps; position in microseconds is frameIndex * 1,000,000
         * / 30.
         */
        public int frameIndex = 0;
        /**
         * Index into videoSegmentList of the segment being played.
         */
        public int videoSegmentIndex = -1;
        /**
         * Index of the segment already handed to the iterator as next, or -1 when none is
         * preloaded.
         */
        public int nextVideoSegmentIndex = -1;


        public RenderThread() {
            super("RenderEngine");
        }

        /**
         * Sets stopped so run exits after this pass, then stops and drops the iterator and resets
         * and releases audio; later engine calls that use them would meet null.
         */
        public final void terminate() {
            logVerbose("doTerminate");
            stopped = true;
            cutLoader = null;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer = null;
            }
            if (audioRenderer != null) {
                audioRenderer.reset();
                audioRenderer.release();
                audioRenderer = null;
            }
            logVerbose("doTerminate End");
        }

        /**
         * One step of the render loop: a pending command is handled and returns at once; otherwise
         * the current status decides between playing one frame and blocking until a command
         * arrives.
         */
        public final void processCommand() {
            if (!isNoneCommand(command)) {

                // Taken before the lists are copied, so a setSegments that came before the command
                // is visible to it.
                final RenderCommand cmd = takeCommand();
                synchronized (segmentLock) {
                    mediaInfo = RenderEngine.this.mediaInfo;
                    videoSegmentList = RenderEngine.this.videoSegments;
                    audioSegmentList = RenderEngine.this.audioSegments;
                }
                switch (cmd.status) {
                    case RENDER_STATUS_PREPARE:
                        logDebug("RENDER_STATUS_PREPARE");

                        // Polls every 10 ms until initialized is true or release() sets
                        // terminated.
                        while (!initialized && !terminated) {
                            Log.w(TAG, "Video renderer does not initialize correctly... waiting...");
                            SystemClock.sleep(10);
                        }
                        if (terminated) {
                            if (!initialized && !stopped) {
                                Log.i(TAG, " > Interrupt RenderEngine");
                            }
                            return;
                        }

                        long playbackTime = cmd.position;
                        // Snaps to a frame: 1,050,000 us gives frameIndex 31500000/1000000 = 31,
                        // then prepareTimeUs = 31 * 1,000,000 / 30 = 1,033,333.
                        frameIndex = (int) (playbackTime * getFrameRate() / 1000000L);
                        long prepareTimeUs = frameIndex * 1000000L / getFrameRate();
                        long prepareEndTimeUs = getLastSegmentEndUs();
                        // Past the end the last frame is used: with media ending at 5,000,000 us,
                        // a request at 6,000,000 gives frame 180, clamped to frame 150 at
                        // 5,000,000.
                        if (prepareTimeUs > prepareEndTimeUs) {
                            frameIndex = (int) ((prepareEndTimeUs * getFrameRate()) / 1000000L);
                            prepareTimeUs = frameIndex * 1000000L / getFrameRate();
                        }

                        // Audio is prepared and positioned first, then the video segment holding
                        // the time is loaded and its frame shown, then the following segment is
                        // preloaded if close.
                        doAudioPrepare(prepareTimeUs, audioSegmentList);
                        videoSegmentIndex = findSegmentIndex(prepareTimeUs);
                        doVideoPrepare(frameIndex , videoSegmentIndex, videoSegmentList);
                        long nextPlaybackTimeUs = ((frameIndex + 1) * 1000000L) / getFrameRate();
                        nextVideoSegmentIndex = doVideoPreload(videoSegmentIndex, videoSegmentList, prepareTimeUs, nextPlaybackTimeUs);

                        // READY is not PLAY, so the play branch stays idle until a PLAY command
                        // arrives.
                        setStatus(RenderStatus.RENDER_STATUS_READY);
                        prepared = false;
                        logDebug("RENDER_STATUS_PREPARE END - currVideoSegmentIndex:%d nextVideoSegmentIndex:%d",videoSegmentIndex,nextVideoSegmentIndex);
                        if (callback != null) {
                            callback.onRenderEvent(RenderEngine.this, mediaInfo, 1, 0);
                        }
                        break;
                    case RENDER_STATUS_SEEK:
                    case RENDER_STATUS_SEEK_VIDEO_ONLY:
                    case RENDER_STATUS_FASTSEEK:
                    case RENDER_STATUS_SEEK_AND_PLAY:
                        // Cleared after the video seek finishes, whether or not it found a
                        // segment.
                        seeking = true;
                        if (videoSegmentList == null || videoSegmentList.size() <= 0) {
                            logWarn("RENDER_STATUS_SEEK: currVideoSegments == null || currVideoSegments.size() <= 0");
                        }
                        if (audioSegmentList == null || audioSegmentList.size() <= 0) {
                            logWarn("RENDER_STATUS_SEEK: currAudioSegments == null || currAudioSegments.size() <= 0");
                        }
                        logDebug("RENDER_STATUS_SEEK cmd=%s",cmd.status);

                        // Read the status before it is overwritten with the seek kind below. A
                        // seek after playback completed resumes playing unless the player was
                        // paused since (a pause this thread had not yet taken was replaced by the
                        // seek); otherwise the paused flag wins, and a seek-and-play goes on playing.
                        RenderStatus nextStatus = getStatus();
                        if (nextStatus == RenderStatus.RENDER_STATUS_PLAY_COMPLETED && playing) {
                            nextStatus = RenderStatus.RENDER_STATUS_PLAY;
                        } else {
                            if (!playing) {
                                audioRenderer.pause();
                                nextStatus = RenderStatus.RENDER_STATUS_PAUSE;
                            } else if (cmd.status == RenderStatus.RENDER_STATUS_SEEK_AND_PLAY) {
                                nextStatus = RenderStatus.RENDER_STATUS_PLAY;
                            }
                        }
                        // The seek kind is shown while audio seeks; the status chosen above is set
                        // before the slower video seek.
                        setStatus(cmd.status);


                        // Same snapping as prepare: 1,000,000 us gives frame 30 and seekTime
                        // 1,000,000.
                        frameIndex = (int) ((cmd.position * getFrameRate()) / 1000000L);
                        long seekTime = (frameIndex * 1000000L) / getFrameRate();
                        logDebug("RENDER_STATUS_SEEK seekTime:%d currFrameIndex:%d" ,seekTime, frameIndex);
                        // A video-only seek leaves audio where it is, since its position came from
                        // the audio clock.
                        if (cmd.status != RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY)  {
                            doAudioSeek(seekTime);
                        }
                        // The preloaded segment no longer fits the new position; the play branch
                        // preloads again.
                        nextVideoSegmentIndex = -1;
                        setStatus(nextStatus);

                        // FASTSEEK and SEEK_VIDEO_ONLY take the iterator's fast path; only
                        // SEEK_VIDEO_ONLY skips keyframe sync with audio.
                        boolean fastSeek = cmd.status == RenderStatus.RENDER_STATUS_FASTSEEK  || cmd.status == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY;
                        boolean isAudioEnabled = cmd.status != RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY;
                        videoSegmentIndex = doVideoSeek(seekTime, frameIndex, videoSegmentList, fastSeek, isAudioEnabled);
                        seeking = false;
                        // -1 comes back only for a null or empty segment list; code 4 is still
                        // sent so listeners see the seek end.
                        if (videoSegmentIndex == -1) {
                            logDebug("RENDER_STATUS_SEEK END - out of range");
                            if (callback != null) {
                                callback.onRenderEvent(RenderEngine.this, mediaInfo, 4, 0);
                            }
                        } else {
                            logDebug("RENDER_STATUS_SEEK END - currVideoSegmentIndex:%d" ,videoSegmentIndex);
                            // Plain and fast seeks report code 4; video-only and seek-and-play
                            // resume audio instead and send no event.
                            if (cmd.status != RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY && cmd.status != RenderStatus.RENDER_STATUS_SEEK_AND_PLAY) {
                                if (callback != null) {
                                    callback.onRenderEvent(RenderEngine.this, mediaInfo, 4, 0);
                                }
                            }
                            if (cmd.status == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY || cmd.status == RenderStatus.RENDER_STATUS_SEEK_AND_PLAY) {
                                audioRenderer.resume();
                            }
                        }
                        break;

                    case RENDER_STATUS_PLAY:
                        audioRenderer.resume();
                        setStatus(RenderStatus.RENDER_STATUS_PLAY);
                        if (callback != null) {
                            callback.onRenderEvent(RenderEngine.this, mediaInfo, 5, 0);
                        }
                        break;
                    case RENDER_STATUS_PAUSE:
                        audioRenderer.pause();
                        setStatus(RenderStatus.RENDER_STATUS_PAUSE);
                        if (callback != null) {
                            callback.onRenderEvent(RenderEngine.this, mediaInfo, 6, 0);
                        }
                        break;
                    case RENDER_STATUS_TERMINATED:
                        terminate();
                        break;
                }
                return;
            }

            // With no command, only PLAY does work each pass; every other state blocks in
            // waitNextCommand.
            RenderStatus currentStatus = getStatus();
            switch (currentStatus) {
                case RENDER_STATUS_PLAY:
                    // Guard against an index beyond the copied list, e.g. after a shorter list
                    // arrived with a command.
                    if (videoSegmentIndex >= videoSegmentList.size()) {
                        logWarn("RENDER_STATUS_PLAY: currVideoSegmentIndex >= currVideoSegments.size()");
                        break;
                    } else {
                        logVerbose("RENDER_STATUS_PLAY");
                    }

                    // advance to the next frame once the previous one was prepared
                    if (running) {
                        frameIndex++;
                        running = false;
                    }

                    // Current and prefetch times are consecutive frame starts, e.g. frame 30 gives
                    // 1,000,000 and 1,033,333 us.
                    long currVideoPosUs = (frameIndex * 1000000L) / getFrameRate();
                    long prefetchVideoPosUs = ((frameIndex + 1) * 1000000L) / getFrameRate();
                    long currAudioPosUs = audioRenderer.getPositionUs();
                    TimeSegment currVideoSegment = videoSegmentList.get(videoSegmentIndex);
                    boolean isAudioReady = audioRenderer.isRenderReady();
                    // The action compares video time with the audio clock; isAudioReady also gates
                    // the end check.
                    int playAction = checkAvSync(currVideoPosUs, currAudioPosUs, isAudioReady);
                    logVerbose("RENDER_STATUS_PLAY currVideoPosUs = %d, currAudioPosUs = %d, playAction = %d", currVideoPosUs, currAudioPosUs, playAction);

                    switch (playAction) {
                        case PlayAction.PLAY_ACTION_END:
                            doPlayComplete();
                            logDebug("RENDER_STATUS_PLAY Playback Complete - currVideoPosUs = %d, currAudioPosUs = %d", currVideoPosUs, currAudioPosUs);
                            return;
                        case PlayAction.PLAY_ACTION_WAIT:
                            long waitPeriodUs;
                            long avDiffUs = calculateAvDiff(currAudioPosUs, currVideoPosUs);
                            // WAIT comes only when video leads by more than 10,000 us, so the wait
                            // is at least 8 ms: a 11,000 us lead waits 9,000 us, a larger lead
                            // waits 10,000 us, and the loop then checks again.
                            if (avDiffUs <= 12000L) {
                                waitPeriodUs = avDiffUs - 2000L;
                            } else {
                                waitPeriodUs = 10000L;
                            }
                            waitCommand(waitPeriodUs);
                            break;
                        case PlayAction.PLAY_ACTION_PLAY:
                        case PlayAction.PLAY_ACTION_DROPFRAME:
                            // The prepared frame is shown before any frames are skipped.
                            mediaPlayer.nextFrame(currAudioPosUs);

                            long frameDurationUs = 1000000L / getFrameRate();
                            // Skips frames until video is within a frame of audio: video 1,000,000
                            // and audio 1,100,000 give a -100,000 us lead; three steps of 33,333
                            // reach -1, which is PLAY, so frameIndex rises by 3.
                            if (playAction == PlayAction.PLAY_ACTION_DROPFRAME) {
                                do {
                                    logWarn("PLAY_ACTION_DROPFRAME v=%d a=%d",currVideoPosUs,currAudioPosUs);
                                    frameIndex++;
                                    currVideoPosUs += frameDurationUs;
                                    prefetchVideoPosUs += frameDurationUs;
                                    playAction = checkAvSync(currVideoPosUs, currAudioPosUs, isAudioReady);
                                } while (playAction == PlayAction.PLAY_ACTION_DROPFRAME);
                            }

                            // swap current and next video segment on demand
                            if (nextVideoSegmentIndex > 0) {
                                // The iterator moves to the preloaded segment once the next frame
                                // lies past the current segment's end.
                                if (prefetchVideoPosUs > currVideoSegment.getEndTime()) {
                                    logDebug("RENDER_STATUS_PLAY mVideoIterator.nextSegment: currVideoSegment: start:%d end:%d",currVideoSegment.getStartTime(),currVideoSegment.getEndTime() );
                                    mediaPlayer.nextSegment();
                                    videoSegmentIndex = nextVideoSegmentIndex;
                                    nextVideoSegmentIndex = -1;
                                }
                            }

                            // switch to the segment holding the prefetch position if the current one has ended
                            TimeSegment snapshotSegment = mediaPlayer.getCurrentSegment();
                            // Covers a jump past the segment without a preload, e.g. after
                            // dropping many frames; the target is found by the prefetch time.
                            if (snapshotSegment.getEndTime() < prefetchVideoPosUs) {
                                videoSegmentIndex = findSegmentIndex(prefetchVideoPosUs);
                                snapshotSegment = videoSegmentList.get(videoSegmentIndex);
                                mediaPlayer.seekToSegment(snapshotSegment);
                            }

                            // After drops reach the media end no further frame is prepared;
                            // running stays false and the next pass reports completion.
                            if (playAction != PlayAction.PLAY_ACTION_END) {
                                mediaPlayer.prepareNext(prefetchVideoPosUs, 1000 * 1000L / getFrameRate(), true, false, false);
                                running = true;
                            }
                            break;
                        case PlayAction.PLAY_ACTION_SEEKVIDEO:
                            logWarn("PLAY_ACTION_SEEKVIDEO: checkAVSync delay more than %.1fs, pause audio and seek video only", PlayAction.PLAY_DELAY_THRESHOLD_SEC);
                            // Video lags audio by 1.5 s or more, so only video is re-seeked to the
                            // audio position through the mailbox, while audio keeps running.
                            sendCommand(RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY, currAudioPosUs);
                            break;
                    }
                    // Preloading is keyed to the audio clock, not to the frame counter.
                    if (nextVideoSegmentIndex == -1) {
                        prefetchVideoPosUs = currAudioPosUs + (1000 * 1000L / getFrameRate());
                        nextVideoSegmentIndex = doVideoPreload(videoSegmentIndex, videoSegmentList, currAudioPosUs, prefetchVideoPosUs);
                    }
                    logVerbose("RENDER_STATUS_PLAY END - currVideoPosUs = %d, currAudioPosUs = %d", currVideoPosUs, currAudioPosUs);
                    break;
                default:
                    waitNextCommand();
            }
        }

        /**
         * Sleeps for the given time in microseconds, truncated to milliseconds (9,000 us gives 9
         * ms), but wakes early when setCommand notifies.
         */
        public final void waitCommand(long waitPeriodUs) {
            synchronized (command) {
                try {
                    logVerbose("waitCmd sleep %dus", waitPeriodUs);
                    command.wait(waitPeriodUs / 1000L);
                } catch (InterruptedException e) {
                    logError("waitCmd(), Interrupted! (exception %s)", e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * PLAY_COMPLETED is not PLAY, so the loop blocks for the next command; a later seek
         * resumes playback if playing is still set.
         */
        public final void doPlayComplete() {
            logVerbose("doPlayComplete");
            setStatus(RenderStatus.RENDER_STATUS_PLAY_COMPLETED);
            if (callback != null) {
                callback.onRenderEvent(RenderEngine.this, mediaInfo, 2, 0);
            }
        }

        /**
         * Lead is video minus audio: WAIT when video leads by more than 10,000 us and audio is not
         * ready; PLAY down to -28,333 us (one frame less 5,000); DROPFRAME above -1,500,000;
         * otherwise SEEKVIDEO. When audio is ready, a leading video still plays.
         */
        public final int calcAvSyncAction(long currVideoPosUs, long currAudioPosUs, boolean isAudioRead) {
            logVerbose("calcAVSyncAction: currVideoPosUs:%d currAudioPosUs:%d" ,currVideoPosUs, currAudioPosUs);

            long frameDurationUs = 1000 * 1000L / getFrameRate();
            long delayUs = calculateAvDiff(currAudioPosUs, currVideoPosUs);
            if (delayUs > 10000L &&  !isAudioRead) {
                return PlayAction.PLAY_ACTION_WAIT;
            } else if (delayUs >= -frameDurationUs + 5000L) {
                return PlayAction.PLAY_ACTION_PLAY;
            } else if (delayUs > -1500000L) {
                return PlayAction.PLAY_ACTION_DROPFRAME;  // video is behind audio
            } else {
                return PlayAction.PLAY_ACTION_SEEKVIDEO;
            }
        }

        /**
         * Returns -1 unless a following segment exists and the current one has no more than
         * frameOffsetUs left after currVideoPosUs; then it hands the iterator the first later
         * segment ending at or after the prefetch time, or the last one.
         */
        public final int doVideoPreload(int currVideoSegmentIndex, List<TimeSegment> videoSegmentList, long currVideoPosUs, long prefetchVideoPosUs) {
            int nextVideoSegmentIndex = -1;
            if (currVideoSegmentIndex >= 0 && currVideoSegmentIndex + 1 < videoSegmentList.size()) {
                long segmentDurationUs = videoSegmentList.get(currVideoSegmentIndex).getEndTime() - currVideoPosUs;
                if (segmentDurationUs > frameOffsetUs) {
                    nextVideoSegmentIndex = -1;
                } else {
                    nextVideoSegmentIndex = currVideoSegmentIndex + 1;
                    // Skips segments that end before the prefetch time but never moves past the
                    // last index.
                    while (videoSegmentList.size() - 1 > nextVideoSegmentIndex && videoSegmentList.get(nextVideoSegmentIndex).getEndTime() < prefetchVideoPosUs) {
                        nextVideoSegmentIndex++;
                    }
                    TimeSegment nextVideoSegment = videoSegmentList.get(nextVideoSegmentIndex);
                    mediaPlayer.setNextSegment(nextVideoSegment, true);
                    logDebug("doVideoPreload mVideoIterator.setNextSegment: nextSegment: start:%d end:%d",nextVideoSegment.getStartTime(),nextVideoSegment.getEndTime() );

                }
            }
            return nextVideoSegmentIndex;
        }

        /**
         * End is reached only when the position is at the last segment's end and audio is
         * render-ready, so playback is not cut off while audio is still starting.
         */
        public final boolean isPastEnd(long currVideoPosUs, boolean isAudioRead) {
            return (currVideoPosUs >= getLastSegmentEndUs() && isAudioRead);
        }

        /**
         * Positive when video is ahead of audio, negative when it lags.
         */
        public final long calculateAvDiff(long currAudioPosUs, long currVideoPosUs) {
            long avDiffUs = currVideoPosUs - currAudioPosUs;
            logVerbose("calculateAVDiff: result:%d", avDiffUs);
            return avDiffUs;
        }

        /**
         * The end check comes first, so reaching the end wins over any sync action.
         */
        public final int checkAvSync(long currVideoPosUs, long currAudioPosUs, boolean isAudioRead) {
            if (isPastEnd(currVideoPosUs, isAudioRead))
                return PlayAction.PLAY_ACTION_END;

            return calcAvSyncAction(currVideoPosUs, currAudioPosUs, isAudioRead);
        }

        /**
         * With segments, the iterator is reset to the given segment and the frame at currPosUs is
         * prepared and shown; the index must be valid, which findSegmentIndex ensures for a
         * non-empty list.
         */
        public final void doVideoPrepare(long currFrameIndex, int currVideoSegmentIndex, List<TimeSegment> videoSegmentList) {
            long currPosUs = currFrameIndex * 1000000L / getFrameRate();
            long currFrameDurationUs = 1000000L / getFrameRate();
            logDebug("doVideoPrepare: currPosUs:%d" ,currPosUs);

            // Prepare surface
            if (videoSegmentList != null && videoSegmentList.size() > 0) {
                TimeSegment currVideoSegment = videoSegmentList.get(currVideoSegmentIndex);
                mediaPlayer.resetSegment(currVideoSegment);
                mediaPlayer.prepareNext(currPosUs, currFrameDurationUs, false, false, false);
                mediaPlayer.nextFrame(currPosUs);
            } else {
                mediaPlayer.clearRenderList();
                mediaPlayer.nextFrame(currPosUs);
            }
            logDebug("doVideoPrepare: currPosUs:%d END" ,currPosUs);
        }

        /**
         * Returns the first segment whose end is at or after the position. Past the last end it
         * returns the last index (0 for a negative position); -1 only when there are no segments.
         * It reads the thread's snapshot of the list.
         */
        public final int findSegmentIndex(long currPosUs) {
            synchronized (segmentLock) {
                if (videoSegmentList != null) {
                    for (int index = 0; index < videoSegmentList.size(); index++) {
                        TimeSegment segment = videoSegmentList.get(index);
                        if (segment.getEndTime() >= currPosUs) {
                            return index;
                        }
                    }
                    if (videoSegmentList.size() > 0) {
                        return (currPosUs < 0) ? 0 : videoSegmentList.size() - 1;
                    }
                    return -1;
                }
                return -1;
            }
        }

        /**
         * Reset, then prepare with the segments and media end, then seek; the seek needs the
         * prepared segments.
         */
        public final void doAudioPrepare(long currPosUs, List<TimeSegment> audioSegmentList) {
            logDebug("doAudioPrepare %d",currPosUs );
            audioRenderer.reset();
            audioRenderer.prepare(audioSegmentList, getLastSegmentEndUs());
            audioRenderer.seekTo(currPosUs);
            logDebug("doAudioPrepare %d END",currPosUs );
        }

        /**
         * Moves the iterator to the segment holding currPosUs, prepares the frame with the seek
         * and sync flags and shows it; the returned index becomes videoSegmentIndex.
         */
        public final int doVideoSeek(long currPosUs, long currFrameIndex, List<TimeSegment> videoSegmentList, boolean fastSeek, boolean syncOnNextKeyframe) {
            int newVideoSegmentIndex = -1;
            if (videoSegmentList != null && videoSegmentList.size() > 0) {
                logDebug("doVideoSeek %d" ,currPosUs);
                int seekToSegmentIndex = findSegmentIndex(currPosUs);

                if (seekToSegmentIndex == -1) {
                    return -1;
                }

                newVideoSegmentIndex = seekToSegmentIndex;
                logDebug("doVideoSeek %d seekToSegmentIndex:%d" ,currPosUs, seekToSegmentIndex);

                TimeSegment snapshotSegment = videoSegmentList.get(seekToSegmentIndex);
                mediaPlayer.seekToSegment(snapshotSegment);

                // Recomputed from the frame index, which gives the same snapped time the caller
                // passed.
                long mediaSeek = (currFrameIndex * 1000000L) / getFrameRate();
                long currDurationUs = 1000000L / getFrameRate();
                logDebug("doVideoSeek %d mVideoIterator.prepareNext mediaSeek:%d" ,currPosUs, mediaSeek);
                mediaPlayer.prepareNextCuts(mediaSeek, currDurationUs, false, true, fastSeek, syncOnNextKeyframe);
                logDebug("doVideoSeek %d mVideoIterator.next mediaSeek:%d" ,currPosUs, mediaSeek);
                mediaPlayer.nextFrame(mediaSeek);
                logDebug("doVideoSeek %d END" ,currPosUs);
            }
            return newVideoSegmentIndex;
        }

        public final void doAudioSeek(long currAudioSeek) {
            logDebug("doAudioSeek %d", currAudioSeek);
            audioRenderer.seekTo(currAudioSeek);
            logDebug("doAudioSeek %d END", currAudioSeek);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    processCommand();
                } catch (Throwable error) {
                    Log.e(TAG, "RenderEngine abandoned!", error);
                    ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_UNKNOWN, ErrorHandler.ExtraType.EXTRA_NONE, "RenderEngine Throwable!", error));
                    // Posts a PAUSE so the next pass leaves the play branch and waits instead of
                    // failing again on every frame.
                    pause();
                }
            }
            Log.i(TAG, "RenderEngine stopped");
        }

    }
    /**
     * Results of checkAvSync, handled by the play branch.
     */
    private static class PlayAction {
        public static final int PLAY_ACTION_END = 0;
        public static final int PLAY_ACTION_WAIT = 1;
        public static final int PLAY_ACTION_PLAY = 2;
        public static final int PLAY_ACTION_DROPFRAME = 3;
        public static final int PLAY_ACTION_SEEKVIDEO = 4;

        /**
         * Used only in the SEEKVIDEO warning; it matches the 1,500,000 us limit in
         * calcAvSyncAction.
         */
        public static final float PLAY_DELAY_THRESHOLD_SEC = 1.5f;
    }

    /**
     * Formats with Locale.US so numbers look the same on every device locale.
     */
    public static void logError(String text, Object... args) {
        Log.e(TAG, String.format(Locale.US, text, args));
    }

    public static void logVerbose(String text, Object... args) {
    }

    public static void logDebug(String text, Object... args) {
    }

    public static void logWarn(String text, Object... args) {
    }
}
