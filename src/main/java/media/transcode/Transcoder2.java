/*
 * Copies one input file to MP4 in a single loop. It selects the first video and first audio track,
 * feeds video samples to a decoder with byte-buffer output, draws each decoded frame with Endpoint
 * onto the encoder's EGL input surface and muxes the encoder output, while audio samples are held
 * raw until the muxer starts. Each pass makes one step on the extractor, the decoder output and
 * the encoder output, until all three reach end of stream or the thread is interrupted.
 */
package media.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.diagnostics.FileLogger;

import media.codec.AndroidCodec;
import media.codec.LicenseException;
import media.codec.MediaSource;
import media.codec.SampleExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The forward version of Transcoder: same settings, status, listener and progress, but the video
 * is decoded in order, drawn at the output size onto the encoder's input surface and re-encoded as
 * H.264, while the audio samples are copied to the output unchanged.
 */
public class Transcoder2 extends Transcoder {

    /**
     * Runs on the calling thread; errors are caught and reported through status and statusMessage.
     */
    @Override
    public void run() {
        reset();
        status = TranscodeStatus.STATUS_TRANSCODING;
        long startMs = System.currentTimeMillis();
        SampleExtractor extractor = null;
        AndroidCodec decoder = null;
        InputSurface inputSurface = null;
        Endpoint frameWriter = null;
        boolean muxerStarted = false;
        try {
            if (inputPath == null || outputPath == null) {
                throw new IllegalArgumentException("Input/Output files are not set!");
            }
            // The status is set before rethrowing, because the catch block only overwrites a
            // status still at STATUS_TRANSCODING.
            try {
                extractor = SampleExtractor.create(new MediaSource.MediaSourceBuilder(inputPath).build());
            } catch (Exception e) {
                status = TranscodeStatus.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE;
                throw e;
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            outputDirectory = new File(outputPath).getParentFile();

            int videoTrack = -1;
            int audioTrack = -1;
            int muxerAudioTrack = -1;
            int muxerVideoTrack = -1;
            // Only the first enabled video track and the first enabled audio track are selected;
            // samples of any other track are skipped below.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (videoEnabled && videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = i;
                    decodedWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    decodedHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    videoDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : -1;
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // Without a frame-rate key, frameRate keeps its current value.
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    // The rotation moves onto the muxer as an orientation hint and is cleared in
                    // the format given to the decoder, so the output carries it once, as container
                    // metadata.
                    if (format.containsKey("rotation-degrees")) {
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                        format.setInteger("rotation-degrees", 0);
                    }
                    decoder = AndroidCodec.createDecoderByType(mime, softwareDecodeFlag);
                    // No output surface: decoded frames come back in byte buffers, which Endpoint
                    // uploads and draws.
                    decoder.configure(format, null, null, 0);
                    // A non-positive outputWidth or outputHeight falls back to the decoded size.
                    int width = outputWidth > 0 ? outputWidth : decodedWidth;
                    int height = outputHeight > 0 ? outputHeight : decodedHeight;
                    MediaFormat output = MediaFormat.createVideoFormat("video/avc", width, height);
                    // The bitrate is chosen from the source frame rate, while the encoder is told
                    // a fixed 30 fps.
                    output.setInteger(MediaFormat.KEY_BIT_RATE, selectVideoBitrate(width, height, (int) frameRate));
                    output.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                    // Surface input: createInputSurface must come after configure and before
                    // start, the order used here.
                    output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    videoEncoder = MediaCodec.createEncoderByType("video/avc");
                    videoEncoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    inputSurface = new InputSurface(videoEncoder.createInputSurface());
                    // The encoder's EGL context is made current on this thread, and Endpoint is
                    // later built and drawn in it.
                    inputSurface.makeCurrent();
                    extractor.selectTrack(i);
                } else if (audioEnabled && audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = i;
                    audioDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : -1;
                    // Without a max-input-size key, an audio sample may take up to 1 << 20 =
                    // 1,048,576 bytes.
                    audioMaxInputSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
                    // Audio keeps its input format and is added now; the video track can only come
                    // from the encoder's output format.
                    muxerAudioTrack = muxer.addTrack(format);
                    extractor.selectTrack(i);
                }
            }
            if (videoTrack < 0 && audioTrack < 0) {
                status = TranscodeStatus.STATUS_ERROR_INVALID_INPUT;
                throw new IllegalArgumentException("Not a valid video clip");
            }

            ByteBuffer[] decoderInputs = null;
            ByteBuffer[] decoderOutputs = null;
            ByteBuffer[] encoderOutputs = null;
            if (decoder != null) {
                decoder.start();
                videoEncoder.start();
                decoderInputs = decoder.getInputBuffers();
                decoderOutputs = decoder.getOutputBuffers();
                encoderOutputs = videoEncoder.getOutputBuffers();
            }
            // Audio read before the muxer starts waits here, because the video track can be added
            // only once the encoder reports its output format.
            ArrayList<Object[]> pendingAudio = new ArrayList<>();
            ByteBuffer audioBuffer = audioTrack >= 0 ? ByteBuffer.allocate(audioMaxInputSize) : null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean extractorEos = false;
            // With no video both flags start true, so the loop ends on extractor end alone, and
            // the muxer starts at once because no video track will be added.
            boolean decoderEos = decoder == null;
            boolean encoderEos = decoder == null;
            if (decoder == null) {
                muxer.start();
                muxerStarted = true;
            }
            while (!isInterrupted() && !(extractorEos && decoderEos && encoderEos)) {
                if (!extractorEos) {
                    int track = extractor.getSampleTrackIndex();
                    // A negative index means the extractor has no more samples. The decoder must
                    // still get an end-of-stream buffer; if no input buffer is free, extractorEos
                    // goes back to false so the next pass tries again.
                    if (track < 0) {
                        extractorEos = true;
                        if (decoder != null) {
                            int index = decoder.dequeueInputBuffer(10000L);
                            if (index >= 0) {
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                extractorEos = false;
                            }
                        }
                    } else if (track == videoTrack) {
                        // When no input buffer is free the sample is not advanced and is read
                        // again on the next pass. A negative read size is queued as 0.
                        int index = decoder.dequeueInputBuffer(10000L);
                        if (index >= 0) {
                            int size = extractor.readSampleData(decoderInputs[index], 0);
                            decoder.queueInputBuffer(index, 0, Math.max(size, 0), extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    } else if (track == audioTrack) {
                        // audioBuffer is reused for every sample, so each sample's bytes are
                        // copied into a buffer of their own size, and only the key-frame flag is
                        // kept from the extractor flags. Empty reads are dropped but still
                        // advanced past.
                        audioBuffer.clear();
                        int size = extractor.readSampleData(audioBuffer, 0);
                        if (size > 0) {
                            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
                            int flags = (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            sample.set(0, size, extractor.getSampleTime(), flags);
                            ByteBuffer copy = ByteBuffer.allocate(size);
                            audioBuffer.position(0).limit(size);
                            copy.put(audioBuffer).flip();
                            pendingAudio.add(new Object[] { copy, sample });
                        }
                        extractor.advance();
                    } else {
                        extractor.advance();
                    }
                }
                if (!decoderEos) {
                    int index = decoder.dequeueOutputBuffer(info, 10000L);
                    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        decoderOutputs = decoder.getOutputBuffers();
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // A new decoder format replaces the Endpoint, built from the decoded
                        // fields after onVideoFormatChanged; frames that arrive before the first
                        // format change are not drawn.
                        onVideoFormatChanged(decoder.getOutputFormat());
                        if (frameWriter != null) {
                            frameWriter.release();
                        }
                        frameWriter = new Endpoint(decodedColorFormat, decodedWidth, decodedHeight, decodedStride, decodedSliceHeight);
                    } else if (index >= 0) {
                        // Each drawn frame is stamped in nanoseconds: presentationTimeUs 33,367
                        // becomes 33,367,000. The output buffer is released whether or not it was
                        // drawn.
                        if (info.size > 0 && frameWriter != null) {
                            ByteBuffer frame = decoderOutputs[index].duplicate();
                            frame.limit(info.offset + info.size).position(info.offset);
                            frameWriter.render(frame.slice());
                            inputSurface.setPresentationTime(info.presentationTimeUs * 1000L);
                            inputSurface.swapBuffers();
                        }
                        decoder.releaseOutputBuffer(index, false);
                        // The encoder takes its input from a surface, so end of stream is
                        // signalled with signalEndOfInputStream instead of a flagged buffer.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            videoEncoder.signalEndOfInputStream();
                            decoderEos = true;
                        }
                    }
                }
                if (!encoderEos) {
                    int index = videoEncoder.dequeueOutputBuffer(info, 10000L);
                    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputs = videoEncoder.getOutputBuffers();
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Audio was added during setup, so once the video track is added every
                        // track is in place before start, as MediaMuxer requires.
                        muxerVideoTrack = muxer.addTrack(videoEncoder.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                    } else if (index >= 0) {
                        // Codec-config buffers are not written as samples, and nothing is written
                        // before the muxer has started.
                        if (info.size > 0 && muxerStarted && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            ByteBuffer data = encoderOutputs[index];
                            data.position(info.offset);
                            data.limit(info.offset + info.size);
                            muxer.writeSampleData(muxerVideoTrack, data, info);
                            lastVideoTimeUs = info.presentationTimeUs;
                        }
                        videoEncoder.releaseOutputBuffer(index, false);
                        // Set from each dequeued buffer's flags, so it turns true only on the
                        // buffer that carries end of stream.
                        encoderEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
                // Pending audio is written in read order as soon as the muxer runs, then dropped;
                // with no video this happens on each pass that read audio.
                if (muxerStarted && !pendingAudio.isEmpty()) {
                    for (Object[] sample : pendingAudio) {
                        MediaCodec.BufferInfo sampleInfo = (MediaCodec.BufferInfo) sample[1];
                        muxer.writeSampleData(muxerAudioTrack, (ByteBuffer) sample[0], sampleInfo);
                        lastAudioTimeUs = sampleInfo.presentationTimeUs;
                    }
                    pendingAudio.clear();
                }
                // getProgress is scaled to a whole percent, so 0.426 gives 42. The listener hears
                // each increase once, and the free-space check runs only then.
                int percent = (int) (getProgress() * 100.0);
                if (progress < percent) {
                    progress = percent;
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                    // The status is set before throwing, so the catch block keeps
                    // STATUS_ERROR_STORAGE_FULL.
                    if (outputDirectory != null && outputDirectory.getUsableSpace() <= 0L) {
                        status = TranscodeStatus.STATUS_ERROR_STORAGE_FULL;
                        throw new IllegalStateException("Device ran out of storage space.");
                    }
                }
            }
            // The loop also ends on interruption, so success needs all three streams ended; the
            // last times then take the track durations, which are -1 when unknown.
            if (extractorEos && decoderEos && encoderEos) {
                lastVideoTimeUs = videoDurationUs;
                lastAudioTimeUs = audioDurationUs;
                status = TranscodeStatus.STATUS_SUCCESS;
                statusMessage = "Transcoded successfully.";
            } else {
                status = TranscodeStatus.STATUS_ERROR_UNKNOWN;
                statusMessage = "Interrupted.";
            }
        } catch (Throwable e) {
            FileLogger.error(TAG, e.toString());
            // A LicenseException always sets its own status; other errors set one only while the
            // status is still STATUS_TRANSCODING, so a status chosen before a throw is kept.
            if (e instanceof LicenseException) {
                status = TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE;
            } else if (status == TranscodeStatus.STATUS_TRANSCODING) {
                status = e instanceof RuntimeException ? TranscodeStatus.STATUS_ERROR_RUNTIME_EXCEPTION : TranscodeStatus.STATUS_ERROR_UNKNOWN;
            }
            statusMessage = e.getMessage();
            lastVideoTimeUs = 0;
            lastAudioTimeUs = 0;
        } finally {
            finished = true;
            transcodeTimeMs = System.currentTimeMillis() - startMs;
            // Each part is released even when an earlier release throws; the last failure is logged.
            Exception releaseError = null;
            try {
                // frameWriter goes before inputSurface, because deleting its GL program and
                // textures needs the EGL context that inputSurface.release destroys.
                if (frameWriter != null) {
                    frameWriter.release();
                }
            } catch (Exception e) {
                releaseError = e;
            }
            try {
                if (inputSurface != null) {
                    inputSurface.release();
                }
            } catch (Exception e) {
                releaseError = e;
            }
            try {
                if (decoder != null) {
                    decoder.release();
                }
            } catch (Exception e) {
                releaseError = e;
            }
            try {
                // videoEncoder is a field of the base class, so it is cleared after release.
                if (videoEncoder != null) {
                    videoEncoder.release();
                    videoEncoder = null;
                }
            } catch (Exception e) {
                releaseError = e;
            }
            try {
                if (extractor != null) {
                    extractor.release();
                }
            } catch (Exception e) {
                releaseError = e;
            }
            if (muxer != null) {
                try {
                    // stop runs only if start did, since MediaMuxer.stop throws on a muxer that
                    // never started; release runs either way.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Exception e) {
                    releaseError = e;
                }
                try {
                    muxer.release();
                } catch (Exception e) {
                    releaseError = e;
                }
                muxer = null;
            }
            if (releaseError != null) {
                FileLogger.error(TAG, "Release failed: " + releaseError);
                // A release failure downgrades only a success, to STATUS_ERROR_RELEASING_MUXER,
                // whichever part failed; an earlier error status stays.
                if (status == TranscodeStatus.STATUS_SUCCESS) {
                    status = TranscodeStatus.STATUS_ERROR_RELEASING_MUXER;
                }
            }
            // The listener is told last, after every release and with the status final.
            if (listener != null) {
                listener.onTranscodeFinished(this);
            }
        }
    }
}
