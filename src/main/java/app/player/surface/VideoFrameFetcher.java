/*
 * Decodes still frames from a video into Bitmaps. The constructor opens a SampleExtractor,
 * retrying with a fallback opener, and records each video track that has a positive duration.
 * start() selects one of those tracks and configures a codec that outputs either to a GLScaler
 * surface or to byte buffers scaled in software. getFrameAt() either decodes forward from the
 * current frame or seeks the extractor and flushes the codec, and extractBitmap() then scales,
 * rotates and converts the held output buffer. Every seek and decode updates shared state
 * (extractor position, last queued sample time, held buffer, end flags), so calls need start()
 * first, and releaseResources() ends use.
 */
package app.player.surface;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import media.codec.AndroidCodec;
import media.codec.MediaSource;
import media.codec.SampleExtractor;
import app.util.graphics.BitmapUtils;

import com.torletro.media.CLMediaFormat;
import com.torletro.media.video.ColorConverter;
import com.torletro.media.video.SoftwareScaler;

import java.nio.ByteBuffer;

@TargetApi(16)
public final class VideoFrameFetcher {

    /**
     * Thrown after eight output waits produce no frame. retryDecode catches it for one fallback
     * near the end of the stream.
     */
    public static class DecodeTimeoutException extends RuntimeException {
    }

    /**
     * OK means the extractor moved and the codec must be flushed. SKIPPED means the extractor
     * already continues the input the codec holds, so no flush is done. FAILED makes seekAndDecode
     * throw.
     */
    private enum SeekResult {
        OK, FAILED, SKIPPED
    }

    /**
     * The copy constructor shares both references, so a copy is only a separate wrapper around the
     * same BufferInfo and buffer.
     */
    private static class DecodedFrame {
        public final MediaCodec.BufferInfo info;
        public final ByteBuffer buffer;

        public DecodedFrame(MediaCodec.BufferInfo info, ByteBuffer buffer) {
            this.info = info;
            this.buffer = buffer;
        }

        public DecodedFrame(DecodedFrame copy) {
            this.info = copy.info;
            this.buffer = copy.buffer;
        }
    }

    /**
     * Each value is passed as the mode of extractor.seekTo. CLOSEST's value never reaches it,
     * because seekAndDecode replaces that mode first.
     */
    public static enum SeekMode {
        PREVIOUS_SYNC(0),
        NEXT_SYNC(1),
        CLOSEST_SYNC(2),
        CLOSEST(4);

        private final int value;

        private SeekMode(int value) {
            this.value = value;
        }

        public static int getValue(SeekMode mode) {
            return mode.value;
        }
    }

    public static class Builder {
        private final MediaSource source;
        private int maxWidth = Integer.MAX_VALUE;
        private int maxHeight = Integer.MAX_VALUE;
        private Bitmap.Config outputConfig = Bitmap.Config.ARGB_8888;
        private boolean hardwareDecode;
        private boolean preferSurface;

        public Builder(String path) {
            this(new MediaSource.MediaSourceBuilder(path).build());
        }

        public Builder(MediaSource source) {
            this.source = source;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * Any other config throws here, and a null config throws NullPointerException from the
         * switch.
         */
        public Builder setOutputConfig(Bitmap.Config outputConfig) {
            switch (outputConfig) {
                case ARGB_8888:
                case RGB_565:
                    this.outputConfig = outputConfig;
                    return this;
                default:
                    throw new IllegalArgumentException(outputConfig + " is unsupported.");
            }
        }

        public Builder enableHardwareDecode() {
            hardwareDecode = true;
            return this;
        }

        public VideoFrameFetcher build() {
            return new VideoFrameFetcher(this);
        }
    }

    /**
     * Keys are extractor track indexes of video tracks only, while public methods take a position
     * among them. With audio at track 0 and video at track 1, position 0 maps to key 1.
     */
    private final SparseArray<MediaFormat> trackFormats = new SparseArray<>();
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config outputConfig;
    private final boolean hardwareDecode;
    private final boolean preferSurface;
    private GLScaler surface;
    private SampleExtractor extractor;
    private AndroidCodec decoder;
    private int rotation;
    private long durationUs;
    /**
     * Turns the held buffer into a Bitmap. In the GL path this is the same object as surface;
     * otherwise it is a SoftwareScaler.
     */
    private Scaler frameSurface;
    private BitmapUtils.BitmapTransform frameTransform;
    private Paint paint;
    /**
     * Stays -1 until start succeeds, so a start that threw may be called again.
     */
    private int selectedTrack = -1;
    private boolean codecFailed = false;
    /**
     * Time of the last sample queued to the codec, or -1 after a flush. seekInternal compares seek
     * landings with it to avoid flushes.
     */
    private long lastSampleTimeUs = -1;
    /**
     * Where the last successful extractor seek landed. It serves as a nearby fallback target and
     * as the anchor for retryDecode.
     */
    private long lastPositionUs;
    private boolean seekable = true;
    /**
     * Output buffer of the latest frame, held so extractBitmap can read it. It is released at the
     * start of each decode and before each flush.
     */
    private BufferHolder<ByteBuffer> currentBuffer;
    private DecodedFrame currentFrame;
    private boolean endOfInput;
    private boolean endOfStream;

    private VideoFrameFetcher(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.outputConfig = builder.outputConfig;
        this.hardwareDecode = builder.hardwareDecode;
        this.preferSurface = builder.preferSurface;
        this.extractor = openExtractor(builder.source);
    }

    /**
     * Any Throwable from the first opener, including finding no video track, releases that
     * extractor and retries with openFallback. A failure there releases the fallback extractor and
     * propagates.
     */
    private SampleExtractor openExtractor(MediaSource source) {
        SampleExtractor extractor = null;
        try {
            extractor = SampleExtractor.open(source);
            selectVideoTracks(extractor);
        } catch (Throwable ignored) {
            if (extractor != null) extractor.release();
            extractor = SampleExtractor.openFallback(source);
            try {
                selectVideoTracks(extractor);
            } catch (RuntimeException e) {
                extractor.release();
                throw e;
            }
        }
        return extractor;
    }

    private void selectVideoTracks(SampleExtractor extractor) {
        for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            if (isVideoFormat(format)) {
                trackFormats.put(trackIndex, format);
            }
        }
        if (trackFormats.size() == 0)
            throw new IllegalStateException("Input media does not contain any video track.");
    }

    private boolean isVideoFormat(MediaFormat format) {
        return CLMediaFormat.isVideo(format) && format.containsKey(MediaFormat.KEY_DURATION) && format.getLong(MediaFormat.KEY_DURATION) > 0;
    }

    public MediaFormat getTrackFormat(int trackIndex) {
        return trackFormats.valueAt(trackIndex);
    }

    /***
     * Select the video track and start decoding.
     * @param trackIndex is the index among the video tracks.
     * @throws IllegalStateException if already started.
     */
    public void start(int trackIndex) {
        if (selectedTrack >= 0) throw new IllegalStateException("Already started!");
        int selectedTrackIndex = trackFormats.keyAt(trackIndex);
        MediaFormat format = getTrackFormat(trackIndex);
        AndroidCodec decoder = null;
        try {
            extractor.selectTrack(selectedTrackIndex);
            if (hasNoSamples())
                throw new IllegalArgumentException("No sample in specified track.");
            decoder = AndroidCodec.createDecoder(format.getString(MediaFormat.KEY_MIME),
                    hardwareDecode);
            Surface surfaceHandle = null;
            // Surface output, sized to the track's width and height, is used when the codec
            // supports it and either surface output is preferred or the codec is not software.
            // Otherwise a SoftwareScaler is built on the first format change.
            if (decoder.supportsSurfaceOutput() && (preferSurface || !decoder.isSoftware())) {
                surface = new GLScaler(
                        format.getInteger(MediaFormat.KEY_WIDTH),
                        format.getInteger(MediaFormat.KEY_HEIGHT));
                frameSurface = surface;
                surfaceHandle = surface.awaitSurface();
            }
            decoder.configure(format, surfaceHandle, null, 0);
            decoder.start();
        } catch (RuntimeException e) {
            // Undoes the codec, the GL surface and the track selection so the fetcher stays
            // unstarted.
            if (decoder != null) decoder.release();
            if (surface != null) {
                surface.release();
                surface = null;
                frameSurface = null;
            }
            extractor.unselectTrack(selectedTrackIndex);
            throw e;
        }
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        // A rotation of 90 or 270 is kept, while 45 is logged and replaced by 0.
        if (format.containsKey("rotation")) {
            rotation = format.getInteger("rotation");
            if (rotation % 90 != 0) {
                // not multiple of 90 degrees
                Log.w("VideoFrameFetcher", "Rotate the video by " + rotation + " degrees is unsupported.");
                rotation = 0;
            }
        }
        selectedTrack = selectedTrackIndex;
        this.decoder = decoder;
    }

    private boolean hasNoSamples() {
        return extractor.getSampleTrackIndex() < 0;
    }

    public DecodedFrame decodeNextFrame() {
        // Releases the previous frame's buffer first, so a frame returned earlier must be turned
        // into a bitmap before the next call.
        releaseCurrentBuffer();
        // Once an end-of-stream frame has been returned, calls throw until a seek flushes the
        // codec.
        if (endOfStream) throw new IllegalStateException("End of stream.");
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Each of up to eight rounds feeds the free input buffers and then waits up to 500000
        // microseconds. That makes about four seconds without a frame before the timeout, and
        // format changes also use up a round.
        for (int i = 0; i < 8; i++) {
            feedInput();
            try {
                int index = decoder.dequeueOutputBuffer(info, 500000L);
                if (index >= 0) {
                    // A frame at or after the last queued sample, with the extractor exhausted,
                    // counts as the last frame even if the codec did not flag it.
                    if (info.presentationTimeUs >= lastSampleTimeUs && hasNoSamples()) {
                        info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    ByteBuffer buffer = decoder.getOutputBuffers()[index];
                    this.currentBuffer = new CodecBufferHolder(decoder, buffer, index);
                    this.currentFrame = new DecodedFrame(info, buffer);
                    // An outer copy for returning the current frame
                    return new DecodedFrame(currentFrame);
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    configureScaler();
                }
            } catch (IllegalStateException e) {
                // Recorded so releaseResources does not signal end of stream to a codec that
                // threw.
                codecFailed = true;
                throw e;
            }
        }
        throw new DecodeTimeoutException();
    }

    private void feedInput() {
        if (endOfInput) return;
        while (!endOfInput) {
            int index = 0;
            // A timeout of 0 makes the dequeue non-blocking, so the loop fills every free input
            // buffer and stops when none is left.
            index = decoder.dequeueInputBuffer(index);
            if (index >= 0) {
                int bytes = extractor.readSampleData(decoder.getInputBuffers()[index], 0);
                lastSampleTimeUs = extractor.getSampleTime();
                int flags = 0;
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0)
                    flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                boolean advanced = extractor.advance();
                int trackIndex = extractor.getSampleTrackIndex();
                // The end-of-stream flag travels on the last real sample rather than on a separate
                // empty buffer.
                if (!advanced || trackIndex < 0) {
                    flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    endOfInput = true;
                }
                decoder.queueInputBuffer(index, 0, bytes, lastSampleTimeUs, flags);
            } else break;
        }
    }

    /**
     * The held buffer is released before flush, since flush invalidates every buffer index the
     * codec handed out.
     */
    private void resetCodec() {
        endOfInput = false;
        endOfStream = false;
        lastSampleTimeUs = -1;
        releaseCurrentBuffer();
        decoder.flush();
    }

    public Bitmap extractBitmap() {
        if (currentBuffer == null)
            throw new IllegalStateException("The video frame is unavailable. " +
                    "getBitmap() should be called upon getFrame() or next() returns.");
        ByteBuffer buffer = currentBuffer.getBuffer();
        // In the GL path the holder goes to the surface view and the field is cleared, so
        // releaseCurrentBuffer will not release it here.
        if (surface != null) {
            surface.getView().setBuffer(currentBuffer);
            currentBuffer = null;
        }
        Bitmap bitmap = frameSurface.scale2(buffer);
        // Frames are opaque. Without rotation or dithering the scaled bitmap is returned as is;
        // otherwise apply makes a new bitmap and the intermediate is recycled even if apply
        // throws.
        bitmap.setHasAlpha(false);
        if (frameTransform == null) return bitmap;
        try {
            return frameTransform.apply(bitmap, outputConfig, paint);
        } finally {
            bitmap.recycle();
        }
    }

    public long getDuration() {
        ensureStarted();
        return durationUs;
    }

    public MediaFormat getVideoFormat() {
        ensureStarted();
        return decoder.getOutputFormat();
    }

    public MediaFormat getCurrentFormat() {
        ensureStarted();
        return trackFormats.get(selectedTrack);
    }

    private void configureScaler() {
        MediaFormat outputFormat = getVideoFormat();
        int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Fits the frame within the limits while keeping its aspect ratio, first by width and then
        // by height. For 90 or 270 degrees, rotate is false and the limits swap, because rotation
        // happens after scaling. A 1920x1080 frame rotated 90 degrees with limits 720 wide and
        // 1280 high is checked against 1280x720, kept at 1280x720, and becomes 720x1280 after
        // rotation.
        double aspectRatio = (double) width / height;
        boolean rotate = rotation % 180 == 0;
        int maxWidth = rotate ? this.maxWidth : this.maxHeight;
        int maxHeight = rotate ? this.maxHeight : this.maxWidth;
        int scaledWidth = width;
        int scaledHeight = height;
        if (scaledWidth > maxWidth) {
            scaledWidth = maxWidth;
            scaledHeight = (int) Math.round(scaledWidth / aspectRatio);
        }
        if (scaledHeight > maxHeight) {
            scaledHeight = maxHeight;
            scaledWidth = (int) Math.round(scaledHeight * aspectRatio);
        }
        // The GL path reconfigures and resizes its view. The software path replaces its scaler
        // with one converting the codec's color format to the bitmap config.
        if (surface != null) {
            surface.getView().configure(outputFormat);
            surface.resize(scaledWidth, scaledHeight);
        } else {
            int sourceFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            if (frameSurface != null) {
                frameSurface.release();
                frameSurface = null;
            }
            frameSurface = SoftwareScaler.create(
                    width, height, sourceFormat, scaledWidth, scaledHeight, ColorConverter.fromBitmapConfig(outputConfig));
        }
        Matrix matrix = null;
        if (rotation != 0) {
            matrix = new Matrix();
            matrix.postRotate(rotation);
        }
        // Dithering applies only to GL output into RGB_565. A transform and paint are built only
        // when rotation or dithering is needed.
        boolean dither = surface != null && outputConfig != Bitmap.Config.ARGB_8888;
        if (matrix != null || dither) {
            frameTransform = BitmapUtils.crop(scaledWidth, scaledHeight, matrix);
            paint = BitmapUtils.paintFor(matrix);
            paint.setDither(dither);
        }
    }

    private void releaseCurrentBuffer() {
        if (currentBuffer != null) {
            currentBuffer.release();
            currentBuffer = null;
        }
        // Dropping the frame too keeps seekFrame from reusing a frame whose buffer is gone.
        currentFrame = null;
    }

    /**
     * The held buffer goes back before the codec is released. Each field is nulled so a repeated
     * call skips what is already gone, and surface is cleared along with frameSurface because they
     * are the same object in the GL path.
     */
    public void releaseResources() {
        if (decoder != null) {
            releaseCurrentBuffer();
            if (!codecFailed) decoder.signalEndOfStream();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (frameSurface != null) {
            frameSurface.release();
            frameSurface = null;
            surface = null;
        }
    }

    public Bitmap getFrameAt(long timeUs, SeekMode mode) {
        try {
            seekFrame(timeUs, mode);
            return extractBitmap();
        } finally {
            releaseCurrentBuffer();
        }
    }

    private void ensureStarted() {
        if (decoder == null) throw new IllegalStateException("VideoFrameFetcher is not started.");
    }

    private DecodedFrame seekFrame(long timeUs, SeekMode mode) {
        ensureStarted();
        // Fast paths reuse the current frame. An exact time returns it. A target at most 1 s ahead
        // under PREVIOUS_SYNC or CLOSEST_SYNC, or at most 1 s behind under NEXT_SYNC or
        // CLOSEST_SYNC, returns the next frame. CLOSEST up to 200 ms ahead decodes forward: from a
        // frame at 4.0 s, 4.15 s decodes on, while 4.5 s seeks.
        DecodedFrame frame = currentFrame;
        if (frame != null) {
            long frameTime = frame.info.presentationTimeUs;
            if (frameTime == timeUs) return new DecodedFrame(frame);
            if (frameTime < timeUs) {
                if (mode == SeekMode.PREVIOUS_SYNC || mode == SeekMode.CLOSEST_SYNC) {
                    if (timeUs - frameTime <= 1000000) return decodeNextFrame();
                }
                if (mode == SeekMode.CLOSEST && (frameTime + 200000) >= timeUs) {
                    return decodeUntil(currentFrame, timeUs);
                }
            } else {
                if (mode == SeekMode.NEXT_SYNC || mode == SeekMode.CLOSEST_SYNC) {
                    if (frameTime - timeUs <= 1000000) return decodeNextFrame();
                }
            }
        }
        return seekAndDecode(timeUs, mode);
    }

    private DecodedFrame seekAndDecode(long timeUs, SeekMode mode) {
        // A negative time, or one within 1 ms of the duration (9.9995 s in a 10 s video), seeks
        // back from the end and decodes up to the last frame.
        boolean nearTailOrNoDuration = timeUs < 0 || (timeUs + 1000) >= durationUs;
        // Exact seeks happen only strictly inside the video. At 0 or near the tail the mode
        // becomes CLOSEST_SYNC.
        if (mode == SeekMode.CLOSEST) {
            if (!nearTailOrNoDuration && timeUs > 0) return decodeAt(timeUs);
            mode = SeekMode.CLOSEST_SYNC;
        }
        SeekResult result;
        if (nearTailOrNoDuration) {
            result = seekToPreviousSync();
        } else {
            if (timeUs == 0 && mode == SeekMode.PREVIOUS_SYNC) mode = SeekMode.CLOSEST_SYNC;
            result = seekInternal(timeUs, SeekMode.getValue(mode));
        }
        // The codec is flushed unless the result was SKIPPED, even when the seek failed.
        if (result != SeekResult.SKIPPED) resetCodec();
        if (result == SeekResult.FAILED)
            throw new IllegalArgumentException("Could not seek to " + timeUs);
        return nearTailOrNoDuration ? retryDecode() : decodeNextFrame();
    }

    private SeekResult seekInternal(long timeUs, int mode) {
        // If the input content is not seekable, we only accept forward one in 15s.
        if (!seekable && timeUs > 0) {
            // The reference is the current frame's time, or the last queued sample when no frame
            // is held. Other targets restart from 0 if they are at most 10 s and fail otherwise.
            long currentPositionUs = currentFrame != null ? currentFrame.info.presentationTimeUs : lastSampleTimeUs;
            if (timeUs > currentPositionUs && (timeUs - currentPositionUs) < 15000000) {
                return SeekResult.SKIPPED;
            }
            if (timeUs > 10000000) return SeekResult.FAILED;
            timeUs = 0;
            mode = SeekMode.CLOSEST_SYNC.value;
        }
        extractor.seekTo(timeUs, mode);
        long pos = extractor.getSampleTime();
        if (pos < 0) {
            // Only a failure before max(10 s, duration minus 15 s) marks the input unseekable. In
            // a 60 s video, a failure at 30 s does, while one at 50 s does not.
            if (seekable && timeUs < Math.max(10000000, durationUs - 15000000)) {
                Log.w("VideoFrameFetcher", "Detected unseekable content.");
                seekable = false;
            }
            // Unless the mode is NEXT_SYNC, a target within 15 s after the last landing reuses
            // that landing. Otherwise a target up to 10 s uses 0, and a seekable input within 15 s
            // of the end searches back from the end. Anything else fails.
            if (mode != SeekMode.NEXT_SYNC.value
                    && timeUs >= lastPositionUs && (timeUs - lastPositionUs) < 15000000)
                timeUs = lastPositionUs;
            else if (timeUs > 0 && timeUs <= 10000000)
                timeUs = 0;
            else {
                if (seekable && (timeUs + 15000000) >= durationUs)
                    return seekToPreviousSync();
                return SeekResult.FAILED;
            }
            extractor.seekTo(timeUs, SeekMode.CLOSEST_SYNC.value);
            pos = extractor.getSampleTime();
            if (pos < 0) return SeekResult.FAILED;
            mode = SeekMode.CLOSEST_SYNC.value;
        }
        lastPositionUs = pos;
        // If the landing is at or before the last queued sample and that sample is before the
        // target, the codec already holds later input. The extractor then steps to the sample
        // after it and returns SKIPPED. With a landing at 4.0 s, last sample 5.0 s and target 6.0
        // s, it steps to 5.0 s and then advances once more.
        if (pos <= lastSampleTimeUs && lastSampleTimeUs < timeUs) {
            // Verify that the extractor is stable.
            while (pos != lastSampleTimeUs) {
                if (!extractor.advance()) return SeekResult.FAILED;
                pos = extractor.getSampleTime();
                if (pos < 0) return SeekResult.FAILED;
                // A jump of more than 2 s past the last queued sample means that sample was never
                // hit exactly. The extractor re-seeks, and the caller flushes.
                if (pos - lastSampleTimeUs > 2000000) {
                    Log.w("VideoFrameFetcher", "The timestamp of this extractor is not stable!");
                    extractor.seekTo(timeUs, mode);
                    return hasNoSamples() ? SeekResult.FAILED : SeekResult.OK;
                }
            }
            return (!extractor.advance() || hasNoSamples()) ? SeekResult.FAILED : SeekResult.SKIPPED;
        }
        return SeekResult.OK;
    }

    private SeekResult seekToPreviousSync() {
        // Probes backward from the duration in 1 s steps, going back at most 20 s and never below
        // 0. For a 5.5 s video it tries 5.5, 4.5, 3.5, 2.5, 1.5 and 0.5 s, then 0 s, because a
        // step from below 1 s snaps to 0.
        long minTime = Math.max(durationUs - 20000000, 0);
        long pos = durationUs;
        while (pos >= minTime) {
            extractor.seekTo(pos, SeekMode.CLOSEST_SYNC.value);
            long sampleTime = extractor.getSampleTime();
            if (sampleTime >= 0 && sampleTime <= durationUs) {
                lastPositionUs = sampleTime;
                return SeekResult.OK;
            }
            if (pos > 0 && pos < 1000000) pos = 0;
            else pos -= 1000000;
        }
        return SeekResult.FAILED;
    }

    private DecodedFrame retryDecode() {
        try {
            return decodeFrame();
        } catch (DecodeTimeoutException e) {
            // Retries only after a positive landing with the extractor exhausted; any other
            // timeout is rethrown.
            if (lastPositionUs <= 0 || !hasNoSamples()) throw e;
            // Try the last known position.
            try {
                // seekToPreviousSync updates lastPositionUs before seekInternal's argument is
                // evaluated, so the retry targets the sync sample before the tail landing. The
                // finally block flushes the codec whether or not the retry succeeds.
                if (seekToPreviousSync() != SeekResult.OK
                        || seekInternal(lastPositionUs - 1, SeekMode.PREVIOUS_SYNC.value)
                        != SeekResult.OK) throw e;
            } finally {
                resetCodec();
            }
            return decodeFrame();
        }
    }

    private DecodedFrame decodeFrame() {
        DecodedFrame frame;
        do {
            frame = decodeNextFrame();
        } while (!endOfStream);
        return frame;
    }

    private DecodedFrame decodeAt(long timeUs) {
        DecodedFrame frame = seekAndDecode(timeUs, SeekMode.PREVIOUS_SYNC);
        return decodeUntil(frame, timeUs);
    }

    private DecodedFrame decodeUntil(DecodedFrame frame, long timeUs) {
        // Stops at the first frame at or after the target, or at the end-of-stream frame if the
        // target lies beyond the last frame.
        while (frame.info.presentationTimeUs < timeUs && (frame.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            frame = decodeNextFrame();
        }
        return frame;
    }
}
