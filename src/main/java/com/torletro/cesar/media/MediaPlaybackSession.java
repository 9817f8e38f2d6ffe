/*
 * Drives one media track from a file through a source and a decoder, and hands decoded samples to
 * a single sink. addSink must run first, because it builds the source and decoder; until then most
 * other public methods return early through isInitialized. The source is started lazily on the
 * first seek, sample or frame request, at the later of the requested time and the mark-in time.
 * Each decode runs through decodeSampleAndRetryUntilSuccess, which alternately queues one input
 * buffer and dequeues one output until it gets a usable sample, reaches end of stream or hits a
 * timeout. Public methods are synchronized because they share the look-ahead sample, EOS flags and
 * timeout clocks held in fields.
 */
package com.torletro.cesar.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.cesar.renderengine.ErrorHandler.Error;
import com.torletro.cesar.renderengine.ErrorHandler.Extra;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlaybackSession {

    /**
     * Used in getFrameStatus, in microseconds: a request ending less than 2,000,000 µs after the
     * current frame is reached by decoding forward, and anything later is reached by seeking.
     */
    private static final long FRAME_DROP_THRESHOLD = 2000000l; // 2s
    /**
     * Wait passed to each single dequeueInputBuffer call: 10,000 µs, or 10 ms.
     */
    private static final long DEQUEUE_INPUT_BUFFER_TIMEOUT_US = 10000;
    /**
     * Total time, 10,000,000 µs, that input buffers may keep coming back null before the media is
     * marked unsupported and an IOException is thrown.
     */
    private static final long DEQUEUE_INPUT_BUFFER_TIMEOUT_US_MANUALLY = 10000 * 1000;
    /**
     * Wait passed to each single dequeueOutputBuffer call: 2,000 µs.
     */
    private static final long DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 2000;
    /**
     * Total time, 2,000,000 µs, that output dequeues may keep failing before the media is marked
     * unsupported.
     */
    private static final long DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US_MANUALLY = 2000 * 1000;
    /**
     * After the extractor reaches EOS, the 21st empty output attempt forces decoder EOS, because
     * the check is count > 20.
     */
    private static final int EOS_WAITING_BOUND = 20;
    /**
     * 1,000,000 / 30 = 33,333.33, truncated to 33,333 µs; used as the frame interval until
     * dropFramesTo measures a real one.
     */
    private static final long DEFAULT_FRAME_INTERVAL_US = (long) ((1.0 / 30.0) * 1000 * 1000);
    /**
     * Byte width of one audio sample, used to turn a sample count into a byte offset when trimming
     * in seekToAudioSample.
     */
    private static final int DEFAULT_BYTE_PER_SAMPLE = 4;
    private static final long FRAME_IN_QUEUE = 32;

    private static final String TAG = "MediaPlaybackSession";
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_LOG_BUFFER = false;
    private static final boolean DEBUG_LOG_TIMING = false;
    private static final long INVALID_PTS = -1;

    /**
     * mSource and mDecoder are null before addSink succeeds and after release; isInitialized
     * treats the session as usable only when both are set.
     */
    private MediaSource mSource = null;
    private MediaDecoder mDecoder = null;
    private MediaSinkBase mSink = null;

    /**
     * When true, every decoded sample shares mDecodedBuffer rather than getting its own array; see
     * dequeueOutputBuffer.
     */
    private boolean bReuseSingleDecodeBuffer = false;
    private byte[] mDecodedBuffer = null;
    private final int mAudioBitDepth = 0;
    /**
     * Replaced in dropFramesTo by the gap between two consecutive decoded presentation times;
     * getFrameStatus uses it as the tolerance for requests that end before the current frame.
     */
    private long mInputFrameIntervalUs = DEFAULT_FRAME_INTERVAL_US;
    private int mChannelCount = 0;
    /**
     * Filled from the decoder output format on a format change, for audio only; while it is 0,
     * seekToAudioSample delivers samples untrimmed.
     */
    private int mSampleRate = 0;
    private final int mBytesPerSample = DEFAULT_BYTE_PER_SAMPLE;
    private final String mMediaPath;
    private final MediaSession.Type mMediaType;
    private final String mMimePrefix;

    /**
     * Frame last accepted for display; requestFrame passes it to the sink, and stop and release
     * reset it to the invalid sample.
     */
    private MediaSample mLatestDecodedMediaSample = MediaSample.InvalidMediaSample;
    /**
     * A sample decoded ahead but not yet accepted. dropFramesTo keeps it here when its time is
     * past the requested range so a later request can use it; seekTo discards it.
     */
    private MediaSample mNextMediaSample = MediaSample.InvalidMediaSample;

    /**
     * Set when either total dequeue timeout is exceeded and not cleared by any method here; once
     * set, queueing and dequeueing return early and decodeSampleAndRetryUntilSuccess throws.
     */
    private boolean mUnsupportedMedia = false;
    /**
     * -1 means no wait is in progress; otherwise this is the System.nanoTime-based time in µs at
     * which the current run of failed dequeues began.
     */
    private long mTryDequeueInputBufferStartTimeOutUs = -1;
    private long mTryDequeueOutputBufferStartTimeOutUs = -1;

    /**
     * The start time and fast-seek flag of the last requestFrame, used to recognise a repeated
     * request.
     */
    private long mLastPresentationTimeUs = -1;
    private boolean mIsLastFastSeek = false;

    /**
     * Extractor EOS means the EOS input buffer has been queued; decoder EOS means an output
     * carried the EOS flag or was forced after waiting. Both are cleared by seekTo.
     */
    private boolean mIsExtractorEOS = false;
    private boolean mIsDecoderEOS = false;
    private int mEOSWaitingCount = 0;

    /**
     * Only VIDEO and AUDIO are accepted; each maps to the MIME prefix that MediaSource uses to
     * pick the track, and any other type throws IOException. No source or decoder exists until
     * addSink.
     */
    MediaPlaybackSession(String path, MediaSession.Type type) throws IOException {
        mMediaPath = path;
        mMediaType = type;
        switch (type) {
        case VIDEO:
            mMimePrefix = "video/";
            break;
        case AUDIO:
            mMimePrefix = "audio/";
            break;
        default:
            throw new IOException("Unexpected type: " + type);
        }
        debugLog("MediaPlaybackSession");
    }

    /**
     * Outcome of one queueInputBuffer call. decodeSample stops early only on UNSUPPORTED_MEDIA;
     * the other outcomes still go on to try the output side.
     */
    private enum QueueInputBufferState {
        REACH_EOS,
        TRY_LATER,
        SUCCESS,
        UNSUPPORTED_MEDIA,
    }

    /**
     * Log prefix built from the identity hash, path and MIME prefix, so lines from several
     * sessions can be told apart.
     */
    private String tagString() {
        return "[" + hashCode() + "] " + mMediaPath + " [" + mMimePrefix + "]: ";
    }

    /**
     * Each logging helper is gated by a constant flag, but call sites still build their
     * concatenated message strings before calling.
     */
    private void debugLog(String msg, Object... args) {
        if (DEBUG_LOG) {
            Log.d(TAG, tagString() + String.format(msg, args));
        }
    }

    private void debugLogW(String msg, Object... args) {
        if (DEBUG_LOG) {
            Log.w(TAG, tagString() + String.format(msg, args));
        }
    }

    private void debugLogBuffer(String msg, Object... args) {
        if (DEBUG_LOG_BUFFER) {
            Log.d(TAG, tagString() + String.format(msg, args));
        }
    }

    private void debugLogTiming(String msg, Object... args) {
        if (DEBUG_LOG_TIMING) {
            Log.d(TAG, tagString() + String.format(msg, args));
        }

    }

    /**
     * Opens the source, reads its track format and builds and starts the decoder. Video decodes
     * into the sink's surface; audio passes a null surface. If decoder creation or start throws,
     * both objects are released and nulled before the throwable is rethrown, so the session stays
     * uninitialized.
     */
    public synchronized void addSink(MediaSinkBase sink, AtomicBoolean useSoftwareDecode)
            throws IOException {
        debugLog("addSink");
        mSink = sink;
        mSource = new MediaSource(mMediaPath, mMimePrefix);
        MediaFormat format = mSource.getFormat();
        Surface surface = null;
        if (mMediaType == MediaSession.Type.VIDEO) {
            surface = sink.getDecoderSurface();
        }
        try {
            mDecoder = new MediaDecoder(format, surface, mMediaPath, useSoftwareDecode);

            debugLog("addSink: format:" + format + " useSoftwareDecode:" + useSoftwareDecode.get());
            debugLog("addSink: start decoder... ");

            mDecoder.start();
        } catch (Throwable t) {
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
            mSource.release();
            mSource = null;
            throw t;
        }
        debugLog("addSink END");
    }

    /**
     * Uses whence 0 for the seek mode.
     */
    public void seekTo(long timeUS, long markInTimeUS) {
        seekTo(timeUS, markInTimeUS, 0);
    }

    /**
     * On a fresh source, init starts it at the later of the two times rather than seeking.
     * Otherwise it seeks and flushes the decoder; flush always returns true, so failure comes only
     * from mSource.seekTo. A failure gets one extra decoder flush and a retry before it is
     * reported to ErrorHandler as an I/O seek error.
     */
    public synchronized void seekTo(long presentationTimeUs, long markInTimeUs, int whence) {
        if (isInitialized("seekTo")) {
            boolean seekSuccess = false;
            debugLogTiming("seekTo: timeUS:" + presentationTimeUs + " markInTimeUS:" + markInTimeUs
                    + " type " + whence);
            if (!mSource.isStarted()) {
                debugLogTiming("seekTo: " + presentationTimeUs + " do init...");
                init(presentationTimeUs, markInTimeUs); // init performs the initial seek to the correct position
            } else {
                if (mSource.seekTo(presentationTimeUs, whence)) {
                    seekSuccess = flush();
                }
                if (!seekSuccess) {
                    Log.w(TAG, "seekTo: " + presentationTimeUs + " FAILED, retry it ...");
                    mDecoder.flush();
                    if (mSource.seekTo(presentationTimeUs, whence)) {
                        seekSuccess = flush();
                    }
                    if (!seekSuccess) {
                        Log.e(TAG, "seekTo: " + presentationTimeUs + " FAILED !");
                        ErrorHandler.handle(ErrorHandler.makeErrorDetailInfo(
                                Error.MEDIA_ERROR_IO, Extra.EXTRA_SEEK, "flushVideoTo fail!"));
                    }
                }
            }
            // After any seek the look-ahead sample and both EOS flags are dropped, so decoding
            // restarts from the new position; mLatestDecodedMediaSample is kept.
            mNextMediaSample = MediaSample.InvalidMediaSample;
            mIsExtractorEOS = false;
            mIsDecoderEOS = false;
            mTryDequeueOutputBufferStartTimeOutUs = -1;
            debugLogTiming("seekTo: " + presentationTimeUs + " END");
        }
    }

    /**
     * True only when both decoder and source exist; otherwise it logs which one is missing.
     */
    private boolean isInitialized(String funName) {
        if (mDecoder == null) {
            debugLogW(funName + ": mDecoder == null");
        } else if (mSource == null) {
            debugLogW(funName + ": mSource == null");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Seeks to timeUS, decodes the first usable sample and trims its leading bytes so that it
     * starts at timeUS. If the decode gives no valid sample, nothing reaches the sink.
     */
    public synchronized void seekToAudioSample(long timeUS) throws IOException {
        if (!isInitialized("seekToAudioSample")) {
            return;
        }

        if (mMediaType != MediaSession.Type.AUDIO) {
            throw new UnsupportedOperationException("Non-audio type does NOT support this operation");
        }

        debugLogTiming("seekToAudioSample: " + timeUS);

        seekTo(timeUS, timeUS);
        MediaSample mediaSample = decodeSampleAndRetryUntilSuccess();
        if (!mediaSample.isValid()) {
            return;
        }

        // Decoding began at or after the target, so there is nothing to trim.
        if (mediaSample.info.presentationTimeUs >= timeUS) {
            debugLogTiming("seekToAudioSample: " + timeUS + " END - mediaSample.info.presentationTimeUs > timeUS");
            mSink.onSampleRead(mediaSample);
            return;
        }

        if (mSampleRate > 0) {
            // Example: at 48,000 Hz this is (long) 20.83 = 20 µs. For a sample at 1,000,000 µs and
            // a target of 1,010,000 µs, 10,000 / 20 = 500 samples, times 4 bytes, gives 2,000
            // bytes; offset rises and size falls by 2,000, and the time becomes 1,010,000.
            final long sampleDuration = (long) (1.0 * 1000 * 1000 / mSampleRate); // to avoid overflow
            final long offsetSamples = (timeUS - mediaSample.info.presentationTimeUs)
                    / sampleDuration;
            final long offsetBytes = offsetSamples * mBytesPerSample;
            mediaSample.info.offset += offsetBytes;
            mediaSample.info.size -= offsetBytes;
            mediaSample.info.presentationTimeUs = timeUS;

            // With no byte buffer there is nothing to bounds-check, so the adjusted info is
            // delivered as is.
            if (!mediaSample.hasSampleBuffer()) {
                debugLogW("seekToAudioSample: " + timeUS + " END - mediaSample.sample == null");
                mSink.onSampleRead(mediaSample);
                return;
            }

            // If the trim moves the window outside the copied bytes, the error is logged and the
            // sample is not delivered.
            if (mediaSample.info.offset < 0 || mediaSample.info.size < 0
                    || (mediaSample.info.offset + mediaSample.info.size) > mediaSample
                            .getSampleLength()) {
                Log.e(TAG, "seekToAudioSample: " + timeUS + " END - Out-of-bounds (ERROR)");
                return;
            }
        }

        debugLogTiming("seekToAudioSample: " + timeUS + " END, with sample "
                + mediaSample.info.presentationTimeUs);
        mSink.onSampleRead(mediaSample);
    }

    /**
     * Decodes and delivers one sample, starting the source at time 0 if needed. It returns false
     * only when a valid sample carries EOS; an invalid result sends nothing and returns true so
     * the caller tries again.
     */
    public synchronized boolean nextSample() throws IOException {
        if (!isInitialized("nextSample")) {
            return false;
        }
        final long timeUS = 0;
        boolean bHasNextSample = false;
        debugLogTiming("nextSample");
        if (!mSource.isStarted()) {
            init(timeUS, timeUS);
        }
        MediaSample mediaSample = decodeSampleAndRetryUntilSuccess();
        if (mediaSample.isValid()) {
            if (!mediaSample.isReachedEOS()) {
                bHasNextSample = true;
            }
            mSink.onSampleRead(mediaSample);
        } else {
            bHasNextSample = true;
        }
        debugLogTiming("nextSample: bHasNextSample:" + bHasNextSample + " END, with sample "
                + mediaSample.info.presentationTimeUs);
        return bHasNextSample;
    }

    /**
     * Serves a render request for the range [startUs, endUs) and returns false once the decoder
     * has reached EOS. The source is started on first use at the later of startUs and markInUS.
     */
    public synchronized boolean requestFrame(long startUs, long endUs, long markInUS,
            boolean isFastSeek) throws IOException {
        boolean bHasNextSample = false;
        if (!isInitialized("requestFrame")) {
            return bHasNextSample;
        }
        debugLogTiming("requestFrame: presentationTimeUs: (" + startUs + ", " + endUs
                + "), markInTimeUs:" + markInUS + " isFastSeek:" + isFastSeek);
        if (!mSource.isStarted()) {
            init(startUs, markInUS);
        }

        // A repeated start time with the same fast-seek flag returns at once; no decoding is done
        // and the sink is not called again.
        if (startUs == mLastPresentationTimeUs && mIsLastFastSeek == isFastSeek) {
            bHasNextSample = true;
            debugLogTiming("requestFrame: same frame... skip... presentationTimeUs:" + startUs);
            return bHasNextSample;
        }

        FrameStatus frameStatus = getFrameStatus(startUs, endUs);
        if (frameStatus != FrameStatus.Normal) {
            if (frameStatus == FrameStatus.DropFrame) {
                dropFramesTo(startUs, endUs, isFastSeek);
            } else if (frameStatus == FrameStatus.SeekDropFrame) {
                //frame seeking for further playhead
                seekDropFramesTo(startUs, endUs, markInUS, isFastSeek);
            }
        }

        // Recorded before delivery, so the next identical request is skipped and dropFramesTo can
        // compare against it.
        mLastPresentationTimeUs = startUs;
        mIsLastFastSeek = isFastSeek;

        // Sent whatever the classification, so on a Normal result the same frame is delivered
        // again; it may also be the invalid sample if decoding produced nothing.
        mSink.onSampleRead(mLatestDecodedMediaSample);

        if (mLatestDecodedMediaSample.info == null) {
            debugLogTiming("requestFrame: presentationTimeUs but mediaSample.info was null");
        } else {
            long timeUs = mLatestDecodedMediaSample.info.presentationTimeUs;
            long diff = timeUs - startUs;
            int size = mLatestDecodedMediaSample.info.size;
            debugLogTiming("requestFrame: presentationTimeUs: (" + startUs + ", " + endUs
                    + "), get " + timeUs + ", diff " + diff + ", size " + size + ", hasMoreFrame:"
                    + hasMoreFrame());
        }

        bHasNextSample = hasMoreFrame();

        return bHasNextSample;
    }

    /**
     * Seeks to startUs, takes the first decoded sample as the new current frame and then, if it is
     * valid, decodes forward to the range. seekTo has already cleared the look-ahead sample.
     */
    private void seekDropFramesTo(long startUs, long endUs, long markInUS, boolean isFastSeek)
            throws IOException {
        debugLogTiming("seekDropFramesTo: (" + startUs + ", " + endUs
                + "), ... do frame seeking...");
        seekTo(startUs, markInUS);
        mLatestDecodedMediaSample = decodeSampleAndRetryUntilSuccess();
        if (mLatestDecodedMediaSample.isValid()) {
            dropFramesTo(startUs, endUs, isFastSeek);
        }

    }

    /**
     * Decides how to reach [startUs, endUs) from the current frame. Checks run in order: no valid
     * frame means decode forward; decoder EOS with endUs past the frame means keep it. Example
     * with the frame at 1,000,000 µs and an interval of 33,333: an end of 960,000 is below
     * 966,667, so SeekDropFrame; [990,000, 1,023,333) contains it, so Normal; an end of 1,533,333
     * is below 3,000,000, so DropFrame; an end of 3,100,000 gives SeekDropFrame.
     */
    private FrameStatus getFrameStatus(long startUs, long endUs) {
        if (!mLatestDecodedMediaSample.isValid()) {
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), no valid sample");
            return FrameStatus.DropFrame;
        }

        long currentFrameTime = mLatestDecodedMediaSample.info.presentationTimeUs;

        if (mIsDecoderEOS && endUs > currentFrameTime) {
            // signal EOS, there might be no more frames
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), EOS, normal case");
            return FrameStatus.Normal;
        }

        if (endUs < (currentFrameTime - mInputFrameIntervalUs)) {
            // request position is earlier than currentFrame, so get a new frame
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), currentFrameTime "
                    + currentFrameTime + ", " + "seekdrop case (to earlier position)");
            return FrameStatus.SeekDropFrame;
        } else if (startUs <= currentFrameTime && endUs > currentFrameTime) {
            // in time, do nothing
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), currentFrameTime "
                    + currentFrameTime + ", " + "normal case");
            return FrameStatus.Normal;
        } else if (endUs < (currentFrameTime + FRAME_DROP_THRESHOLD)) {
            // frameDrop
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), currentFrameTime "
                    + currentFrameTime + ", " + "drop case");
            return FrameStatus.DropFrame;
        } else {
            // seekDrop
            debugLogTiming("getFrameStatus (" + startUs + ", " + endUs + "), currentFrameTime "
                    + currentFrameTime + ", " + "seekdrop case (to later position)");
            return FrameStatus.SeekDropFrame;
        }
    }


    /**
     * Only decoder EOS ends playback; extractor EOS alone still leaves frames to drain.
     */
    private boolean hasMoreFrame() {
        return !mIsDecoderEOS;
    }

    /**
     * Flushes and stops the decoder and clears the current frame, but keeps the source and decoder
     * objects, so isInitialized still passes afterwards.
     */
    public synchronized void stop() {
        if (isInitialized("stop")) {
            debugLog("stop");
            flush();
            mDecoder.stop();
            mLatestDecodedMediaSample = MediaSample.InvalidMediaSample;
            debugLog("stop END");
        }
    }

    /**
     * Frees both objects and nulls them, so every later call fails isInitialized and returns
     * early. It does nothing when either object is already missing.
     */
    public synchronized void release() {
        if (isInitialized("release")) {
            debugLog("release");
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
            if (mSource != null) {
                mSource.release();
                mSource = null;
            }
            mLatestDecodedMediaSample = MediaSample.InvalidMediaSample;
            debugLog("release END");
        }
    }

    public synchronized int getAudioBitDepth() {
        return mAudioBitDepth;
    }

    /**
     * Always 4, the same constant used for audio trimming.
     */
    public synchronized int getBytesPerSample() {
        return mBytesPerSample;
    }

    /**
     * True only when every bit of flag is set in value.
     */
    private static boolean checkFlag(int value, int flag) {
        return ((value & flag) == flag);
    }

    /**
     * Decodes forward, dropping frames, until a frame for the range [startUs, endUs) is reached.
     */
    private void dropFramesTo(long startUs, long endUs, boolean isFastSeek) throws IOException {
        if (!isInitialized("dropFramesTo")) {
            return;
        }

        // The decoder has nothing left and the request lies beyond the last one served, so the
        // current frame stays.
        if (mIsDecoderEOS && startUs > mLastPresentationTimeUs) {
            debugLogTiming("dropFramesTo: EOS, do nothing...");
            return;
        }

        debugLogTiming("dropFramesTo (" + startUs + ", " + endUs + "), "
                + "isFastSeek " + isFastSeek);

        // Fast seek favours speed: any valid current frame is kept, however far it is from the
        // range.
        if (isFastSeek && mLatestDecodedMediaSample.isValid()) {
            debugLogTiming("dropFramesTo (" + startUs + ", " + endUs
                    + "), FastSeek, using current frame");
            return;
        }

        while (isInitialized("dropFramesTo while-loop")) {
            // A sample held back by an earlier call is reused before a new one is decoded; if none
            // can be decoded, the loop ends.
            if (!mNextMediaSample.isValid()) {
                mNextMediaSample = decodeSampleAndRetryUntilSuccess();
                if (!mNextMediaSample.isValid()) {
                    break;
                }
            }
            long currentPresentationTimeUs = mNextMediaSample.info.presentationTimeUs;
            debugLogTiming("dropFramesTo: currentPresentationTimeUs="
                    + currentPresentationTimeUs);

            // Example: frames at 1,000,000 and 1,033,333 give 33,333 µs, which getFrameStatus then
            // uses.
            if (mLatestDecodedMediaSample.isValid()) {
                mInputFrameIntervalUs = currentPresentationTimeUs
                        - mLatestDecodedMediaSample.info.presentationTimeUs;
            }

            // A sample at or past endUs stays in mNextMediaSample rather than being shown, and the
            // current frame is kept for this request.
            if (currentPresentationTimeUs >= endUs) {
                debugLogTiming("dropFramesTo (" + startUs + ", " + endUs
                        + "), use latestDecoded frame");
                break;
            }

            // An EOS sample with no bytes does not replace a real frame; the EOS flag is set on
            // the current frame instead, so the last picture stays while EOS is still signalled.
            if (mNextMediaSample.isReachedEOS()
                    && (!mNextMediaSample.hasSampleBuffer() || mNextMediaSample.info.size == 0)
                    && mLatestDecodedMediaSample.isValid()) {
                debugLogTiming("dropFramesTo (" + startUs + ", " + endUs
                        + "), set EOS flag at LatestDecodedMediaSample");
                mLatestDecodedMediaSample.info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            } else {
                // Accepted as the current frame, and the look-ahead slot is emptied so the next
                // pass decodes a fresh sample.
                mLatestDecodedMediaSample = mNextMediaSample;
                mNextMediaSample = MediaSample.InvalidMediaSample;
            }

            // In fast-seek mode the first newly accepted sample is enough.
            if (isFastSeek) {
                debugLogTiming("dropFramesTo (" + startUs + ", " + endUs
                        + "), FastSeek, using new frame");
                break;
            }

            // Example with startUs 1,000,000: a sample at 966,667 is accepted and the loop goes
            // on, and the sample at 1,000,000 ends it.
            if (currentPresentationTimeUs >= startUs) {
                debugLogTiming("dropFramesTo (" + startUs + ", " + endUs + "), Found request frame");
                break;
            }

            if (mLatestDecodedMediaSample != null && mLatestDecodedMediaSample.isReachedEOS()) {
                debugLogTiming("dropFramesTo (" + startUs + ", " + endUs + "), Reached EOS");
                break;
            }
        }
        if (mLatestDecodedMediaSample.info != null) {
            debugLogTiming("dropFramesTo (" + startUs + ", " + endUs
                    + "), END with LatestDecodedMediaSample time:"
                    + mLatestDecodedMediaSample.info.presentationTimeUs);
        }
    }

    /**
     * Flushes only the decoder and always reports success.
     */
    private boolean flush() {
        mDecoder.flush();
        return true;
    }

    /**
     * Takes effect on the next decoded output; samples already delivered keep the array they were
     * given.
     */
    public synchronized void setReuseSingleDecodedBuffer(boolean bValue) {
        debugLog("setReuseSingleDecodedBuffer:" + bValue);
        bReuseSingleDecodeBuffer = bValue;
    }

    /**
     * Null before addSink succeeds and after release.
     */
    public synchronized MediaFormat getFormat() {
        if (!isInitialized("getFormat")) {
            return null;
        }
        return mSource.getFormat();
    }

    /**
     * Format of the decoded output as reported by the decoder; null when the session is not
     * initialized.
     */
    public synchronized MediaFormat getOutputFormat() {
        if (!isInitialized("getOutputFormat")) {
            return null;
        }
        return mDecoder.getOutputFormat();
    }

    /**
     * Starts the source at the later of the two times. Example: 5,000,000 and a mark-in of
     * 2,000,000 starts at 5,000,000; 1,000,000 and 2,000,000 starts at 2,000,000. The wall-clock
     * reads serve only the timing log.
     */
    private void init(long presentationTimeUs, long markInTimeUs) {
        if (!isInitialized("init")) {
            return;
        }
        debugLogTiming("init: presentationTimeUs:" + presentationTimeUs + " markInTimeUs:"
                + markInTimeUs);
        long t1 = System.currentTimeMillis();
        if (presentationTimeUs > markInTimeUs) {
            mSource.start(presentationTimeUs);
        } else {
            mSource.start(markInTimeUs);
        }
        long t2 = System.currentTimeMillis();
        debugLogTiming("init - COMPLETED IN " + (t2 - t1) + " ms");
    }

    /**
     * Repeats decodeSample until it gets a valid sample, an EOS sample or decoder EOS. A timeout
     * may throw from the queue or dequeue step itself; a later call with media already marked
     * unsupported throws here.
     */
    private MediaSample decodeSampleAndRetryUntilSuccess() throws IOException {
        if (!isInitialized("decodeSampleAndRetryUntilSuccess")) {
            return MediaSample.InvalidMediaSample;
        }

        debugLogTiming("decodeSampleAndRetryUntilSuccess");
        MediaSample mediaSample = MediaSample.InvalidMediaSample;
        do {
            mediaSample = decodeSample();
            if (mediaSample.isValid()) {
                break;
            }
            if (mUnsupportedMedia) {
                throw new IOException("Unsupported media");
            }
            SystemClock.sleep(0);
       } while (!mediaSample.isReachedEOS() && !mIsDecoderEOS);

        // Decoder EOS without a usable sample becomes an explicit EOS sample, so callers can check
        // isReachedEOS.
        if (mIsDecoderEOS && !mediaSample.isValid()) {
             mediaSample = MediaSample.createEOSMediaSample();
             debugLogTiming("decodeSampleAndRetryUntilSuccess END with EOS MediaSample ");
        }

        long timeUs = mediaSample.info.presentationTimeUs;
        int size = mediaSample.info.size;
        boolean eos = mediaSample.isReachedEOS();
        debugLogTiming("decodeSampleAndRetryUntilSuccess END, MediaSample time " + timeUs +
                ", size " + size + ", EOS " + eos);
        return  mediaSample;
    }

    /**
     * TRY_LATER and REACH_EOS still go on to dequeue output, because the decoder may hold output
     * from inputs queued earlier.
     */
    private MediaSample decodeSample() throws IOException {
        if (!isInitialized("decodeSample")) {
            return MediaSample.InvalidMediaSample;
        }

        QueueInputBufferState queueInputBufferState = queueInputBuffer();
        switch (queueInputBufferState) {
            case UNSUPPORTED_MEDIA:
                return MediaSample.InvalidMediaSample;
        }

        return dequeueOutputBuffer();
    }

    /**
     * Feeds at most one compressed sample from the source to the decoder per call.
     */
    private QueueInputBufferState queueInputBuffer() throws IOException {
        if (!isInitialized("queueInputBuffer")) {
            return QueueInputBufferState.TRY_LATER;
        }

        if (mUnsupportedMedia) {
            return QueueInputBufferState.UNSUPPORTED_MEDIA;
        } else if (mIsExtractorEOS) {
            return QueueInputBufferState.REACH_EOS;
        }

        debugLogBuffer("queueInputBuffer");

        ByteBuffer inputBuffer = mDecoder.dequeueInputBuffer(DEQUEUE_INPUT_BUFFER_TIMEOUT_US);
        if (inputBuffer == null) {
            debugLogBuffer("queueInputBuffer - input buffer == null");
            // A null input buffer alone is not treated as unsupported media; only a timeout is.
            long currentTimeUsLong = (System.nanoTime() / 1000);
            // The first null starts the clock; each later null measures the total wait, and
            // getting a buffer resets it to -1.
            if (mTryDequeueInputBufferStartTimeOutUs == -1) {
                //initialized
                mTryDequeueInputBufferStartTimeOutUs = currentTimeUsLong;
            }

            long diff = currentTimeUsLong - mTryDequeueInputBufferStartTimeOutUs;
            if (diff >= DEQUEUE_INPUT_BUFFER_TIMEOUT_US_MANUALLY) {
                mUnsupportedMedia = true;
                throw new IOException("Dequeue input buffer Failed!");
            }

            return QueueInputBufferState.TRY_LATER;
        } else {
            mTryDequeueInputBufferStartTimeOutUs = -1; // reset
        }

        // The time is read before readSampleData and advance, so it belongs to the sample being
        // queued.
        long timeUs = mSource.getSampleTime();
        int bufIndex = mSource.readSampleData(inputBuffer, 0);
        // A negative result from readSampleData means the source has no more samples; an empty EOS
        // input is queued so the decoder can drain and flag EOS on its output.
        if (bufIndex < 0) {
            mIsExtractorEOS = true;
            debugLogTiming("Extractor Reach EOS");
            mDecoder.queueInputBuffer(0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Extractor Reach EOS but we still expecting getting EOS flag from decoder.
            // Clear the waiting count for safety.
            mEOSWaitingCount = 0;
            return QueueInputBufferState.REACH_EOS;
        }
        mDecoder.queueInputBuffer(bufIndex, timeUs, 0);
        debugLogBuffer("queueInputBuffer advance SampleTimeUs:" + timeUs);

        // The result of advance is used only for logging; running out of samples is detected on
        // the next readSampleData.
        if (mSource.advance()) {
            debugLogBuffer("queueInputBuffer advanced sampleTimeUs:"
                    + mSource.getSampleTime());
        }
        return QueueInputBufferState.SUCCESS;
    }

    /**
     * Takes at most one result from the decoder per call. Only a filled output buffer or a forced
     * EOS produces a valid sample; format and buffer-change notices return the invalid sample so
     * the caller retries.
     */
    private MediaSample dequeueOutputBuffer() throws IOException {
        if (!isInitialized("dequeOutputBuffer")) {
            return MediaSample.InvalidMediaSample;
        }

        if (mUnsupportedMedia) {
            return MediaSample.InvalidMediaSample;
        }

        // Once decoder EOS is set, every call returns a new EOS sample without touching the
        // decoder.
        if (mIsDecoderEOS) {
            return MediaSample.createEOSMediaSample();
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = mDecoder.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
        debugLogBuffer("dequeueOutputBuffer: " + Integer.toString(index));
        MediaSample mediaSample = MediaSample.InvalidMediaSample;
        // Copies info.size bytes out of the decoder buffer, starting at its current position; the
        // finally block hands the buffer back to the decoder even if the copy throws.
        if (index >= 0) {
            mTryDequeueOutputBufferStartTimeOutUs = -1; //reset
            try {
                ByteBuffer buf = mDecoder.getOutputBuffer(index);
                if (buf != null) {
                    byte[] decodedBuffer;
                    // In reuse mode the array is sized from a buffer's limit, grown when a sample
                    // does not fit, and shared by every sample. A sample's bytes are only good
                    // until the next decode.
                    if (bReuseSingleDecodeBuffer) {
                        if (mDecodedBuffer == null || mDecodedBuffer.length < info.size) {
                            mDecodedBuffer = new byte[buf.limit()];
                        }
                        decodedBuffer = mDecodedBuffer;
                    } else {
                        decodedBuffer = new byte[info.size];
                    }
                    buf.get(decodedBuffer, 0, info.size);
                    debugLogBuffer("dequeOutputBuffer END - last.presentationTimeUs:"
                            + info.presentationTimeUs);
                    mediaSample = MediaSample.createMediaSample(decodedBuffer, buf, info);
                } else {
                    // No output buffer is available for this index, so the sample carries only its
                    // info and no bytes.
                    mediaSample = MediaSample.createMediaSample(null, null, info);
                }

                // A sample carrying the EOS flag is still returned with its data, and every later
                // call then returns EOS directly.
                mIsDecoderEOS = checkFlag(info.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                if (mIsDecoderEOS) {
                    debugLogTiming("Decoder EOS");
                }
            } finally {
               mDecoder.releaseOutputBuffer(index);
            }
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mTryDequeueOutputBufferStartTimeOutUs = -1; //reset

            // Audio reads channel count and sample rate here; the sample rate is what lets
            // seekToAudioSample trim.
            if (mMediaType == MediaSession.Type.AUDIO) {
                MediaFormat format = mDecoder.getOutputFormat();
                mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }

            if (mSink != null) {
                mSink.onOutputFormatChanged(mDecoder.getOutputFormat());
            }
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mTryDequeueOutputBufferStartTimeOutUs = -1;
        } else {
            // Any other negative index, such as INFO_TRY_AGAIN_LATER, counts toward the 2,000,000
            // µs total before the media is marked unsupported.
            long currentTimeUsLong = (System.nanoTime() / 1000);
            if (mTryDequeueOutputBufferStartTimeOutUs == -1) {
                mTryDequeueOutputBufferStartTimeOutUs = currentTimeUsLong;
            }

            long diff = currentTimeUsLong - mTryDequeueOutputBufferStartTimeOutUs;
            if (diff >= DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US_MANUALLY) {
                mUnsupportedMedia = true;
                throw new IOException("Dequeue output buffer Failed!");
            }

            // We did not get an EOS from the decoder. But since we queued an
            // EOS input buffer to the decoder, and we've tried to dequeueOutputBuffer
            // multiple times, so we should force an EOS here.
            if (mIsExtractorEOS) {
                // The count is cleared when the EOS input is queued; the 21st empty attempt after
                // that forces EOS.
                ++mEOSWaitingCount;
                if (mEOSWaitingCount > EOS_WAITING_BOUND) {
                    debugLogTiming("Decoder EOS by waiting count");
                    mIsDecoderEOS = true;
                    mediaSample = MediaSample.createEOSMediaSample();
                }
            }
        }

        return mediaSample;
    }

}
