/*
 * Wraps one started Android decoder behind a synchronized buffer API and, for video, chooses
 * between a decoder found by MIME type and a single named codec. createCodec routes a format by
 * its MIME prefix to VideoCodec or AudioCodec. Their constructors open, configure and start the
 * codec at once, so a session is usable as soon as it exists. Callers then dequeue and queue
 * input, dequeue, read and release output, and finally call release. Static counters in both
 * subclasses track live sessions across all instances, and the video counters steer later choices
 * between hardware and software decoding.
 */
package media.playback;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import media.codec.AndroidCodec;
import media.codec.LicenseException;
import app.render.StorageUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CodecSession {
    /**
     * Holds the hint the caller passed to createCodec, not a codec name; both subclasses pass it
     * straight through.
     */
    final public String name;
    final public String mime;
    /**
     * Slot from the last dequeueInputBuffer; queueInputBuffer submits this slot, so each queue
     * must follow a dequeue that returned a buffer.
     */
    public int inputIndex;

    public CodecSession(String name, String mime) {
        this.name = name;
        this.mime = mime;
    }

    /**
     * Delegates to stopAndRelease; the creation helpers call it to close a codec that failed
     * partway through setup.
     */
    static public void releaseCodec(AndroidCodec codec) {
        stopAndRelease(codec);
    }

    /**
     * IllegalStateException is swallowed so that the release step in stopAndRelease still runs.
     */
    static public void stopQuietly(AndroidCodec codec) {
        try {
            codec.stop();
        } catch (IllegalStateException ex) {
            //ignored
        }
    }

    /**
     * Each step guards its own IllegalStateException, so a failed stop does not skip the release.
     */
    static public void stopAndRelease(AndroidCodec codec) {
        stopQuietly(codec);
        try {
            codec.release();
        } catch (IllegalStateException ex) {
            //ignored
        }
    }

    /**
     * Chooses the session type from the MIME prefix. A null format, a format without a MIME key,
     * or a MIME that is neither "video/" nor "audio/" all throw InvalidParameterException. Only
     * the video path reads or updates optSoftware.
     */
    static public CodecSession createCodec(MediaFormat format, Surface surface,
                                           String hint, AtomicBoolean optSoftware,
                                           boolean production) throws IOException {
        if (format == null || !format.containsKey(MediaFormat.KEY_MIME))
            throw new InvalidParameterException("It's not A/V format: " + format);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Only the prefix is tested: "video/avc" goes to VideoCodec, "audio/mp4a-latm" to
        // AudioCodec, and "text/vtt" falls through to the exception below.
        if (mime.startsWith("video/"))
            return new VideoCodec(format, hint, mime, surface, optSoftware, production);
        else if (mime.startsWith("audio/"))
            return new AudioCodec(format, hint, mime, production);
        throw new InvalidParameterException("It's not A/V format: " + format);
    }

    /**
     * Return the next input buffer of the codec, or null if none is available.
     *
     * @see MediaCodec#dequeueInputBuffer(long)
     */
    public synchronized ByteBuffer dequeueInputBuffer(long timeoutUs) {
        try {
            // Negative results are MediaCodec status codes such as INFO_TRY_AGAIN_LATER; they map
            // to null below, but the stored index stays in place.
            inputIndex = getCodec().dequeueInputBuffer(timeoutUs);
            logInfo("dequeueInputBuffer: index: %d", inputIndex);
            if (inputIndex >= 0) {
                // The buffer comes from the input buffer array, indexed by the slot just dequeued.
                return getCodec().getInputBuffers()[inputIndex];
            } else {
                return null;
            }
        } catch (Throwable t) {
            // Any error, including one thrown after the index was stored, is logged and reported
            // as null, the same as having no buffer.
            Log.w(getClass().getSimpleName(), "dequeueInputBuffer: error...", t);
        }
        return null;
    }

    /**
     * Queue an input buffer to a MediaCodec.
     *
     * @see MediaCodec#queueInputBuffer(int, int, int, long, int)
     */
    public synchronized void queueInputBuffer(int size, long presentationTimeUs, int flags) {

        logInfo("queueInputBuffer: index: %d", inputIndex);
        // Data always starts at offset 0; size is the byte count the caller wrote into the buffer
        // returned by dequeueInputBuffer.
        getCodec().queueInputBuffer(inputIndex, 0, size, presentationTimeUs, flags);
    }

    public synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo, long timeoutUs) {
        int res;
        try {
            // A non-negative result is an output index that must be handed back through
            // releaseOutputBuffer or discardOutputBuffer; negative status codes are returned
            // unchanged.
            res = getCodec().dequeueOutputBuffer(bufferInfo, timeoutUs);
        } catch (IllegalStateException ex) {
            throw ex;
        }

        switch (res) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                logInfo("dequeueOutputBuffer: index: %d INFO_OUTPUT_FORMAT_CHANGED", res);
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                logInfo("dequeueOutputBuffer: index: %d INFO_OUTPUT_BUFFERS_CHANGED", res);
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                logInfo("dequeueOutputBuffer: index: %d INFO_TRY_AGAIN_LATER", res);
                break;
            default:
                logInfo("dequeueOutputBuffer: index: %d", res);
                break;
        }
        return res;
    }

    public synchronized MediaFormat getOutputFormat() {
        return getCodec().getOutputFormat();
    }

    /**
     * @return Valid byte buffer for a MediaCodec, if the index is out of bounds, returns null.
     */
    public synchronized ByteBuffer getOutputBuffer(int index) {
        // Negative values are the status codes from dequeueOutputBuffer, so passing its result
        // straight through yields null instead of an array index error.
        if (index < 0) {
            logInfo("getOutputBuffer: index out of bounds: %d", index);
            return null;
        }
        ByteBuffer byteBuf = getCodec().getOutputBuffers()[index];
        if (byteBuf == null) {
            logInfo("getOutputBuffer: null");
            return null;
        }
        logInfo("getOutputBuffer: mOutputBuffers[%d].capacity: %d", index, byteBuf.capacity());
        return byteBuf;
    }

    public synchronized void releaseOutputBuffer(int index, boolean render) {
        // Status codes are ignored here too, so callers may release whatever dequeueOutputBuffer
        // returned.
        if (index < 0) {
            logInfo("releaseOutputBuffer: index out of bounds: %d", index);
            return;
        }
        logInfo("releaseOutputBuffer: index: %d, doRender %b", index, render);
        // With render true the buffer goes to the Surface the codec was configured with; false
        // only returns it to the codec.
        getCodec().releaseOutputBuffer(index, render);
        logInfo("releaseOutputBuffer: index: %d, doRender %b, END", index, render);
    }

    public synchronized void discardOutputBuffer(int index) {
        releaseOutputBuffer(index, false);
    }

    public synchronized boolean flush() {
        try {
            logDebug("flush");
            // Flushing drops queued input and pending output, so indexes obtained before the flush
            // must not be queued or released afterwards.
            getCodec().flush();
        } catch (IllegalStateException ex) {
            Log.w(getClass().getSimpleName(), "flush: error...", ex);
            // Only IllegalStateException becomes false; other exceptions propagate, and the
            // finally block logs on every path.
            return false;
        } finally {
            logDebug("flush END ");
        }
        return true;
    }

    public synchronized void release() {
        logDebug("release");
        AndroidCodec mediaCodec = getCodec();
        // Subclasses call this first and only then lower their live-session counters.
        CodecSession.stopAndRelease(mediaCodec);
        logDebug("release END");
    }

    static public String getName(CodecSession codecSession) {
        return codecSession.name;
    }

    static public String getMime(CodecSession codecSession) {
        return codecSession.mime;
    }

    /**
     * Each subclass returns the codec it created in its constructor, and every buffer method above
     * goes through it.
     */
    public abstract AndroidCodec getCodec();

    public final void logDebug(String msg, Object... args) {
    }

    public final void logInfo(String msg, Object... args) {
    }


    /**
     * Video session; its static counters are shared by all video sessions and decide when later
     * sessions fall back to software.
     */
    static private class VideoCodec extends CodecSession {
        public final AndroidCodec codec;
        public final boolean isHardware;
        /**
         * Live sessions whose codec is the named software codec.
         */
        public static final AtomicInteger swCount = new AtomicInteger(0);
        /**
         * Highest value hwCount has reached; releases never lower it, so it records the peak
         * number of concurrent hardware sessions.
         */
        public static final AtomicInteger hwMaxCount = new AtomicInteger(0);
        /**
         * Live sessions whose codec is anything other than the named software codec.
         */
        public static final AtomicInteger hwCount = new AtomicInteger(0);
        /**
         * Set once the named codec stood in for a requested hardware decoder after hardware
         * sessions had existed; nothing in this class sets it back to false.
         */
        public static boolean fbSW = false;

        public VideoCodec(MediaFormat format, String hint, String mime,
                          Surface surface, AtomicBoolean optSoftware,
                          boolean isProduction) throws IOException {
            super(hint, mime);

            // Software is forced without consulting shouldUseSoftware only when the lower-cased
            // hint contains ".mov" at an index above 0 and the format has the tested key;
            // "clip.mov" with that key forces it, while ".mov" alone, at index 0, does not.
            if (hint.toLowerCase().indexOf(".mov") <= 0 || !format.containsKey("ffmpeg")) {
                codec = createVideoCodec(format, mime, surface, shouldUseSoftware(format, optSoftware, isProduction), isProduction);
            } else
                codec = createVideoCodec(format, mime, surface, true, isProduction);
            // Hardware means any codec not carrying the software codec's name, so a software
            // decoder returned by the MIME lookup still counts as hardware.
            isHardware = !isFFmpeg(codec);
            // Writes the outcome back into the caller's flag, so a later session built with the
            // same AtomicBoolean starts from this choice.
            optSoftware.set(!isHardware);
            // Runs after isHardware is set, because the counter it raises depends on that field.
            increaseCodecCount();
            Log.i(VideoCodec.class.getSimpleName(), " > " + getName(this) + " [" + getMime(this) + "]: SW[" + !isHardware + "]");
        }

        public static boolean shouldUseSoftware(MediaFormat mf, AtomicBoolean sw, boolean isProduction) {
            // In production only the caller's flag decides; otherwise StorageUtils.preferSoftware
            // may change the answer based on the format.
            boolean enforceSW = isProduction ? sw.get() : StorageUtils.preferSoftware(mf, sw.get());
            // Example: fbSW true, hwMaxCount 2 and two hardware sessions live gives 2 >= 2, so
            // software is used; after one is released, 1 >= 2 fails and hardware is tried again.
            return !enforceSW ? (fbSW && hwCount.get() >= hwMaxCount.get()) : true;

        }

        @Override
        synchronized public void release() {
            // The codec is stopped and released before the counter drops, and isHardware as fixed
            // at construction picks which counter.
            super.release();
            if (isHardware)
                hwCount.decrementAndGet();
            else
                swCount.decrementAndGet();
        }


        public static boolean isFFmpeg(AndroidCodec codec) {
            String hint = codec != null ? codec.getName() : null;
            // The name comparison ignores case; a null codec or a null name counts as not the
            // software codec.
            return (null != hint) && "CL.FFmpeg.video".equalsIgnoreCase(hint);
        }

        /**
         * useSoftware == true skips the lookup by MIME and goes straight to the named
         * codec. The hint argument is the MIME type. Throws IOException with the collected trail
         * when no codec could be opened.
         */
        public static AndroidCodec createVideoCodec(MediaFormat format, String hint,
                                                    Surface surface, boolean useSoftware, boolean isProduction) throws IOException {
            AndroidCodec codec = null;
            // True only when a MIME decoder opened but carried one of the rejected names; in that
            // case fbSW is left unchanged.
            boolean mimeDecoderRejected = false;
            // Collects a marker per step, c1/c2/c3 for codec names and eS/eF/eT for errors, and
            // becomes part of the IOException message.
            StringBuilder trail = new StringBuilder();
            try {
                if (!useSoftware) {
                    codec = createDecoderByMime(trail, format, hint, surface);
                    if (null != codec) {
                        String cl1 = codec.getName();
                        trail.append(" c1:").append(cl1);
                        // Decoders with these two names are rejected and closed here, and the
                        // named codec is tried instead. mimeDecoderRejected records that a decoder was found but
                        // rejected.
                        if (cl1.equalsIgnoreCase("OMX.google.h264.decoder") || cl1.equalsIgnoreCase("OMX.ffmpeg.h264.decoder")) {
                            releaseCodec(codec);
                            codec = null;
                            mimeDecoderRejected = true;
                        }
                    }
                }
                // A MIME decoder that survived the name check is returned at once; otherwise, or
                // when useSoftware is set, the named codec is tried next.
                if (null != codec)
                    return codec;

                try {
                    codec = createFFmpegDecoder(trail, format);
                    if (null != codec) {
                        String cl2 = codec.getName();
                        trail.append(" c2:").append(cl2);
                        // Marks the fallback only when hardware was requested, the MIME lookup
                        // returned nothing rather than a rejected name, and a hardware session has
                        // existed; with hwMaxCount 0 on first use, fbSW stays false.
                        if (!useSoftware && !mimeDecoderRejected && hwMaxCount.get() > 0)
                            fbSW = true;
                        return codec;
                    }
                } catch (FallbackException exFB) {
                    // A license or unsupported-operation failure of the named codec retries the
                    // lookup by MIME, even when useSoftware asked to skip it. Rejected names are not
                    // filtered here.
                    codec = createDecoderByMime(trail, format, hint, surface);
                    if (null != codec) {
                        String cl3 = codec.getName();
                        trail.append(" c3:").append(cl3);
                    }
                }

            } catch (Throwable t) {
                // Any throwable that escapes the helpers lands here; its message joins the trail,
                // and a codec already opened is released before the IOException below.
                trail.append(", eT:").append(t.getLocalizedMessage());
                // IllegalArgumentException additionally records the surface's validity and the
                // full format.
                if (t instanceof IllegalArgumentException) {
                    if (null != surface)
                        trail.append(", surface:").append(surface.isValid());
                    trail.append(", format:").append(format);
                }
                if (null != codec)
                    codec.release();
                codec = null;
            }
            // Reached with null both when every attempt failed without throwing and after a caught
            // exception; a null MIME decoder plus a named codec failing with IllegalStateException
            // ends here.
            if (null == codec)
                throw new IOException("Cannot create and configure MediaCodec for video, " + "format:" + format + ", hint:" + trail +
                        ", sw:" + useSoftware + ", production:" + isProduction + ", " + hwCount.get() + "/" + hwMaxCount.get() + ", " + swCount.get());
            return codec;
        }

        public static AndroidCodec createDecoderByMime(StringBuilder trail, MediaFormat format, String hint, Surface surface) {
            AndroidCodec codec = null;
            try {
                codec = AndroidCodec.createDecoderByType(hint, false);
                // Configured with the caller's surface, so releaseOutputBuffer(index, true)
                // renders decoded frames to it.
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception e) {
                // Failures are recorded and turned into null so createVideoCodec can continue; a
                // partly created codec is stopped and released first.
                trail.append(", eS:").append(e.getLocalizedMessage());
                if (null != codec)
                    releaseCodec(codec);
                codec = null;
            }
            return codec;
        }

        public static AndroidCodec createFFmpegDecoder(StringBuilder trail, MediaFormat format) {
            AndroidCodec codec = null;

            try {
                codec = AndroidCodec.createByCodecName("CL.FFmpeg.video", true);
                // Configured without a surface, unlike the MIME path, so this codec's output is
                // not rendered to the caller's Surface.
                codec.configure(format, null, null, 0);
                codec.start();
            } catch (Exception e) {
                trail.append(", eF:").append(e.getLocalizedMessage());
                if (null != codec)
                    releaseCodec(codec);
                codec = null;
                // Only these two failures escape, wrapped in FallbackException, to trigger a MIME
                // retry; any other error returns null and ends in createVideoCodec's IOException.
                if (e instanceof LicenseException || e instanceof UnsupportedOperationException)
                    throw new FallbackException(e);

            }
            return codec;
        }

        @Override
        public synchronized AndroidCodec getCodec() {
            return codec;
        }

        public final void increaseCodecCount() {
            if (isHardware) {
                int cnt = hwCount.incrementAndGet();
                // The lock makes reading and raising the peak one step against other sessions;
                // counts 3 and 4 arriving together cannot leave the peak at 3.
                synchronized (hwMaxCount) {
                    if (cnt > hwMaxCount.get())
                        hwMaxCount.set(cnt);
                }
            } else
                swCount.incrementAndGet();
        }

        /**
         * Unchecked wrapper, so the failure can leave createFFmpegDecoder without a throws clause
         * and be caught by type in createVideoCodec.
         */
        private static class FallbackException extends RuntimeException {
            public FallbackException(Throwable t) {
                super(t);
            }
        }
    }


    /**
     * Audio session with one live counter; the decoder always comes from the MIME lookup, with no
     * surface and no software choice.
     */
    static private class AudioCodec extends CodecSession {
        /**
         * Number of live audio sessions, reported in the IOException message when creation fails.
         */
        public static final AtomicInteger cnt = new AtomicInteger(0);
        public final AndroidCodec codec;


        public AudioCodec(MediaFormat format, String hint, String mime, boolean isProduction) throws IOException {
            super(hint, mime);
            codec = createAudioCodec(format, mime, isProduction);
            // Counted only after the codec has started, since a failed creation throws out of the
            // constructor first.
            increaseCodecCount();
        }

        public static AndroidCodec createAudioCodec(MediaFormat format, String hint, boolean isProduction) throws IOException {
            AndroidCodec codec = null;
            StringBuilder trail = new StringBuilder();
            try {
                codec = AndroidCodec.createDecoderByType(hint);
                // The name is recorded before configure, so a configure or start failure still
                // shows which decoder was picked.
                trail.append(codec.getName());
                codec.configure(format, null, null, 0);
                codec.start();
            } catch (Throwable t) {
                trail.append(", e:").append(t.getLocalizedMessage());
                if (t instanceof IllegalArgumentException)
                    trail.append(", format:").append(format);
                if (null != codec)
                    releaseCodec(codec);
                codec = null;
            }
            if (null == codec)
                throw new IOException("Cannot create and configure MediaCodec for audio, " + "hint:" + trail + ", production:" + isProduction + ", " + cnt.get());
            return codec;
        }

        @Override
        public synchronized AndroidCodec getCodec() {
            return codec;
        }

        @Override
        synchronized public void release() {
            super.release();
            cnt.decrementAndGet();
        }

        public final void increaseCodecCount() {
            cnt.incrementAndGet();
        }
    }
}
