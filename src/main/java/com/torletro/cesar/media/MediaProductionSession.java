package com.torletro.cesar.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.torletro.media.u;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * These session use MediaEncoder and a muxer.
 *
 */
public class MediaProductionSession {
    private static final boolean VERBOSE = false;
    private static final String TAG = MediaProductionSession.class.getName();

    /**
     * Both stay -1 until the matching encoder reports its output format.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private volatile boolean mMuxerStarted;
    private final u mMuxer;

    private int mAudioSampleRate;
    private int mAudioChannelCount;

    /**
     * A stream is ready once its track is added to the muxer, or when it is absent. The muxer
     * starts only when both are ready.
     */
    private volatile boolean mVideoReady;
    private boolean mIsVideoEndOfStream = false;
    private volatile boolean mAudioReady;
    private boolean mIsAudioEndOfStream = false;

    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;

    /**
     * Guards mMuxerVideoTimeUs, which getMuxerVideoTimeUs reads without the session lock.
     */
    private final Object mBlockObj = new Object();
    private long mMuxerVideoTimeUs = -1;

    /**
     * 10 * 1000000 us is 10 seconds.
     */
    private static final long DEQUEUE_INPUT_BUFFER_TIMEOUT_US = 10 * 1000000;

    private void debugLog(String format, Object... args) {
        if (VERBOSE) {
            Log.i(TAG, String.format(Locale.US, "[" + Thread.currentThread().getId() + "] " + format, args));
        }
    }

    /**
     * Both encoders are created before the muxer, so an encoder failure throws before any muxer
     * exists.
     */
    MediaProductionSession(String path, MediaFormat videoFormat, MediaFormat audioFormat) throws IOException {
        initVideoEncoder(videoFormat);
        initAudioEncoder(audioFormat);
        u muxer;
        boolean muxerCreated = false;
        // Only an IllegalStateException leads to the fallback; any other error propagates.
        try {
            try {
                // Try the default muxer
                muxer = u.a(path);
            } catch (IllegalStateException e) {
                // Fall back to the software muxer
                muxer = u.b(path);
                Log.i(TAG, "Create backup software muxer successfully");
            }
            muxerCreated = true;
        } finally {
            if (!muxerCreated) {
                if (mVideoEncoder != null)
                    mVideoEncoder.release();
                if (mAudioEncoder != null)
                    mAudioEncoder.release();
            }
        }
        mMuxer = muxer;
    }

    /**
     * Initialize Video Encoder from pre-init parameters
     */
    public void initVideoEncoder(MediaFormat videoFormat) throws IOException {
        // A null format means there is no video track. It counts as ready and finished, so the
        // muxer waits only for audio and drain skips video.
        if (videoFormat != null) {
            mVideoReady = false;
            mVideoEncoder = new MediaEncoder(videoFormat);
        } else {
            mVideoReady = true;
            mIsVideoEndOfStream = true;
        }
    }

    /**
     * Initialize Audio Encoder from pre-init parameters
     */
    public void initAudioEncoder(MediaFormat audioFormat) throws IOException {
        if (audioFormat != null) {
            mAudioReady = false;
            // Kept for the timestamp arithmetic in writeAudioSampleData.
            mAudioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mAudioChannelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mAudioEncoder = new MediaEncoder(audioFormat);
        } else {
            mAudioReady = true;
            mIsAudioEndOfStream = true;
        }
    }

    /**
     * Start the encoders.
     */
    public void start() {
        if (mVideoEncoder != null)
            mVideoEncoder.start();

        if (mAudioEncoder != null)
            mAudioEncoder.start();
    }

    public void stopEncoder(boolean isStopVideoEncoder, boolean isStopAudioEncoder) {
        if (mVideoEncoder != null && isStopVideoEncoder)
            mVideoEncoder.stop();

        if (mAudioEncoder != null && isStopAudioEncoder)
            mAudioEncoder.stop();
    }

    public void stopMuxer() {
        if (mMuxer != null && mMuxer.a != null)
            mMuxer.a.stop();
    }

    /**
     * Release the encoders and the muxer.
     */
    public void release() {
        releaseEncoder(true, true);
        releaseMuxer();
    }

    /* Release both as the same time or one */
    public void releaseEncoder(boolean isReleaseVideoEncoder, boolean isReleaseAudioEncoder) {
        stopEncoder(isReleaseVideoEncoder, isReleaseAudioEncoder);

        if (mVideoEncoder != null && isReleaseVideoEncoder)
            mVideoEncoder.release();

        if (mAudioEncoder != null && isReleaseAudioEncoder)
            mAudioEncoder.release();
    }

    public void releaseMuxer() {
        stopMuxer();

        if (mMuxer != null) {
            u muxer = mMuxer;
            if (muxer.a != null) {
                muxer.a.release();
                muxer.a = null;
            }
        }
    }

    /**
     * release() skips its own stop because stop() has already cleared the started flag.
     */
    public void releaseVideoEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
        }
    }

    /**
     * Try to recover video encoder
     * must call this method after releaseVideoEncoder()
     *
     * @throws IOException
     */
    public void recoverVideoEncoder(MediaFormat videoFormat) throws IOException{
        // Builds a new encoder and clears mVideoReady, so its format change is accepted. The
        // existing muxer track index is reused.
        initVideoEncoder(videoFormat);
    }

    /**
     * @see #recoverVideoEncoder(MediaFormat)
     */
    public void startVideoEncoder() {
        if (mVideoEncoder != null)
            mVideoEncoder.start();
    }

    /**
     * Try to recover encoder
     * must call this method after releaseEncoder()
     *
     * @param videoFormat  pass null to keep the current video encoder
     * @param audioFormat  pass null to keep the current audio encoder
     *
     * @throws IOException
     */
    public void recoverEncoder(MediaFormat videoFormat, MediaFormat audioFormat) throws IOException {
        if (videoFormat != null)
            initVideoEncoder(videoFormat);
        if (audioFormat != null)
            initAudioEncoder(audioFormat);
    }

    /**
     * Return input a surface as producer.
     */
    public Surface getInputSurface() {
        if (mVideoEncoder != null)
            return mVideoEncoder.createInputSurface();
        return null;
    }

    /**
     * This method should be called immediately after every frame. Returns
     * true if either video or audio can still write data.
     */
    public boolean drain(long videoTimeUs, long audioTimeUs, boolean endOfStream) {
        debugLog("drain: video/audio (Us):" + videoTimeUs + "/" + audioTimeUs);
        try {
            return drain(endOfStream);
        } finally {
            debugLog("drain: video/audio (Us):" + videoTimeUs + "/" + audioTimeUs + " End");
        }
    }

    /**
     * Despite its name, videoOutputAvailable ORs video and audio, so the result is true while
     * either stream can still write.
     */
    private synchronized boolean drain(boolean endOfStream) {
        boolean videoOutputAvailable = false;

        // Drain Video
        if (!mIsVideoEndOfStream)
            videoOutputAvailable |= drainVideo(endOfStream);

        // Draint Audio
        if (!mIsAudioEndOfStream)
            videoOutputAvailable |= drainAudio(endOfStream);

        return videoOutputAvailable;
    }

    /**
     * Return false once the video stream has reached its end.
     */
    private boolean drainVideo(boolean endOfStream) {
        boolean videoOutputAvailable = true;
        // Before the muxer starts, a stream that is already ready is not drained. Its output waits
        // in the encoder until the other format arrives, so nothing is written before start.
        if (!mMuxerStarted && mVideoReady) {
            return videoOutputAvailable;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        final int encoderStatus = mVideoEncoder.drainEncoder(bufferInfo, endOfStream);

        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // should happen before receiving buffers, and should only happen once
            MediaFormat newFormat = mVideoEncoder.getOutputFormat();

            // A second format change on a ready track throws. Recovery clears the ready flag
            // first.
            if (mVideoReady) {
                throw new RuntimeException("format changed twice");
            }

            debugLog("drainVideo, format changed as " + newFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + newFormat.getInteger(MediaFormat.KEY_HEIGHT));
            if (mVideoTrackIndex == -1) {
                mVideoTrackIndex = mMuxer.a(newFormat);
            }

            mVideoReady = true;

            startMuxerIfAllTracksReady();

        } else {
            // With endOfStream, the stream is marked finished after this single call, whatever
            // status came back.
            if (endOfStream) {
                debugLog("drainVideo, EOS");
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                mIsVideoEndOfStream = true;
                videoOutputAvailable = false;
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec config data is not written, pretend we never saw this at all
                bufferInfo.size = 0;
            }

            if (encoderStatus >= 0) {
                // At end of stream even an empty buffer is written, so the muxer gets the
                // end-of-stream flag.
                if (bufferInfo.size > 0 || mIsVideoEndOfStream) {
                    // buffer
                    ByteBuffer data = mVideoEncoder.getOutputBuffer(encoderStatus);

                    synchronized (mBlockObj) {
                        mMuxerVideoTimeUs = bufferInfo.presentationTimeUs;
                    }

                    debugLog("drainVideo, Muxer write Video time: " + bufferInfo.presentationTimeUs);

                    mMuxer.a(mVideoTrackIndex, data, bufferInfo);
                }

                // Release output buffer
                mVideoEncoder.releaseOutputBuffer(encoderStatus);
            }
        }
        return videoOutputAvailable;
    }

    /**
     * @param buf  PCM samples to encode; null queues an end-of-stream buffer
     * @param info
     *    presentationTimeUs: the audio play time of the first sample in this buffer
     */
    public synchronized void writeAudioSampleData(byte[] buf, MediaCodec.BufferInfo info) {
        // Assumes 16-bit PCM, 2 bytes per channel per frame. For example, stereo gives 4 bytes per
        // frame.
        final int frameSize = mAudioChannelCount * 2;
        int consumedFrameSizeInBuffer = 0;
        // The loop body runs once even for a null buf, so the end-of-stream buffer is always
        // queued.
        do {
            ByteBuffer encoderInputBuffer = mAudioEncoder.dequeueInputBuffer();
            long startTimeoutUs = System.nanoTime() / 1000;

            // fail to wait for input buffer
            while (encoderInputBuffer == null) {
                debugLog("writeAudioSampleData: inputBuffer unavailable");
                drain(false);
                encoderInputBuffer = mAudioEncoder.dequeueInputBuffer();
                if (System.nanoTime() / 1000 - startTimeoutUs >= DEQUEUE_INPUT_BUFFER_TIMEOUT_US) {
                    throw new RuntimeException("AudioEncoder failed! InputBuffer is unavailable");
                }
            }

            // A null buffer sends an empty buffer flagged as end of stream
            if (buf == null) {
                mAudioEncoder.queueInputBuffer(0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return;
            }

            // The copy is capped by the room left in the input buffer, so one call may span
            // several input buffers.
            final int sizeToCopy = Math.min(encoderInputBuffer.remaining(), info.size - consumedFrameSizeInBuffer);

            assert (sizeToCopy % frameSize == 0);

            encoderInputBuffer.put(buf, consumedFrameSizeInBuffer, sizeToCopy);

            // The byte offset becomes frames, then microseconds. For example, at 44100 Hz stereo,
            // an offset of 8820 bytes is 2205 frames, which is 2205 * 1000000 / 44100 = 50000 us
            // past info.presentationTimeUs.
            long presentationTimeUs = consumedFrameSizeInBuffer / frameSize * 1000000L / mAudioSampleRate + info.presentationTimeUs;
            debugLog("mAudioEncoder.queueInputBuffer: size:" + sizeToCopy + " presentationTimeUs:" + presentationTimeUs);
            // Supplement the flag assigned to the sent InputBuffer by passing the orginal flag.
            mAudioEncoder.queueInputBuffer(sizeToCopy, presentationTimeUs, info.flags);

            consumedFrameSizeInBuffer += sizeToCopy;
        } while (consumedFrameSizeInBuffer < info.size);
    }

    /**
     * Return false once the audio stream has reached its end.
     */
    private boolean drainAudio(boolean endOfStream) {
        boolean audioOutputAvailable = true;
        if (!mMuxerStarted && mAudioReady) {
            return audioOutputAvailable;
        }


        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        final int encoderStatus = mAudioEncoder.drainEncoder(bufferInfo, endOfStream);

        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // should happen before receiving buffers, and should only happen once
            MediaFormat newFormat = mAudioEncoder.getOutputFormat();

            if (mAudioReady) {
                throw new RuntimeException("format changed twice");
            }

            if (mAudioTrackIndex == -1) {
                mAudioTrackIndex = mMuxer.a(newFormat);
            }

            mAudioReady = true;

            startMuxerIfAllTracksReady();

        } else {

            if (endOfStream) {
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                mIsAudioEndOfStream = true;
                audioOutputAvailable = false;
            }

            if (encoderStatus >= 0) {
                // Unlike video, the codec config check also runs at end of stream.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    debugLog("drainAudio: ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size > 0 || mIsAudioEndOfStream) {
                    // buffer
                    ByteBuffer data = mAudioEncoder.getOutputBuffer(encoderStatus);

                    debugLog("drainAudio: presentationTimeUs=" + bufferInfo.presentationTimeUs + " size: " + bufferInfo.size);

                    debugLog("Muxer write Audio time: " + bufferInfo.presentationTimeUs);

                    mMuxer.a(mAudioTrackIndex, data, bufferInfo);
                }

                mAudioEncoder.releaseOutputBuffer(encoderStatus);
            }
        }
        return audioOutputAvailable;
    }

    public long getMuxerVideoTimeUs() {
        synchronized (mBlockObj) {
            return mMuxerVideoTimeUs;
        }
    }

    public void encodeCurrentFrameBuffer(int width, int height, long presentationTimeUs) {
        mVideoEncoder.encodeCurrentFrameBuffer(width, height, presentationTimeUs);
    }

    /**
     * Switches to the muxer-started state when all encoders send the output format.
     * At this point all of the encoders must already be instantiated.
     */
    private void startMuxerIfAllTracksReady() {
        // Runs once, from whichever drain delivers the last missing format.
        if (!mMuxerStarted && mVideoReady && mAudioReady) {
            mMuxer.a.start();
            mMuxerStarted = true;
        }
    }
}
