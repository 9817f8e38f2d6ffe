/*
 * Plays a list of still images as a slideshow, one image per mFrameIntervalUs, repeating over the
 * list. requestFrame maps a time to an index and waits for any running decode. If that index is
 * not already decoded, it starts a DecodeImageTask thread and waits for mDecodedIndex to match. It
 * then gives the bitmap to the sink and starts decoding the next index ahead of time. runDecode
 * runs on those threads, holds mLock for the whole decode and publishes mDecodedBitmap and
 * mDecodedIndex before notifying waiters. stop and release cancel through mDecodeOptions, and
 * release waits for a running decode before recycling bitmaps.
 */
package media.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.diagnostics.StringUtils;
import app.slots.FrameCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePlaybackSession implements PlaybackSession {
    public static final String kTAG = ImagePlaybackSession.class.getSimpleName();

    /** Configure data */
    public final List<String> mPaths;
    public final int mMaxSize;
    /**
     * Microseconds per image. getIndexForTime divides by this value and takes the result modulo
     * the path count, so a zero interval or an empty list throws ArithmeticException there.
     */
    public final long mFrameIntervalUs;

    /** The last frame that have been handled by sink */
    public int mShownIndex = -1;
    /**
     * The bitmap most recently given to the sink; release recycles it.
     */
    public Bitmap mShownBitmap = null;

    public FrameCallback mOutputSink = null;

    /** The decoded bin image */
    public Bitmap mDecodedBitmap = null;
    /**
     * -1 means no bitmap is waiting. Only runDecode sets a real index, on success, and
     * requestFrame resets it after handing the bitmap on.
     */
    public int mDecodedIndex = -1;
    /**
     * The most recently started decode thread; the wait loops use it only as a non-null check.
     */
    public Thread mCreateDecodeImageThread = null;

    /** Internal state */
    public final Object mLock = new Object();
    /**
     * Set by stop and cleared by each DecodeImageTask before it decodes.
     */
    public boolean mStopped;
    public int mDecodingIndex = -1;
    public boolean mDecoding = false;
    public boolean mReleased = false;
    /**
     * Reused for every decode; setting its mCancel flag asks BitmapFactory to abandon a decode in
     * progress.
     */
    public final BitmapFactory.Options mDecodeOptions = new BitmapFactory.Options();

    public ImagePlaybackSession(List<String> paths, int maxSize, long frameInterval) {
        // Copied, so later changes to the caller's list do not affect the session.
        mPaths = Collections.unmodifiableList(new ArrayList<>(paths));
        mMaxSize = maxSize;
        mFrameIntervalUs = frameInterval;

        logDebug("ImagePlaybackSession, count %d, max size %d, frame interval %d", mPaths.size(), mMaxSize, mFrameIntervalUs);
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

    /**
     * Main thread API, use locker to sync the action
     */
    @Override
    public synchronized void release() {
        logDebug("release");
        // Set before waiting, so getImageFile returns null for any decode that starts after this
        // point and no new bitmap is made.
        mReleased = true;

        // Wait for the decoding thread to finish
        synchronized (mLock) {
            // Block until done
            while (null != mCreateDecodeImageThread && mDecoding) {
                logDebug("release, wait for thread");

                try {
                    // Waits up to about 33 minutes; if a decode is still running after one wait,
                    // the loop gives up and the bitmaps are recycled anyway.
                    mLock.wait(2000000);

                    if (mDecoding) {
                        logError("release, waiting for DecodingThread time out");
                        break;
                    }
                } catch(InterruptedException e) {
                    logError("release(), Interrupted at waiting for thread! (exception %s)", e.getMessage());
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        }
        logDebug("release, thread is done");

        if (null != mShownBitmap) {
            if (!mShownBitmap.isRecycled()) {
                mShownBitmap.recycle();
            }
            mShownBitmap = null;
        }

        if (null != mDecodedBitmap) {
            if (!mDecodedBitmap.isRecycled()) {
                mDecodedBitmap.recycle();
            }
            mDecodedBitmap = null;
        }

        logDebug("release END");
    }

    @Override
    public synchronized void stop() {
        logDebug("stop");
        mStopped = true;
        // Because this is synchronized on this, it runs only between requestFrame calls and does
        // not wait for the decode thread.
        mDecodeOptions.mCancel = true;
    }

    @Override
    public synchronized void addSink(FrameCallback sink) {
        logDebug("addSink");
        mOutputSink = sink;
        logDebug("addSink END");
    }

    /**
     * For multiple output sample handling, in order to make sure all output produce the same image,
     * the index of input time must be handled in this method once only!
     */
    @Override
    public synchronized boolean requestFrame(long presentationTimeUs) {
        long startTime = System.currentTimeMillis();

        int index = getIndexForTime(presentationTimeUs);
        logTrace("requestFrame: presentationTimeUs %d, index %d", presentationTimeUs, index);

        boolean disposeRequired = false;
        // When the index is the one already shown, nothing is decoded or sent and the call returns
        // false.
        if (index == mShownIndex) {
            logTrace("requestFrame: presentationTimeUs %d, using old sample", presentationTimeUs);
        } else {
            // A decode for a different index is cancelled, so the wait below is not spent on an
            // image that will not be shown.
            if (-1 != mDecodingIndex && mDecodingIndex != index) {
                logTrace("requestFrame, cancel the DecodingThread (target %d, decoding %d)", index, mDecodingIndex);

                mDecodeOptions.mCancel = true;
            }

            // Block until done
            synchronized (mLock) {
                // Waits out any running decode, including the prefetch started by the previous
                // call.
                while (null != mCreateDecodeImageThread && mDecoding) {
                    logTrace("requestFrame, waiting for DecodingThread");

                    try {
                        mLock.wait(2000000);

                        if (mDecoding) {
                            logError("requestFrame, waiting for DecodingThread time out");
                            break;
                        }
                    } catch(InterruptedException e) {
                        logError("requestFrame(), Interrupted at waiting for DecodingThread! (exception %s)", e.getMessage());
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
            }

            // Start decoding the requested image unless stopped
            if (index != mDecodedIndex && !mStopped) {
                // This is skipped when the prefetch has already produced this index, because
                // mDecodedIndex then matches and the next wait ends at once.
                createDecodeImageThread(index);
            }

            // Block until done (has the correct bitmap)
            synchronized (mLock) {
                // runDecode's notifyAll ends the wait. After one wait the loop also ends if
                // stopped or if the decode produced nothing, for example when a missing file
                // leaves mDecodedIndex at -1.
                while (index != mDecodedIndex) {
                    try {
                        mLock.wait(2000000);

                        if (mStopped) {
                            logError("requestFrame, break decoding");
                            break;
                        } else {
                            if (index != mDecodedIndex) {
                                logError("requestFrame, time out");
                                break;
                            }
                        }
                    } catch(InterruptedException e) {
                        logError("requestFrame(), Interrupted at waiting for breaking decoding! (exception %s)", e.getMessage());
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
            }

            if (index == mDecodedIndex && !mStopped) {
                if (null != mOutputSink && null != mDecodedBitmap) {
                    mOutputSink.onFrame(mDecodedBitmap, mDecodedBitmap.getWidth(), mDecodedBitmap.getHeight());
                }

                // The decoded bitmap becomes the shown one and the decode slot is emptied, so the
                // next runDecode does not recycle the bitmap the sink just received.
                mShownIndex = mDecodedIndex;
                mShownBitmap = mDecodedBitmap;
                mDecodedBitmap = null;
                mDecodedIndex = -1;

                // Start fetch next bitmap
                int nextIndex = index + 1;
                // For 5 paths, showing index 4 starts no prefetch and returns false; indexes 0 to
                // 3 prefetch the next image and return true.
                if (nextIndex < mPaths.size()) {
                    logTrace("requestFrame: presentationTimeUs %d, process next image %d", presentationTimeUs, nextIndex);
                    createDecodeImageThread(nextIndex);
                    disposeRequired = true;
                }
            }
        }

        logTrace("requestFrame: presentationTimeUs %d, %dms End", presentationTimeUs, (System.currentTimeMillis() - startTime));
        return disposeRequired;
    }

    public final int getIndexForTime(long presentationTimeUs) {
        // Negative presentation times wrap around to the end of the list
        int result = (int) (presentationTimeUs / mFrameIntervalUs) % mPaths.size();
        if (result < 0) result += mPaths.size();

        return result;
    }

    public final void createDecodeImageThread(int index) {
        logDebug("createDecodeImageThread for index %d", index);
        DecodeImageTask decodeRunnable = new DecodeImageTask(this, index);
        // Set before the thread runs, so a request made before it starts waits for this decode.
        synchronized (mLock) {
            mDecoding = true;
            mDecodingIndex = index;
        }
        mCreateDecodeImageThread = new Thread(decodeRunnable);
        mCreateDecodeImageThread.start();
    }

    //==============================================================================================
    // Multithreading methods
    //==============================================================================================

    /**
     * Packages the setting of mDecodingIndex, mDecoding and lock notification
     */
    public final void runDecode(int index) throws IOException {
        // Holds mLock for the whole decode, so requestFrame and release see the shared fields only
        // before or after it.
        synchronized (mLock) {
            mDecoding = true;
            mDecodingIndex = index;
            logDebug("decodeImage (%d)", mDecodingIndex);

            File file = getImageFile(index);
            if (file != null) {
                // The first pass reads only the dimensions into outWidth and outHeight and
                // allocates no pixels.
                mDecodeOptions.inJustDecodeBounds = true;
                mDecodeOptions.inSampleSize = 1;
                String filePath = file.getAbsolutePath();
                BitmapFactory.decodeFile(filePath, mDecodeOptions);
                if (mDecodeOptions.mCancel) {
                    logDebug("decodeImage (%d), cancel the decoding", mDecodingIndex);
                } else {
                    int width = mDecodeOptions.outWidth;
                    int height = mDecodeOptions.outHeight;

                    // Downsample when the image is larger than mMaxSize
                    double scale = (Math.max(width, height) / (double) mMaxSize);
                    if (scale > 4.0) {
                        mDecodeOptions.inSampleSize = 8;
                    } else if (scale > 2.0) {
                        mDecodeOptions.inSampleSize = 4;
                    } else if (scale > 1.0) {
                        mDecodeOptions.inSampleSize = 2;
                    }

                    mDecodeOptions.inJustDecodeBounds = false;
                    mDecodeOptions.inDither = true;
                    mDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // Recycles an earlier decode that no caller consumed; a bitmap already given
                    // to the sink is no longer held in this field.
                    if (null != mDecodedBitmap && !mDecodedBitmap.isRecycled()) {
                        mDecodedBitmap.recycle();
                    }

                    // Checked again because requestFrame can set mCancel without holding mLock,
                    // even during the bounds pass.
                    if (mDecodeOptions.mCancel) {
                        logDebug("decodeImage (%d), cancel the decoding", mDecodingIndex);
                    } else {
                        try {
                            mDecodedBitmap = BitmapFactory.decodeFile(filePath, mDecodeOptions);
                        } catch (OutOfMemoryError e) {
                            // Rethrown with the image size, limit, sample size and path added to
                            // the message.
                            throw new OutOfMemoryError(
                                    StringUtils.getDebugInfo() +
                                            " Size:" + width + "x" + height +
                                            " Max:" + mMaxSize +
                                            " SampleSize:" + mDecodeOptions.inSampleSize +
                                            " Path:" + filePath);
                        }

                        if (null != mDecodedBitmap) {
                            // mDecodedIndex is set only on success. On failure it stays -1, so the
                            // waiting requestFrame ends its wait without a frame.
                            mDecodedIndex = mDecodingIndex;

                            logDebug("decodeImage (%d), path %s, done with size %dx%d, config %s",
                                    mDecodingIndex, filePath, mDecodedBitmap.getWidth(), mDecodedBitmap.getHeight(),
                                    mDecodedBitmap.getConfig());
                        } else {
                            logDebug("decodeImage (%d), path %s, failed. mDecodedBitmap == null", mDecodingIndex, filePath);
                        }
                    }
                }
            }

            // Reached on every exit that throws nothing, including a cancel and a missing file, so
            // waiters wake and see that no decode is running.
            mDecodingIndex = -1;
            mDecoding = false;
            mLock.notifyAll();
        }
    }

    /**
     * Returns null when the session is released, the index is past the end, the path is empty or
     * no file exists there; runDecode then decodes nothing.
     */
    public final File getImageFile(int index) {
        File file = null;
        if (mReleased) {
            logDebug("getImageFile, but session was released");
        } else if (index >= mPaths.size()) {
            logDebug("getImageFile, index %d is out of count %d", index, mPaths.size());
        } else {
            String imagePath = mPaths.get(index);

            if (StringUtils.isEmpty((CharSequence) imagePath)) {
                logDebug("getImageFile, path is empty at index %d", index);
            } else {
                file = new File(imagePath);

                if (!file.exists()) {
                    logDebug("getImageFile, path %s is not found", imagePath);
                    file = null;
                } else {
                    logDebug("getImageFile, index %d, path %s", index, imagePath);
                }
            }
        }

        return file;
    }

}
