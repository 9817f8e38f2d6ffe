/*
 * Plays one audio or video track of a media file. It reads compressed samples with a TrackReader,
 * decodes them through a CodecSession, and hands each decoded sample to a SampleSink. addSink must
 * run first, because it opens the reader and creates the decoder; until then isReady makes every
 * decoding method return early. For video, requestFrame picks a FrameStatus from the requested
 * time window and the last decoded time. It then drops frames forward, seeks and drops, jumps to a
 * sync frame, or steps one frame. Every path runs through decodeSample, which queues one input
 * buffer and polls one output buffer. Shared fields track end-of-stream, wait timers and the two
 * held samples.
 */
package media.playback;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import app.media.render.ErrorHandler;
import media.playback.MediaFactory.SampleType;
import app.render.FrameRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The public entry points are synchronized on this instance (requestFrame, advanceSample, addSink,
 * release, seekToAudioSample, updateMarkInOut). The final helpers are not synchronized and are
 * reached from those entry points while the lock is held.
 */
public class MediaPlaybackSession {

    public static final String TAG = "l";

    // Track Reader
    public TrackReader source = null;

    // CodecAdapter Decoder
    public CodecSession decoder = null;

    // SampleSink
    public SampleSink sink = null;

    // timeUs in microsecond
    public long markInUs;
    /**
     * Playback range in microseconds. markInUs is where addSink starts reading. In high-speed
     * mode, getOutputMediaSample ends the stream at the first frame whose time passes markOutUs.
     */
    public long markOutUs;
    public final double playbackRate;
    public final boolean fastSeek, highSpeed;
    /**
     * Distance in microseconds within which getFrameStatus steps or drops forward instead of
     * seeking. The constructor sets it from fastSeek and playbackRate.
     */
    public final long frameTolerance;

    public int channelCount = 0;
    public int sampleRate = 0;
    /**
     * Bytes skipped per audio sample when seekToAudioSample trims a buffer. It keeps its default
     * of 4 unless a bit depth was found in the track format, in which case the output-format
     * change replaces it with forcedBitsPerSample / 8.
     */
    public int bytesPerSample = 4;
    /**
     * Bit depth read from an audio/raw track format in addSink; -1 means no bit-depth key was
     * found.
     */
    public int forcedBitsPerSample = -1;
    /**
     * Set when an input or output dequeue times out. After that, queueInputBuffer reports
     * UNSUPPORTED_MEDIA and dequeueOutputBuffer returns EMPTY. Nothing in this class sets it back
     * to false.
     */
    public boolean failed = false;

    // used to check whether timed-out for dequeueInputBuffer, dequeueOutputBuffer
    public long inputWaitStartUs = -1;
    /**
     * Microsecond timestamps of the first unsuccessful dequeue in the current waiting streak, or
     * -1 when not waiting. Any successful dequeue, seek or cancellation resets them to -1, so each
     * timeout only measures consecutive failures.
     */
    public long outputWaitStartUs = -1;

    // Playback Status
    // For seeking
    @Deprecated public long lastRequestTimeUs = -1;
    /**
     * Written at the end of every requestFrame. dropFramesTo compares lastRequestTimeUs with the
     * new request to skip work once output has ended.
     */
    @Deprecated public boolean lastRequestFastSeek = false;

    /**
     * Presentation time of the last frame released to the surface with rendering.
     * writeSampleOrRelease uses it to avoid rendering the same timestamp twice.
     */
    public long lastRenderTimeUs = -1;

    // by the extractor
    public boolean inputEos = false;
    // by the MediaCodec
    public boolean outputEos = false;
    /**
     * Counts output polls that returned nothing after input reached end-of-stream. Once it exceeds
     * 20, dequeueOutputBuffer declares output end-of-stream.
     */
    public int eosWaitCount = 0;

    // Bookkeeping information
    public long lastDecodedTimeUs = -1;
    /**
     * latestDecodedSample is the frame currently held for display. nextDecodedSample is a
     * look-ahead frame that dropFramesTo decodes before deciding whether to promote it. Both use
     * MediaSample.EMPTY rather than null when nothing is held.
     */
    public MediaSample latestDecodedSample, nextDecodedSample;
    /**
     * Gap between consecutive frames, starting at 33333 µs (1000000 / 30). dropFramesTo recomputes
     * it from each decoded pair, and nextFrame scales it by playbackRate.
     */
    public long frameInterval = 1000 * 1000 / 30;

    /**
     * Outcome of getFrameStatus or getFrameStatusHighSpeed, which requestFrame maps onto a
     * decoding path.
     */
    private enum FrameStatus {
        Normal,
        DropFrame,
        SeekDropFrame,
        SeekToSync,         // pre-sync or next-sync
        NextFrame
    }

    /**
     * Result of queueInputBuffer. decodeSample treats only UNSUPPORTED_MEDIA as a reason to skip
     * the output poll.
     */
    enum InputStatus {
        UNSUPPORTED_MEDIA,
        TRY_LATER,
        REACH_EOS,
        SUCCESS
    }

    public final String mimePrefix;
    public final MediaFactory.SampleType type;  // video or audio
    public final String path;
    public final int index = 0;

    // for MediaCodec Decoding
    public boolean decodingOnSurface = false;


    /**
     * Tolerance and high-speed mode are fixed here. fastSeek always gives 2 s and normal speed.
     * Otherwise a rate of 3.0 gives 4 s and high speed, a rate of 8.0 gives 1 s and high speed,
     * and a rate of 1.0 or 2.0 gives 2 s and normal speed.
     */
    public MediaPlaybackSession(String path, long inSampleTimeUS, long outSampleTimeUS, MediaFactory.SampleType type, boolean fastSeek, double playbackRate) throws IOException {
        this.path = path;
        this.markInUs = inSampleTimeUS;
        this.markOutUs = outSampleTimeUS;
        this.type = type;
        this.fastSeek = fastSeek;
        this.playbackRate = playbackRate;
        this.latestDecodedSample = MediaSample.EMPTY;
        this.nextDecodedSample = MediaSample.EMPTY;
        if (fastSeek) {
            this.frameTolerance = 2000000;  // 2s tolerance for fast-seek video
            this.highSpeed = false;
        } else {
            if (this.playbackRate > 2.0) {
                if(this.playbackRate > 4.0) {
                    this.frameTolerance = 1000000;    // 1s tolerance for high-speed video
                } else {
                    this.frameTolerance = 4000000;
                }
                this.highSpeed = true;
            } else {
                this.frameTolerance = 2000000;  // 2s, default
                this.highSpeed = false;
            }
        }

        // The MIME prefix selects which track TrackReader opens. Any type other than VIDEO or
        // AUDIO aborts construction with an IOException.
        switch (type) {
        case VIDEO:
            mimePrefix = "video/";
            break;
        case AUDIO:
            mimePrefix = "audio/";
            break;
        default:
            throw new IOException("Unexpected type: " + type);
        }
        logInfo("MediaPlaybackSession, path %s, mark in %d, out %d", path, this.markInUs, this.markOutUs);
    }

    /**
     * Wires the pipeline in order: store the sink, open the reader positioned at markInUs, read
     * its format, create the decoder, then signal readyCallback. For video without fast seek, it
     * also pre-rolls by decoding forward to markInUs, so the first requestFrame already holds a
     * frame.
     */
    public synchronized void addSink(SampleSink sampleSink, final AtomicBoolean useSoftwareDecode, final Runnable readyCallback) throws IOException {
        logInfo("addSink");
        sink = sampleSink;
        sink.setEndOfStream(true);

        source = new TrackReader(path, mimePrefix);
        source.startAt(markInUs);
        MediaFormat format = source.getFormat();
        logInfo("addSink, format %s", format);

        Surface outputSurface;
        // Video decodes straight onto the sink's surface. Audio passes a null surface and is
        // decoded into buffers.
        if (type == SampleType.VIDEO) {
            outputSurface = sampleSink.getSurface();
        } else {
            outputSurface = null;
            // Detect information through format.
            if (format.getString(MediaFormat.KEY_MIME).equals("audio/raw")) {
                // assume the different case for audio format key
                if (format.containsKey("Sample-Bits")) {
                    forcedBitsPerSample = format.getInteger("Sample-Bits");
                } else if (format.containsKey("bit-per-sample")) {
                    forcedBitsPerSample = format.getInteger("bit-per-sample");
                } else if (format.containsKey("bits-per-sample")) {
                    forcedBitsPerSample = format.getInteger("bits-per-sample");
                }
                logVerbose("addSink: ForceBytesPerSample %d is detected for audio/raw", forcedBitsPerSample);
            }
        }
        decoder = CodecSession.createCodec(format, outputSurface, path, useSoftwareDecode, fastSeek);
        // Read after createCodec, which receives the same flag, so the value it leaves decides
        // whether frames are rendered to the surface.
        decodingOnSurface = !useSoftwareDecode.get();
        logInfo("addSink: decoder %s, useSoftwareDecode: %b", decoder.getCodec().getName(), useSoftwareDecode.get());
        if (readyCallback != null) {
            readyCallback.run();
        }

        if (!fastSeek) {
            if (type == SampleType.VIDEO) {
                logVerbose("addSink, seek with dropFrameTo %d", markInUs);
                // The request spans markInUs to markOutUs without fast seek. dropFramesTo discards
                // frames until one at or after markInUs is reached.
                dropFramesTo(FrameRequest.create(markInUs, markOutUs, false, true));
                logVerbose("addSink, seek with dropFrameTo %d END", markInUs);
            }
        }
        logInfo("addSink END");
    }

    /**
     * Precondition check shared by every decoding method. It is false before addSink and after
     * release, and the function name only labels the error log.
     */
    public final boolean isReady(String function) {
        if (decoder == null) {
            logError("%s: mDecoder == null", function);
            return false;
        }
        if (source == null) {
            logError("%s: mSource == null", function);
            return false;
        }
        return true;
    }

    /**
     * Performs one decode step and writes the result to the sink when it carries buffer info. A
     * step that produced nothing still returns true, so the caller keeps calling; false comes only
     * from an end-of-stream sample or a missing reader or decoder.
     */
    public synchronized boolean advanceSample() throws IOException {
        if (!isReady("nextSample")) {
            return false;
        }

        logVerbose("nextSample");
        boolean bHasNextSample = true;
        MediaSample sample = decodeNextSample();
        if (sample.hasInfo()) {
            bHasNextSample = !sample.isEndOfStream();
            sink.writeSample(sample);
        }
        logVerbose("nextSample: bHasNextSample: %b END, with sample %d", bHasNextSample, sample.hasInfo() ? sample.bufferInfo.presentationTimeUs : -1L);
        return bHasNextSample;
    }

    /**
     * Based only on decoder output end-of-stream. Input end-of-stream alone still counts as having
     * more frames, since the decoder may still drain buffered frames.
     */
    public final boolean hasMoreFrames() {
        return !outputEos;
    }

    public synchronized MediaFormat getFormat() {
        if (!isReady("getFormat")) {
            return null;
        }
        return source.getFormat();
    }

    /**
     * Safe to call repeatedly: the second call sees both fields null and returns at once. The
     * decoder is released before the reader is stopped. Only latestDecodedSample is reset, so
     * nextDecodedSample keeps whatever it held.
     */
    public synchronized void release() {
        if (decoder == null && source == null) {
            return;
        }

        logInfo("release");
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }

        if (source != null) {
            source.stop();
            source = null;
        }

        latestDecodedSample = MediaSample.EMPTY;
        logInfo("release END");
    }

    // Seek to specfic timeUS of audio. Decode, convert and render each frame.
    public void seekToAudioSample(long timeUS) throws IOException {
        synchronized (this) {
            if (!isReady("seekToAudioSample")) {
                return;
            }

            if (type != SampleType.AUDIO) {
                throw new UnsupportedOperationException("Non-audio type does NOT support this operation");
            }

            logVerbose("seekToAudioSample: %d", timeUS);
            seekTo(timeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            MediaSample mediaSample = decodeNextSample();
            if (!mediaSample.hasInfo()) {
                logVerbose("seekToAudioSample: %d END, invalid sample");
                return;
            } else if (!(mediaSample instanceof MediaSample.AudioSample)) {
                logVerbose("seekToAudioSample: %d END, not audio!?");
                return;
            }

            MediaSample.AudioSample audioSample = (MediaSample.AudioSample) mediaSample;
            // If the decoded buffer already starts at or after the target, there is nothing to
            // trim and it is written unchanged.
            if (audioSample.bufferInfo.presentationTimeUs >= timeUS) {
                logVerbose("seekToAudioSample: %d END - mediaSample.info.presentationTimeUs > timeUS", timeUS);
                sink.writeSample(audioSample);
                return;
            }

            // sampleRate is only set when the decoder reports its output format. Until then the
            // buffer is written untrimmed.
            if (sampleRate > 0) {  // can be zero if the stream was just opened for some reason
                // Example: at 48000 Hz, 1000000.0 / 48000 is about 20.8 and truncates to 20 µs. A
                // gap of 10000 µs then gives 500 samples to skip; with bytesPerSample 4 that is
                // 2000 bytes.
                long i64MicroSecPerSample = (long)(1000000.0 / sampleRate);
                long skip = (timeUS - audioSample.bufferInfo.presentationTimeUs) / i64MicroSecPerSample;
                long bytes = skip * bytesPerSample;
                {
                    String debugInfo = "len:" + audioSample.getSize();
                    debugInfo += ",offset:" + audioSample.bufferInfo.offset;
                    debugInfo += ",size:" + audioSample.bufferInfo.size;
                    debugInfo += ",presentUs:" + audioSample.bufferInfo.presentationTimeUs;
                    debugInfo += ",bytes:" + bytes;
                    debugInfo += ",sample-rate:" + sampleRate;
                    debugInfo += ",bps:" + bytesPerSample;
                    debugInfo += ",timeUs:" + timeUS;
                    audioSample.label = debugInfo;
                }
                // Advancing offset and shrinking size by the same amount keeps the end of valid
                // data fixed, and the timestamp is moved to the target.
                audioSample.bufferInfo.offset += bytes;
                audioSample.bufferInfo.size -= bytes;
                audioSample.bufferInfo.presentationTimeUs = timeUS;
                // Avoid null exception of ByteBuffer.
                if (!audioSample.hasData()) {
                    logError("seekToAudioSample: %d END - mediaSample.sample == null", timeUS);
                    sink.writeSample(audioSample);
                    return;
                }
                // sanity check for strange values
                if ((audioSample.bufferInfo.offset < 0) || (audioSample.bufferInfo.size < 0) ||
                        ((audioSample.bufferInfo.offset + audioSample.bufferInfo.size) > audioSample.getSize())) {
                    Log.e(TAG, "seekToAudioSample: " + timeUS + " END - Out-of-bounds (ERROR)");
                    return;
                }
            }

            logVerbose("seekToAudioSample: %d END, with sample %d", timeUS, audioSample.bufferInfo.presentationTimeUs);
            sink.writeSample(audioSample);
        }
    }

    /**
     * In high-speed mode, getOutputMediaSample ends output once frames pass the old markOutUs.
     * Clearing the look-ahead sample, both end-of-stream flags and the wait timers lets decoding
     * resume against the new range. Normal mode only stores the new marks.
     */
    public synchronized void updateMarkInOut(long markIn, long markOut) {
        logVerbose("updateMarkInOut(%d, %d)", markIn, markOut);
        markInUs = markIn;
        markOutUs = markOut;
        if (highSpeed) {
            nextDecodedSample = MediaSample.EMPTY;
            inputEos = false;
            outputEos = false;
            inputWaitStartUs = -1;
            outputWaitStartUs = -1;
        }
    }

    /**
     * Decodes forward while holding two samples: latest, the frame to show, and next, the
     * look-ahead. Each pass decodes next if needed, then promotes it to latest and drops the old
     * latest, unless next already reaches toUs or is an empty end-of-stream buffer. The loop stops
     * once a frame at or after fromUs has been promoted, on fast seek, at end-of-stream, or on
     * cancellation. The surviving latest frame is rendered at the end.
     */
    public final void dropFramesTo(FrameRequest request) throws IOException {
        if (!isReady("dropFramesTo")) {
            return;
        }

        // Output already ended and the request moves past the previous one, so no later frame can
        // be decoded and the held frame stays as it is.
        if (outputEos && request.fromUs > lastRequestTimeUs) {
            logVerbose("dropFramesTo: EOS, do nothing...");
            return;
        }

        logVerbose("dropFramesTo (%d, %d), isFastSeek %b", request.fromUs, request.toUs, request.fastSeek);
        if (request.fastSeek) {
            // If use fast-seek, return first frame
            if (latestDecodedSample.hasInfo()) {
                logVerbose("dropFramesTo (%d, %d), FastSeek, using current frame", request.fromUs, request.toUs);
                writeSampleOrRelease(latestDecodedSample, false);
                return;
            }
        }

        while (isReady("dropFramesTo while-loop")) {
            if (!nextDecodedSample.hasInfo()) {
                // Decoding stops early at fromUs: without fast seek, frames before it are
                // discarded inside getOutputMediaSample.
                nextDecodedSample = decodeSampleAndRetryUntilSuccess(request.fromUs, request.cancelled);
                if (!nextDecodedSample.hasInfo()) {
                    break;
                }
            }
            long currentPresentationTimeUs = nextDecodedSample.bufferInfo.presentationTimeUs;
            logVerbose("dropFramesTo: currentPresentationTimeUs=%d", currentPresentationTimeUs);
            // Example: latest at 1000000 µs and next at 1033333 µs give a frameInterval of 33333
            // µs. End-of-stream samples are excluded, so their time does not distort the interval.
            if (latestDecodedSample.hasInfo() && !nextDecodedSample.isEndOfStream()) {
                frameInterval = currentPresentationTimeUs - latestDecodedSample.bufferInfo.presentationTimeUs;
            }
            // The look-ahead frame is past the requested window, so the held frame stays and next
            // is kept for a later request. It is promoted only when nothing is held.
            if (currentPresentationTimeUs >= request.toUs) {
                logVerbose("dropFramesTo (%d, %d), use latestDecoded frame", request.fromUs, request.toUs);
                if (!latestDecodedSample.hasInfo()) {
                    logVerbose("dropFramesTo (%d, %d), No latest decoded frame, use next sample instead", request.fromUs, request.toUs);
                    writeSampleOrRelease(latestDecodedSample, true);
                    latestDecodedSample = nextDecodedSample;
                    nextDecodedSample = MediaSample.EMPTY;
                }
                break;
            } else if (nextDecodedSample.isEndOfStream() &&
                    (!nextDecodedSample.hasData() || nextDecodedSample.bufferInfo.size == 0) &&
                    latestDecodedSample.hasInfo()) {
                logVerbose("dropFramesTo (%d, %d), set EOS flag at LatestDecodedMediaSample", request.fromUs, request.toUs);
                latestDecodedSample.bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            } else {
                // Normal, get next sample to latestDecodedSample
                writeSampleOrRelease(latestDecodedSample, true);
                latestDecodedSample = nextDecodedSample;
                nextDecodedSample = MediaSample.EMPTY;
            }

            if (request.fastSeek) {
                logVerbose("dropFramesTo (%d, %d), FastSeek, using new frame", request.fromUs, request.toUs);
                break;
            } else if (currentPresentationTimeUs >= request.fromUs) {
                logVerbose("dropFramesTo (%d, %d), Found request frame", request.fromUs, request.toUs);
                break;
            } else if (latestDecodedSample != null && latestDecodedSample.isEndOfStream()) {
                // Reach EOS
                logVerbose("dropFramesTo (%d, %d), Reached EOS", request.fromUs, request.toUs);
                break;
            } else if (request.cancelled.get()) {
                logVerbose("dropFramesTo (%d, %d), cancelled", request.fromUs, request.toUs);
                // Clears the wait timers so a later call does not count this abandoned wait toward
                // a timeout.
                inputWaitStartUs = -1;
                outputWaitStartUs = -1;
                break;
            }
            // Not reach target time. keep searching
        }

        // Renders the frame chosen by the loop. If it has no codec buffer, writeSampleOrRelease
        // does nothing.
        writeSampleOrRelease(latestDecodedSample, false);
        if (latestDecodedSample.bufferInfo != null) {
            logVerbose("dropFramesTo (%d, %d), END with LatestDecodedMediaSample time: %d", request.fromUs, request.toUs, latestDecodedSample.bufferInfo.presentationTimeUs);
        }
    }

    /**
     * Used in high-speed mode to skip ahead by one playback step. Example: a held frame at 1000000
     * µs with an interval of 33333 µs at rate 4.0 targets 1133332 µs. Without fast seek, decoded
     * frames earlier than that target are discarded inside getOutputMediaSample. The held frame is
     * dropped before decoding starts.
     */
    public final void nextFrame(FrameRequest request) throws IOException {
        writeSampleOrRelease(latestDecodedSample, true);
        long targetNextTime = latestDecodedSample.bufferInfo.presentationTimeUs + (long)(frameInterval * playbackRate);
        latestDecodedSample = decodeSampleAndRetryUntilSuccess(targetNextTime, request.cancelled);
        if (latestDecodedSample.hasInfo()) {
            logVerbose("nextFrame, %d", latestDecodedSample.bufferInfo.presentationTimeUs);
        } else {
            logVerbose("nextFrame, but mLatestDecodedMediaSample is invalid");
        }
    }

    /**
     * Drops the held frame, jumps the reader to the sync frame before or after fromUs, and holds
     * the first decoded frame without a target filter.
     */
    public final void seekToSync(FrameRequest request, boolean preSync) throws IOException {
        writeSampleOrRelease(latestDecodedSample, true);
        seekTo(request.fromUs, preSync ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_NEXT_SYNC);
        latestDecodedSample = decodeNextSample();
        logVerbose("seekToSync(%d, %s), get %d ", request.fromUs, preSync ? "PrevSync" : "NextSync", latestDecodedSample.hasInfo() ? latestDecodedSample.bufferInfo.presentationTimeUs : -1L);
    }

    /**
     * Seeks to a sync frame and then decodes to the first frame at or after fromUs, discarding
     * earlier ones. dropFramesTo then settles the look-ahead and renders the result. If decoding
     * yields nothing, the method returns with nothing held.
     */
    public final void seekDropFramesTo(FrameRequest request) throws IOException {
        writeSampleOrRelease(latestDecodedSample, true);

        // Starts drop frame (decoding)
        logVerbose("seekDropFramesTo: (%d, %d), ... do frame seeking...", request.fromUs, request.toUs);
        seekTo(request.fromUs, request.previousSync ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_NEXT_SYNC);
        latestDecodedSample = decodeSampleAndRetryUntilSuccess(request.fromUs, request.cancelled);
        if (!latestDecodedSample.hasInfo()) {
            return;
        }
        dropFramesTo(request);
    }

    /**
     * Example with a tolerance of 2000000, lastDecodedTimeUs 5000000, interval 33333 and a held
     * frame at 4966667. A window of 4950000 to 5000000 contains the held frame, so the result is
     * Normal. A window ending at 5033333 gives DropFrame, because it is later but under 7000000. A
     * window ending at 1000000 gives SeekDropFrame, because it is before 4966667. A window ending
     * at 9000000 also gives SeekDropFrame, because it is beyond the tolerance.
     */
    public final FrameStatus getFrameStatus(long fromUs, long toUs) {
        long currentFrameTime = -1;
        FrameStatus newFrameStatus = FrameStatus.SeekDropFrame;

        if (!latestDecodedSample.hasInfo()) {
            // With no frame held, only the distance from the last decode or seek time decides
            // between stepping forward and seeking.
            if (Math.abs(toUs - lastDecodedTimeUs) < frameTolerance) {
                logVerbose("getFrameStatus (%d, %d) (Decoded %d), no valid sample , DropFrame case", fromUs,toUs, lastDecodedTimeUs);
                newFrameStatus = FrameStatus.DropFrame;
            } else {
                logVerbose("getFrameStatus (%d, %d) (Decoded %d), no valid sample, SeekDropFrame case", fromUs,toUs, lastDecodedTimeUs);
                newFrameStatus = FrameStatus.SeekDropFrame;
            }
            return newFrameStatus;
        } else if (highSpeed) {
            return getFrameStatusHighSpeed(fromUs, toUs);
        } else {
            currentFrameTime = latestDecodedSample.bufferInfo.presentationTimeUs;
            // Past the last frame after the end of output, the held frame is kept. This applies
            // only if its time is positive; otherwise a seek is forced.
            if (outputEos && toUs > currentFrameTime) {
                if (currentFrameTime > 0) {
                    logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), EOS, Normal case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                    newFrameStatus = FrameStatus.Normal;
                } else {
                    logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), EOS, SeekDropFrame case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                    newFrameStatus = FrameStatus.SeekDropFrame;
                }
            } else if (fromUs <= currentFrameTime && toUs > currentFrameTime) {
                logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), normal case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                newFrameStatus = FrameStatus.Normal;
            } else if (toUs < lastDecodedTimeUs - frameInterval) {
                logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), seekdrop case (to earlier position)", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                newFrameStatus = FrameStatus.SeekDropFrame;
            } else if (toUs < lastDecodedTimeUs + frameTolerance) {
                logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), Drop case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                newFrameStatus = FrameStatus.DropFrame;
            } else {
                logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d, interval %d), SeekDropFrame case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs, frameInterval);
                newFrameStatus = FrameStatus.SeekDropFrame;
            }
        }
        return newFrameStatus;
    }

    /**
     * Same ordering of checks as the normal path, with three differences. A backward move counts
     * as a seek only when it exceeds frameTolerance rather than one frame interval. Nearby forward
     * moves step by one scaled interval (NextFrame). Every other case jumps to a sync frame
     * instead of decoding through.
     */
    public final FrameStatus getFrameStatusHighSpeed(long fromUs, long toUs) {
        long currentFrameTime = -1;
        FrameStatus newFrameStatus = FrameStatus.SeekToSync;

        currentFrameTime = latestDecodedSample.bufferInfo.presentationTimeUs;
        if (outputEos && toUs > currentFrameTime) {
            if (currentFrameTime > 0) {
                logVerbose("getFrameStatusHighSpeed (%d, %d) (Present %d, Decoded %d), EOS, normal case", fromUs, toUs, currentFrameTime, lastDecodedTimeUs);
                newFrameStatus = FrameStatus.Normal;
            } else {
                newFrameStatus = FrameStatus.SeekToSync;
            }
        } else if (fromUs <= currentFrameTime && toUs > currentFrameTime) {
            logVerbose("getFrameStatusHighSpeed (%d, %d) (Present %d, Decoded %d), currentFrameTime %d, normal case",
                    fromUs, toUs, currentFrameTime, currentFrameTime, lastDecodedTimeUs);
            newFrameStatus = FrameStatus.Normal;
        } else if (toUs < lastDecodedTimeUs - frameTolerance) {
            logVerbose("getFrameStatus (%d, %d) (Present %d, Decoded %d), currentFrameTime %d, SeekToSync case (to earlier position)"
                    , fromUs, toUs, currentFrameTime, currentFrameTime, lastDecodedTimeUs);
            newFrameStatus = FrameStatus.SeekToSync;
        } else if (toUs < lastDecodedTimeUs + frameTolerance) {
            logVerbose("getFrameStatusHighSpeed (%d, %d) (Present %d, Decoded %d), currentFrameTime %d, NextFrame case",
                    fromUs, toUs, currentFrameTime, currentFrameTime, lastDecodedTimeUs);
            newFrameStatus = FrameStatus.NextFrame;
        } else {
            logVerbose("getFrameStatusHighSpeed (%d, %d) (Present %d, Decoded %d), currentFrameTime %d, SeekToSync case (to later position)",
                    fromUs, toUs, currentFrameTime, currentFrameTime, lastDecodedTimeUs);
            newFrameStatus = FrameStatus.SeekToSync;
        }
        return newFrameStatus;
    }

    /**
     * Dispatches on the frame status, then always writes the held frame to the sink, even when the
     * status was Normal and nothing was decoded. The request time is recorded for the
     * end-of-stream check in dropFramesTo. The return value mirrors hasMoreFrames.
     */
    synchronized public boolean requestFrame(FrameRequest request) throws IOException {
        if (!isReady("requestFrame")) {
            return false;
        }

        // Forward and Backward dropping frames.
        logVerbose("requestFrame: presentationTimeUs: (%d, %d), markInTimeUs: %d isFastSeek: %b", request.fromUs, request.toUs, markInUs, request.fastSeek);
        FrameStatus status = getFrameStatus(request.fromUs, request.toUs);
        if (status != FrameStatus.Normal) {
            if (status == FrameStatus.DropFrame) {
                dropFramesTo(request);
            } else if (status == FrameStatus.SeekDropFrame) {
                // Without fast seek, the jump decodes exactly to the target. With fast seek, it
                // stops at a sync frame chosen by the request's previousSync flag.
                if (!request.fastSeek) {
                    seekDropFramesTo(request);
                } else {
                    seekToSync(request, request.previousSync);
                }
            } else if (status == FrameStatus.SeekToSync) {
                // High-speed SeekToSync always jumps to the next sync frame, independent of the
                // request's previousSync.
                seekToSync(request, false);
            } else if (status == FrameStatus.NextFrame) {
                nextFrame(request);
            }
        } else {
            // Normal case of forward playback
        }

        lastRequestTimeUs = request.fromUs;
        lastRequestFastSeek = request.fastSeek;

        sink.writeSample(latestDecodedSample);
        if (latestDecodedSample.bufferInfo == null) {
            logVerbose("requestFrame: presentationTimeUs but mediaSample.info was null");
        } else {
            long timeDiff = (latestDecodedSample.bufferInfo.presentationTimeUs - request.fromUs);
            logVerbose("requestFrame: presentationTimeUs: (%d, %d), get %d, diff %d, size %d, hasMoreFrame: %b",
                    request.fromUs, request.toUs, latestDecodedSample.bufferInfo.presentationTimeUs, timeDiff, latestDecodedSample.bufferInfo.size, hasMoreFrames());
        }
        return hasMoreFrames();
    }

    /**
     * A seek is only complete when the reader repositions and the decoder flush succeeds. It is
     * tried twice. After a second failure an IO error is dispatched, but the state below is still
     * reset.
     */
    public final void seekTo(long timeUs, int seekMode) {
        if (!isReady("seekTo")) {
            return;
        }

        logVerbose("seekTo: timeUS: %d markInTimeUS: %d type: %d", timeUs, markInUs, seekMode);
        boolean seekDone = false;
        if (source.seekTo(timeUs, seekMode)) {
            seekDone = decoder.flush();
        }
        if (!seekDone) {
            Log.w(TAG, "seekTo: " + timeUs + " FAILED, retry it ...");
            if (source.seekTo(timeUs, seekMode)) {
                seekDone = decoder.flush();
            }
            if (!seekDone) {
                Log.e(TAG, "seekTo: " + timeUs + " FAILED !");
                ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_IO, ErrorHandler.ExtraType.EXTRA_SEEK, "flushVideoTo fail!", new IOException("flushVideoTo fail!")));
            }
        }

        // Flushing discards every queued decoder buffer. The look-ahead sample and both
        // end-of-stream flags are therefore stale and must be cleared. lastDecodedTimeUs becomes
        // the seek target, so getFrameStatus measures later requests from there.
        nextDecodedSample = MediaSample.EMPTY;
        inputEos = false;
        outputEos = false;
        inputWaitStartUs = -1;
        outputWaitStartUs = -1;
        lastDecodedTimeUs = timeUs;
        logVerbose("seekTo: %d END", timeUs);
    }

    /**
     * Returns a video sample's codec buffer to the decoder. Samples that are not video are
     * ignored, and an index of -10 is treated as having no buffer to return. drop discards the
     * buffer unrendered. Otherwise it is released to the surface in hardware mode, or left in
     * place in software mode. Both non-drop paths report the presentation time to the sink.
     */
    public final void writeSampleOrRelease(MediaSample sample, boolean drop) {
        if (!(sample instanceof MediaSample.VideoSample)) {
            return;
        }

        final int index = sample.getIndex();
        if (-10 != index) {  // release video here
            if (drop) { // drop frame
                logDebug("releaseOutputBuffer presentationTimeUs: %d, index: %d, drop case (decoding-on-surface %b)", sample.bufferInfo.presentationTimeUs, index, decodingOnSurface);
                decoder.discardOutputBuffer(index);
                sample.invalidate();
            } else { // render, consume the frame
                if (decodingOnSurface) {
                    logDebug("releaseOutputBuffer presentationTimeUs: %d, index: %d, render case", sample.bufferInfo.presentationTimeUs, index);
                    // Only render a frame whose time differs from the last rendered one
                    final boolean render = lastRenderTimeUs != sample.bufferInfo.presentationTimeUs;
                    // The buffer is returned to the codec even when rendering is skipped, so it is
                    // never held twice.
                    decoder.releaseOutputBuffer(index, render);
                    sample.invalidate();
                    if (render) lastRenderTimeUs = sample.bufferInfo.presentationTimeUs;
                    if (render && sample.bufferInfo.size > 0) {
                        logDebug("releaseOutputBuffer presentationTimeUs: %d, index: %d, awaitTextureUpdated", sample.bufferInfo.presentationTimeUs, index);
                        sink.release();
                    }
                } else {
                    logDebug("releaseOutputBuffer presentationTimeUs: %d, index: %d, release later cause of software mode", sample.bufferInfo.presentationTimeUs, index);
                }
                sink.setPresentationTime(sample.bufferInfo.presentationTimeUs);
            }
        } else {
            logDebug("releaseOutputBuffer presentationTimeUs: %d, invalid index", sample.bufferInfo.presentationTimeUs);
        }
    }

    /**
     * Decodes with no target filter and no cancellation, so it loops until a sample, end-of-stream
     * or failure.
     */
    public final MediaSample decodeNextSample() throws IOException {
        return decodeSampleAndRetryUntilSuccess(-1L, null);
    }

    /**
     * Repeats single decode steps until one yields a sample with buffer info, the token is
     * cancelled, output ends, or the session fails. A timeout inside a step surfaces as an
     * IOException rather than ending the loop. A positive timeUs is passed on as a minimum
     * presentation time; -1 disables that filter.
     */
    public final MediaSample decodeSampleAndRetryUntilSuccess(long timeUs, AtomicBoolean cancelToken) throws IOException {
        if (!isReady("decodeSampleAndRetryUntilSuccess")) {
            return MediaSample.EMPTY;
        }

        logVerbose("decodeSampleAndRetryUntilSuccess");

        MediaSample mediaSample = MediaSample.EMPTY;
        do {
            mediaSample = decodeSample(timeUs);
            if (mediaSample.hasInfo()) {
                break;
            }
            if (cancelToken != null && cancelToken.get()) {
                logVerbose("decodeSampleAndRetryUntilSuccess cancelled at last decode %d", lastDecodedTimeUs);
                inputWaitStartUs = -1;
                outputWaitStartUs = -1;
                break;
            }
            SystemClock.sleep(0);
        } while (!mediaSample.isEndOfStream() && !outputEos && !failed);

        // At end of output, callers receive a placeholder of the session's type rather than EMPTY,
        // so they can tell a finished stream from a step that produced nothing.
        if (outputEos && !mediaSample.hasInfo()) {
            mediaSample = MediaSample.createPlaceholder(type);
            logVerbose("decodeSampleAndRetryUntilSuccess END with EOS MediaSample ");
        }

        if (mediaSample.hasInfo()) {
            logVerbose("decodeSampleAndRetryUntilSuccess END, MediaSample time %d, size %d, EOS %b", mediaSample.bufferInfo.presentationTimeUs, mediaSample.bufferInfo.size, mediaSample.isEndOfStream());
        } else {
            logVerbose("decodeSampleAndRetryUntilSuccess END, invalid sample");
        }
        return mediaSample;
    }

    // Drive a step of the decoding loop.
    public final MediaSample decodeSample(long targetTimeUs) throws IOException {
        if (!isReady("decodeSample")) {
            return MediaSample.EMPTY;
        }

        InputStatus status = queueInputBuffer();
        switch (status) {
        case UNSUPPORTED_MEDIA:
            return MediaSample.EMPTY;
        default:
            return dequeueOutputBuffer(targetTimeUs);
        }
    }

    /**
     * Polls for an input buffer for up to 1000 µs. A missing buffer starts or extends a wait
     * streak measured across calls; 10 s of consecutive misses marks the session failed and
     * throws. When the reader returns a negative length, an empty end-of-stream buffer is queued
     * once, and later calls report REACH_EOS without touching the decoder.
     */
    public final InputStatus queueInputBuffer() throws IOException {
        if (!isReady("queueInputBuffer")) {
            return InputStatus.TRY_LATER;
        }

        if (failed) {
            return InputStatus.UNSUPPORTED_MEDIA;
        }

        if (inputEos) {
            return InputStatus.REACH_EOS;
        }

        logDebug("queueInputBuffer");
        InputStatus state = InputStatus.TRY_LATER;
        ByteBuffer inputBuffer = decoder.dequeueInputBuffer(1000L);
        if (inputBuffer == null) {
            logDebug("queueInputBuffer - input buffer == null");
            // System.nanoTime divided by 1000 gives microseconds, matching the threshold below.
            long inputWaitEndUs = System.nanoTime() / 1000;
            if (-1 == inputWaitStartUs) {
                inputWaitStartUs = inputWaitEndUs;
            }
            // dequeueXXputBuffer function take microseconds.
            final long WAIT_TIME_ALLOWED_FOR_QUEUEING_INPUTBUFFER_US = 10 * 1000 * 1000;// 10s in microseconds
            long elapse = inputWaitEndUs - inputWaitStartUs;
            if (elapse >= WAIT_TIME_ALLOWED_FOR_QUEUEING_INPUTBUFFER_US) {
                failed = true;
                throw new IOException("Dequeue input buffer timed out: " + elapse + "us");
            }
        } else {
            inputWaitStartUs = -1;
            // The sample time is read before readSampleData, so the queued buffer carries the
            // timestamp of the data just read.
            long sampleTime = source.getSampleTime();

            int length = source.readSampleData(inputBuffer, 0);
            //If the buffer contains the end of stream then the length will be negative number -1
            if (length< 0) {
                inputEos = true;
                logVerbose("Extractor Reach EOS");
                decoder.queueInputBuffer(0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                // The output-side empty-poll count starts from zero when input ends.
                eosWaitCount = 0;
                state = InputStatus.REACH_EOS;
            } else {
                decoder.queueInputBuffer(length, sampleTime, 0);
                logDebug("queueInputBuffer advance SampleTimeUs: %d", sampleTime);
                if (source.hasSampleAvailable()) {
                    logDebug("queueInputBuffer advanced sampleTimeUs: %d", source.getSampleTime());
                }
                state = InputStatus.SUCCESS;
            }
        }
        return state;
    }

    /**
     * Polls for output for up to 2000 µs. A frame index becomes a sample. A format change updates
     * the audio parameters and the sink, and a buffers-changed signal only resets the wait. Any
     * other result extends a wait streak: 2 s of consecutive empty polls throws, and after input
     * end-of-stream more than 20 empty polls declare output ended.
     */
    public final MediaSample dequeueOutputBuffer(long targetTimeUs) throws IOException {
        if (!isReady("dequeueOutputBuffer")) {
            return MediaSample.EMPTY;
        }

        if (failed) {
            return MediaSample.EMPTY;
        }

        if (outputEos) {
            return MediaSample.createPlaceholder(type);
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex = decoder.dequeueOutputBuffer(info, 2000L);
        logDebug("dequeueOutputBuffer: %d", outputBufferIndex);

        MediaSample mediaSample = MediaSample.EMPTY;
        if (outputBufferIndex >= 0) {
            outputWaitStartUs = -1;
            mediaSample = getOutputMediaSample(outputBufferIndex, info, targetTimeUs);
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputWaitStartUs = -1;
            MediaFormat outputFormat = decoder.getOutputFormat();
            logVerbose("dequeueOutputBuffer, INFO_OUTPUT_FORMAT_CHANGED: %s", outputFormat);
            if (type == SampleType.AUDIO) {
                // These fields feed the trimming arithmetic in seekToAudioSample.
                channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                if (-1 != forcedBitsPerSample) {
                    // Example: a bit depth of 16 gives 2 bytes per sample and 24 gives 3. The
                    // value is also written into the format as bit-width before the sink sees it.
                    bytesPerSample = forcedBitsPerSample / 8;
                    outputFormat.setInteger("bit-width", forcedBitsPerSample);
                    logVerbose("dequeueOutputBuffer, update format as: %s", outputFormat);
                }
            }
            if (null != sink) {
                sink.setFormat(outputFormat);
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // deprecated
            outputWaitStartUs = -1;
        } else {
            // dequeueXXputBuffer function's argument take microseconds.
            final long WAIT_TIME_ALLOWED_FOR_DEQUEUEING_OUTPUTBUFFER_US = 2 * 1000 * 1000;

            long outputWaitEndUs = System.nanoTime() / 1000;    // nano seconds to microseconds
            if (-1 == outputWaitStartUs) {
                outputWaitStartUs = outputWaitEndUs;
            }
            long elapse = outputWaitEndUs - outputWaitStartUs;
            if (elapse >= WAIT_TIME_ALLOWED_FOR_DEQUEUEING_OUTPUTBUFFER_US) {
                failed = true;
                throw new IOException("Dequeue output buffer timed out: " + elapse + "us" +", eEOS["+eosWaitCount+"]:"+inputEos);
            } else if (inputEos) {
                eosWaitCount++;
                if (eosWaitCount > 20) {
                    logVerbose("Decoder EOS by waiting count");
                    outputEos = true;
                    return MediaSample.createPlaceholder(type);
                }
            }
        }
        logDebug("dequeueOutputBuffer: %d END", outputBufferIndex);
        return mediaSample;
    }

    /**
     * Wraps a decoded buffer as a sample and decides its fate. Audio buffers are returned to the
     * codec immediately after wrapping. Video frames are dropped past markOutUs in high-speed
     * mode, dropped before targetTimeUs, or otherwise released through writeSampleOrRelease. With
     * fast seek, video frames keep their buffer for a later writeSampleOrRelease.
     */
    public final MediaSample getOutputMediaSample(int index, final MediaCodec.BufferInfo info, long targetTimeUs) {
        ByteBuffer outputBuffer = decoder.getOutputBuffer(index);
        final MediaSample mediaSample = MediaSample.wrap(type, info, index, outputBuffer);
        // Empty buffers, such as a bare end-of-stream marker, do not move the last decoded time.
        if (info.size > 0) {
            lastDecodedTimeUs = info.presentationTimeUs;
        }

        // Assigned from each buffer's flags rather than accumulated, so only the buffer carrying
        // the end-of-stream flag sets it.
        outputEos = hasFlag(info.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        logVerbose("getOutputMediaSample, target time %d, sample index %d, presentationTimeUs: %d, EOS %b, size %d",targetTimeUs, index, info.presentationTimeUs, outputEos, info.size);
        if (mediaSample instanceof MediaSample.AudioSample) {
            decoder.discardOutputBuffer(index);
            mediaSample.invalidate();
        } else {
            if (!fastSeek) {
                // High-speed need to check whether its time is > current markOut
                if (highSpeed && info.presentationTimeUs > markOutUs) {
                    logVerbose("getOutputMediaSample, discard sample (%d), markOut (%d)", info.presentationTimeUs, markOutUs);
                    writeSampleOrRelease(mediaSample, true);
                    outputEos = true;
                    return MediaSample.createPlaceholder(type);
                }
                // Render only if it belongs to the target range
                if (-1 != targetTimeUs && info.presentationTimeUs < targetTimeUs) {
                    logVerbose("getOutputMediaSample, discard sample (%d), target (%d)", info.presentationTimeUs, targetTimeUs);
                    writeSampleOrRelease(mediaSample, true);
                    return MediaSample.EMPTY;
                } else {
                    writeSampleOrRelease(mediaSample, false);
                }
            }
        }
        if (outputEos) {
            logVerbose("Decoder EOS");
        }

        logVerbose("getOutputMediaSample presentationTimeUs: %d, index: %d END", info.presentationTimeUs, index);
        return mediaSample;
    }

    synchronized public SampleSink getSink() {
        return sink;
    }

    // Helper method for "flags & BUFFER_FLAG_*" check
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public final void logInfo(String format, Object... args) {
    }

    public final void logDebug(String format, Object... args) {
    }

    public final void logVerbose(String format, Object... args) {
    }

    public final void logError(String format, Object... args) {
    }
}
