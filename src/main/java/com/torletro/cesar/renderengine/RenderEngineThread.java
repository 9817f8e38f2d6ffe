/*
 * Runs the playback loop on its own thread, calling doRun until the engine is marked terminated;
 * any Throwable is logged, reported, and turned into a pause command. Each pass either takes the
 * pending command (copying the movie and segment lists, then preparing, seeking, pausing, playing
 * or terminating) or, with no command, acts on the current status. During play, video is paced
 * against the audio clock. The frame index is converted to microseconds at the engine's frame rate
 * and compared with the audio position. The result chooses to wait, show a frame, skip frames, or
 * seek video to the audio position. Two indices track the current video segment and the next one
 * preloaded into the video iterator.
 */
package com.torletro.cesar.renderengine;

import android.os.SystemClock;
import android.util.Log;

import app.media.Movie;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.renderengine.RenderEngine.RenderCommand;
import com.torletro.cesar.renderengine.RenderEngine.RenderStatus;

import java.util.List;

class RenderEngineThread extends Thread {
    private static final String TAG = "RenderEngine";

    /**
     * Outcomes of calculatePlayAction that steer a single play pass.
     */
    private static final int PLAY_ACTION_COMPLETE = 0;
    private static final int PLAY_ACTION_WAIT = 1;
    private static final int PLAY_ACTION_NEXTFRAME = 2;
    private static final int PLAY_ACTION_DROPFRAME = 3;
    private static final int PLAY_ACTION_SEEKVIDEO = 4;

    final RenderEngine engine;
    /**
     * True once a frame has been handed to the video iterator, so the next play pass advances the
     * frame index exactly once; passes that only wait leave the index alone.
     */
    boolean bNextFrame = true;

    /**
     * Copies taken when each command is read; play passes keep using them until the next command.
     */
    Movie currMovie = null;
    List<Segment> currVideoSegments = null;
    List<Segment> currAudioSegments = null;

    /**
     * Current frame index
     */
    int currFrameIndex = 0;
    
    /**
     * Keep track the previous video segment or video segment index at nearest future time.
     */
    int currVideoSegmentIndex = -1;
    
    /**
     * Keep track the next video segment index at nearest future time.
     */
    int nextVideoSegmentIndex = -1;
    

    public RenderEngineThread(RenderEngine engine) {
        super("RenderEngineThread");
        this.engine = engine;
        setName("RenderEngine");
    }

    public void run() {
        while (!engine.mTerminated) {
            try {
                doRun();
            } catch (Throwable t) {
                Log.e(TAG, "RenderEngineThread Throwable!", t);
                ErrorHandler.handle(ErrorHandler.makeErrorDetailInfo(ErrorHandler.Error.MEDIA_ERROR_UNKNOWN, ErrorHandler.Extra.EXTRA_NONE, "RenderEngineThread Throwable!"));
                // Queues a pause, so the next pass pauses audio and the status stops further play
                // passes.
                engine.pause();
            }
        }
        Log.w(TAG, "RenderEngine END");
    }

    private void doRun() {
        // Reads the slot without the lock as a quick check; getCommand then takes it under the
        // lock.
        if (!engine.isNoCmd(engine.mCmd)) {
            RenderCommand cmd = engine.getCommand();
            synchronized (engine.mSegmentLock) {
                    currMovie = engine.mMovie;
                    currVideoSegments = engine.mVideoSegments;
                    currAudioSegments = engine.mAudioSegments;
            }
            switch (cmd.cmd) {
            case RENDER_STATUS_SEEK:
            case RENDER_STATUS_SEEK_VIDEO_ONLY:
            case RENDER_STATUS_FASTSEEK:
                // Empty lists are only logged; the seek still runs, and doVideoSeek then returns
                // -1.
                if (currVideoSegments == null || currVideoSegments.size() <= 0) {
                    Log.w(TAG, "RENDER_STATUS_SEEK: currVideoSegments == null || currVideoSegments.size() <= 0");
                }
                if (currAudioSegments == null || currAudioSegments.size() <= 0) {
                    Log.w(TAG, "RENDER_STATUS_SEEK: currAudioSegments == null || currAudioSegments.size() <= 0");
                }
                RenderEngine.RenderLogI("RENDER_STATUS_SEEK cmd=" + cmd.cmd.name());
                {
                    RenderStatus statusBeforeSeek = engine.getStatus();
                    // Status is the seek type while seeking, so isPlaying is false; it is restored
                    // to statusBeforeSeek afterwards.
                    engine.setStatus(cmd.cmd);
                    long seekTime = cmd.arg;
                    // Rounds down to a frame, e.g. 2,510,000 us gives 30 * 2510000 / 1000000 = 75.
                    currFrameIndex = (int)((engine.getFrameRate() * seekTime) / 1000000);
                    RenderEngine.RenderLogI("RENDER_STATUS_SEEK seekTime:" + seekTime + " currFrameIndex:" + currFrameIndex);

                    // A video-only seek follows audio that was paused at the target, so audio is
                    // not moved.
                    if ( cmd.cmd != RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY ) {
                        doAudioSeek(seekTime);
                    }
                    
                    boolean bFastSeek = cmd.cmd == RenderStatus.RENDER_STATUS_FASTSEEK;
                    currVideoSegmentIndex = doVideoSeek(seekTime, currVideoSegmentIndex, currFrameIndex, currVideoSegments, bFastSeek);
                    // Even when no segment covers the time, listeners are told the seek finished
                    // and audio paused by a video-only seek is resumed, so playback is not left
                    // paused.
                    if( currVideoSegmentIndex == -1 ) {
                        nextVideoSegmentIndex = -1;
                        engine.setStatus(statusBeforeSeek);
                        if (engine.mOnEventListener != null) {
                            engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_SEEK_COMPLETE, 0);
                        }
                        if (cmd.cmd == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY) {
                            engine.mAudioIterator.startPlayback();
                        }
                        break;
                    }
                    
                    // At this point, all seek has done.
                    // Update next video segment index because segment index had been changed.
                    nextVideoSegmentIndex = -1;
                    engine.setStatus(statusBeforeSeek);
                    
                    RenderEngine.RenderLogI("RENDER_STATUS_SEEK END - currVideoSegmentIndex:" + currVideoSegmentIndex);
                    
                    // Video-only seeks are started internally by the play loop and send no event.
                    if (cmd.cmd != RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY && engine.mOnEventListener != null) {
                        engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_SEEK_COMPLETE, 0);
                    }
                    if (cmd.cmd == RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY) {
                        engine.mAudioIterator.startPlayback();
                    }
                }
                break;
            case RENDER_STATUS_PREPARE:
                RenderEngine.RenderLogI("RENDER_STATUS_PREPARE");
                while (!engine.mVideoRendererInitDone && !engine.stopped) {
                    Log.w(TAG, "Video renderer does not initialize correctly... waiting...");
                    SystemClock.sleep(10);
                }

                // A stop during the wait ends prepare without changing status.
                if (engine.stopped) {
                    if (!engine.mVideoRendererInitDone && !engine.mTerminated) {
                        Log.i(TAG, " > Interrupt RenderEngine");
                    }
                    break;
                }
                
                // Snaps to a frame boundary, e.g. 1,234,567 us gives frame 37 and nodeTimeUs
                // 1,233,333.
                currFrameIndex = (int) (((long) engine.getFrameRate() * cmd.arg) / 1000000);
                // round down to previous frame time
                long nodeTimeUs = 1000000L * ((long) currFrameIndex) / engine.getFrameRate();
                long duration = engine.getDuration();
                // E.g. duration 1,000,000 and arg 1,050,000 give frame 31 (1,033,333 > duration),
                // so the frame drops to 30 at exactly 1,000,000.
                if (nodeTimeUs > duration) {
                    // If nodeTimeUs > duration because of accuracy error,
                    // round down to previous frame time
                    currFrameIndex = (int) (((long) engine.getFrameRate() * duration) / 1000000);
                    nodeTimeUs = 1000000L * ((long) currFrameIndex) / engine.getFrameRate();
                }
                
                // Prepare the audio and video iterators.
                doAudioPrepare(nodeTimeUs, currAudioSegments);
                // Picks the first segment ending at or after the node time, and the video prepare
                // uses that index.
                currVideoSegmentIndex = getVideoSegmentIndexByTime(nodeTimeUs);
                doVideoPrepare(currFrameIndex, currVideoSegmentIndex, currVideoSegments);
                
                nextVideoSegmentIndex = doVideoPreload(currVideoSegmentIndex, currVideoSegments, nodeTimeUs);
                
                // READY is not PLAY, so later passes block in waitNextCmd until start() queues a
                // play.
                engine.setStatus(RenderStatus.RENDER_STATUS_READY);
                
                RenderEngine.RenderLogI("RENDER_STATUS_PREPARE END - currVideoSegmentIndex:" + currVideoSegmentIndex + " nextVideoSegmentIndex:" + nextVideoSegmentIndex);
                
                if (engine.mOnEventListener != null) {
                    engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_PREPARED, 0);
                }

                break;

            case RENDER_STATUS_PAUSE:
                engine.mAudioIterator.pausePlayback();
                engine.setStatus(cmd.cmd);

                if (engine.mOnEventListener != null) {
                    engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_PLAYBACK_PAUSED, 0);
                }
                break;

            case RENDER_STATUS_PLAY:
                engine.mAudioIterator.startPlayback();
                engine.setStatus(cmd.cmd);

                if (engine.mOnEventListener != null) {
                    engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_PLAYBACK_STARTED, 0);
                }

                break;

            case RENDER_STATUS_TERMINATED:
                doTerminate();
                break;

            }
        } else {
            switch (engine.getStatus()) {
            case RENDER_STATUS_PLAY:
                // Skips the pass when the index is past the end of the copied list.
                if( currVideoSegmentIndex >= currVideoSegments.size() ) {
                    Log.w(TAG, "RENDER_STATUS_PLAY: currVideoSegmentIndex >= currVideoSegments.size()");
                    break;
                }
                
                {
                    RenderEngine.RenderLogD("RENDER_STATUS_PLAY");
                    
                    if (bNextFrame) {
                        currFrameIndex = currFrameIndex + 1;
                        bNextFrame = false;
                    }
                    
                    // Times for the current and following frame, e.g. frame 75 gives 2,500,000 and
                    // 2,533,333 us.
                    long currVideoPosUs = 1000000L * ((long) currFrameIndex) / engine.getFrameRate();
                    long nextVideoPosUs = 1000000L * ((long) currFrameIndex+1) / engine.getFrameRate();
                    long currAudioPosUs = engine.mAudioIterator.getCurrPosition();
                    
                    Segment currVideoSegment = currVideoSegmentIndex >= 0 ? currVideoSegments.get(currVideoSegmentIndex) : null;
                    RenderEngine.RenderLogD("RENDER_STATUS_PLAY currVideoPosUs = " + currVideoPosUs + ", currAudioPosUs = " + currAudioPosUs);
                    
                    int PlayAction = calculatePlayAction(currVideoPosUs, currAudioPosUs);
                    if (PlayAction == PLAY_ACTION_COMPLETE) {
                        doPlayComplete();
                        RenderEngine.RenderLogI("RENDER_STATUS_PLAY Playback Complete - currVideoPosUs = " + currVideoPosUs + ", currAudioPosUs = " + currAudioPosUs);
                        break;
                    } else if ( PlayAction == PLAY_ACTION_WAIT ) {
                        long avDiff = calculateAVDiff(currAudioPosUs, currVideoPosUs);
                        // WAIT means video leads by more than 10,000 us; up to 12,000 the wait is
                        // the lead minus 2,000 (e.g. 11,000 gives 9,000 us), otherwise 10,000 us.
                        // A new command cuts the wait short.
                        long playbackWaitTime = avDiff <= 12000 ? avDiff - 2000 : 10000;
                        waitCmd( playbackWaitTime);
                    } else if ( PlayAction == PLAY_ACTION_NEXTFRAME || PlayAction == PLAY_ACTION_DROPFRAME ) {
                        // get current frame from VideoIterator
                        engine.mVideoIterator.next(currAudioPosUs);
                        
                        // One frame's duration: 1000000 / 30 = 33,333 us, despite the name.
                        long currPosUs = 1000000L / engine.getFrameRate();
                        
                        if( PlayAction == PLAY_ACTION_DROPFRAME ) {
                            // if PlayAction is PLAY_ACTION_DROPFRAME, video is behind audio,
                            // we should drop frames until audio and video is nearly close.
                            do {
                                // Advances the frame index and both times one frame per step, with
                                // audio fixed. E.g. audio 100,000 us ahead: -100,000, then -66,667
                                // and -33,334 both still drop, then -1 switches to NEXTFRAME after
                                // three steps.
                                Log.w(TAG, "PLAY_ACTION_DROPFRAME v=" + currVideoPosUs + " a=" + currAudioPosUs);
                                currFrameIndex = currFrameIndex + 1;
                                currVideoPosUs += currPosUs;
                                nextVideoPosUs += currPosUs;
                                PlayAction = calculatePlayAction(currVideoPosUs, currAudioPosUs);
                            } while ( PlayAction == PLAY_ACTION_DROPFRAME );
                        } 
                        
                        // Check the next frame is over current video segment
                        if( nextVideoSegmentIndex > 0 && nextVideoPosUs > currVideoSegment.getEndTime() ) {
                            RenderEngine.RenderLogI("RENDER_STATUS_PLAY mVideoIterator.nextSegment: currVideoSegment: start:" + currVideoSegment.getStartTime() + " end:" + currVideoSegment.getEndTime());
                            engine.mVideoIterator.nextSegment();
                            currVideoSegmentIndex = nextVideoSegmentIndex;
                            nextVideoSegmentIndex = -1;
                        }
                    
                        // The drop loop can end in COMPLETE; then no frame is requested and
                        // bNextFrame stays false, so the next pass sees completion again.
                        if( PlayAction != PLAY_ACTION_COMPLETE) {
                            engine.mVideoIterator.prepareNext(nextVideoPosUs, currPosUs, true, false, false);
                            bNextFrame = true;
                        }
                    } else if( PlayAction == PLAY_ACTION_SEEKVIDEO ) {
                        // pause audio and seek video to current audio position
                        // Don't set engine status to RENDER_STATUS_SEEK!!
                        Log.w(TAG, "PLAY_ACTION_SEEKVIDEO: checkAVSync delay more than 0.5s, pause audio and seek video only");
                        // Audio is paused at its current position and a video-only seek to that
                        // position is queued; the next pass takes it as a command.
                        engine.mAudioIterator.pausePlayback();
                        engine.setCommand(RenderStatus.RENDER_STATUS_SEEK_VIDEO_ONLY, currAudioPosUs);
                    }
                    
                    // Retried every play pass against the audio clock until the preload window is
                    // reached.
                    if(nextVideoSegmentIndex == -1) {
                        nextVideoSegmentIndex = doVideoPreload(currVideoSegmentIndex, currVideoSegments, currAudioPosUs);
                    }
                    
                    RenderEngine.RenderLogD("RENDER_STATUS_PLAY END - currVideoPosUs = " + currVideoPosUs + ", currAudioPosUs = " + currAudioPosUs);
                }
                break;

            case RENDER_STATUS_PAUSE:
            default:
                // PAUSE, READY and every other non-play status block here until a command arrives.
                engine.waitNextCmd();
                break;
            }
        }
    }

    /**
     * Stops and releases audio, video and cache, clears the engine's references, then sets
     * mTerminated so the run loop ends after this pass.
     */
    private void doTerminate() {
        RenderEngine.RenderLogD("doTerminate");

        engine.mAudioIterator.stopPlayback();
        engine.mAudioIterator.stop();
        engine.mAudioIterator = null;

        engine.mVideoIterator.stop();
        engine.mVideoIterator = null;

        engine.mResourceCacheManager.release();
        engine.mResourceCacheManager = null;

        engine.mTerminated = true;
        RenderEngine.RenderLogD("doTerminate End");
    }
    
    /**
     * Completion is checked before sync, so a finished movie is never treated as out of sync.
     */
    private int calculatePlayAction(long currentVideoPosUs, long currentAudioPosUs) {
        // check any complete condition first
        if ( isPlayComplete(currentVideoPosUs) ) {
            return PLAY_ACTION_COMPLETE;
        } else {
            // check video sync with audio
            return calcAVSyncAction(currentVideoPosUs, currentAudioPosUs);
        }
    }
    
    private boolean isPlayComplete(long currentVideoPosUs) {
        // Requires both video past the duration and audio at end of stream, so neither stream is
        // cut short.
        return ((currentVideoPosUs > engine.getDuration()) && engine.mAudioIterator.isEndOfStream());
    }
    
    private void doPlayComplete(){
        engine.setStatus(RenderStatus.RENDER_STATUS_PAUSE);
        engine.mAudioIterator.pausePlayback();
        
        if (engine.mOnEventListener != null) {
            engine.mOnEventListener.onEvent(engine, currMovie, RenderEngine.RENDER_PLAYBACK_COMPLETE, 0);
        }
    }
    
    /**
     * avDiff is video minus audio. At 30 fps: above 10,000 gives WAIT, -28,333 to 10,000 gives
     * NEXTFRAME, above -500,000 gives DROPFRAME, and anything lower gives SEEKVIDEO.
     */
    private int calcAVSyncAction(long currVideoPosUs, long currAudioPosUs) {
        RenderEngine.RenderLogD("calcAVSyncAction: currVideoPosUs:" + currVideoPosUs + " currAudioPosUs:" + currAudioPosUs);
    
        long currPosUs = 1000000L / engine.getFrameRate();
        long avDiff = calculateAVDiff(currAudioPosUs, currVideoPosUs);
        
        final int NEXTFRAME_TIME_BIAS = 5000;
        final int AUDIO_LATENCY_TIME = 60000; // Audio playback buffer latency
        final long MAX_AUDIO_AHEAD_TIME = AUDIO_LATENCY_TIME - 50000;
        final long MAX_SEEK_TIME = -500000;
        int retValue;
        
        if (avDiff > MAX_AUDIO_AHEAD_TIME) {
            retValue = PLAY_ACTION_WAIT;
        } else if (avDiff >= (-currPosUs + NEXTFRAME_TIME_BIAS)) {
            retValue = PLAY_ACTION_NEXTFRAME;
        } else if (avDiff > MAX_SEEK_TIME) {
            retValue = PLAY_ACTION_DROPFRAME;
        } else {
            retValue = PLAY_ACTION_SEEKVIDEO;
        }
        return retValue;
    }
    
     private void waitCmd(long timeUs) {
        synchronized (engine.mCmd) {
            try {
                RenderEngine.RenderLogD("waitCmd sleep " + timeUs + "us");
                // Microseconds are truncated to milliseconds, e.g. 9,000 us waits 9 ms; a notify
                // from setCommand ends the wait early.
                engine.mCmd.wait(timeUs / 1000);
            } catch (InterruptedException e) {
                Log.w(TAG, "checkAVSync sleep interrupted");
            }
        }
    }
    
    /**
     * Returns the next index only when a following segment exists and the current segment ends
     * within mLeadPrepareTimeUs, e.g. end 5,000,000, time 4,600,000 and lead 500,000 give 400,000,
     * which is small enough. Otherwise it returns -1 and the caller tries again later.
     */
    private int doVideoPreload(int currVideoSegmentIndex, List<Segment> videoSegments, long currTimeUs) {
        int nextVideoSegmentIndex = -1;
        if( currVideoSegmentIndex >= 0 && currVideoSegmentIndex + 1 < videoSegments.size() ) {
            Segment currSegment = videoSegments.get(currVideoSegmentIndex);
            long segmentEndTime = currSegment.getEndTime();
            long leadPrepareTime = segmentEndTime - currTimeUs;
            
            // If we have next segment and we are the range of preload time.
            if( leadPrepareTime <= engine.mLeadPrepareTimeUs ) {
                nextVideoSegmentIndex = currVideoSegmentIndex+1;
                Segment nextSegment = videoSegments.get(nextVideoSegmentIndex);
                engine.mVideoIterator.setNextSegment(nextSegment, true);
                RenderEngine.RenderLogI("doVideoPreload mVideoIterator.setNextSegment: nextSegment: start:" + nextSegment.getStartTime() + " end:" + nextSegment.getEndTime());
            }
        }
        return nextVideoSegmentIndex;
    }
    
    /**
     * Resets the iterator to the chosen segment and shows the frame at the snapped time; with no
     * segments it clears the segment and still asks for that frame.
     */
    private void doVideoPrepare(long frameIndex, int currVideoSegmentIndex, List<Segment> videoSegments) {
        long currPosUs = 1000000L * ((long) frameIndex) / engine.getFrameRate();
        long frameDuration = 1000000L / (engine.getFrameRate());
        
        RenderEngine.RenderLogI("doVideoPrepare: currPosUs:" + currPosUs);
        
        // Set new mCurrSegmentIndex
        if (videoSegments != null && videoSegments.size() > 0) {
            Segment currVideoSegment = videoSegments.get(currVideoSegmentIndex);
            engine.mVideoIterator.resetSegment(currVideoSegment);
            engine.mVideoIterator.prepareNext(currPosUs, frameDuration, false, false, false);
            engine.mVideoIterator.next(currPosUs);
        } else {
            engine.mVideoIterator.clearSegment();
            engine.mVideoIterator.next(currPosUs);
        }
        RenderEngine.RenderLogI("doVideoPrepare: currPosUs:" + currPosUs + " END");
    }
    
    /**
     * Playback is stopped before the segments and seek are applied, and the full duration is
     * passed along with the audio segments.
     */
    private void doAudioPrepare(long currPosUs, List<Segment> audioSegments) {
        RenderEngine.RenderLogI("doAudioPrepare " + currPosUs);
        // Stop playback
        engine.mAudioIterator.stopPlayback();

        // Set new mCurrSegmentIndex
        engine.mAudioIterator.setSegments(audioSegments, engine.getDuration());

        // Seeking
        engine.mAudioIterator.seekTo(currPosUs);
        
        RenderEngine.RenderLogI("doAudioPrepare " + currPosUs + " END");
    }
    
    
    /**
     * The segment is chosen by the raw seek time, but the media position comes from the
     * rounded-down frame index. The seek flag is passed to prepareNext, and the fast flag is
     * forwarded as given. Returns -1 with no segments or a time past the last segment's end.
     */
    private int doVideoSeek(long seekToTime, int currSegmentIndex, long nextSeekFrameIndex, 
            List<Segment> segments, boolean isFastSeek) {
        int resultSegmentIndex = -1;
        
        // Check segment array
        if (segments != null && segments.size() > 0) {
            RenderEngine.RenderLogI("doVideoSeek " + seekToTime);
            // 1. Get next segment index
            int seekToSegmentIndex = getVideoSegmentIndexByTime(seekToTime);
            if( seekToSegmentIndex == -1 ) {
                return resultSegmentIndex;
            }
            
            // 2. Set the new segment to the video iterator
            RenderEngine.RenderLogI("doVideoSeek " + seekToTime + " seekToSegmentIndex:" + seekToSegmentIndex);
            Segment seekToSegment = segments.get(seekToSegmentIndex);
            
            engine.mVideoIterator.seekToSegment(seekToSegment);
            
            // 3. Do prepare/play
            long mediaSeekUs = 1000000L * nextSeekFrameIndex / engine.getFrameRate();
            {
                long frameDuration = 1000000L / (engine.getFrameRate());
        
                RenderEngine.RenderLogI("doVideoSeek " + seekToTime + " mVideoIterator.prepareNext mediaSeek:" + mediaSeekUs);
                engine.mVideoIterator.prepareNext(mediaSeekUs, frameDuration, false, true, isFastSeek);
                RenderEngine.RenderLogI("doVideoSeek " + seekToTime + " mVideoIterator.next mediaSeek:" + mediaSeekUs);
                engine.mVideoIterator.next(mediaSeekUs);
                RenderEngine.RenderLogI("doVideoSeek " + seekToTime + " END");
            }
            
            resultSegmentIndex = seekToSegmentIndex;
        }
        return resultSegmentIndex;
    }
    
    private void doAudioSeek(long seekToTime) {
        RenderEngine.RenderLogI("doAudioSeek " + seekToTime);
        
        {
            // Seek audio to seekToTime
            engine.mAudioIterator.seekTo(seekToTime);
        }
        
        RenderEngine.RenderLogI("doAudioSeek " + seekToTime + " END");
    }
    
    private long calculateAVDiff(long aCurrTime, long bCurrTime) {
        // Callers pass audio first and video second, so a positive result means video is ahead of
        // audio.
        long result = bCurrTime - aCurrTime;
        RenderEngine.RenderLogD("calculateAVDiff: result:" + result);
        return result;
    }
    
    /**
     * Returns the first segment whose end time is at or after time, so segments must be ordered by
     * end time. Reads this thread's snapshot of the list. Returns -1 for a null list or a
     * time beyond the last end.
     */
    private int getVideoSegmentIndexByTime(long time) {
        synchronized(engine.mSegmentLock) {
            if( currVideoSegments != null ) {
                for( int i = 0; i < currVideoSegments.size(); i++ ) {
                    // Since we don't parse start time from segment, so we judge segment endTime >= time
                    if(currVideoSegments.get(i).getEndTime() >= time) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
