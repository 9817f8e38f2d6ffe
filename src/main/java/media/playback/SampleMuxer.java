/*
 * Feeds encoded audio and video into a muxer. Raw audio is pushed into the audio encoder, video
 * frames are encoded from the video encoder, and drain calls move encoder output into the muxer.
 * Each track is added to the muxer when its encoder first reports an output format change, and the
 * muxer starts only after both tracks are ready. A track built without a format counts as ready
 * and finished from the start. Stopping stops and releases the encoders first, then stops and
 * releases the muxer.
 */
package media.playback;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import media.codec.MediaMuxerWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SampleMuxer {
    public static final String TAG = "m";

    /**
     * Either the wrapper from create or the software fallback, as chosen in the constructor.
     */
    public final MediaMuxerWrapper muxer;
    /**
     * Guards lastVideoTimeUs, which drainVideo writes while holding it.
     */
    public final Object lock = new Object();
    /**
     * Reused by every drainAudio call as the target of the encoder drain; its size, offset, time
     * and flags are read right after each drain.
     */
    public final MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    public final MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();

    public Encoder.AudioEncoder audioEncoder;
    public Encoder.VideoEncoder videoEncoder;

    public MediaFormat audioFormat = null;
    public MediaFormat videoFormat = null;

    /**
     * Set from muxer.addTrack when the matching encoder reports its output format; stays -1 until
     * then.
     */
    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;
    public int sampleRate;
    public int channelCount;

    public boolean rotateVideo;
    /**
     * True once the video track is added to the muxer, or from construction when there is no video
     * format; startMuxerIfReady needs this and audioTrackReady together.
     */
    public volatile boolean videoTrackReady;
    /**
     * Set when video output carries the end-of-stream flag, or at once when there is no video;
     * drainEncoders skips video while it is true.
     */
    public boolean videoEos = false;
    public volatile boolean audioTrackReady;
    public boolean audioEos = false;
    public volatile boolean muxerStarted;

    public long lastVideoTimeUs = -1;
    /**
     * Audio output is written only when its time is above this, so with the start value of -1 the
     * first written sample must have a time of 0 or more.
     */
    public long lastAudioTimeUs = -1;

    public SampleMuxer(String path, MediaFormat videoFormat, boolean rotateVideo, MediaFormat audioFormat,
                boolean useProcessor) {
        this.rotateVideo = rotateVideo;
        setVideoFormat(videoFormat);
        setAudioFormat(audioFormat);
        MediaMuxerWrapper muxer;
        try {
            // When useProcessor is set, this throw jumps straight into the catch, so the software
            // muxer is built instead; the same fallback runs when create itself throws
            // IllegalStateException.
            if(useProcessor)
                throw new IllegalStateException("Use CLMediaMuxer forcibly");
            muxer = MediaMuxerWrapper.create(path, 0);
        } catch (IllegalStateException e) {
            muxer = MediaMuxerWrapper.createSoftware(path, 0);
            Log.i(TAG, "Create backup software muxer successfully");
        }
        this.muxer = muxer;
    }

    public static void log(String message, Object... args) {
    }

    /**
     * Keeps sample rate and channel count, which writeAudioSampleData uses to time the pieces of a
     * split chunk. A null format instead marks audio as ready and finished, so the muxer can start
     * with video alone and drainEncoders never touches the missing encoder.
     */
    public final void setAudioFormat(MediaFormat format) {
        if(format != null) {
            audioTrackReady = false;
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            audioEncoder = Encoder.createAudioEncoder(format);
        } else {
            audioTrackReady = true;
            audioEos = true;
        }
    }

    /**
     * A null format marks video as ready and finished, leaving videoEncoder null.
     */
    public final void setVideoFormat(MediaFormat format) {
        if(format != null) {
            videoTrackReady = false;
            videoEncoder = Encoder.createVideoEncoder(format);
        } else {
            videoTrackReady = true;
            videoEos = true;
        }
    }

    /**
     * Stops both encoders, then releases them and clears the references, so a second call, for
     * example from finalize after stop, does nothing more.
     */
    public final void releaseEncoders() {
        stopEncoders();
        if(videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if(audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
    }

    /**
     * Stops the muxer only if it was started, then releases it in every case; an exception from
     * either step is caught and passed to log, not thrown.
     */
    public final void releaseMuxer() {
        try {
            try {
                if(muxerStarted) muxer.stop();
            } finally {
                muxer.release();
            }
        } catch(Exception e) {
            log("releaseMuxer Exception: %s", e);
        }
    }

    /**
     * Calls start on each encoder that exists.
     */
    public void flushEncoders() {
        if(videoEncoder != null) videoEncoder.start();
        if(audioEncoder != null) audioEncoder.start();
    }

    /**
     * Does nothing once started. Otherwise the muxer starts only when both track flags are set,
     * and a start failure is rethrown with both formats in the message.
     */
    public final void startMuxerIfReady() {
        if(muxerStarted) return;
        if(videoTrackReady && audioTrackReady) {
            try {
                muxer.start();
            } catch(IllegalStateException e) {
                String message = "A/V format:" + audioFormat + ", " + videoFormat;
                throw new IllegalStateException(message, e);
            }
            // Set only after start returns, so a failed start leaves muxerStarted false.
            muxerStarted = true;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // releaseEncoders skips null encoders, so it does no harm here after an earlier stop.
        releaseEncoders();
    }

    public final void stopEncoders() {
        if(videoEncoder != null) videoEncoder.stop();
        if(audioEncoder != null) audioEncoder.stop();
    }

    public void stop() {
        releaseEncoders();
        releaseMuxer();
    }

    /**
     * Returns null when there is no video encoder.
     */
    public Surface getInputSurface() {
        if(videoEncoder != null)
            return videoEncoder.getInputSurface();
        return null;
    }

    /**
     * Takes one result from the audio encoder per call. A format change adds the audio track and
     * may start the muxer. A data buffer is written if it is not codec config and is newer than
     * the last written time, and it is released either way. Returns false only when this output
     * carries end of stream.
     */
    public final boolean drainAudio(boolean endOfStream) {
        // Once this track is added but the muxer has not started, draining pauses until the other
        // track is ready, so no sample is written before start.
        if (!muxerStarted && audioTrackReady)
            return true;
        int bufferIndex = audioEncoder.drainEncoder(audioBufferInfo, endOfStream);
        if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The track is added at the first format change, so each encoder may report its format
            // only once.
            if (audioTrackReady) throw new RuntimeException("format changed twice");
            audioFormat = audioEncoder.getOutputFormat();
            // Add the audio track to the MediaMuxer.
            audioTrackIndex = muxer.addTrack(audioFormat);
            audioTrackReady = true;
            startMuxerIfReady();
        } else if (bufferIndex >= 0) {
            // Codec config data is not written as a sample: zeroing the size skips the write
            // below, but the buffer is still released.
            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                log("drainAudio: ignoring BUFFER_FLAG_CODEC_CONFIG");
                audioBufferInfo.size = 0;
            }
            if (audioBufferInfo.size > 0) {
                // Adjust the ByteBuffer values to match BufferInfo.
                if(audioBufferInfo.presentationTimeUs > lastAudioTimeUs) {
                    lastAudioTimeUs = audioBufferInfo.presentationTimeUs;
                    // Limit and position are set to offset and offset plus size, so the muxer
                    // reads only this sample's bytes.
                    ByteBuffer outputBuffer = audioEncoder.getOutputBuffer(bufferIndex);
                    ((Buffer) outputBuffer).limit(audioBufferInfo.offset + audioBufferInfo.size)
                                .position(audioBufferInfo.offset);
                    log("drainAudio: presentationTimeUs=%d size: %d",
                            audioBufferInfo.presentationTimeUs, audioBufferInfo.size);

                    log("drainAudio: Muxer write Audio time: %d", audioBufferInfo.presentationTimeUs);
                    muxer.writeSampleData(audioTrackIndex, outputBuffer, audioBufferInfo);
                } else {
                    log("drainAudio: try to write timestampUs %d with size:%d but lastTimestampUs is %d",
                            audioBufferInfo.presentationTimeUs, audioBufferInfo.size, lastAudioTimeUs);
                }
            }
            // Released whether or not it was written, so the encoder gets the buffer back.
            audioEncoder.releaseOutputBuffer(bufferIndex);
            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                if (endOfStream) {
                    log("drainAudio: EOS reached");
                    audioBufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                } else {
                    log("drainAudio: reached EOS unexpectedly");
                }
                // Sets audioEos to true and returns false, because the value of the assignment is
                // negated.
                return !(audioEos = true);
            }
        }
        return true;
    }

    /**
     * Drains the pending output of the video encoder into the muxer.
     *
     * @param endOfStream Whether the end of stream was requested from the encoder
     * @return {@code false} once the end of stream is reached, otherwise {@code true}
     */
    public final boolean drainVideo(boolean endOfStream) {
        // Same pause as for audio: once this track is added, nothing is drained until the muxer
        // has started.
        if (!muxerStarted && videoTrackReady)
            return true;
        int bufferIndex = videoEncoder.drainEncoder(videoBufferInfo, endOfStream);
        if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (videoTrackReady) throw new RuntimeException("format changed twice");

            videoFormat = videoEncoder.getOutputFormat();
            log("drainVideo, format changed as %dx%d",
                    videoFormat.getInteger(MediaFormat.KEY_WIDTH),
                    videoFormat.getInteger(MediaFormat.KEY_HEIGHT));

            videoTrackIndex = muxer.addTrack(videoFormat);
            // The rotation hint is set right after the video track is added, before
            // startMuxerIfReady can start the muxer.
            if (rotateVideo) muxer.setOrientationHint(90);
            videoTrackReady = true;
            startMuxerIfReady();
        } else if (bufferIndex >= 0) {
            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                videoBufferInfo.size = 0;

            // Unlike audio, there is no timestamp check. A buffer is written when it has bytes, or
            // even when empty once videoEos is set.
            if (bufferIndex >= 0 && (videoBufferInfo.size > 0 || videoEos)) {
                ByteBuffer outputData = videoEncoder.getOutputBuffer(bufferIndex);
                ((Buffer) outputData).limit(videoBufferInfo.offset + videoBufferInfo.size)
                          .position(videoBufferInfo.offset);
                // Written under lock, the object that guards this field.
                synchronized (lock) {
                    lastVideoTimeUs = videoBufferInfo.presentationTimeUs;
                }
                log("drainVideo, Muxer write Video time: %d", videoBufferInfo.presentationTimeUs);
                muxer.writeSampleData(videoTrackIndex, outputData, videoBufferInfo);
            }

            videoEncoder.releaseOutputBuffer(bufferIndex);

            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                if (endOfStream) {
                    log("drainVideo: EOS reached");
                } else {
                    log("drainVideo: reached EOS unexpectedly");
                }
                // Sets videoEos to true and returns false.
                return !(videoEos = true);
            }
        }
        return true;
    }

    /**
     * The two times are only passed to log; the work is drainEncoders, with flush as the
     * end-of-stream request.
     */
    public boolean drain(long videoTimeUs, long audioTimeUs, boolean flush) {
        log("drain: video/audio (Us):%d/%d", videoTimeUs, audioTimeUs);
        try {
            return drainEncoders(flush);
        } finally {
            log("drain: video/audio (Us):%d/%d End", videoTimeUs, audioTimeUs);
        }
    }

    /**
     * Drains each unfinished track once. Returns true if any drained track did not reach end of
     * stream in this call, so it returns false when both are already finished or both end now.
     * Synchronized like writeAudioSampleData, which calls it while waiting.
     */
    public final synchronized boolean drainEncoders(boolean endOfStream) {
        boolean hasNewFrame = false;

        if(!videoEos) hasNewFrame |= drainVideo(endOfStream);
        if(!audioEos) hasNewFrame |= drainAudio(endOfStream);

        return hasNewFrame;
    }

    /**
     * Write the given buffer into the audio encoder.
     *
     * @param chunk The data to write
     * @param info  The buffer info with the presentation time
     */
    public synchronized void writeAudioSampleData(byte[] chunk, int offset, MediaCodec.BufferInfo info) {
        int bytesWritten = 0;
        // Two bytes per sample per channel, so stereo gives 4 bytes per frame.
        int bytesPerSample = channelCount * 2;
        // Runs at least once, so an info.size of 0 still queues one empty input buffer.
        do {
            ByteBuffer inputBuffer = audioEncoder.dequeueInputBuffer();
            long wait_start = System.nanoTime() / 1000;
            // While no input buffer is free, draining output lets the encoder free inputs; after
            // 10 seconds of waiting this throws.
            while(inputBuffer == null) {
                log("writeAudioSampleData: inputBuffer unavailable");
                drainEncoders(false); // Check to free input buffers
                inputBuffer = audioEncoder.dequeueInputBuffer();
                long waited = System.nanoTime() / 1000 - wait_start;
                if (waited >= 10000000) { // Wait no more than 10 s
                    throw new RuntimeException("AudioEncoder failed: " + "dequeueInputBuffer Timeout!");
                }
            }
            // A null chunk queues an empty end-of-stream input and leaves the loop; info is not
            // read in that case.
            if (chunk != null) {
                int remaining = info.size - bytesWritten;
                // A chunk larger than the free space is split across several input buffers.
                int count = Math.min(inputBuffer.remaining(), remaining);
                inputBuffer.put(chunk, offset + bytesWritten, count);
                // Each piece is stamped with the chunk time plus the duration of the bytes already
                // written. Example: stereo at 44100 Hz after 8192 bytes gives 8192/4 = 2048
                // frames, and 2048*1000000/44100 = 46439 us later.
                long timeOffset = (bytesWritten / bytesPerSample) * 1000000L / sampleRate;
                long time = info.presentationTimeUs + timeOffset;
                log("mAudioEncoder.queueInputBuffer: size:%d presentationTimeUs:%d", count, time);
                // info.flags is repeated on every piece of the chunk.
                audioEncoder.queueInputBuffer(count, time, info.flags);
                bytesWritten += count;
            } else {
                audioEncoder.queueInputBuffer(0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
        } while(bytesWritten < info.size);
    }

    /**
     * RendererListener calls this for each decoded frame whose time is not negative.
     */
    public void swapBuffers(int width, int height, long presentationTimeUs) {
        videoEncoder.encodeCurrentFrame(width, height, presentationTimeUs);
    }
}
