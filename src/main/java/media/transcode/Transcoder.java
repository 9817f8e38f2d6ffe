/*
 * Reverses a clip in time and writes the result to an MPEG-4 file, running on its own thread.
 * run() reads the track formats through SampleExtractor, sets up an H.264 encoder that takes its
 * input from a surface, and then loops. On each pass it has a ClipDecoder decode the latest slice
 * of the range not yet handled, feeds that slice's frames to the encoders with timestamps mirrored
 * inside the slice, and hands the encoded output to MediaMuxer. Slice length comes from
 * decideDecodingDuration, which sizes it to the heap and shrinks it after an out-of-memory result.
 * The DecodeListener callbacks store the decoder's output formats in fields, and the loop reads
 * those fields to build the frame writer and the AAC encoder lazily. Callers set the input, output
 * and options before start(), then read status, progress and finished.
 */
package media.transcode;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;

import app.diagnostics.FileLogger;

import media.codec.LicenseException;
import media.codec.MediaSource;
import media.codec.SampleExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * Runs the whole job in run() on this thread. It is its own ClipDecoder listener, so each slice
 * decoder reports its output formats back into this object's fields.
 */
public class Transcoder extends Thread implements ClipDecoder.DecodeListener {
    /**
     * Tag handed to FileLogger with every error line written by logError and by the catch block in
     * run.
     */
    public static final String TAG = "l";

    /**
     * 128 * 2^20 bytes, which is 128 MiB. A heap whose maxMemory is at or below this gets the LOW
     * ratios the first time decideDecodingDuration runs.
     */
    public static long LOW_MEMORY_THRESHOLD = 128 * (1 << 20) ;
    /**
     * Starting fractions for decideDecodingDuration. The video ratio scales maxMemory, the audio
     * ratio scales the memory still available, and the smaller product bounds one decoded slice,
     * audio and video together.
     */
    public static float HIGH_MEMORY_VIDEO_RATIO = 0.70F;
    public static float LOW_MEMORY_VIDEO_RATIO = 0.40F;
    public static float HIGH_MEMORY_AUDIO_RATIO = 0.80F;
    public static float LOW_MEMORY_AUDIO_RATIO = 0.50F;
    /**
     * Subtracted from both current ratios each time a slice decoder finishes with
     * STATUS_ERROR_OUT_OF_MEMORY, so the next slice is planned smaller from the same decode end.
     */
    public static float MEMORY_RATIO_STEP = 0.10F;

    /**
     * Floor for the audio ratio after a step. Once the ratio drops below it, run() stops retrying
     * and fails with STATUS_ERROR_OUT_OF_MEMORY.
     */
    public static float MIN_AUDIO_MEMORY_RATIO = 0.40F;

    /**
     * Passed to each slice decoder through setFallbackDecoder.
     */
    public boolean softwareDecodeFlag = false;
    /**
     * Requested tracks. run() clears either flag when the input has no matching track, and the
     * flags also decide which terms decideDecodingDuration counts.
     */
    public boolean videoEnabled = true;
    public boolean audioEnabled = true;

    /**
     * Takes priority over inputAssetFileDescriptor wherever both are checked: building the source,
     * reading metadata and configuring each slice decoder.
     */
    public String inputPath = null;
    public String outputPath = null;
    /**
     * Parent directory of outputPath. Its usable space is checked each time the reported progress
     * percentage rises.
     */
    public File outputDirectory = null;
    /**
     * Created in run() and released and set to null in its finally block. It is only started once
     * every source track has a muxer track.
     */
    public MediaMuxer muxer = null;

    /**
     * Created only when an enabled video track is found. It encodes H.264 from the frames drawn
     * onto its input surface.
     */
    public MediaCodec videoEncoder = null;
    public Endpoint videoFrameWriter = null;

    /**
     * Created lazily inside the loop once audioFormatReady is set, because its sample rate and
     * channel count come from the decoder's output format.
     */
    public MediaCodec audioEncoder = null;

    /**
     * Length of the clamped range of each track, or -1 while no such track is found. These are the
     * denominators used by getProgress.
     */
    public long audioDurationUs = -1;
    public long videoDurationUs = -1;

    /**
     * Requested range in microseconds, set through setRange. An end of -1 means up to the track's
     * duration; run() clamps the end to that duration and the start to between 0 and the end.
     */
    public long audioStartUs = 0;
    public long audioEndUs = -1;
    public long videoStartUs = 0;
    public long videoEndUs = -1;

    /**
     * Output timestamp of the last sample written to the muxer for each track, used as the
     * numerator of getProgress. It is set to the full duration on success and to 0 on failure.
     */
    public long lastAudioTimeUs = -1;
    public long lastVideoTimeUs = -1;

    /**
     * Starts at 30 and is replaced by the track's rate, then by the retriever's capture rate, then
     * by targetFrameRate when that is positive. It picks the bitrate tier and sizes the memory
     * estimate.
     */
    public float frameRate = 30;
    /**
     * Values of 0 or less keep the detected rate.
     */
    public int targetFrameRate = 0;

    /**
     * Set by onVideoFormatChanged. The decoded* fields then describe the layout of the decoder's
     * output buffers, which run() passes to the Endpoint constructor.
     */
    public boolean videoFormatReady = false;
    /**
     * Width and height start as the container's values and are replaced by the decoder's cropped
     * size when its format arrives.
     */
    public int decodedWidth;
    public int decodedHeight;
    public int decodedStride;
    public int decodedSliceHeight;
    public int decodedColorFormat;
    /**
     * Passed to each slice decoder through setUseFfmpegVideo.
     */
    public boolean hardwareDecodeFlag = false;

    /**
     * Defaults used until onAudioFormatChanged replaces the sample rate, channel count and max
     * input size. That callback does not touch audioBitsPerSample, so sample reversal uses its
     * value, 16 by default, which means 2-byte samples.
     */
    public int audioSampleRate = 48000;
    public int audioBitsPerSample = 16;
    public int audioChannelCount = 2;
    /**
     * 0 means KEY_MAX_INPUT_SIZE is left out of the AAC encoder's format.
     */
    public int audioMaxInputSize = 0;
    public boolean audioFormatReady = false;

    /**
     * Applied only when both are not -1; otherwise the encoder uses the track's width and height.
     */
    public int outputWidth = -1;
    public int outputHeight = -1;

    /**
     * Used only when inputPath is null. Its start offset and length are passed on, so reads stay
     * inside the descriptor's region.
     */
    public AssetFileDescriptor inputAssetFileDescriptor = null;

    /**
     * Set to true in the finally block of run(). It stays false if run() returns early because of
     * the SDK check.
     */
    public boolean finished = false;
    /**
     * Last percentage reported to the listener. Starting at -1 lets the first 0% be reported, and
     * later reports fire only when the value rises.
     */
    public int progress = -1;
    /**
     * Holds STATUS_TRANSCODING while the loop runs. If the thread is interrupted, the loop exits
     * without changing this value.
     */
    public TranscodeStatus status = TranscodeStatus.STATUS_PENDING;
    public String statusMessage = "Pending.";
    public long transcodeTimeMs = -1;

    /**
     * Both values are passed to each slice decoder through setDebug. When the flag is set, the end
     * of run() also clears FileLogger's flush handler and flushes its queue.
     */
    public boolean useCallbackHandler = false;
    public Handler callbackHandler = null;
    public TranscodeListener listener = null;

    /**
     * Current video memory ratio
     */
    public float videoMemoryRatio = -1;
    /**
     * Current audio memory ratio
     */
    public float audioMemoryRatio = -1;

    /**
     * Exception used for every failure that run() detects itself. Its constructor logs the message
     * at the moment it is built, and the catch in run() copies the carried status into the
     * transcoder's status field.
     */
    private class TranscodeException extends RuntimeException {
        /**
         * Serial version id.
         */
        public static final long serialVersionUID = -2708273921225046306L;

        /**
         * Status copied into the transcoder's status field by the catch block in run().
         */
        public TranscodeStatus status;

        public TranscodeException(String message, TranscodeStatus status) {
            super(message);
            logError(message);
            this.status = status;
        }

        /**
         * Appends the cause's message in braces; for example a muxer failure gives "Cannnot create
         * muxer! (output file: out.mp4) {msg}". A cause with no message produces "{null}".
         */
        public TranscodeException(String message, TranscodeStatus status, Exception cause) {
            super(message + " {" + cause.getMessage() + "}");
            logError(message);
            logError("Extra information: %s", cause.getMessage());
            this.status = status;
        }

        public TranscodeStatus getStatus() {
            return this.status;
        }
    }

    // Only errors are written to the log; the other log levels are no-ops.
    public static void logInfo(String format, Object... args) {}

    public static void logWarning(String format, Object... args) {}

    /**
     * Formats with Locale.US so digits and decimal points do not depend on the device locale. The
     * first argument is treated as a format string.
     */
    public static void logError(String format, Object... args) {
        FileLogger.error(TAG, String.format(Locale.US, format, args));
    }

    public static void logMuxer(String format, Object... args) {}

    public static void logAudioEncoder(String format, Object... args) {}

    public static void logVideoEncoder(String format, Object... args) {}

    public static void checkMimeSupport(String mime, boolean encoder) {}

    /**
     * Turns FileLogger on as soon as a transcoder is built; enableLogging can switch it off again.
     */
    public Transcoder() {
    	FileLogger.setEnabled(true);
    }

    public void enableLogging(boolean enabled) {
        FileLogger.setEnabled(enabled);
    }

    public void setInputAssetFd(AssetFileDescriptor fd) {
        this.inputAssetFileDescriptor = fd;
    }

    /**
     * Overrides the detected frame rate for bitrate choice and memory sizing. The encoder's
     * KEY_FRAME_RATE is still set to 30 in run().
     */
    public void setTargetFrameRate(int fps) {
        this.targetFrameRate = fps;
    }

    public long getTranscodeTimeMs() {
        return transcodeTimeMs;
    }

    public void setSoftwareDecodeFlag(boolean softwareDecodeFlag) {
        this.softwareDecodeFlag = softwareDecodeFlag;
    }

    /**
     * Takes effect only when both values are other than -1.
     */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Clears progress, status, timing and the format-ready flags. It keeps paths, ranges, flags
     * and the current memory ratios, so a second run starts with any ratio reductions made by the
     * first.
     */
    public final void reset() {
        this.audioDurationUs = -1;
        this.videoDurationUs = -1;
        this.lastAudioTimeUs = -1;
        this.lastVideoTimeUs = -1;
        this.finished = false;
        this.progress = -1;
        this.status = TranscodeStatus.STATUS_PENDING;
        this.statusMessage = "Transcoding...";
        this.transcodeTimeMs = -1;
        this.videoFormatReady = false;
        this.audioFormatReady = false;

    }

    /**
     * Performs the whole job on this thread. Setup and the main loop are inside one try, failures
     * become a status in the catch, and the finally block releases the codecs and the muxer before
     * notifying the listener.
     */
    @Override
    public void run() {
        // Requires API 18, which is when MediaMuxer and encoder input surfaces are available. This
        // return happens before the try block, so finished stays false and the listener is not
        // called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            status = TranscodeStatus.STATUS_ERROR_UNSUPPORTED_SDK_VERSION;
            statusMessage = "Unsupported SDK version " + Build.VERSION.SDK_INT;
            return;
        }

        reset();
        status = TranscodeStatus.STATUS_TRANSCODING;

        // These locals record what was actually started, so the finally block stops only the
        // codecs and the muxer that were started and releases only what exists.
        long processStartTimeMs = System.currentTimeMillis();
        boolean muxerStarted = false;
        boolean audioEncoderStarted = false;
        boolean videoEncoderStarted = false;
        InputSurface inputSurface = null;
        Endpoint frameWriter = null;
        try {
            if (this.inputPath == null && inputAssetFileDescriptor == null) {
                throw new TranscodeException("Input/Output files are not set!",
                        TranscodeStatus.STATUS_ERROR_INVALID_INPUT);
            }

            if (this.outputPath == null) {
                throw new TranscodeException("Input/Output files are not set!",
                        TranscodeStatus.STATUS_ERROR_INVALID_INPUT);
            }

            SampleExtractor extractor;
            try {
                MediaSource source = null;
                // A path source is used first; otherwise the asset's descriptor, offset and length
                // are used so only the asset's bytes are read.
                if (this.inputPath != null) {
                    logInfo("Input: %s", inputPath);
                    source = new MediaSource.MediaSourceBuilder(this.inputPath).build();
                } else if (inputAssetFileDescriptor != null) {
                    logInfo("Input: AssetFileDescriptor");
                    MediaSource.MediaSourceBuilder sourceBuilder = new MediaSource.MediaSourceBuilder(
                            inputAssetFileDescriptor.getFileDescriptor());
                    sourceBuilder.setStartOffset(inputAssetFileDescriptor.getStartOffset());
                    sourceBuilder.setLength(inputAssetFileDescriptor.getLength());
                    source = sourceBuilder.build();
                }
                extractor = SampleExtractor.create(source);
            } catch (Exception e) {
                if (this.inputPath != null) {
                    throw new TranscodeException("Extractor, failed to set data source! (input file: "
                            + inputPath + ")", TranscodeStatus.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, e);
                }
                if (inputAssetFileDescriptor != null) {
                    throw new TranscodeException("Extractor, failed to set data source! (input mAssetFileDescriptor: "
                            + inputAssetFileDescriptor + ")", TranscodeStatus.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, e);
                }
                extractor = null;
            }

            if (extractor == null) {
                throw new TranscodeException("Cannnot create extractor!",
                        TranscodeStatus.STATUS_ERROR_CREATING_EXTRACTOR);
            }

            try {
                // Opening the muxer here creates the output file before any track has been
                // checked.
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                throw new TranscodeException("Cannnot create muxer! (output file: " + outputPath + ")",
                        TranscodeStatus.STATUS_ERROR_CREATING_MUXER, e);
            }
            if (muxer == null) {
                throw new TranscodeException("Cannnot create muxer! (output file: " + outputPath + ")",
                        TranscodeStatus.STATUS_ERROR_CREATING_MUXER);
            }
            // The parent directory can be null for a bare file name; the storage check skips it in
            // that case.
            outputDirectory = new File(outputPath).getParentFile();

            logInfo("Start Transcoding, Video %s, Audio %s",
                    videoEnabled ? "Enabled" : "Disabled", audioEnabled ? "Enabled" : "Disabled");
            logInfo("Extractor, track count %d", extractor.getTrackCount());

            // The decode ends start at each track's range end and then move back to the start time
            // of each decoded slice, so the clip is consumed from its end toward its start.
            int videoTrackIndex = -1;
            int audioTrackIndex = -1;
            long audioDecodeEndUs = -1;
            long videoDecodeEndUs = -1;
            int rotationDegrees = 0;
            // Picks at most the tracks that are enabled. A video track with video disabled falls
            // through to the audio check, where its mime fails and it is only logged.
            for (int i = 0; i < extractor.getTrackCount(); ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (!videoEnabled || !mime.startsWith("video/")) {
                    if (audioEnabled && mime.startsWith("audio/")) {
                        logInfo("Extractor, Audio track %d, format %s", i, format);
                        // Clamp example: with the range left at 0..-1 and a 10,000,000 µs track,
                        // end becomes 10,000,000 and duration 10,000,000. After
                        // setRange(2,000,000, 30,000,000) the end clamps to 10,000,000 and the
                        // duration is 8,000,000.
                        long durationUs = format.getLong(MediaFormat.KEY_DURATION);
                        if (-1 == audioEndUs || audioEndUs > durationUs) {
                            audioEndUs = durationUs;
                        }
                        if (audioStartUs < 0) {
                            audioStartUs = 0;
                        }
                        // A start past the end is pulled back to the end, giving a zero-length
                        // range and a duration of 0.
                        if (audioStartUs > audioEndUs) {
                            audioStartUs = audioEndUs;
                        }
                        audioDurationUs = audioEndUs - audioStartUs;
                        // The first audio slice ends at the range end.
                        audioDecodeEndUs = audioEndUs;
                        audioTrackIndex = i;
                    } else {
                        logWarning("Extractor, Unknown track %d: %s", i, mime);
                    }
                    continue;
                }

                logInfo("Extractor, Video track %d, format: %s", i, format.toString());
                checkMimeSupport(mime, false);
                // Container dimensions. They size the first memory estimate, and
                // onVideoFormatChanged replaces them later.
                decodedWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                decodedHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                long durationUs = format.getLong(MediaFormat.KEY_DURATION);
                if (-1 == videoEndUs || videoEndUs > durationUs) {
                    videoEndUs = durationUs;
                }
                if (videoStartUs < 0) {
                    videoStartUs = 0;
                }
                if (videoStartUs > videoEndUs) {
                    videoStartUs = videoEndUs;
                }
                videoDurationUs = videoEndUs - videoStartUs;
                videoDecodeEndUs = videoEndUs;

                boolean needRetrieveRotation;
                // Rotation is not applied to the pixels. It is handed to the muxer as an
                // orientation hint when the video track is added, and the key is zeroed on this
                // format object.
                if (format.containsKey("rotation-degrees")) {
                    rotationDegrees = format.getInteger("rotation-degrees");
                    format.setInteger("rotation-degrees", 0);
                    logInfo("Video orientation (by %s): %d", "rotation-degrees", rotationDegrees);
                    needRetrieveRotation = false;
                } else if (format.containsKey("rotation")) {
                    rotationDegrees = format.getInteger("rotation");
                    logInfo("Video orientation (by %s): %d", "rotation", rotationDegrees);
                    needRetrieveRotation = false;
                } else {
                    needRetrieveRotation = true;
                }

                boolean needRetrieveFrameRate;
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    // MediaFormat stores the frame rate as either a float or an integer, and the
                    // getter for the other type throws. The float read is tried first and the
                    // integer read is the fallback.
                    try {
                        frameRate = format.getFloat(MediaFormat.KEY_FRAME_RATE);
                        logInfo("Video framerate (by %s, int): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                        needRetrieveFrameRate = false;
                    } catch (Exception e) {
                        try {
                            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            logInfo("Video framerate (by %s, float): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                            needRetrieveFrameRate = false;
                        } catch (Exception e2) {
                            needRetrieveFrameRate = true;
                        }
                    }
                } else {
                    needRetrieveFrameRate = true;
                }

                // The metadata retriever opens the input a second time, only when the track format
                // lacks rotation or frame rate. Any value it cannot supply keeps its current
                // value: rotation 0, or the current frame rate.
                if (needRetrieveRotation || needRetrieveFrameRate) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    if (inputPath != null) {
                        retriever.setDataSource(inputPath);
                    } else if (inputAssetFileDescriptor != null) {
                        retriever.setDataSource(inputAssetFileDescriptor.getFileDescriptor(),
                                inputAssetFileDescriptor.getStartOffset(), inputAssetFileDescriptor.getLength());
                    }
                    if (needRetrieveRotation) {
                        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        if (value != null) {
                            rotationDegrees = Integer.parseInt(value);
                            logInfo("Video orientation (by MediaMetadataRetriever) %d", rotationDegrees);
                        }
                    }
                    if (needRetrieveFrameRate) {
                        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                        if (value != null) {
                            frameRate = Float.parseFloat(value);
                            logInfo("Video framerate (by MediaMetadataRetriever) %f", frameRate);
                        }
                    }
                    // Released as soon as the two values are read.
                    retriever.release();
                }

                // A frame rate asked for by the caller replaces the detected one.
                if (targetFrameRate > 0) {
                    frameRate = targetFrameRate;
                }

                // Throws when no H.264 encoder exists, and that exception reaches the catch in
                // run() as a runtime exception.
                videoEncoder = MediaCodec.createEncoderByType("video/avc");
                logInfo("Using videoEncoder: %s", videoEncoder.getName());
                if (null == videoEncoder) {
                    throw new TranscodeException("Cannot create videoEncoder!",
                            TranscodeStatus.STATUS_ERROR_CREATING_VIDEO_ENCODER);
                }

                int encodeWidth;
                int encodeHeight;
                // Both output dimensions must be set; one alone is ignored.
                if (-1 != outputWidth && -1 != outputHeight) {
                    encodeWidth = outputWidth;
                    encodeHeight = outputHeight;
                } else {
                    encodeWidth = decodedWidth;
                    encodeHeight = decodedHeight;
                }
                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", encodeWidth, encodeHeight);
                // The frame rate is truncated before choosing a tier. For example 29.97 fps
                // becomes 29, so a 1080-line frame gets the 12,000,000 bps tier.
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                        selectVideoBitrate(encodeWidth, encodeHeight, (int) frameRate));
                // The encoder's nominal rate is fixed at 30. Frame timing comes from the
                // presentation times set on the input surface.
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                // Surface input color format
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                // Asks for a key frame about every second.
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

                try {
                    logInfo("config VideoEncoder with format: %s", mediaFormat.toString());
                    videoEncoder.configure(mediaFormat, null, null,
                            MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (Exception e) {
                    throw new TranscodeException(
                            "VideoEncoder, failed to configure!",
                            TranscodeStatus.STATUS_ERROR_CONFIGURING_VIDEO_ENCODER, e);
                }
                // The encoder's input surface must be created after configure and before start.
                // makeCurrent runs here on the transcoding thread, which is the thread that later
                // renders frames onto it.
                inputSurface = new InputSurface(videoEncoder.createInputSurface());
                inputSurface.makeCurrent();
                // A second enabled video track would run this block again and replace the encoder
                // and the surface.
                videoTrackIndex = i;
            }

            long videoQueueEndUs = -1;
            // Fails only when neither an enabled audio track nor an enabled video track was found.
            if (-1 == videoTrackIndex && -1 == audioTrackIndex) {
                throw new TranscodeException("Not a valid video clip",
                        TranscodeStatus.STATUS_ERROR_INVALID_INPUT);
            }
            if (videoEnabled && -1 == videoTrackIndex) {
                logInfo("No valid video track, disable video");
                videoEnabled = false;
            }
            if (audioEnabled && -1 == audioTrackIndex) {
                logInfo("No valid audio track, disable audio");
                audioEnabled = false;
            }

            boolean videoEncoderEos;
            ByteBuffer[] videoOutputBuffers;
            FrameQueue<Frames.EncodedFrame> videoEncodedFrames;
            MediaCodec.BufferInfo videoBufferInfo;
            // The video encoder starts before the loop because its size is already known. With no
            // video, videoEncoderEos starts true so the end checks pass for that track.
            if (videoEncoder != null) {
                videoEncoder.start();
                videoEncoderStarted = true;

                ByteBuffer[] videoInputBuffers = videoEncoder.getInputBuffers();
                logVideoEncoder("videoEncoder InputBuffer size %d, capacity %d", videoInputBuffers.length,
                        videoInputBuffers.length > 0 && videoInputBuffers[0] != null
                                ? videoInputBuffers[0].capacity() : 0);
                videoOutputBuffers = videoEncoder.getOutputBuffers();
                logVideoEncoder("videoEncoder OutputBuffer size %d, capacity %d", videoOutputBuffers.length,
                        videoOutputBuffers.length > 0 && videoOutputBuffers[0] != null
                                ? videoOutputBuffers[0].capacity() : 0);
                videoBufferInfo = new MediaCodec.BufferInfo();
                // The capacity follows the codec's output buffer count, so at most one queued
                // entry is held per codec buffer.
                videoEncodedFrames = new FrameQueue<>("VideoEncodedFrame");
                videoEncodedFrames.setCapacity(videoOutputBuffers.length);
                videoEncoderEos = false;
            } else {
                videoBufferInfo = null;
                videoOutputBuffers = null;
                videoEncodedFrames = null;
                videoEncoderEos = true;
            }

            logInfo("start reverseTranscoding , range V (%d~%d), A (%d~%d)",
                    videoStartUs, videoEndUs, audioStartUs, audioEndUs);

            long lastVideoEncodedUs = -1;
            long lastAudioEncodedUs = -1;
            long audioQueueStartUs = -1;
            long audioQueueEndUs = -1;
            long videoQueueStartUs = -1;
            ClipDecoder pendingDecoder = null;
            ClipDecoder readyDecoder = null;
            boolean sourceEos = false;
            boolean audioEosQueued = false;
            DecodedFrameQueue videoQueue = null;
            DecodedFrameQueue audioQueue = null;
            // Sum of the lengths of the slices already fed in. Adding it to each slice's mirrored
            // timestamps makes the output time continue from where the previous slice ended.
            long videoOffsetUs = 0;
            long audioOffsetUs = 0;
            ByteBuffer[] audioInputBuffers = null;
            ByteBuffer[] audioOutputBuffers = null;
            MediaCodec.BufferInfo audioBufferInfo = null;
            FrameQueue<Frames.EncodedFrame> audioEncodedFrames = null;
            // Starts true and becomes false only once the audio encoder exists, so input without
            // audio does not block the end checks.
            boolean audioEncoderEos = true;
            boolean muxerEos = false;
            int muxerAudioTrackIndex = -1;
            int muxerVideoTrackIndex = -1;
            boolean videoQueuePending = false;
            boolean videoEosQueued = false;
            boolean audioQueuePending = false;

            // Each pass does a little of every stage: plan or collect a slice, lazy setup, one
            // video frame in and one encoded buffer out, one audio buffer in and out, at most one
            // sample muxed per track, then the end checks. The loop ends on success or when the
            // thread is interrupted.
            while (!isInterrupted()) {
                if (!sourceEos) {
                    // A new slice is planned only after the previous one is fully fed, when
                    // readyDecoder has been cleared.
                    if (pendingDecoder == null && readyDecoder == null) {
                        // Slice example: decodeEnd 10,000,000 and duration 3,000,000 give from
                        // 7,000,000. After that slice the end moves to about 7,000,000, and the
                        // next slices start at 4,000,000, 1,000,000, then -2,000,000 clamped to 0.
                        long decodingDurationUs = decideDecodingDuration();
                        long videoFromUs = videoDecodeEndUs - decodingDurationUs;
                        if (videoFromUs < videoStartUs) {
                            videoFromUs = videoStartUs;
                        }
                        long audioFromUs = audioDecodeEndUs - decodingDurationUs;
                        if (audioFromUs < audioStartUs) {
                            audioFromUs = audioStartUs;
                        }
                        // With video disabled, videoDecodeEndUs stays -1 and videoFromUs clamps to
                        // 0 or more, so the video test passes and only audio decides the end.
                        if (videoFromUs >= videoDecodeEndUs && audioFromUs >= audioDecodeEndUs) {
                            sourceEos = true;
                        } else {
                            logInfo("Start newDecoder, video range %d~%d, audio %d~%d",
                                    videoFromUs, videoDecodeEndUs, audioFromUs, audioDecodeEndUs);
                            // A fresh decoder handles each slice, using the same tracks and
                            // options and this slice's ranges.
                            pendingDecoder = new ClipDecoder();
                            pendingDecoder.setListener(this);
                            pendingDecoder.setTracksEnabled(audioEnabled, videoEnabled);
                            pendingDecoder.setFallbackDecoder(softwareDecodeFlag);
                            pendingDecoder.setUseFfmpegVideo(hardwareDecodeFlag);
                            pendingDecoder.setDebug(useCallbackHandler, callbackHandler);
                            if (inputPath != null) {
                                pendingDecoder.setInputPath(inputPath);
                            } else if (inputAssetFileDescriptor != null) {
                                pendingDecoder.setAssetFd(inputAssetFileDescriptor);
                            }
                            pendingDecoder.setTracks(videoTrackIndex, audioTrackIndex);
                            pendingDecoder.setVideoRange(videoFromUs, videoDecodeEndUs);
                            pendingDecoder.setAudioRange(audioFromUs, audioDecodeEndUs);
                            // run() is called directly, so it executes on this thread before the
                            // loop continues. Its result is read through isFinished and getStatus.
                            pendingDecoder.run();
                        }
                    } else if (pendingDecoder != null && readyDecoder == null) {
                        // Results are examined only once the decoder reports finished. Until then
                        // the branch does nothing on this pass.
                        if (pendingDecoder.isFinished()) {
                            if (ClipDecoder.DecodeStatus.STATUS_ERROR_OUT_OF_MEMORY == pendingDecoder.getStatus()) {
                                // Ratio example: 0.70 and 0.80 become 0.60 and 0.70. The decode
                                // ends are left unchanged, so the next pass retries the same end
                                // with a shorter slice.
                                videoMemoryRatio -= MEMORY_RATIO_STEP;
                                audioMemoryRatio -= MEMORY_RATIO_STEP;
                                if (audioMemoryRatio < MIN_AUDIO_MEMORY_RATIO) {
                                    logInfo("ReverseDecoder error: Out of memory, retried and unable to continue");
                                    throw new TranscodeException("ReverseDecoder error: Out of memory",
                                            TranscodeStatus.STATUS_ERROR_OUT_OF_MEMORY);
                                }
                                logInfo("ReverseDecoder error: Out of memory, adjust ratio as %f(M) and %f(A)",
                                        videoMemoryRatio, audioMemoryRatio);
                                // Collects garbage before the retry so the smaller slice is
                                // planned against freed heap. Dropping pendingDecoder lets the
                                // first branch plan again.
                                System.gc();
                                System.runFinalization();
                                System.gc();
                                pendingDecoder = null;
                            } else {
                                // Any status other than success or out-of-memory ends the job. A
                                // license status keeps its own code, and every other status
                                // becomes STATUS_ERROR_REVERSE_DECODER_ERROR.
                                if (ClipDecoder.DecodeStatus.STATUS_SUCCESS != pendingDecoder.getStatus()) {
                                    String message = "ReverseDecoder error: " + pendingDecoder.getStatusMessage();
                                    logInfo(message);
                                    TranscodeStatus decoderStatus;
                                    switch (pendingDecoder.getStatus()) {
                                        case STATUS_ERROR_INSUFFICIENT_LICENSE:
                                            decoderStatus = TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE;
                                            break;
                                        default:
                                            decoderStatus = TranscodeStatus.STATUS_ERROR_REVERSE_DECODER_ERROR;
                                            break;
                                    }
                                    throw new TranscodeException(message, decoderStatus);
                                }
                                logInfo("Set new readyDecoder");
                                videoQueue = pendingDecoder.getVideoBuffer();
                                audioQueue = pendingDecoder.getAudioBuffer();
                                // A slice that decoded nothing at all is treated as the end of the
                                // source, and every queue and decoder reference is dropped.
                                if (videoQueue.size() <= 0 && audioQueue.size() <= 0) {
                                    logError("Uncertain source EOS case");
                                    videoQueue = null;
                                    sourceEos = true;
                                    videoQueuePending = false;
                                    audioQueue = null;
                                    pendingDecoder = null;
                                    audioQueuePending = false;
                                    readyDecoder = null;
                                } else {
                                    videoQueueStartUs = videoQueue.getStartTimeUs();
                                    videoQueueEndUs = videoQueue.getEndTimeUs();
                                    logInfo("Video queue, size %d, range %d~%d",
                                            videoQueue.size(), videoQueueStartUs, videoQueueEndUs);
                                    audioQueueStartUs = audioQueue.getStartTimeUs();
                                    audioQueueEndUs = audioQueue.getEndTimeUs();
                                    logInfo("Audio queue, size %d, range %d~%d",
                                            audioQueue.size(), audioQueueStartUs, audioQueueEndUs);
                                    // When the decoder's actual start reached the range start on
                                    // both tracks, this slice is the last one.
                                    if (pendingDecoder.getAudioStartUs() <= audioStartUs
                                            && pendingDecoder.getVideoStartUs() <= videoStartUs) {
                                        logInfo("Source EOS case");
                                        sourceEos = true;
                                    }
                                    // The next slice ends where this one's first decoded frame
                                    // began, so slices meet without overlap.
                                    if (videoQueue.size() > 0) {
                                        videoDecodeEndUs = videoQueueStartUs;
                                        videoQueuePending = true;
                                    } else {
                                        videoQueue = null;
                                        videoQueuePending = false;
                                    }
                                    // readyDecoder is set whether or not audio arrived. The audio
                                    // decode end moves back only when the slice holds audio.
                                    if (audioQueue.size() > 0) {
                                        readyDecoder = pendingDecoder;
                                        audioDecodeEndUs = audioQueueStartUs;
                                        pendingDecoder = null;
                                        audioQueuePending = true;
                                    } else {
                                        readyDecoder = pendingDecoder;
                                        audioQueue = null;
                                        pendingDecoder = null;
                                        audioQueuePending = false;
                                    }
                                }
                            }
                        }
                    }
                }

                // Built once, after the first decoder reported its output format, because Endpoint
                // needs the decoder's color format, size, stride and slice height. Other
                // exceptions are rethrown unchanged to the outer catch.
                if (videoFormatReady && frameWriter == null) {
                    try {
                        frameWriter = new Endpoint(decodedColorFormat, decodedWidth, decodedHeight,
                                decodedStride, decodedSliceHeight);
                    } catch (Exception e) {
                        if (e instanceof UnsupportedOperationException) {
                            throw new TranscodeException("Unsupported operation from VideoDecoder output buffer!",
                                    TranscodeStatus.STATUS_ERROR_UNSUPPORTED_OPERATION_VIDEO_DECODER_OUTPUT_BUFFER,
                                    e);
                        }
                        throw e;
                    }
                }

                if (audioFormatReady && audioEncoder == null) {
                    try {
                        audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                        logInfo("Using audioEncoder: %s", audioEncoder.getName());
                    } catch (Exception e) {
                        throw new TranscodeException("AudioEncoder, failed to create!",
                                TranscodeStatus.STATUS_ERROR_CONFIGURING_AUDIO_ENCODER, e);
                    }
                    if (null == audioEncoder) {
                        throw new TranscodeException("Can't create audioEncoder!",
                                TranscodeStatus.STATUS_ERROR_CREATING_AUDIO_ENCODER);
                    }

                    // AAC-LC at the decoder's sample rate and channel count.
                    MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
                            audioSampleRate, audioChannelCount);
                    int bitRate = selectAacBitrate(audioSampleRate, audioChannelCount);
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                    // Uses the decoder's reported buffer capacity, so a decoded buffer of that
                    // size fits into one encoder input buffer.
                    if (audioMaxInputSize != 0) {
                        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioMaxInputSize);
                    }

                    try {
                        logInfo("config AudioEncoder with format %s", mediaFormat.toString());
                        audioEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    } catch (Exception e) {
                        throw new TranscodeException(
                                "AudioEncoder, failed to configure!",
                                TranscodeStatus.STATUS_ERROR_CONFIGURING_AUDIO_ENCODER, e);
                    }
                    // Started here because the encoder is created inside the loop rather than
                    // before it.
                    audioEncoder.start();
                    audioEncoderStarted = true;

                    audioInputBuffers = audioEncoder.getInputBuffers();
                    logAudioEncoder("audioEncoder InputBuffer size %d, capacity %d", audioInputBuffers.length,
                            audioInputBuffers.length > 0 && audioInputBuffers[0] != null
                                    ? audioInputBuffers[0].capacity() : 0);
                    audioOutputBuffers = audioEncoder.getOutputBuffers();
                    logAudioEncoder("audioEncoder OutputBuffer size %d, capacity %d", audioOutputBuffers.length,
                            audioOutputBuffers.length > 0 && audioOutputBuffers[0] != null
                                    ? audioOutputBuffers[0].capacity() : 0);
                    audioBufferInfo = new MediaCodec.BufferInfo();
                    audioEncodedFrames = new FrameQueue<>("AudioEncodedFrame");
                    audioEncodedFrames.setCapacity(audioOutputBuffers.length);
                    audioEncoderEos = false;
                }

                // At most one decoded frame is drawn per pass, followed by one attempt to drain
                // the encoder.
                if (!videoEncoderEos) {
                    // Feed decoded video frames (reversed in time) into the encoder surface
                    if (videoQueue != null) {
                        if (videoQueue.hasNext()) {
                            Frames.DecodedFrame frame = videoQueue.next();
                            // Mirroring example: slice 7,000,000..10,000,000 with offset 0. A
                            // frame at 9,960,000 lasting 40,000 maps to 0, and a frame at
                            // 7,000,000 lasting 40,000 maps to 2,960,000.
                            long timeUs = videoOffsetUs + videoQueueEndUs
                                    - (frame.presentationTimeUs + frame.durationUs);
                            ByteBuffer data = frame.getData();
                            logVideoEncoder("Video data (to Encoder) %d (original %d), size %d",
                                    timeUs, frame.presentationTimeUs, data.remaining());
                            // An empty frame is consumed without drawing, so the encoder gets no
                            // frame at that time.
                            if (data.remaining() > 0) {
                                frameWriter.render(data);
                                // The surface takes nanoseconds, so the microsecond time is
                                // multiplied by 1000. The time must be set before swapBuffers
                                // submits the frame.
                                inputSurface.setPresentationTime(timeUs * 1000L);
                                inputSurface.swapBuffers();
                            }
                            // After a slice's last frame, the offset grows by the slice's length.
                            // End of stream is signalled only when this was the last slice.
                            if (!videoQueue.hasNext()) {
                                videoOffsetUs += videoQueueEndUs - videoQueueStartUs;
                                if (sourceEos) {
                                    logVideoEncoder("videoEncoder, set EOS to input queue");
                                    videoEncoder.signalEndOfInputStream();
                                    videoEosQueued = true;
                                }
                                videoQueuePending = false;
                                videoQueue = null;
                            }
                        }
                    } else if (sourceEos && !videoEosQueued) {
                        logVideoEncoder("videoEncoder, set EOS to input queue, source EOS case");
                        videoEncoder.signalEndOfInputStream();
                        videoEosQueued = true;
                    }

                    // Waits up to 1000 µs, so an idle encoder costs about 1 ms per pass.
                    int outputIndex = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 1000L);
                    // The older buffer-array API can replace the output buffers. The array and the
                    // queue capacity are refreshed so later indexes refer to the current buffers.
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        videoOutputBuffers = videoEncoder.getOutputBuffers();
                        logVideoEncoder("videoEncoder OutputBuffer size changed %d, capacity %d",
                                videoOutputBuffers.length,
                                videoOutputBuffers.length > 0 && videoOutputBuffers[0] != null
                                        ? videoOutputBuffers[0].capacity() : 0);
                        videoEncodedFrames.setCapacity(videoOutputBuffers.length);
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        logInfo("VideoEncoder, New output format %s", videoEncoder.getOutputFormat().toString());
                        if (-1 != muxerVideoTrackIndex) {
                            throw new TranscodeException("VideoEncoder, format changed twice",
                                    TranscodeStatus.STATUS_ERROR_FORMAT_CHANGED_VIDEO_ENCODER);
                        }
                        MediaFormat outputFormat = videoEncoder.getOutputFormat();
                        try {
                            muxerVideoTrackIndex = muxer.addTrack(outputFormat);
                            muxer.setOrientationHint(rotationDegrees);
                        } catch (Exception e) {
                            throw new TranscodeException("Muxer, failed to add video track!",
                                    TranscodeStatus.STATUS_ERROR_CONFIGURING_MUXER, e);
                        }
                        logInfo("Muxer, Video track %d, format %s", muxerVideoTrackIndex, outputFormat.toString());
                    } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        logWarning("videoEncoder, dequeueOutputBuffer timed out!");
                    } else {
                        // When the queue is full, nothing is taken from the encoder's output on
                        // this pass.
                        if (videoEncodedFrames.hasSpace()) {
                            long presentationTimeUs = videoBufferInfo.presentationTimeUs;
                            hasFlag(videoBufferInfo.flags, 1);
                            // Flag 4 is BUFFER_FLAG_END_OF_STREAM. It is checked even when the
                            // buffer is dropped below.
                            boolean eos = hasFlag(videoBufferInfo.flags, 4);
                            int size = videoBufferInfo.size;
                            // Buffers whose time does not move forward are returned unused.
                            // Example: after 500,000, another 500,000 is dropped. A time of 0 is
                            // exempt, so codec-config buffers stamped 0 reach the muxer stage,
                            // which skips them.
                            if (presentationTimeUs - lastVideoEncodedUs <= 0 && 0 != presentationTimeUs) {
                                videoEncoder.releaseOutputBuffer(outputIndex, false);
                            } else {
                                videoEncodedFrames.add(new Frames.VideoEncodedFrame(outputIndex, videoBufferInfo));
                                lastVideoEncodedUs = presentationTimeUs;
                            }
                            if (eos) {
                                logInfo("VideoEncoder, EOS");
                                videoEncodedFrames.setEos();
                                videoEncoderEos = true;
                            }
                        }
                    }
                }

                if (!audioEncoderEos) {
                    // Feed decoded audio frames (reversed in time) into the encoder
                    if (audioQueue != null) {
                        if (audioQueue.hasNext()) {
                            // If no input buffer is free within 1 ms, the frame stays in the
                            // queue, because next() has not been called yet, and it is retried on
                            // a later pass.
                            int inputIndex = audioEncoder.dequeueInputBuffer(1000L);
                            if (inputIndex < 0) {
                                logWarning("AudioEncoder, dequeueInputBuffer invalid index " + inputIndex);
                                audioQueuePending = true;
                            } else {
                                Frames.DecodedFrame frame = audioQueue.next();
                                int frameFlags = frame.flags;
                                ByteBuffer data = frame.getData();
                                long timeUs = audioOffsetUs + audioQueueEndUs
                                        - (frame.presentationTimeUs + frame.durationUs);
                                logAudioEncoder("Audio data (to Encoder) %d (original %d), size %d (%d)",
                                        timeUs, frame.presentationTimeUs, data.remaining(), data.capacity());
                                // Flag 4 is end of stream. It is cleared from decoded frames and
                                // set again only on the last frame of the last slice.
                                int inputFlags = frameFlags & ~4;
                                if (!audioQueue.hasNext()) {
                                    audioOffsetUs += audioQueueEndUs - audioQueueStartUs;
                                    if (sourceEos) {
                                        logAudioEncoder("audioEncoder, set EOS to input queue");
                                        inputFlags |= 4;
                                        audioEosQueued = true;
                                    }
                                    audioQueuePending = false;
                                    audioQueue = null;
                                } else {
                                    audioQueuePending = true;
                                }
                                // Frames arrive in mirrored order, and each buffer's samples are
                                // reversed too, so the sound itself plays backwards. A null result
                                // from an unsupported sample width queues an empty buffer.
                                ByteBuffer reversed = data.remaining() > 0
                                        ? revertAudioBuffer(data, audioBitsPerSample, audioChannelCount) : null;
                                if (reversed != null) {
                                    audioInputBuffers[inputIndex].clear();
                                    audioInputBuffers[inputIndex].put(reversed);
                                    // The reversed buffer has the same byte count as the decoded
                                    // data, so its capacity is the byte count to queue.
                                    audioEncoder.queueInputBuffer(inputIndex, 0,
                                            reversed.capacity(), timeUs, inputFlags);
                                } else {
                                    audioEncoder.queueInputBuffer(inputIndex, 0, 0, timeUs, inputFlags);
                                }
                            }
                        }
                    } else if (sourceEos && !audioEosQueued) {
                        // End of stream goes in an empty buffer stamped just after the last
                        // encoded audio time, so the timestamps keep rising.
                        int inputIndex = audioEncoder.dequeueInputBuffer(1000L);
                        if (inputIndex >= 0) {
                            logAudioEncoder("audioEncoder, set EOS to input queue, source EOS case");
                            audioEncoder.queueInputBuffer(inputIndex, 0, 0, lastAudioEncodedUs + 1L, 4);
                            audioEosQueued = true;
                        }
                    }

                    // Audio drain mirrors the video drain: refresh buffers, add the muxer track
                    // once, or queue the encoded buffer.
                    int outputIndex = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 1000L);
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        audioOutputBuffers = audioEncoder.getOutputBuffers();
                        logAudioEncoder("audioEncoder OutputBuffer size changed %d, capacity %d",
                                audioOutputBuffers.length,
                                audioOutputBuffers.length > 0 && audioOutputBuffers[0] != null
                                        ? audioOutputBuffers[0].capacity() : 0);
                        audioEncodedFrames.setCapacity(audioOutputBuffers.length);
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        logInfo("AudioEncoder, New output format %s", audioEncoder.getOutputFormat().toString());
                        if (-1 != muxerAudioTrackIndex) {
                            throw new TranscodeException("AudioEncoder, format changed twice",
                                    TranscodeStatus.STATUS_ERROR_FORMAT_CHANGED_AUDIO_ENCODER);
                        }
                        MediaFormat outputFormat = audioEncoder.getOutputFormat();
                        try {
                            muxerAudioTrackIndex = muxer.addTrack(outputFormat);
                        } catch (Exception e) {
                            throw new TranscodeException("Muxer, failed to add audio track!",
                                    TranscodeStatus.STATUS_ERROR_CONFIGURING_MUXER, e);
                        }
                        logInfo("Muxer, Audio track %d, format %s", muxerAudioTrackIndex, outputFormat.toString());
                    } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        logWarning("AudioEncoder, dequeueOutputBuffer timed out!");
                    } else {
                        if (audioEncodedFrames.hasSpace()) {
                            long presentationTimeUs = audioBufferInfo.presentationTimeUs;
                            hasFlag(audioBufferInfo.flags, 1);
                            boolean eos = hasFlag(audioBufferInfo.flags, 4);
                            int size = audioBufferInfo.size;
                            // Same rule as for video: a non-increasing time is dropped unless it
                            // is 0.
                            if (presentationTimeUs - lastAudioEncodedUs <= 0 && 0 != presentationTimeUs) {
                                audioEncoder.releaseOutputBuffer(outputIndex, false);
                            } else {
                                audioEncodedFrames.add(new Frames.AudioEncodedFrame(outputIndex, audioBufferInfo));
                                lastAudioEncodedUs = presentationTimeUs;
                            }
                            if (eos) {
                                logInfo("AudioEncoder, EOS");
                                audioEncodedFrames.setEos();
                                audioEncoderEos = true;
                            }
                        }
                    }
                }

                // Cleared only after both queues of the slice have been fed, which lets the first
                // branch plan the next slice.
                if (readyDecoder != null && !audioQueuePending && !videoQueuePending) {
                    logInfo("Reset readyDecoder");
                    readyDecoder = null;
                }

                if (!muxerEos) {
                    if (!muxerStarted) {
                        // A track counts as ready if the source lacks it or its muxer track
                        // exists. For an audio-only input, videoTrackReady is true at once.
                        boolean audioTrackReady = !(-1 != audioTrackIndex && -1 == muxerAudioTrackIndex);
                        boolean videoTrackReady = !(-1 != videoTrackIndex && -1 == muxerVideoTrackIndex);
                        if (audioTrackReady && videoTrackReady) {
                            logMuxer("Muxer, start");
                            muxer.start();
                            muxerStarted = true;
                        }
                    }

                    if (muxerStarted) {
                        boolean wroteSample = false;
                        // At most one sample per track is written per pass. The codec buffer is
                        // released after writing, including when it was skipped.
                        if (audioEncodedFrames != null && audioEncodedFrames.hasFrame()) {
                            Frames.EncodedFrame frame = audioEncodedFrames.poll();
                            if (frame != null) {
                                ByteBuffer buffer = audioOutputBuffers[frame.bufferIndex];
                                if (buffer == null) {
                                    logWarning("Muxer, audioEncoderOutputBuffer[" + frame.bufferIndex
                                            + "] was null");
                                } else {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    info.set(frame.offset, frame.size, frame.presentationTimeUs, frame.flags);
                                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. Its bytes are already
                                    // part of the track format given to addTrack, so the sample is
                                    // written with size 0, which means not written at all.
                                    if (hasFlag(info.flags, 2)) {
                                        logWarning("Muxer, ignoring BUFFER_FLAG_CODEC_CONFIG from AudioEncodedFrame "
                                                + frame.presentationTimeUs);
                                        info.size = 0;
                                    }
                                    if (info.size != 0) {
                                        // The muxer writes the bytes between position and limit,
                                        // so both are set to this sample's slice of the codec
                                        // buffer.
                                        buffer.position(info.offset);
                                        buffer.limit(info.offset + info.size);
                                        muxer.writeSampleData(muxerAudioTrackIndex, buffer, info);
                                        logMuxer("Muxer, write %d bytes of audio data, for time %d",
                                                info.size, info.presentationTimeUs);
                                        lastAudioTimeUs = info.presentationTimeUs;
                                        wroteSample = true;
                                    }
                                }
                                audioEncoder.releaseOutputBuffer(frame.bufferIndex, false);
                            }
                        }

                        if (videoEncodedFrames != null && videoEncodedFrames.hasFrame()) {
                            Frames.EncodedFrame frame = videoEncodedFrames.poll();
                            if (frame != null) {
                                ByteBuffer buffer = videoOutputBuffers[frame.bufferIndex];
                                if (buffer == null) {
                                    logWarning("Muxer, videoEncoderOutputBuffer[%d] was null", frame.bufferIndex);
                                } else {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    info.set(frame.offset, frame.size, frame.presentationTimeUs, frame.flags);
                                    if (hasFlag(info.flags, 2)) {
                                        logWarning("Muxer, ignoring BUFFER_FLAG_CODEC_CONFIG from VideoEncodedFrame %d",
                                                frame.presentationTimeUs);
                                        info.size = 0;
                                    }
                                    if (info.size != 0) {
                                        buffer.position(info.offset);
                                        buffer.limit(info.offset + info.size);
                                        muxer.writeSampleData(muxerVideoTrackIndex, buffer, info);
                                        logMuxer("Muxer, write %d bytes of video data, for time %d",
                                                info.size, info.presentationTimeUs);
                                        lastVideoTimeUs = info.presentationTimeUs;
                                    }
                                    wroteSample = true;
                                }
                                videoEncoder.releaseOutputBuffer(frame.bufferIndex, false);
                            }
                        }

                        // Progress is reported only when the whole-number percentage rises.
                        // Example: getProgress 0.426 gives 42, reported once.
                        if (wroteSample && listener != null) {
                            int percent = (int) (getProgress() * 100.0);
                            if (progress < percent) {
                                progress = percent;
                                listener.onProgress(progress);
                                // Storage is checked only when a new percentage is reported. No
                                // usable space ends the job with STATUS_ERROR_STORAGE_FULL.
                                if (outputDirectory != null && outputDirectory.getUsableSpace() <= 0L) {
                                    throw new TranscodeException("Device ran out of storage space.",
                                            TranscodeStatus.STATUS_ERROR_STORAGE_FULL);
                                }
                            }
                        }
                    }

                    // Muxing is done once both encoders reported end of stream and their queues
                    // are finished. A missing track has no queue and passes.
                    if (videoEncoderEos && (videoEncodedFrames == null || videoEncodedFrames.isFinished())) {
                        if (audioEncoderEos && (audioEncodedFrames == null || audioEncodedFrames.isFinished())) {
                            logInfo("Muxer EOS");
                            muxerEos = true;
                        }
                    }
                }

                // Forcing the last times to the durations makes getProgress return 1.0 after
                // success.
                if (muxerEos && audioEncoderEos && videoEncoderEos) {
                    logInfo("Overall EOS");
                    lastVideoTimeUs = videoDurationUs;
                    lastAudioTimeUs = audioDurationUs;
                    status = TranscodeStatus.STATUS_SUCCESS;
                    statusMessage = "Transcoded successfully.";
                    break;
                }
            }
        } catch (Throwable e) {
            FileLogger.error(TAG, e.toString());
            if (e instanceof TranscodeException) {
                status = ((TranscodeException) e).getStatus();
            } else if (e instanceof LicenseException) {
                status = TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE;
            } else if (e instanceof RuntimeException) {
                status = TranscodeStatus.STATUS_ERROR_RUNTIME_EXCEPTION;
            } else {
                status = TranscodeStatus.STATUS_ERROR_UNKNOWN;
            }
            statusMessage = e.getMessage();
            // Progress reads 0 after a failure.
            lastVideoTimeUs = 0;
            lastAudioTimeUs = 0;
        } finally {
            logInfo("Process finished, status %s", status.toString());
            this.finished = true;
            transcodeTimeMs = System.currentTimeMillis() - processStartTimeMs;
            // Only a successful run gets the elapsed time appended to its message.
            if (TranscodeStatus.STATUS_SUCCESS == status) {
                statusMessage += " Spent " + transcodeTimeMs + " ms.";
                logInfo(statusMessage);
            }

            // Release order is surface, frame writer, encoders, then muxer. A release failure
            // overwrites status and message, even after a successful run.
            if (inputSurface != null) {
                inputSurface.release();
            }

            if (frameWriter != null) {
                frameWriter.release();
            }

            if (this.videoEncoder != null) {
                try {
                    if (videoEncoderStarted) {
                        this.videoEncoder.stop();
                    }
                    this.videoEncoder.release();
                } catch(Exception e){
                    logError("VideoEncoder, failed to stop/release VideoEnocder");
                    status = TranscodeStatus.STATUS_ERROR_RELEASING_VIDEO_ENCODER;
                    statusMessage = "VideoEncoder, failed to stop/release VideoEnocder";
                }
                this.videoEncoder = null;
            }

            if (this.audioEncoder != null) {
                try {
                    if (audioEncoderStarted) {
                        this.audioEncoder.stop();
                    }
                    this.audioEncoder.release();
                } catch(Exception e){
                    logError("AudioEncoder, failed to stop/release AudioEnocder");
                    status = TranscodeStatus.STATUS_ERROR_RELEASING_AUDIO_ENCODER;
                    statusMessage = "AudioEncoder, failed to stop/release AudioEnocder";
                }
                this.audioEncoder = null;
            }

            if (this.muxer != null) {
                try {
                    // The inner finally releases the muxer even when stop() throws; the outer
                    // catch then records STATUS_ERROR_RELEASING_MUXER.
                    try {
                        if (muxerStarted) {
                            this.muxer.stop();
                        }
                    } finally {
                        this.muxer.release();
                    }
                } catch(Exception e){
                    logError("Muxer, failed to stop/release muxer");
                    status = TranscodeStatus.STATUS_ERROR_RELEASING_MUXER;
                    statusMessage = "Muxer, failed to stop/release muxer";
                }
                this.muxer = null;
            }

            // Called after everything is released, so the output file is closed and the status is
            // final when the listener runs.
            if (this.listener != null) {
                this.listener.onTranscodeFinished(this);
            }

            if (this.useCallbackHandler) {
                FileLogger.setFlushHandler(null);
                FileLogger.flushQueueToFile(false);
            }
        }

    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setHardwareDecodeFlag(boolean isOn) {
        this.hardwareDecodeFlag = isOn;
    }

    public TranscodeStatus getStatus() {
        return this.status;
    }

    /**
     * The same range applies to audio and video. An end of -1 means up to each track's duration.
     */
    public void setRange(long startUs, long endUs) {
        videoStartUs = startUs;
        audioStartUs = startUs;
        videoEndUs = endUs;
        audioEndUs = endUs;
    }

    /**
     * Each ratio is the last written time over the track's duration, capped at 1 and 0 when
     * unknown. Example: audio 4,000,000 of 8,000,000 is 0.5, video 6,000,000 of 8,000,000 is 0.75,
     * so the result is 0.5. With neither duration known it returns 0.
     */
    public double getProgress() {
        double audioRatio = 0.0;
        double videoRatio = 0.0;

        if (audioDurationUs > 0 && lastAudioTimeUs > 0) {
            audioRatio = ((double)lastAudioTimeUs) / audioDurationUs;
            if (audioRatio > 1.0) {
                audioRatio = 1.0;
            }
        }

        if (videoDurationUs > 0 && lastVideoTimeUs > 0) {
            videoRatio = ((double) lastVideoTimeUs) / videoDurationUs;
            if (videoRatio > 1.0) {
                videoRatio = 1.0;
            }
        }

        if (audioDurationUs > 0 && videoDurationUs > 0) {
            // Use the smaller ratio as progress.
            return (videoRatio < audioRatio) ? videoRatio : audioRatio;
        } else if (audioDurationUs > 0) {
            return audioRatio;
        } else {
            return videoRatio;
        }
    }

    /**
     * Called with the decoder's output format. It updates the size, stride, slice height and color
     * format used by the frame writer and by later memory estimates.
     */
    @Override
    public void onVideoFormatChanged(MediaFormat format) {
        if (null == format) {
            return;
        }

        logInfo("VideoDecoder output format %s", format.toString());
        this.decodedColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            int cropLeft = format.getInteger("crop-left");
            int cropRight = format.getInteger("crop-right");
            // Crop edges are inclusive. Example: crop-left 0 and crop-right 1919 give 1920. A
            // nonzero left edge is only logged, and the width still comes from the difference.
            this.decodedWidth = cropRight - cropLeft + 1;
            logInfo("Decide VideoDecodedWidth %d by crop (%d, %d)", this.decodedWidth, cropLeft, cropRight);
            if (cropLeft != 0) {
                logError("Unexpected cropLeft %d", cropLeft);
            }
        } else {
            this.decodedWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            logInfo("Decide VideoDecodedWidth %d by KEY_WIDTH", this.decodedWidth);
        }

        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            int cropTop = format.getInteger("crop-top");
            int cropBottom = format.getInteger("crop-bottom");
            this.decodedHeight = cropBottom - cropTop + 1;
            logInfo("Decide VideoDecodedHeight %d by crop (%d, %d)", this.decodedHeight, cropTop, cropBottom);
            if (cropTop != 0) {
                logError("Unexpected cropTop %d", cropTop);
            }
        } else {
            this.decodedHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            logInfo("Decide VideoDecodedHeight %d by KEY_HEIGHT", this.decodedHeight);
        }

        // The stride falls back to the uncropped KEY_WIDTH when the decoder gives none or gives 0.
        // The slice height does the same with KEY_HEIGHT.
        if (format.containsKey(MediaFormat.KEY_STRIDE) &&
                (format.getInteger(MediaFormat.KEY_STRIDE) > 0)) {
            this.decodedStride = format.getInteger(MediaFormat.KEY_STRIDE);
            logInfo("Decide VideoDecodedStride %d by KEY_STRIDE", this.decodedStride);
        } else {
            // Use the default value.
            this.decodedStride = format.getInteger(MediaFormat.KEY_WIDTH);
        }

        if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) &&
                (format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) > 0)) {
            this.decodedSliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
            logInfo("Decide VideoDecodedSliceHeight %d by KEY_SLICE_HEIGHT", this.decodedSliceHeight);
        } else {
            // Use the default value.
            this.decodedSliceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }

        // Set last, after every layout field is filled, so the loop builds the frame writer from
        // complete values.
        videoFormatReady = true;
    }

    /**
     * The max input size is the decoder's buffer capacity, which the encoder later uses as
     * KEY_MAX_INPUT_SIZE.
     */
    @Override
    public void onAudioFormatChanged(MediaFormat format, int maxInputSize) {
        if (null == format) {
            return;
        }

        logInfo("AudioDecoder output format %s, buffer capacity %d", format.toString(), maxInputSize);
        this.audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        this.audioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        this.audioMaxInputSize = maxInputSize;

        audioFormatReady = true;
    }

    /**
     * Returns a slice length in microseconds: memory bound divided by estimated decoded bytes per
     * second. Example: max 256 MiB, total 64 MiB, free 16 MiB gives available 208 MiB and a bound
     * of min(179.2, 166.4) MiB. 1080p at 30 fps plus 48 kHz stereo comes to 93,504,000 bytes per
     * second, which gives about 1,866,000 µs.
     */
    public final long decideDecodingDuration() {
        long decodingDurationUs = -1;
        
        Runtime rt = Runtime.getRuntime();
        long freeMemory = rt.freeMemory();
        long usedMemory = rt.totalMemory();
        long maxMemory = rt.maxMemory();
        long availableMemory = maxMemory - usedMemory + freeMemory;

        // The ratios are chosen only on the first call, while audioMemoryRatio is still -1. Later
        // calls keep any reductions made by the out-of-memory retry.
        if (audioMemoryRatio < 0) {
            if (maxMemory <= LOW_MEMORY_THRESHOLD) {
                videoMemoryRatio = LOW_MEMORY_VIDEO_RATIO;
                audioMemoryRatio = LOW_MEMORY_AUDIO_RATIO;
            } else {
                videoMemoryRatio = HIGH_MEMORY_VIDEO_RATIO;
                audioMemoryRatio = HIGH_MEMORY_AUDIO_RATIO;
            }
            logInfo("Init safe memory ratio as %f(M) and %f(A)", videoMemoryRatio, audioMemoryRatio);
        }

        logInfo("Memory: max %d, available %d", maxMemory, availableMemory);
        final float memoryBound = Math.min(maxMemory * videoMemoryRatio, availableMemory * audioMemoryRatio);
        logInfo("Memory bound %f", memoryBound);

        float bytesPerSecond = 0;
        if (videoEnabled) {
            // Counts 1.5 bytes per pixel per frame.
            bytesPerSecond += this.decodedWidth * this.decodedHeight * 1.5F * this.frameRate;
        }

        if (audioEnabled) {
            // Bytes per sample round up: (16 + 7) / 8 = 2.
            bytesPerSecond += (this.audioBitsPerSample + 7) / 8 * this.audioChannelCount * this.audioSampleRate;
        }

        float ratio = memoryBound;
        // With no enabled track the rate is 0, and the bound itself is treated as a number of
        // seconds.
        if (bytesPerSecond > 1.0F) {
            ratio = memoryBound / bytesPerSecond;
        }

        decodingDurationUs = (long)(ratio * 1000000);
        logInfo("decideDecodingDuration: %d", decodingDurationUs);
        return decodingDurationUs;
    }

    /**
     * Reverses the order of sample frames while keeping channel order inside each one. Stereo L0
     * R0 L1 R1 L2 R2 becomes L2 R2 L1 R1 L0 R0. Only 1- or 2-byte samples are handled; other
     * widths return null.
     */
    public final ByteBuffer revertAudioBuffer(ByteBuffer buffer, int bitsPerSample, int channelCount) {
        int bytesPerSample = (bitsPerSample + 7) / 8;
        if (1 != bytesPerSample && 2 != bytesPerSample) {
            logError("revertAudioBuffer, unsupported bytesPerSample %d", bytesPerSample);
            return null;
        }

        int dataSize = buffer.remaining();
        ByteBuffer out = null;
        // The copy is direct when the input is direct, and it is sized to the input's remaining
        // bytes.
        if (buffer.isDirect()) {
            out = ByteBuffer.allocateDirect(dataSize);
        } else {
            out = ByteBuffer.allocate(dataSize);
        }

        if (2 == bytesPerSample) {
            ShortBuffer bSb = buffer.asShortBuffer();
            ShortBuffer rSb = out.asShortBuffer();
            int sampleCount = bSb.capacity();
            for (int i = 0; i < sampleCount; i += channelCount) {
                int startIndex = sampleCount - i - channelCount;
                for (int j = 0; j < channelCount; ++j) {
                    rSb.put(bSb.get(startIndex + j));
                }
            }
        } else if (1 == bytesPerSample) {
            int sampleCount = buffer.capacity();
            for (int i = 0; i < sampleCount; i += channelCount) {
                int startIndex = sampleCount - i - channelCount;
                for (int j = 0; j < channelCount; ++j) {
                    out.put(buffer.get(startIndex + j));
                }
            }
        }

        // The 1-byte path advances out's own position, so position and limit are reset to present
        // the whole copy to the caller.
        out.position(0);
        out.limit(dataSize);
        return out;
    }

    // The bitrate is chosen by frame height and frame rate only.
    public static int selectVideoBitrate(int width, int height, int frameRate) {
        // Tiers by height and truncated frame rate. Example: height 720 at 60 fps gives 9,000,000,
        // and height 2160 at 30 gives 48,000,000.
        if (height <= 480) {
            if (frameRate <= 30) {
                return 1500000;
            }
            if (frameRate <= 60) {
                return 3000000;
            }
            return 6000000;
        }
        if (height <= 720) {
            if (frameRate <= 30) {
                return 5000000;
            }
            if (frameRate <= 60) {
                return 9000000;
            }
            return 16000000;
        }
        if (height <= 1080) {
            if (frameRate <= 30) {
                return 12000000;
            }
            if (frameRate <= 60) {
                return 20000000;
            }
            return 34000000;
        }
        if (frameRate <= 30) {
            return 48000000;
        }
        return 50000000;
    }

    /**
     * True only when every bit of flag is set. A flag of 0 is true for any input.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * 22050 Hz or less gets 64 kbps, and anything higher gets 128 kbps. The channel count does not
     * change the result.
     */
    public static int selectAacBitrate(int sampleRate, int channelCount) {
        if (sampleRate <= 22050) {
            return 64000;
        }
        return 128000;
    }

    /**
     * The decoder's own progress is ignored; the transcoder reports progress from muxed samples.
     */
    @Override
    public void onProgress(int progress) {
    }

    /**
     * Completion is not handled here; run() polls isFinished on the pending decoder instead.
     */
    @Override
    public void onDecodeFinished(ClipDecoder decoder) {

    }

    /**
     * Both methods are called on the transcoding thread. onProgress gets rising percentages, and
     * onTranscodeFinished is called once from the finally block of run().
     */
    public static interface TranscodeListener {
        public void onTranscodeFinished(Transcoder transcoder);
        public void onProgress(int progress);
    }

    /**
     * Result codes set by run(). SUCCESS, PENDING and TRANSCODING are the only values that are not
     * errors.
     */
    public enum TranscodeStatus {
        STATUS_SUCCESS,

        // Init Status
        STATUS_PENDING,

        // Doing Status
        STATUS_TRANSCODING,

        // Validation Error
        STATUS_ERROR_UNSUPPORTED_SDK_VERSION,
        STATUS_ERROR_INVALID_INPUT,
        STATUS_ERROR_CREATING_EXTRACTOR,
        STATUS_ERROR_SETTING_EXTRACTOR_SOURCE,

        // Muxer Error
        STATUS_ERROR_CREATING_MUXER,
        STATUS_ERROR_CONFIGURING_MUXER,
        STATUS_ERROR_RELEASING_MUXER,

        // Decoding Error
        STATUS_ERROR_UNSUPPORTED_OPERATION_VIDEO_DECODER_OUTPUT_BUFFER,

        // Encoding Error
        STATUS_ERROR_CREATING_VIDEO_ENCODER,
        STATUS_ERROR_CONFIGURING_VIDEO_ENCODER,
        STATUS_ERROR_FORMAT_CHANGED_VIDEO_ENCODER,
        STATUS_ERROR_RELEASING_VIDEO_ENCODER,
        STATUS_ERROR_CREATING_AUDIO_ENCODER,
        STATUS_ERROR_CONFIGURING_AUDIO_ENCODER,
        STATUS_ERROR_FORMAT_CHANGED_AUDIO_ENCODER,
        STATUS_ERROR_RELEASING_AUDIO_ENCODER,

        // Common Exception
        STATUS_ERROR_INSUFFICIENT_LICENSE,
        STATUS_ERROR_STORAGE_FULL,
        STATUS_ERROR_REVERSE_DECODER_ERROR,
        STATUS_ERROR_OUT_OF_MEMORY,
        STATUS_ERROR_RUNTIME_EXCEPTION,

        // Unknown error
        STATUS_ERROR_UNKNOWN,
    }
}
