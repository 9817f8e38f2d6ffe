/*
 * Plays an animated GIF as a frame source indexed by time. The constructor starts a thread that
 * runs setupDecoder, which loads the file scaled to mMaxSize and builds a table of cumulative
 * frame start times under mLock. It then sets mDecoderReady and notifies waiters. requestFrame
 * maps a time to a frame index through getFrameIndex, which blocks until setup finishes or stop
 * sets mCancel, and it pushes a bitmap to the sink only when the index changes. release frees the
 * decoder under the same lock.
 */
package media.playback;

import android.graphics.Bitmap;
import android.util.Log;

import app.slots.FrameCallback;
import com.torletro.cesar.media.animationGIF.GifDecoder;

import java.util.Locale;

public class GifPlaybackSession implements PlaybackSession {
    public static final String kTAG = GifPlaybackSession.class.getSimpleName();

    public String mPath = null;
    public final int mMaxSize;
    public GifDecoder mDecoder = null;
    public boolean mDecoderReady = false;

    public int mFrameCount;
    /**
     * Holds mFrameCount + 1 entries: entry i is frame i's start time and the last entry is the
     * total duration, so each frame can be tested against entry i + 1.
     */
    public long[] mPresentationTimesUs;
    public long mTotalTime;
    /**
     * With zero, time always wraps around; otherwise times past mLoopCount loops hold on the last
     * frame.
     */
    public int mLoopCount;
    /**
     * Starts at -1, and getFrameIndex never returns a negative index, so the first request always
     * delivers a frame.
     */
    public int mLastIndex = -1;

    public FrameCallback mOutputSink = null;

    /** Internal state */
    public final Object mLock = new Object();
    public boolean mStarted = false;
    public boolean mReleased = false;
    public boolean mCancel = false;

    public GifPlaybackSession(String path, int maxSize) {
        mPath = path;
        mMaxSize = maxSize;

        GifSetupTask setupTask = new GifSetupTask(this);
        Thread thread = new Thread(setupTask);
        thread.start();

        logDebug("AnimationGifPlaybackSession %s, max size %d", mPath, mMaxSize);
    }

    public final int getFrameIndex(long presentationTimeUs) {
        synchronized (mLock) {
            // Wait for the setupDecoder() and mDecoderReady
            while (!mDecoderReady) {
                try {
                    logDebug("getIndex, waiting for DecoderReady");
                    // The timeout is in milliseconds, so each wait lasts up to 2,000,000 ms, about
                    // 33 minutes; the loop waits again until setup is ready or the session is
                    // cancelled.
                    mLock.wait(2000000);

                    if (mCancel) {
                        logError("getIndex, break decoding");
                        break;
                    }
                } catch(InterruptedException e) {
                    logError("getIndex(), Interrupted! (exception %s)", e.getMessage());
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }

            // Resolve the active index
            int frameCount = mFrameCount;
            long totalTime = mTotalTime;
            // This covers a cancelled wait before setup finishes and a failed load, because
            // releaseDecoder zeroes both values; either way the result is frame 0.
            if (0 == mFrameCount || 0 == mTotalTime) {
                return 0;
            }
            // Example with three 100000 µs frames (total 300000): 650000 gives loop 2. When
            // mLoopCount is 0, time becomes 50000, which is frame 0. When mLoopCount is 2, time
            // becomes 299999, which is frame 2.
            int loop = (int) (presentationTimeUs / totalTime);
            long time;
            if (0 != mLoopCount && (loop >= mLoopCount || loop < 0)) {
                time = totalTime - 1;
            } else {
                // Java division truncates toward zero, so a negative time is first raised by (1 -
                // loop) durations. With a total of 300000, -50000 has loop 0 and becomes 250000,
                // which is frame 2.
                if (presentationTimeUs < 0) presentationTimeUs -= (loop - 1) * totalTime;
                time = presentationTimeUs % totalTime;
            }

            // get frame index from time line
            int i = 0;
            // The time is now below mTotalTime, the last table entry, so the loop breaks before i
            // reaches frameCount.
            for (; i < frameCount; i++) {
                if (time < mPresentationTimesUs[i + 1]) {
                    break;
                }
            }

            logTrace("getIndex(), presentation time %d -> index %d", time, i);
            return i;
        }
    }

    public final String getLogPrefix() {
        return "[" + hashCode() + "] ";
    }

    @SuppressWarnings("UnusedParameters")
    public final void logDebug(String format, Object... args) {
    }

    @SuppressWarnings("UnusedParameters")
    public final void logTrace(String format, Object... args) {
    }

    public final void logError(String format, Object... args) {
        Log.e(kTAG, getLogPrefix() + String.format(Locale.US, format, args));
    }

    //=============================================================================================
    // Controls
    //=============================================================================================
    @Override
    public synchronized void release() {
        // Synchronized on this as well as mLock, so it cannot run during requestFrame or addSink.
        logDebug("release");
        synchronized (mLock) {
            mReleased = true;
            releaseDecoder();
        }
        logDebug("release END");
    }

    @Override
    public void stop() {
        logDebug("stop");
        synchronized (mLock) {
            mCancel = true;
            mLock.notifyAll();
        }
    }

    @Override
    public synchronized void addSink(FrameCallback sink) {
        logDebug("addSink");
        mOutputSink = sink;
        logDebug("addSink END");
    }

    @Override
    public synchronized boolean requestFrame(long presentationTimeUs) {

        // Make sure the time line of multiple sinks are correction
        int index = getFrameIndex(presentationTimeUs);
        logTrace("requestFrame: presentationTimeUs %d, index %d", presentationTimeUs, index);

        boolean endOfStream = true;
        // When the index repeats, nothing is sent to the sink and endOfStream stays true, so the
        // call returns false.
        if (index == mLastIndex) {
            logTrace("requestFrame: presentationTimeUs %d, using old sample", presentationTimeUs);
        } else {
            mLastIndex = index;

            // Wait till the bitmap is ready
            Bitmap bitmap = null != mDecoder ? mDecoder.getFrame(mLastIndex) : null;

            if (null != mOutputSink && null != bitmap) {
                mOutputSink.onFrame(bitmap, mDecoder.getWidth(), mDecoder.getHeight());
            }

            // For 3 frames, index 2 makes the call return false, while indexes 0 and 1 return
            // true.
            endOfStream = (index + 1) >= mFrameCount;
        }

        logTrace("requestFrame: presentationTimeUs %d, End", presentationTimeUs);
        return !endOfStream;
    }

    //=============================================================================================
    // Utility
    //=============================================================================================
    public final void releaseDecoder() {
        logDebug("releaseDecoder");
        // Both callers in this class hold mLock here; the zeroed timing makes later getFrameIndex
        // calls return 0.
        if (null != mDecoder) {
            mDecoder.release();
        }
        mDecoder = null;
        mFrameCount = 0;
        mTotalTime = 0;
        mPresentationTimesUs = null;
    }

    /**
     * Runs on the setup thread. The file is loaded outside mLock, so stop() can wake a waiting
     * getFrameIndex; the timing data is built while holding mLock, so getFrameIndex cannot read it
     * half-built.
     */
    public final void setupDecoder() {
        logDebug("setupDecoder");
        GifDecoder decoder = new GifDecoder();
        boolean loaded = false;
        try {
            // Any exception is logged and leaves loaded false, so the failure path below frees the
            // decoder.
            loaded = decoder.loadScaled(mPath, mMaxSize);
        } catch (Exception e) {
            logError("  Fail to load GIF file: %s", e.getMessage());
        }

        synchronized (mLock) {
            // Assigned before the checks so that releaseDecoder can free this decoder on any
            // failure path.
            mDecoder = decoder;

            try {
                if (loaded) {
                    mFrameCount = mDecoder.getFrameCount();
                    mPresentationTimesUs = new long[mFrameCount + 1];
                    mTotalTime = 0;

                    for (int i = 0; i < mFrameCount; ++i) {
                        long frummmmmeTime = mDecoder.getFrameDuration(i);
                        mPresentationTimesUs[i] = mTotalTime;
                        mTotalTime += frummmmmeTime;
                    }

                    mPresentationTimesUs[mFrameCount] = mTotalTime;

                    mLoopCount = mDecoder.getLoopCount();

                    logDebug("  File %s is loaded, total %d frames, duration %d, loop count %d",
                            mPath, mFrameCount, mTotalTime, mLoopCount);
                } else {
                    logError("Error to read GIF file");
                    releaseDecoder();
                }
            } catch (Exception e) {
                logError("  Fail to setup decoder: %s", e.getMessage());
                releaseDecoder();
            }

            // release may have run while the file was loading; in that case the decoder just built
            // is freed instead of kept.
            if (mReleased) {
                releaseDecoder();
            }

            // Set on both success and failure, so getFrameIndex stops waiting whether or not
            // loading worked.
            mDecoderReady = true;
            mLock.notifyAll();
        }
    }
}
