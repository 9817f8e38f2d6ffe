/*
 * Decodes one clip's video and audio tracks on its own thread and places the decoded output in
 * videoBuffer and audioBuffer, limited to microsecond ranges that can be set per track. Callers
 * set the input, ranges, tracks and listener through the setters and then start the thread. run()
 * opens an extractor over a file path or asset descriptor, finds or checks the tracks, clamps the
 * ranges to the track durations, then configures and starts one decoder per usable track. Its main
 * loop moves extractor samples into the decoders, or into per-track overflow queues when a decoder
 * has no free input buffer, and drains decoded buffers into the two sample buffers. The listener
 * receives progress, format changes and completion, while status, statusMessage, finished and
 * elapsedMs record the outcome and the finally block releases the extractor and the decoders.
 */
package media.transcode;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;

import media.codec.AndroidCodec;
import media.codec.LicenseException;
import media.codec.MediaSource;
import media.codec.SampleExtractor;
import app.diagnostics.FileLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * run() reads the configuration fields as it goes, so set them through the setters before calling
 * start(). Every decoding step runs inside run() on this thread, and that includes each listener
 * callback.
 */
@SuppressWarnings("ConstantConditions")
public class ClipDecoder extends Thread {
    /**
     * FileLogger uses this value as the log tag, and setDebug also uses it as the log-file prefix.
     */
    public static final String TAG = "i";

    // Common logger //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void logVerbose(String format, Object... args) {
    }
    public static void logTrace(String format, Object... args) {
    }
    public static void logDebug(String format, Object... args) {
    }
    public static void logFlag(String tag, boolean flag) {
    }
    public static void logInfo(String format, Object... args) {
    }
    public static void logWarning(String format, Object... args) {
    }
    /**
     * Writes an error entry to FileLogger. Formatting with Locale.US makes numbers come out the
     * same on every device locale.
     */
    public static void logFormatted(String format, Object... args) {
        FileLogger.error(TAG, String.format(Locale.US, format, args));
    }
    /**
     * Returns true when every bit of flag is also set in mask. For example, mask 0b0101 with flag
     * 0b0100 gives true, while flag 0b0110 gives false because bit 0b0010 is missing. A flag of 0
     * always gives true.
     */
    public static boolean hasFlag(int mask, int flag) {
        return (mask & flag) == flag;
    }
    /**
     * status holds PENDING before run(), DECODING while it runs, and SUCCESS once both tracks have
     * drained. The error values come from a thrown DecodeException or from the type mapping in
     * run()'s catch block. The RELEASING_* values are written in finally and can replace an
     * earlier SUCCESS.
     */
    public enum DecodeStatus {
        STATUS_SUCCESS, STATUS_PENDING, STATUS_DECODING, STATUS_ERROR_UNSUPPORTED_SDK_VERSION,
        STATUS_ERROR_INVALID_INPUT, STATUS_ERROR_INVALID_RANGE,
        STATUS_ERROR_CREATING_EXTRACTOR, STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, STATUS_ERROR_RELEASING_EXTRACTOR,
        STATUS_ERROR_CREATING_VIDEO_DECODER, STATUS_ERROR_CONFIGURING_VIDEO_DECODER, STATUS_ERROR_RELEASING_VIDEO_DECODER,
        STATUS_ERROR_CREATING_AUDIO_DECODER, STATUS_ERROR_CONFIGURING_AUDIO_DECODER, STATUS_ERROR_RELEASING_AUDIO_DECODER,
        STATUS_ERROR_INSUFFICIENT_LICENSE, STATUS_ERROR_RUNTIME_EXCEPTION, STATUS_ERROR_OUT_OF_MEMORY, STATUS_ERROR_UNKNOWN
    }
    /**
     * Carries a DecodeStatus from the point of failure to run()'s catch block, which copies it
     * into status. Each constructor logs the message as soon as the exception is built.
     */
    private class DecodeException extends RuntimeException {
        public static final long serialVersionUID = -2285974531644511497L;
        public DecodeStatus status;
        public DecodeException(String message, DecodeStatus exceptionStatus){
            super(message);
            logFormatted("%s", message);
            status = exceptionStatus;
        }
        public DecodeException(String message, DecodeStatus exceptionStatus, Exception e){
            // Appends the cause's message in braces, for example "VideoDecoder, failed to
            // configure! {cause text}", so statusMessage keeps both texts.
            super(message+" {"+e.getMessage()+"}");
            logFormatted("%s", message);
            logFormatted("Extra information: %s", e.getMessage());
            status = exceptionStatus;
        }
        public DecodeStatus getStatus() {
            return status;
        }
    }
    public interface DecodeListener {
        void onDecodeFinished(ClipDecoder clipDecoder);
        void onProgress(int progress);
        void onVideoFormatChanged(MediaFormat videoFormat);
        void onAudioFormatChanged(MediaFormat newFormat, int bufferSize);
    }

    // Customization //////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean useFallbackDecoder = false;
    /**
     * When true, the first video decoder is created from a fixed codec name instead of from the
     * track's MIME type.
     */
    public boolean useFfmpegVideo = false;
    /**
     * A disabled track gets no decoder, and its range is never counted as invalid in run()'s range
     * check.
     */
    public boolean videoEnabled = true;
    public boolean audioEnabled = true;

    // Info needed to start decoding //////////////////////////////////////////////////////////////////////////////////
    public String inputPath = null;
    /**
     * Created inside run() and then released and set back to null in its finally block.
     */
    public SampleExtractor extractor = null;
    /**
     * -1 means unset. When both are -1, run() finds the tracks by MIME type. If a track ends up
     * without a decoder, run() sets its index to -1, so that track's samples fall into the
     * unknown-track branch and are skipped.
     */
    public int videoTrack = -1, audioTrack = -1;
    public AndroidCodec videoDecoder = null;
    /**
     * run() overwrites this value before the loop. When true, an output sample whose timestamp is
     * below the previous output timestamp is not added. The same field applies to both the video
     * and the audio output.
     */
    public boolean dropLateSamples = false;
    /**
     * Receives decoded video output. run() checks hasSpace() on it before each output dequeue and
     * calls markEos() on it when video ends.
     */
    public SampleBuffer videoBuffer = new SampleBuffer("VideoDecodedBuffer");

    public AndroidCodec audioDecoder = null;
    /**
     * Receives decoded audio output under the same rules as videoBuffer.
     */
    public AudioSampleBuffer audioBuffer = new AudioSampleBuffer("AudioDecodedBuffer");

    // Decoding range in us //////////////////////////////////////////////////////////////////////////////////////////
    public long videoStartUs = 0, videoStopUs = -1, audioStartUs = 0, audioStopUs = -1;
    /**
     * Timestamp of the last decoded output per track, or -1 before any output. getProgress ignores
     * a track while its value is negative. run() sets these to the stop values on success and to 0
     * on failure.
     */
    public long audioDecodedUs = -1, videoDecodedUs = -1;
    /**
     * Kept at 30 when the track format has no frame rate and the metadata retriever returns none.
     * It sets the duration that each video frame is assumed to have.
     */
    public float frameRate = 30f;
    /**
     * PCM layout used by bytesToUs. An audio output format change updates sampleRate and
     * channelCount, while bitsPerSample keeps its value.
     */
    public int sampleRate = 48000, bitsPerSample = 16, channelCount = 2;
    /**
     * Converts a PCM byte count to microseconds by dividing down to frames and then scaling by the
     * sample rate. Integer division truncates at each step, and (bitsPerSample+7)/8 rounds bits up
     * to whole bytes. Example with the defaults: 19200 bytes / 2 bytes / 2 channels = 4800 frames,
     * and 4800 * 1000000 / 48000 = 100000 us. The 1000000L literal moves the multiplication into
     * long arithmetic.
     */
    public final long bytesToUs(int numBytes) {
        return numBytes / ((bitsPerSample +7)/8) / channelCount * 1000000L / sampleRate;
    }

    // Decoding status
    public AssetFileDescriptor assetFd = null;
    /**
     * Set at the start of run()'s finally block, which is before the extractor and decoders are
     * released and before onDecodeFinished is called.
     */
    public boolean finished = false;
    /**
     * Highest whole percentage reported so far. onProgress fires only when the new value is
     * larger.
     */
    public int lastProgress = -1;
    public DecodeStatus status = DecodeStatus.STATUS_PENDING;
    public String statusMessage = "Pending.";
    /**
     * Stays -1 until run()'s finally block stores the wall-clock duration of the decode.
     */
    public long elapsedMs = -1;
    public boolean debugEnabled = false;
    public Handler handler = null;

    public DecodeListener listener = null;
    /**
     * Turns file logging on or off. In debug mode it hands FileLogger a Handler for flushing. With
     * a null callbackHandler, new Handler() binds to the calling thread's Looper, so the caller
     * must be on a thread that has one. run() clears this handler and flushes the log at the end
     * when debug is on.
     */
    public void setDebug(boolean debug, Handler callbackHandler) {
        debugEnabled = debug;
        FileLogger.setLogToFile(debugEnabled);
        if(debugEnabled) {
            FileLogger.setLogFilePrefix(ClipDecoder.TAG);
            if(null == callbackHandler)
                this.handler = new Handler();
            else
                this.handler = callbackHandler;
            FileLogger.setFlushHandler(this.handler);
        }
    }
    public String getStatusMessage() {
        return statusMessage;
    }
    /**
     * Computes each track's fraction as (decoded - start) / (stop - start), capped at 1.0. A track
     * counts only when stop >= start and its decoded value is not negative. When both tracks
     * count, the slower one is returned. Example: audio 0..10000000 decoded to 5000000 gives 0.5,
     * and video 0..10000000 decoded to 3000000 gives 0.3, so the result is 0.3.
     */
    public double getProgress() {
        double audioProgress = 0, videoProgress = 0;
        if(audioStopUs-audioStartUs >= 0 && audioDecodedUs >= 0) {
            audioProgress = (double) (audioDecodedUs-audioStartUs) / (audioStopUs-audioStartUs);
            if(audioProgress > 1.0)
                audioProgress = 1.0;
        }
        if(videoStopUs-videoStartUs >= 0 && videoDecodedUs >= 0) {
            videoProgress = (double) (videoDecodedUs-videoStartUs) / (videoStopUs-videoStartUs);
            if(videoProgress > 1.0)
                videoProgress = 1.0;
        }
        // When neither range counts, the else branch returns videoProgress, which is still 0.
        if(audioStopUs-audioStartUs >= 0 && videoStopUs-videoStartUs >= 0) {  // Both exist
            return (videoProgress < audioProgress)?videoProgress:audioProgress;
        }else if(audioStopUs-audioStartUs >= 0){
            return audioProgress;
        }else
            return videoProgress;
    }
    public DecodeStatus getStatus() {
        return status;
    }
    public SampleBuffer getVideoBuffer() {
        return videoBuffer;
    }
    public SampleBuffer getAudioBuffer() {
        return audioBuffer;
    }

    /**
     * Truncates to whole microseconds. For example, 30 fps gives 33333 us, and 25 fps gives 40000
     * us.
     */
    public final long getFrameDurationUs() {
        return (long) (1000_000f / frameRate);
    }
    public long getVideoStartUs() {
        return videoStartUs;
    }
    public long getAudioStartUs() {
        return audioStartUs;
    }
    // Constructor ////////////////////////////////////////////////////////////////////////////////////////////////////
    public ClipDecoder() {
        // Turns on FileLogger for the process as soon as any decoder is constructed.
        FileLogger.setEnabled(true);
    }

    // For customization //////////////////////////////////////////////////////////////////////////////////////////////
    public void setFallbackDecoder(boolean useFallback) {
        this.useFallbackDecoder = useFallback;
    }
    public void setUseFfmpegVideo(boolean useFfmpeg) {
        useFfmpegVideo = useFfmpeg;
    }
    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }
    public void setAssetFd(AssetFileDescriptor assetFileDescriptor) {
        this.assetFd = assetFileDescriptor;
    }
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }
    /**
     * Values are only stored here. run() later replaces a stop of -1 with the track duration, a
     * start of -1 with 0, and clamps any larger values to the duration.
     */
    public void setVideoRange(long videoStartUs, long videoStopUs) {
        logWarning("setVideoRange %d~%d", videoStartUs, videoStopUs);
        this.videoStartUs = videoStartUs;
        this.videoStopUs = videoStopUs;
    }
    public void setAudioRange(long audioStartUs, long audioStopUs) {
        logWarning("setAudioRange %d~%d", audioStartUs, audioStopUs);
        this.audioStartUs = audioStartUs;
        this.audioStopUs = audioStopUs;
    }
    public void setTracksEnabled(boolean audioEnabled, boolean videoEnabled) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
    }
    /**
     * Explicit indexes skip detection in run(). Detection runs only when both are -1. If only one
     * index is given, the other stays -1 and that track is not decoded.
     */
    public void setTracks(int videoTrack, int audioTrack) {
        this.videoTrack = videoTrack;
        this.audioTrack = audioTrack;
    }
    /**
     * Called at the start of run() to clear progress and outcome fields. It does not touch ranges,
     * tracks, buffers, frameRate or the PCM fields.
     */
    public final void resetState() {
        audioDecodedUs = videoDecodedUs = -1;
        finished = false;
        lastProgress = -1;
        status = DecodeStatus.STATUS_PENDING;
        statusMessage = "Decoding...";
        elapsedMs = -1;

    }
    /**
     * Copies all of src, from position 0 up to its limit, into dst starting at dst's current
     * position. dst must have at least that many bytes remaining. src is rewound again afterwards.
     * flip() then sets dst's limit to the end of the copied bytes and its position to 0, ready for
     * reading.
     */
    public static void copyBuffer(ByteBuffer dst, ByteBuffer src) {
        ((Buffer) src).rewind();
        dst.put(src);
        ((Buffer) src).rewind();
        ((Buffer) dst).flip();
    }
    // Main worker ////////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public void run() {
        // Returns before the try block, so the finally block does not run. finished stays false,
        // nothing is released, and onDecodeFinished is not called.
        if(Build.VERSION.SDK_INT < 18) {
            status = DecodeStatus.STATUS_ERROR_UNSUPPORTED_SDK_VERSION;
            statusMessage = "Unsupported SDK version "+Build.VERSION.SDK_INT;
            return;
        }
        boolean videoDecoderStarted = false, audioDecoderStarted = false;
        long startTimeMs;
        // Clears the outcome of any earlier run and then switches status to DECODING.
        resetState();
        status = DecodeStatus.STATUS_DECODING;
        startTimeMs = System.currentTimeMillis();
        try {
            // Needs at least one input source. Without one, the catch block turns this into
            // STATUS_ERROR_INVALID_INPUT.
            if((null == inputPath) && (null == assetFd))
                throw new DecodeException("Input files are not set!", DecodeStatus.STATUS_ERROR_INVALID_INPUT);
            try {
                MediaSource source = null;
                // A path wins over the descriptor. For a descriptor, the start offset and length
                // limit the source to the asset's region of the file.
                if (null != inputPath) {
                    logDebug("Input: %s", inputPath);
                    source = new MediaSource.MediaSourceBuilder(inputPath).build();
                }else if(null != assetFd) {
                    logDebug("Input: AssetFileDescriptor");
                    MediaSource.MediaSourceBuilder builder = new MediaSource.MediaSourceBuilder(assetFd.getFileDescriptor());
                    builder.setStartOffset(assetFd.getStartOffset());
                    builder.setLength(assetFd.getLength());
                    source = builder.build();
                }
                extractor = SampleExtractor.create(source);
            }catch(Exception e) {
                if(null != inputPath)
                    throw new DecodeException("Extractor, failed to set data source! (input file: "+inputPath+")", DecodeStatus.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, e);
                else if(null != assetFd)
                    throw new DecodeException("Extractor, failed to set data source! (input mAssetFileDescriptor: "+assetFd+")", DecodeStatus.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, e);
            }
            // Covers SampleExtractor.create returning null without throwing.
            if(null == extractor)
                throw new DecodeException("Cannnot create extractor!", DecodeStatus.STATUS_ERROR_CREATING_EXTRACTOR);
            logDebug("Extractor, track count %d", extractor.getTrackCount());
            // Detect the tracks only when none was set
            if(-1 == audioTrack && -1 == videoTrack) {
                for(int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
                    MediaFormat format = extractor.getTrackFormat(trackIndex);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if(mime.startsWith("video/"))
                        videoTrack = trackIndex;
                    else if(mime.startsWith("audio/"))
                        audioTrack = trackIndex;
                    else
                        logWarning("Extractor, Unknown track %d: %s", trackIndex, mime);
                }
            }

            // Initialize video decoder ///////////////////////////////////////////////////////////////////////////////
            if (videoEnabled && -1 != videoTrack) {
                MediaFormat format;
                // Checks the MIME type again, because an index passed to setTracks may point at a
                // non-video track. In that case video setup is skipped, videoDecoder stays null,
                // and videoTrack becomes -1 later.
                if ( (-1 != videoTrack) && ((format = extractor.getTrackFormat(videoTrack)).getString(MediaFormat.KEY_MIME).startsWith("video/")) ) {
                    logDebug("Extractor, Video track %d, format: %s", videoTrack, format.toString());
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    logFlag(mime, false);
                    // The track is selected before the range check. This means the extractor
                    // delivers its samples even when the range turns out to be empty and no
                    // decoder is created.
                    extractor.selectTrack(videoTrack);
                    // Example with a 10000000 us track: a stop of -1 or 12000000 becomes 10000000,
                    // and a start of 11000000 becomes 10000000. That start leaves an empty range,
                    // so no decoder is created.
                    long videoDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                    if((-1 == videoStopUs) || (videoStopUs > videoDurationUs)) {
                        logDebug("Set videoStop as %d", videoDurationUs);
                        videoStopUs = videoDurationUs;
                    }
                    if(-1 == videoStartUs)
                        logDebug("reset videoStart as 0");
                    if(-1 == videoStartUs) {
                        videoStartUs = 0;
                    }else if(videoStartUs > videoDurationUs) {
                        logDebug("Set videoStart as %d", videoDurationUs);
                        videoStartUs = videoDurationUs;
                    }
                    // The format passed to configure below carries rotation 0 instead of the
                    // track's stored value.
                    if(format.containsKey(MediaFormat.KEY_ROTATION))
                        format.setInteger(MediaFormat.KEY_ROTATION, 0);
                    // Tries the float form of the frame rate first. If that throws, it reads the
                    // integer form stored under the same key.
                    if(format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        try {
                            frameRate = format.getFloat(MediaFormat.KEY_FRAME_RATE);
                            logDebug("Video framerate (by %s, int): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                        }catch(Exception e) {
                            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            logDebug("Video framerate (by %s, float): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                        }
                    }else {
                        // Falls back to the capture frame rate from the container metadata. If
                        // that is absent, frameRate keeps its current value. The retriever is
                        // released even when reading fails.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            if(null != inputPath)
                                mediaMetadataRetriever.setDataSource(inputPath);
                            else if(null != assetFd)
                                mediaMetadataRetriever.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                            String tmp = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                            if(null != tmp) {
                                frameRate = Float.parseFloat(tmp);
                                logDebug("Video framerate (by MediaMetadataRetriever) %f", frameRate);
                            }
                        } finally {
                            mediaMetadataRetriever.release();
                        }
                    }


                    // No decoder is created for an empty or reversed range. The range check after
                    // setup handles that case.
                    if(videoStartUs < videoStopUs) {
                        // Creates the first-choice decoder, either by MIME type or by a fixed
                        // codec name depending on useFfmpegVideo.
                        if(!useFfmpegVideo)
                            videoDecoder = AndroidCodec.createDecoderByType(mime, false);
                        else
                            videoDecoder = AndroidCodec.createByCodecName("CL.FFmpeg.video");
                        if(null != videoDecoder) {
                            logDebug("Using videoDecoder: %s", videoDecoder.getName());
                            try {
                                logDebug("config VideoDecoder with format %s", format.toString());
                                videoDecoder.configure(format, null, null, 0);

                            }catch(Exception e) {
                                // With fallback enabled, a configure failure is not fatal. The
                                // decoder is set to null so that the fallback block below creates
                                // a replacement.
                                if(useFallbackDecoder) {
                                    logDebug("VideoDecoder, failed to configure!");
                                    videoDecoder = null;
                                }else
                                    throw new DecodeException("VideoDecoder, failed to configure!", DecodeStatus.STATUS_ERROR_CONFIGURING_VIDEO_DECODER, e);
                            }
                        }
                        // Reached when the first decoder was never created or was dropped above. A
                        // failure to create or configure the fallback decoder ends decoding.
                        if(videoDecoder == null && useFallbackDecoder) {
                            videoDecoder = AndroidCodec.createDecoderByType(mime, true);
                            if(null == videoDecoder)
                                throw new DecodeException("Cannot create videoDecoder!", DecodeStatus.STATUS_ERROR_CREATING_VIDEO_DECODER);
                            logDebug("Using Extra videoDecoder: %s", videoDecoder.getName());
                            try {
                                logDebug("config Extra VideoDecoder with format %s", format.toString());
                                videoDecoder.configure(format, null, null, 0);
                            }catch(Exception e) {
                                throw new DecodeException("VideoDecoder (extra), failed to configure!", DecodeStatus.STATUS_ERROR_CONFIGURING_VIDEO_DECODER, e);
                            }
                        }
                        if(null == videoDecoder)
                            throw new DecodeException("Cannot create videoDecoder!", DecodeStatus.STATUS_ERROR_CREATING_VIDEO_DECODER);
                    }
                }
            }

            // Initialize audio decoder ///////////////////////////////////////////////////////////////////////////////
            if(audioEnabled && -1 != audioTrack) {
                MediaFormat format = null;
                if ( (-1 != audioTrack) && ((format = extractor.getTrackFormat(audioTrack)).getString(MediaFormat.KEY_MIME).startsWith("audio/"))) {
                    logDebug("Extractor, Audio track %d, format %s", audioTrack, format);
                    extractor.selectTrack(audioTrack);
                    long audioDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                    if(-1 == audioStopUs || (audioStopUs > audioDurationUs)) {
                        logDebug("Set audioStop as %d", audioDurationUs);
                        audioStopUs = audioDurationUs;
                    }
                    if(-1 == audioStartUs)
                        logDebug("reset audioStart as 0");
                    if(-1 == audioStartUs) {
                        audioStartUs = 0;
                    }else if(audioStartUs > audioDurationUs) {
                        logDebug("Set audioStart as %d", audioDurationUs);
                        audioStartUs = audioDurationUs;
                    }
                    if(audioStartUs < audioStopUs) {
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        audioDecoder = AndroidCodec.createDecoderByType(mime, true);
                        if(null != audioDecoder) {
                            logDebug("Using audioDecoder: %s", audioDecoder.getName());
                            // setOption runs inside the same try as configure, so a failure in
                            // either one is reported as STATUS_ERROR_CONFIGURING_AUDIO_DECODER.
                            try {
                                logDebug("config AudioDecoder with format: %s", format.toString());
                                audioDecoder.setOption(45);
                                audioDecoder.configure(format, null, null, 0);
                            }catch(Exception e) {
                                throw new DecodeException("AudioDecoder, failed to configure!", DecodeStatus.STATUS_ERROR_CONFIGURING_AUDIO_DECODER, e);
                            }
                        }else {
                            throw new DecodeException("Cannot create audioDecoder!", DecodeStatus.STATUS_ERROR_CREATING_AUDIO_DECODER);
                        }
                    }
                }
            }

            // Only an enabled track can have an invalid range, and the error is thrown only when
            // both are invalid. Example: video disabled and audio range 5000~5000 means audio is
            // invalid but video is not, so this passes. No audio decoder was created, though, so
            // the next check throws STATUS_ERROR_INVALID_INPUT.
            boolean invalidVideoRange = false;
            if(videoEnabled && videoStartUs >= videoStopUs) {
                logWarning("Invalid video range (%d ~ %d)", videoStartUs, videoStopUs);
                invalidVideoRange = true;
            }
            boolean invalidAudioRange = false;
            if(audioEnabled && audioStartUs >= audioStopUs) {
                logWarning("Invalid audio range (%d ~ %d)", audioStartUs, audioStopUs);
                invalidAudioRange = true;
            }
            if(invalidVideoRange && invalidAudioRange)
                throw new DecodeException("Invalid range, video("+videoStartUs+"~"+videoStopUs+"), audio("+audioStartUs+"~"+audioStopUs+")", DecodeStatus.STATUS_ERROR_INVALID_RANGE);
            // At least one decoder must exist for the loop to have any work.
            if(null == videoDecoder && null == audioDecoder)
                throw new DecodeException("Not a valid video clip", DecodeStatus.STATUS_ERROR_INVALID_INPUT);
            // Seeks to the earlier of the two starts, whether or not that track has a decoder.
            // With either start at 0, no seek happens. Samples decoded before a track's start are
            // filtered out later by the range test.
            long seekTimeUs = (videoStartUs < audioStartUs)?videoStartUs:audioStartUs;
            if(seekTimeUs > 0) {
                logDebug("Extractor, seekTo %d", seekTimeUs);
                extractor.seekTo(seekTimeUs, 0);
            }
            FrameQueue videoSampleQueue = null;
            ByteBuffer[] videoInputBuffers = null, videoOutputBuffers = null;
            MediaCodec.BufferInfo videoBufferInfo = null;
            boolean videoDrained = true;
            // Input and output buffer arrays are read after start(). Setting videoDrained to false
            // makes the main loop wait for video EOS.
            if(null != videoDecoder) {
                videoDecoder.start();
                videoDecoderStarted = true;
                videoInputBuffers = videoDecoder.getInputBuffers();
                logVerbose("videoDecoder InputBuffer size %d, capacity %d", videoInputBuffers.length, (null != videoInputBuffers[0])?videoInputBuffers[0].capacity():0);
                videoOutputBuffers = videoDecoder.getOutputBuffers();
                logVerbose("videoDecoder OutputBuffer size %d, capacity %d", videoOutputBuffers.length, (null != videoOutputBuffers[0])?videoOutputBuffers[0].capacity():0);
                videoBufferInfo = new MediaCodec.BufferInfo();
                // With the initial videoBuffer, an exact SampleBuffer rather than an
                // AudioSampleBuffer, this is true, so late-timestamp samples are dropped on both
                // tracks.
                dropLateSamples = !(videoBuffer instanceof AudioSampleBuffer);
                videoSampleQueue = new FrameQueue<Frame.BufferSample>("VideoSample");
                videoDrained = false;
            }else {
                // With no video decoder, the extractor's samples for this track reach the
                // unknown-track branch and are skipped.
                videoTrack = -1;
            }
            FrameQueue audioSampleQueue = null;
            ByteBuffer[] audioInputBuffers = null, audioOutputBuffers = null;
            MediaCodec.BufferInfo audioBufferInfo = null;
            boolean audioDrained = true;
            if(null != audioDecoder) {
                audioDecoder.start();
                audioDecoderStarted = true;
                audioInputBuffers = audioDecoder.getInputBuffers();
                logTrace("audioDecoder InputBuffer size %d, capacity %d", audioInputBuffers.length, (null != audioInputBuffers[0])?audioInputBuffers[0].capacity():0);
                audioOutputBuffers = audioDecoder.getOutputBuffers();
                logTrace("audioDecoder OutputBuffer size %d, capacity %d", audioOutputBuffers.length, (null != audioOutputBuffers[0])?audioOutputBuffers[0].capacity():0);
                audioBufferInfo = new MediaCodec.BufferInfo();
                audioSampleQueue = new FrameQueue<Frame.BufferSample>("AudioSample");
                audioDrained = false;
            }else {
                audioTrack = -1;
            }
            logDebug("Start decoding: video range %d~%d, audio range %d~%d", videoStartUs, videoStopUs, audioStartUs, audioStopUs);
            // gotEosExtractor stops extractor reads once both inputEos flags are set. Each
            // inputEos flag means EOS was either handed to that decoder or queued behind that
            // track's pending samples.
            boolean gotEosExtractor = false;
            boolean inputEosVideo = false;
            boolean inputEosAudio = false;
            // Set once EOS was sent to the video decoder, enables the EOS waiting count
            boolean videoEosSent = false;
            // Count consecutive passes on which a sample could go neither to the decoder nor into
            // the full queue.
            int emptyVideoInputBufferCounter = 0;
            int emptyAudioInputBufferCounter = 0;
            // Consecutive output timeouts after video EOS was sent. More than 20 in a row ends
            // video without an EOS flag from the decoder.
            int nEosWaitingVideo = 0;
            // The previous output timestamps start at 0. With dropLateSamples set, a first output
            // sample with a negative timestamp would be dropped.
            long prevVideoOutputPTSUs = 0;
            long prevAudioOutputPTSUs = 0;
            //// Main decoding loop ///////////////////////////////////////////////////////////////////////////////////
            while (!Thread.currentThread().isInterrupted()) {
                //// Load raw samples from the extractor to Queue
                if(!gotEosExtractor) {
                    // A track index of -1 means the extractor has no more samples.
                    int trackIndex = extractor.getSampleTrackIndex();
                    long sampleTime = extractor.getSampleTime();

                    // For each decoder still owed EOS, the EOS flag is sent directly if the queue
                    // is empty and an input buffer is free. Otherwise an EOS marker is appended to
                    // the queue if it has room. If neither is possible, the next pass tries again.
                    // A track without a decoder counts as done at once.
                    if (trackIndex == -1) { //  EOS
                        if(null != videoDecoder && !inputEosVideo) {
                            int inputBufIndex;
                            // The queue must be empty so that EOS does not overtake samples still
                            // waiting in it.
                            if(videoSampleQueue.isEmpty() && (inputBufIndex = videoDecoder.dequeueInputBuffer(1000)) >= 0) {
                                videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                logDebug("Send EOS to VideoDecoder");
                                inputEosVideo = true;
                                videoEosSent = true;
                                nEosWaitingVideo = 0;
                            }else if(videoSampleQueue.hasFreeSpace()) {
                                // timeUs of -1 is how the drain loop recognises the marker. It
                                // turns the marker into an EOS-flagged input buffer and sets
                                // videoEosSent.
                                Frame.BufferSample eosSample = new Frame.BufferSample(videoInputBuffers[0]);
                                eosSample.size = 0;
                                eosSample.timeUs = -1;
                                videoSampleQueue.add(eosSample);
                                videoSampleQueue.markEos();
                                logDebug("Queue EOS to videoSampleQueue");
                                inputEosVideo = true;
                            }
                        }else {
                            inputEosVideo = true;
                        }
                        if(null != audioDecoder && !inputEosAudio) {
                            int inputBufIndex;
                            if(audioSampleQueue.isEmpty() && (inputBufIndex = audioDecoder.dequeueInputBuffer(1000)) >= 0) {
                                audioDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                logDebug("Send EOS to AudioDecoder");
                                inputEosAudio = true;
                            }else if(audioSampleQueue.hasFreeSpace()) {
                                Frame.BufferSample eosSample = new Frame.BufferSample(audioInputBuffers[0]);
                                eosSample.size = 0;
                                eosSample.timeUs = -1;
                                audioSampleQueue.add(eosSample);
                                audioSampleQueue.markEos();
                                logDebug("Queue EOS to audioSampleQueue");
                                inputEosAudio = true;
                            }
                        }else {
                            inputEosAudio = true;
                        }
                    } else if (trackIndex == videoTrack) {
                        // Feed video sample into the decoder, or into the queue when the decoder has no free input
                        boolean fedDecoder = false;
                        // A sample goes straight to the decoder only when nothing is queued, which
                        // keeps samples in extractor order. A sample that reads as empty is not
                        // queued to the decoder, but the extractor still advances past it.
                        if(videoSampleQueue.isEmpty()) {
                            int inputBufIndex = videoDecoder.dequeueInputBuffer(1000);
                            if (inputBufIndex >= 0) {
                                hasFlag(extractor.getSampleFlags(), 1);
                                ByteBuffer buffer = videoInputBuffers[inputBufIndex];
                                int sampleSize = extractor.readSampleData(buffer, 0);
                                if (sampleSize > 0)
                                    videoDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);
                                extractor.advance();
                                fedDecoder = true;
                            }
                        }
                        // If the queue is full, the extractor does not advance, so the same sample
                        // is tried again on the next pass. From the sixth consecutive full pass
                        // onward, each further full pass grows the capacity by 2, because the
                        // counter resets only when a sample is queued.
                        if(!fedDecoder) {
                            if(videoSampleQueue.hasFreeSpace()) {
                                Frame.BufferSample videoSample = new Frame.BufferSample(videoInputBuffers[0]);
                                int videoSampleSize = extractor.readSampleData(videoSample.data, 0);
                                videoSample.size = videoSampleSize;
                                videoSample.timeUs = sampleTime;
                                videoSample.flags = extractor.getSampleFlags();
                                videoSampleQueue.add(videoSample);
                                logInfo("Video sample %d to Queue, VideoSampleQueue size %d", sampleTime, videoSampleQueue.size());
                                extractor.advance();
                                emptyVideoInputBufferCounter = 0;
                            }else {
                                if(++emptyVideoInputBufferCounter > 5)
                                    videoSampleQueue.setCapacity(videoSampleQueue.getCapacity()+2);
                            }
                        }
                    } else if (trackIndex == audioTrack) {
                        // Audio samples follow the same decoder-first, queue-second order as
                        // video, using the audio counters and queue.
                        boolean fedDecoder = false;
                        if(audioSampleQueue.isEmpty()) {
                            int inputBufIndex = audioDecoder.dequeueInputBuffer(1000);
                            if (inputBufIndex >= 0) {
                                hasFlag(extractor.getSampleFlags(), 1);
                                ByteBuffer buffer = audioInputBuffers[inputBufIndex];
                                int sampleSize=extractor.readSampleData(buffer, 0);
                                if (sampleSize > 0)
                                    audioDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);
                                extractor.advance();
                                fedDecoder = true;
                            }
                        }
                        if(!fedDecoder) {
                            if(audioSampleQueue.hasFreeSpace()) {
                                Frame.BufferSample audioSample = new Frame.BufferSample(audioInputBuffers[0]);
                                int audioSampleSize = extractor.readSampleData(audioSample.data, 0);
                                audioSample.size = audioSampleSize;
                                audioSample.timeUs = sampleTime;
                                audioSample.flags = extractor.getSampleFlags();
                                audioSampleQueue.add(audioSample);
                                logInfo("Audio sample %d to Queue, AudioSampleQueue size %d", sampleTime, audioSampleQueue.size());
                                extractor.advance();
                                emptyAudioInputBufferCounter = 0;
                            }else {
                                if(++emptyAudioInputBufferCounter > 5)
                                    audioSampleQueue.setCapacity(audioSampleQueue.getCapacity()+2);
                            }
                        }
                    } else {
                        logWarning("Extractor, Unknown track %d, sample time %d", trackIndex, sampleTime);
                        extractor.advance();
                    }
                    // Extractor reading stops once EOS has reached both tracks' decoders or
                    // queues. The decoders keep being drained after that.
                    if(inputEosVideo && inputEosAudio) {
                        logDebug("Extractor, EOS");
                        gotEosExtractor  = true;
                    }
                }

                //// Load samples from Queue to the video decoder, then read from it
                boolean gotSampleVideo = false;
                if(!videoDrained) {
                    // This loop keeps feeding queued samples while the decoder hands out input
                    // buffers, then makes at most one output dequeue (only while videoBuffer has
                    // room) and breaks. At most one decoded buffer is taken per pass of the main loop.
                    while(true) {
                        if(videoSampleQueue.hasSamples()) {
                            int inputBufIndex=videoDecoder.dequeueInputBuffer(1000);
                            if(inputBufIndex >= 0) {
                                Frame.BufferSample videoSample = (Frame.BufferSample) videoSampleQueue.poll();
                                long sampleTimeUs = videoSample.timeUs;
                                // A negative timestamp marks the queued EOS sample. Real samples
                                // are copied into the decoder's input buffer and queued with their
                                // stored size and time, but with flags 0.
                                if(sampleTimeUs >= 0) {
                                    hasFlag(videoSample.flags, 1);
                                    copyBuffer(videoInputBuffers[inputBufIndex], videoSample.data);
                                    videoDecoder.queueInputBuffer(inputBufIndex, 0, videoSample.size, videoSample.timeUs, 0);
                                }else { // EOS
                                    logDebug("Video sample EOS");
                                    videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    // Sending EOS from the queue starts the same timeout count as
                                    // sending it directly.
                                    videoEosSent = true;
                                    nEosWaitingVideo = 0;
                                }
                                // Keeps feeding while the decoder accepts input. The loop reaches
                                // the output step once the queue is empty or no input buffer is
                                // free.
                                continue;
                            }
                            logWarning("VideoDecoder, dequeueInputBuffer invalid index "+inputBufIndex);
                        }
                        // When videoBuffer is full, no output is taken. Decoded frames stay inside
                        // the codec, which slows decoding until the consumer frees space.
                        if(!videoBuffer.hasSpace())
                            break;
                        int outputBufIndex=videoDecoder.dequeueOutputBuffer(videoBufferInfo, 1000);
                        switch(outputBufIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                // Output indexes refer to the new array after this event, so the
                                // array must be fetched again before the next output is read.
                                videoOutputBuffers = videoDecoder.getOutputBuffers();
                                logVerbose("videoDecoder OutputBuffer size changed %d, capacity %d", videoOutputBuffers.length, (videoOutputBuffers[0] != null)?videoOutputBuffers[0].capacity():0);
                                break;
                            // Forwards the decoder's output format to the listener on this
                            // decoding thread.
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat newFormat = videoDecoder.getOutputFormat();
                                logVerbose("VideoDecoder, New output format %s", newFormat.toString());
                                if(null != listener)
                                    listener.onVideoFormatChanged(newFormat);
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                logWarning("videoDecoder, dequeueOutputBuffer timed out!");
                                // Example: after EOS is sent, the 21st consecutive timeout marks
                                // video EOS. Each dequeue waits up to 1000 us.
                                if(videoEosSent) {
                                    if(++nEosWaitingVideo > 20) {
                                        logDebug("VideoDecoder EOS by waiting count");
                                        videoBuffer.markEos();
                                        videoDrained = true;
                                    }
                                }
                                break;
                            default:
                                // A real output buffer resets the EOS timeout count, so only an
                                // unbroken run of timeouts ends video.
                                if(videoEosSent)
                                    nEosWaitingVideo = 0;
                                if(videoBuffer.hasSpace()) {
                                    long sampleTimeUs = videoBufferInfo.presentationTimeUs;
                                    long sampleTimeDiff = sampleTimeUs - prevVideoOutputPTSUs;
                                    hasFlag(videoBufferInfo.flags, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                                    boolean videoDrainEos = hasFlag(videoBufferInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    int videoSampleSize = videoBufferInfo.size;
                                    long sampleDurationUs = getFrameDurationUs();
                                    videoDecodedUs = sampleTimeUs;
                                    // A frame is kept if its end reaches the start and its
                                    // timestamp is before the stop. Example with start 1000000 and
                                    // frame duration 33333: timestamp 966667 ends at 1000000 and
                                    // is kept, while 966666 is not. With stop 2000000, timestamp
                                    // 2000000 is neither kept nor EOS, and 2000001 ends video.
                                    boolean sampleInRange = ( ((sampleTimeUs+sampleDurationUs) >= videoStartUs) && (sampleTimeUs < videoStopUs) );
                                    if(sampleInRange && videoSampleSize > 0) {
                                        // Late samples are dropped only when requested
                                        if(sampleTimeDiff >= 0 || !dropLateSamples)
                                            videoBuffer.add(new Frame.OutputSample(videoOutputBuffers[outputBufIndex], videoBufferInfo.offset, videoBufferInfo.size, videoBufferInfo.presentationTimeUs, videoBufferInfo.flags, sampleDurationUs));
                                    }else if(sampleTimeUs > videoStopUs) {
                                        // A timestamp past the stop ends video even if the decoder
                                        // has not reported EOS.
                                        videoDrainEos = true;
                                    }
                                    if(videoDrainEos) {
                                        logDebug("VideoDecoder EOS");
                                        videoBuffer.markEos();
                                        videoDrained = true;
                                    }
                                    // Released without rendering, because the decoder was
                                    // configured without a surface. The index is returned to the
                                    // codec in every case, whether the frame was kept or not.
                                    videoDecoder.releaseOutputBuffer(outputBufIndex, false);
                                    // Updated for dropped and out-of-range frames too, so lateness
                                    // is always measured against the last decoder output.
                                    prevVideoOutputPTSUs = sampleTimeUs;
                                    gotSampleVideo = true;
                                }
                                break;
                        }
                        break;
                    }
                }
                //// Load samples from Queue to the audio decoder, then read from it
                boolean gotSampleAudio = false;
                // Audio follows the same feed-then-drain pattern as video. It has no EOS timeout
                // count, so audio ends only on the decoder's EOS flag or on a timestamp past
                // audioStopUs.
                if(!audioDrained) {
                    while(true) {
                        if(audioSampleQueue.hasSamples()) {
                            int inputBufIndex=audioDecoder.dequeueInputBuffer(1000);
                            if(inputBufIndex >= 0) {
                                Frame.BufferSample audioSample = (Frame.BufferSample) audioSampleQueue.poll();
                                long sampleTimeUs = audioSample.timeUs;
                                if(sampleTimeUs >= 0) {
                                    hasFlag(audioSample.flags, 1);
                                    copyBuffer(audioInputBuffers[inputBufIndex], audioSample.data);
                                    audioDecoder.queueInputBuffer(inputBufIndex, 0, audioSample.size, audioSample.timeUs, 0);
                                }else { // EOS
                                    logDebug("Audio sample EOS");
                                    audioDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                                continue;
                            }
                            logWarning("AudioDecoder, dequeueInputBuffer invalid index "+inputBufIndex);
                        }
                        if(!audioBuffer.hasSpace())
                            break;
                        int outputBufIndex=audioDecoder.dequeueOutputBuffer(audioBufferInfo, 1000);
                        switch(outputBufIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                audioOutputBuffers = audioDecoder.getOutputBuffers();
                                logTrace("AudioDecoder, OutputBuffer size changed %d, capacity %d", audioOutputBuffers.length, (audioOutputBuffers[0] != null)?audioOutputBuffers[0].capacity():0);
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                logDebug("AudioDecoder, New output format %s", audioDecoder.getOutputFormat().toString());
                                MediaFormat newFormat = audioDecoder.getOutputFormat();
                                // Updates the PCM fields that bytesToUs uses for later buffers.
                                // The listener also receives the capacity of the first output
                                // buffer, or 0 if there is none.
                                sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                int outputBufferSize = (audioOutputBuffers[0] != null)?audioOutputBuffers[0].capacity():0;
                                if(null != listener)
                                    listener.onAudioFormatChanged(newFormat, outputBufferSize);
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                logWarning("AudioDecoder, dequeueOutputBuffer timed out!");
                                break;
                            default:
                                if(audioBuffer.hasSpace()) {
                                    long sampleTimeUs = audioBufferInfo.presentationTimeUs;
                                    long sampleTimeDiff = sampleTimeUs - prevAudioOutputPTSUs;
                                    hasFlag(audioBufferInfo.flags, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                                    boolean audioDrainEos = hasFlag(audioBufferInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    int audioSampleSize = audioBufferInfo.size;
                                    // Example: 4096 bytes of 16-bit stereo at 44100 Hz is 1024
                                    // frames, which bytesToUs turns into 23219 us.
                                    long sampleDurationUs = bytesToUs(audioSampleSize);
                                    audioDecodedUs = sampleTimeUs;
                                    boolean sampleInRange = ( ((sampleTimeUs+sampleDurationUs) >= audioStartUs) && (sampleTimeUs < audioStopUs) );
                                    if(sampleInRange && audioSampleSize > 0) {
                                        // dropLateSamples was derived from videoBuffer's type, but
                                        // it applies here to audio as well.
                                        if(sampleTimeDiff >= 0 || !dropLateSamples)
                                            audioBuffer.add(new Frame.OutputSample(audioOutputBuffers[outputBufIndex], audioBufferInfo.offset, audioBufferInfo.size, audioBufferInfo.presentationTimeUs, audioBufferInfo.flags, sampleDurationUs));
                                    }else if(sampleTimeUs > audioStopUs) {
                                        audioDrainEos = true;
                                    }
                                    if(audioDrainEos) {
                                        logDebug("AudioDecoder, EOS");
                                        audioBuffer.markEos();
                                        audioDrained = true;
                                    }
                                    audioDecoder.releaseOutputBuffer(outputBufIndex, false);
                                    prevAudioOutputPTSUs = sampleTimeUs;
                                    gotSampleAudio = true;
                                }
                                break;
                        }
                        break;
                    }
                }

                // Update progress via listener
                if((gotSampleVideo || gotSampleAudio) && null != listener) {
                    int progress = (int) (getProgress() * 100);
                    if(lastProgress < progress) {
                        lastProgress = progress;
                        listener.onProgress(lastProgress);
                    }
                }
                // Setting the decoded values to the stops makes getProgress report full progress
                // for every valid range once both tracks have drained.
                if(audioDrained && videoDrained) {
                    logDebug("Overall EOS");
                    videoDecodedUs = videoStopUs;
                    audioDecodedUs = audioStopUs;
                    status = DecodeStatus.STATUS_SUCCESS;
                    statusMessage = "Decoded successfully.";
                    break;
                }
            }
        }catch(Throwable e) {
            FileLogger.error(TAG, e.toString());
            if(e instanceof DecodeException)
                status = ((DecodeException) e).getStatus();
            else if(e instanceof LicenseException)
                status = DecodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE;
            else if(e instanceof RuntimeException)
                status = DecodeStatus.STATUS_ERROR_RUNTIME_EXCEPTION;
            else if(e instanceof OutOfMemoryError)
                status = DecodeStatus.STATUS_ERROR_OUT_OF_MEMORY;
            else
                status = DecodeStatus.STATUS_ERROR_UNKNOWN;
            statusMessage = e.getMessage();
            // Zeroes the decoded values, so getProgress gives 0 for tracks starting at 0 and a
            // negative value for later starts.
            videoDecodedUs = 0;
            audioDecodedUs = 0;
        }finally {
            // finished becomes true before the release steps below, so a caller polling isFinished
            // can see it while the decoders are still being released.
            finished = true;
            elapsedMs = System.currentTimeMillis()-startTimeMs;
            if(DecodeStatus.STATUS_SUCCESS == status) {
                statusMessage += " Spent "+elapsedMs+" ms.";
                logDebug(statusMessage);
                logDebug("Video queue, size %d, range %d~%d", videoBuffer.size(), videoBuffer.getStartTimeUs(), videoBuffer.getEndTimeUs());
                logDebug("Audio queue, size %d, range %d~%d", audioBuffer.size(), audioBuffer.getStartTimeUs(), audioBuffer.getEndTimeUs());
            }
            // A release failure replaces status, even SUCCESS. Because the audio decoder is
            // released last, its failure status is the one left when several steps fail.
            if(null != extractor) {
                try {
                    extractor.release();
                }catch(Exception e) {
                    logFormatted("Extractor, failed to stop/release Extractor");
                    status = DecodeStatus.STATUS_ERROR_RELEASING_EXTRACTOR;
                    statusMessage = "Extractor, failed to stop/release Extractor";
                }
                extractor = null;
            }
            if(null != videoDecoder) {
                try {
                    // stop() is called only on a decoder that was started. A decoder that was
                    // configured but never started goes straight to release().
                    if(videoDecoderStarted)
                        videoDecoder.stop();
                    videoDecoder.release();
                }catch(Exception e) {
                    logFormatted("VideoDecoder, failed to stop/release VideoDecoder");
                    status = DecodeStatus.STATUS_ERROR_RELEASING_VIDEO_DECODER;
                    statusMessage = "VideoDecoder, failed to stop/release VideoDecoder";
                }
                videoDecoder = null;
            }
            if(null != audioDecoder) {
                try {
                    if(audioDecoderStarted)
                        audioDecoder.stop();
                    audioDecoder.release();
                }catch(Exception e) {
                    logFormatted("AudioDecoder, failed to stop/release AudioDecoder");
                    status = DecodeStatus.STATUS_ERROR_RELEASING_AUDIO_DECODER;
                    statusMessage = "AudioDecoder, failed to stop/release AudioDecoder";
                }
                audioDecoder = null;
            }
            // The listener is called on the decoding thread after all releases, so the status it
            // reads includes any release failure.
            if(null != listener)
                listener.onDecodeFinished(this);
            // Clears the flush handler before the final flush.
            if(debugEnabled) {
                FileLogger.setFlushHandler(null);
                FileLogger.flushQueueToFile(false);
            }
        }
    }

    /**
     * Becomes true only once run()'s try block has ended, whether through success, failure or
     * interrupt. It stays false when run() returns early on an SDK below 18.
     */
    public boolean isFinished() {
        return finished;
    }
}
