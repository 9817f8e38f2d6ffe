/*
 * Wraps one Android encoder, picked by trying the platform's encoders for a MIME type in turn, and
 * drives it through start, input, draining and release. The constructor stores the MIME and then
 * calls selectEncoder, which runs the overridable configureEncoder hook for each candidate before
 * configuring it for encoding. Input comes from dequeueInputBuffer and queueInputBuffer, from a
 * VideoEncoder input surface, or from GL frames read back and color-converted by
 * encodeCurrentFrame. drainEncoder sends end of stream once when asked and returns each output
 * index, which callers read with getOutputBuffer and hand back with releaseOutputBuffer.
 */
package media.playback;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import media.codec.AndroidCodec;
import app.util.graphics.FrameLayout2;
import app.gl.error.InitException;

import com.torletro.media.video.ColorConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Encoder {
    public static final String tag = "j";
    /**
     * Live audio and video encoders: raised in the subclass constructors, lowered in their
     * release, and reported in selectEncoder's error.
     */
    public static final AtomicInteger audioEncoderCount = new AtomicInteger(0);
    public static final AtomicInteger videoEncoderCount = new AtomicInteger(0);
    /**
     * Volatile, so isStarted can read it without taking the lock.
     */
    public volatile boolean started = false;
    public final AndroidCodec codec;
    /**
     * Slot from the last dequeueInputBuffer; queueInputBuffer always submits this slot.
     */
    public int inputIndex;
    public final String mime;
    /**
     * Reset by start and set once EOS has been queued, so drainEncoder sends EOS only once per
     * start.
     */
    public boolean eosSent;

    public synchronized MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public synchronized void release() {
        logDebug("release");
        // Stop is skipped when not started, so a configured but never started encoder goes
        // straight to release.
        if (started) stop();
        codec.release();
        logDebug("release END");
    }

    public boolean sendEos() {

        // Returns false when no input buffer frees up within 1 ms. eosSent then stays false, and
        // the next drainEncoder call tries again.
        if (null == dequeueInputBuffer()) return false;
        logInfo("sending EOS empty buffer to encoder");
        queueInputBuffer(0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }

    public synchronized void start() {
        logDebug("start");
        eosSent = false;
        // A repeated start only resets eosSent; the codec is started at most once until stop.
        if (!started) {
            codec.start();
            started = true;
        }
        logDebug("start END");
    }

    public synchronized void stop() {
        logDebug("stop");
        codec.stop();
        started = false;
        logDebug("stop END");
    }

    public synchronized int drainEncoder(MediaCodec.BufferInfo bufferInfo, boolean endOfStream) {
        logInfo("drainEncoder(%b)", endOfStream);

        // EOS is retried on each drain until sendEos reports success.
        if (!eosSent && endOfStream)
            eosSent = sendEos();
        // Waits at most 1000 microseconds, that is 1 ms, for output.
        int index = codec.dequeueOutputBuffer(bufferInfo, 1000);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            logInfo("drainEncoder: try again...");
            // no output available yet
            if (endOfStream) {
                logInfo("no output available, spinning to await EOS");
            }
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            logDebug("encoder output buffers changed");
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = codec.getOutputFormat();
            logDebug("encoder output format changed: %s", (Object) newFormat);
        } else if (index < 0) {
            Log.w(tag, "unexpected result from encoder.dequeueOutputBuffer: " + index);
            // let's ignore it
        }

        // Every result, negative status codes included, goes back to the caller; getOutputBuffer
        // and releaseOutputBuffer ignore negatives.
        return index;
    }

    static class VideoEncoder extends Encoder {
        /**
         * API 18 and later encode from an input surface; older releases take the GL readback path.
         */
        public final static boolean surfaceSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
        public Surface inputSurface = null;
        public final ColorConverter colorConverter;
        public final ByteBuffer pixelBuffer;
        public final int inputFrameSize;

        public VideoEncoder(MediaFormat mediaFormat) {
            // super runs selectEncoder, which calls configureEncoder below on this same format
            // object.
            super(mediaFormat);
            videoEncoderCount.incrementAndGet();

            if (!surfaceSupported) {
                // Without input surface support, frames are read back from GL and converted
                codec.setMode(3);
                int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                // Reads the color format that configureEncoder stored under this key during
                // super(), so the frame size and converter match the configured encoder.
                int pixelFormat = mediaFormat.getInteger("color-format");
                int rgbBufferSize = FrameLayout2.getFrameSize(
                        2130741384, width, height);
                inputFrameSize = FrameLayout2.getFrameSize(pixelFormat, width, height);
                colorConverter = ColorConverter.a(2130741384, pixelFormat);
                // Allocated once and reused for every frame read back from GL.
                pixelBuffer = ByteBuffer.allocateDirect(rgbBufferSize).order(ByteOrder.nativeOrder());
            } else {
                inputFrameSize = 0;
                colorConverter = null;
                pixelBuffer = null;
            }
        }

        @Override
        public void configureEncoder(MediaCodecInfo codecInfo, MediaFormat format) {
            // Runs inside the Encoder constructor before VideoEncoder's fields are assigned, so it
            // may only use static state such as surfaceSupported.
            if (surfaceSupported) return;

            final String mime = format.getString(MediaFormat.KEY_MIME);
            final MediaCodecInfo.CodecCapabilities ccs = codecInfo.getCapabilitiesForType(mime);

            // The first match in the codec's capability order wins; if none matches, this
            // candidate leaves the format unchanged.
            for (int colorFormat : ccs.colorFormats) {
                // Pick a planar or semi-planar YUV420 color format
                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                    break;
                }
            }
        }

        @Override
        synchronized public void release() {
            // The surface and converter are released before the codec, which the base release then
            // stops and releases.
            if (null != inputSurface) {
                inputSurface.release();
                inputSurface = null;
            }
            if (null != colorConverter)
                colorConverter.release();
            super.release();
            videoEncoderCount.decrementAndGet();
        }

        @Override
        public boolean sendEos() {
            // With an input surface, EOS is signalled on the codec instead of through an empty
            // input buffer, and success is always reported.
            if (null != inputSurface) {
                logEncoderMessage(this, "sending surface EOS to encoder", new Object[0]);
                signalSurfaceEos();
                return true;
            }
            return super.sendEos();
        }

        @TargetApi(18)
        synchronized public Surface getInputSurface() {
            // Created once, lazily; on older releases this always returns null, which keeps
            // encodeCurrentFrame on the readback path.
            if (surfaceSupported && null == inputSurface)
                inputSurface = codec.createInputSurface();
            return inputSurface;
        }

        @TargetApi(18)
        public final void signalSurfaceEos() {
            // Passes 2,000,000 to waitForIdle before signalling, and signals only where surfaces
            // are supported.
            codec.waitForIdle(2*1000*1000);
            if (surfaceSupported) {
                codec.signalEndOfInputStream();
            }
        }

        /**
         * Encodes the current GL frame through the color converter, unless an input surface is in use.
         */
        public void encodeCurrentFrame(int videoWidth, int videoHeight, long presentationTimeUs) {
            // Frames go to the surface whenever one exists, so the readback path must not also
            // feed the encoder.
            if (null != inputSurface) {
                logEncoderMessage(this, "encodeCurrentFrameBuffer: getInputSurface() in use!", new Object[0]);
                return;
            }
            if (!isStarted(this)) {
                logEncoderMessage(this, "encodeCurrentFrameBuffer: The encoder is not started!", new Object[0]);
                return;
            }

            logEncoderMessage(this, "encodeCurrentFrameBuffer", new Object[0]);


            // Alignment 4 suits RGBA rows, which are always a multiple of 4 bytes, so rows are
            // packed without padding.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            // Reads the videoWidth by videoHeight region at the bottom-left of the framebuffer,
            // through the GL context current on the calling thread.
            GLES20.glReadPixels(0, 0, videoWidth, videoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            // A negative timeout blocks until an input buffer frees up, so this call can stall the
            // rendering thread.
            int index = codec.dequeueInputBuffer(-1L);
            if (index >= 0) {
                final ByteBuffer buffer = codec.getInputBuffers()[index];
                // The converter writes the frame into the codec buffer and advances its position,
                // which is then read as size.
                colorConverter.a(pixelBuffer, buffer, videoWidth, videoHeight);
                final int size = buffer.position();

                codec.queueInputBuffer(index, size, inputFrameSize, presentationTimeUs, 0);

            } else
                Log.e(getTag(), "Could not dequeue video encoder input buffer.");
        }
    }

    static class AudioEncoder extends Encoder {

        public AudioEncoder(MediaFormat mediaFormat) {
            super(mediaFormat);
            audioEncoderCount.incrementAndGet();
        }

        @Override
        synchronized public void release() {
            super.release();
            audioEncoderCount.decrementAndGet();
        }
    }

    synchronized public ByteBuffer dequeueInputBuffer() {
        logInfo("dequeueInputBuffer");
        final ByteBuffer byteBuf;
        // Waits up to 1000 microseconds; the index is stored even when negative.
        inputIndex = codec.dequeueInputBuffer(1000L);
        if (inputIndex >= 0) {
            logInfo("dequeueInputBuffer, return index %d", inputIndex);
            byteBuf = codec.getInputBuffers()[inputIndex];
        } else {
            logInfo("dequeueInputBuffer, return NULL");
            byteBuf = null;
        }
        return byteBuf;
    }

    static public boolean isStarted(Encoder encoder) {
        return encoder.started;
    }

    static public AudioEncoder createAudioEncoder(MediaFormat mediaFormat) {
        return new AudioEncoder(mediaFormat);
    }

    static public VideoEncoder createVideoEncoder(MediaFormat mediaFormat) {
        return new VideoEncoder(mediaFormat);
    }

    public Encoder(MediaFormat format) {
        super();
        // Assigned before selectEncoder, because the encoder search reads this field.
        mime = format.getString(MediaFormat.KEY_MIME);
        codec = selectEncoder(format);
    }

    public final AndroidCodec selectEncoder(MediaFormat format) {
        logDebug("Format: %s", format);
        // Candidates are tried in the order CodecUtil returns them; an empty list ends in
        // InitException.
        final List<MediaCodecInfo> mediaCodecInfo = CodecUtil.findEncoders(mime);
        HashSet<String> hint = new HashSet<String>();
        AndroidCodec codec = null;
        for (final MediaCodecInfo codecInfo: mediaCodecInfo) {
            String attempt = codecInfo.getName();
            try {
                // The hook may modify the shared format, and later candidates see those changes.
                configureEncoder(codecInfo, format);
                codec = AndroidCodec.createByCodecName(codecInfo.getName());
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // Stops at the first encoder that configures; it stays configured but not started
                // until start is called.
                break;
            } catch (Throwable t) {
                attempt += ", e:" + t.getLocalizedMessage();
                Log.w(this.getClass().getSimpleName(), "Failed to create encoder: " + codecInfo.getName() +
                        ", format: " + format);

                if (null != codec)
                    codec.release();
                codec = null;
                // Each failed candidate is kept as "name, e:message" for the exception below.
                hint.add(attempt);
            }
        }
        if (null == codec)
            throw new InitException("No supported encoder: mime-type:" + mime +
                    ", format:" + format + ", encoders:" + hint + ", A/V:" + audioEncoderCount.get() + "/" + videoEncoderCount.get());
        return codec;
    }

    public void configureEncoder(MediaCodecInfo codecInfo, MediaFormat format) {
    }

    public static AndroidCodec getCodec(Encoder encoder) {
        return encoder.codec;
    }

    public static String getTag() {
        return tag;
    }

    public static void logEncoderMessage(Encoder encoder, String msg, Object[] args) {
        encoder.logInfo(msg, args);
    }

    public final void logDebug(String msg, Object... args) {
    }

    public final void logInfo(String msg, Object... args) {
    }

    static public AtomicInteger getAudioEncoderCount() {
        return audioEncoderCount;
    }

    static public AtomicInteger getVideoEncoderCount() {
        return videoEncoderCount;
    }

    synchronized public void queueInputBuffer(int size, long presentationTimeUs, int flags) {
        logInfo("queueInputBuffer");
        // Offset is always 0; call this only after dequeueInputBuffer returned a buffer.
        codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, flags);
    }

    synchronized public ByteBuffer getOutputBuffer(int index) {
        if (index < 0) return null;
        // Output buffers come from the output buffer array, indexed by a drainEncoder result.
        return codec.getOutputBuffers()[index];
    }

    synchronized public void releaseOutputBuffer(int index) {
        if (index < 0) return;
        logInfo("releaseOutputBuffer: %d", index);
        // Never rendered, because the encoder is configured without an output surface.
        codec.releaseOutputBuffer(index, false);
    }

}
