/*
 * Decodes the first audio track of a media file with MediaCodec and stores a compact waveform
 * cache: a 4-byte big-endian entry count, then one byte per entry. decodeAll drives a CodecSession
 * one step at a time, and each output buffer comes back through handleOutput. handleOutput reports
 * progress and folds 16-bit readings into per-frame peaks mapped through compressionCurve.
 * onOutputFormatChanged allocates the array that extractSamples fills, so the format event has to
 * arrive before any output buffer. After decoding, normalizeWaveform smooths and rescales the
 * entries, and writeWaveform saves them.
 */
package app.waveform;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import app.diagnostics.IoUtils;
import media.codec.MediaSource;
import media.codec.SampleExtractor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class AudioDecoder {
    public static final String TAG = "c";
    public final String inputPath;  // 원본파일 경로
    public final String outputPath; // 생성될 파형의 캐시파일 경로

    public final int bitDepth = 32;
    public long durationUs = 0;    // 전체 재생시간

    /**
     * Indexed by a frame's peak shifted right by 7, so peaks 0..32767 select entries 0..255; the
     * selected value is stored as the raw waveform entry.
     */
    public final short[] compressionCurve = new short[]{
            0, 120, 137, 146, 154, 159, 163, 167, 171, 173, 176, 178, 181, 182, 184, 186, 188, 189,
            190, 192, 193, 194, 195, 196, 198, 199, 199, 200, 201, 202, 203, 204, 205, 205, 206, 207, 207, 208, 209,
            209, 210, 211, 211, 212, 212, 213, 213, 214, 215, 215, 216, 216, 216, 217, 217, 218, 218, 219, 219, 220,
            220, 220, 221, 221, 222, 222, 222, 223, 223, 223, 224, 224, 224, 225, 225, 225, 226, 226, 226, 227, 227,
            227, 228, 228, 228, 229, 229, 229, 229, 230, 230, 230, 230, 231, 231, 231, 232, 232, 232, 232, 233, 233,
            233, 233, 233, 234, 234, 234, 234, 235, 235, 235, 235, 236, 236, 236, 236, 236, 237, 237, 237, 237, 237,
            238, 238, 238, 238, 238, 239, 239, 239, 239, 239, 240, 240, 240, 240, 240, 240, 241, 241, 241, 241, 241,
            241, 242, 242, 242, 242, 242, 242, 243, 243, 243, 243, 243, 243, 244, 244, 244, 244, 244, 244, 245, 245,
            245, 245, 245, 245, 245, 246, 246, 246, 246, 246, 246, 246, 247, 247, 247, 247, 247, 247, 247, 247, 248,
            248, 248, 248, 248, 248, 248, 249, 249, 249, 249, 249, 249, 249, 249, 250, 250, 250, 250, 250, 250, 250,
            250, 250, 251, 251, 251, 251, 251, 251, 251, 251, 252, 252, 252, 252, 252, 252, 252, 252, 252, 253, 253,
            253, 253, 253, 253, 253, 253, 253, 253, 254, 254, 254, 254, 254, 254, 254, 254, 254, 255, 255, 255, 255,
            255, 255, 255, 255, 255, 255, 255
    };

    /**
     * An entry is completed each time samplesProcessed reaches a multiple of 1152; at 8 counted
     * per read that is every 144 reads, or 2304 bytes of decoder output.
     */
    public final int samplesPerFrame = 1152;   // samples per frame
    public long expectedSamples;  // 총 샘플 개수 = durationUs * rate * channels / 1000000L
    public long samplesProcessed; // 현재 읽은 샘플의 누적개수
    public int peakValue;         // 현재 프레임의 peak 값
    /**
     * Entries written so far; this is also the count stored in the cache header.
     */
    public int filledCount;       // filledCount <= waveform.length
    public short[] waveform;
    public long lastPresentationTime = 0;
    public int lastProgress = 0;
    public ProgressListener progressListener = null;

    public AudioDecoder(String inputPath, String outputPath) {

        this.inputPath  = inputPath;
        this.outputPath = outputPath;
    }

    interface ProgressListener {
        void onProgress(int progress);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Returns true only if the cache file exists after writing. An IOException while opening the
     * session is logged and gives false, while the unchecked WaveformException for a file without
     * audio propagates. The session is released on every path.
     */
    public boolean decodeAll() throws InterruptedException {
        CodecSession codecSession = null;
        try {
            codecSession = new CodecSession();
            durationUs = codecSession.getFormat().getLong(MediaFormat.KEY_DURATION);
            long startTs = System.currentTimeMillis();
            while (codecSession.isRunning() && lastPresentationTime < durationUs) {
                codecSession.decodeStep();

                // Checked after every step, so cancelling stops decoding within one step; the
                // finally block still releases the codec.
                if (Thread.currentThread().isInterrupted()) {
                    Log.w(TAG, "start() is interrupted!!");
                    throw new InterruptedException("start() is interrupted!!");
                }
            }

            normalizeWaveform();

            writeWaveform();
            if (!new File(outputPath).exists()) {
                return false;
            }

            Log.d(TAG, "NumFrames=" + filledCount + " " + String.format(Locale.US, "0x%x", filledCount));
            Log.d(TAG, "SampleProcessed=" + samplesProcessed);
            Log.d(TAG, "ExpectedSamples=" + expectedSamples);
            Log.d(TAG, "Finished in " + (System.currentTimeMillis() - startTs) + " ms");

            return true;
        } catch (IOException exception) {
            Log.e(TAG, "Cannot start generation", exception);
        } finally {
            if (codecSession != null) {
                codecSession.release();
            }
        }
        return false;
    }
    /**
     * Any IOException or interruption leaves completed false, and the finally block then deletes
     * the partial file, so decodeAll sees no output.
     */
    public final void writeWaveform() throws InterruptedException {

         FileOutputStream out = null;
         File outputFile = null;
         boolean completed = false;
        try {
            outputFile = new File(outputPath);

            out = new FileOutputStream(outputFile, false);
            byte[] buf = new byte[256];

            buf[3] = (byte) (filledCount & 0xFF);
            buf[2] = (byte) ((filledCount >> 8) & 0xFF);
            buf[1] = (byte) ((filledCount >> 16) & 0xFF);
            buf[0] = (byte) ((filledCount >> 24) & 0xFF);
            out.write(buf, 0, 4);

            int cursor = 0;
            // Writes full 256-byte chunks while more than 256 entries remain past cursor, and the
            // 1..256 leftover entries go out below. For filledCount 600 this writes chunks at 0
            // and 256, then an 88-byte tail; for 0 only the header is written.
            for (; cursor < filledCount-256; cursor+=256) {
                shortsToBytes(buf, waveform, cursor, 256 );
                out.write(buf, 0, 256);
                if (Thread.currentThread().isInterrupted()) {
                    Log.w(TAG, "Interrupted!!");
                    throw new InterruptedException("drawGain Interrupted");
                }
            }

            int len = filledCount - cursor;

            if (len > 0) {
                shortsToBytes(buf, waveform, cursor, len);
                out.write(buf, 0, len);
            }
            completed = true;

        } catch (FileNotFoundException exception) {
            Log.e(TAG, exception.toString());
        } catch (IOException exception) {
            Log.e(TAG, exception.toString());
        } finally {
            IoUtils.closeQuietly(out);
            // 쓰기에 실패하면 불완전한 캐시파일을 지운다.
            if (!completed && outputFile != null) {
                outputFile.delete();
            }
        }
    }


    /**
     * Copies len entries from offset into buf[0..len), keeping only the low 8 bits of each, which
     * fits the 0..255 range that normalizeWaveform leaves.
     */
    public final void shortsToBytes(final byte[] buf, final short [] waveform, int offset, int len) {
        for (int i = 0; i < len; i++) {
            buf[i]  = (byte) (waveform[offset++] & 0xFF);
        }
    }

    public final void onOutputFormatChanged(MediaFormat format) {
        Log.i(TAG, "onOutputFormatChanged: " + format.toString());

        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        expectedSamples = (durationUs * sampleRate * channels) / 1000000L;

        waveform = null;
        if (expectedSamples > 0) {
            // Allocates 20% more entries than expected frames: 10 s of 44100 Hz stereo gives
            // 882000 samples, about 765.6 frames, and 918 entries. A non-positive estimate leaves
            // the array null.
            waveform = new short[(int) (((double) expectedSamples / samplesPerFrame) * 1.2)];
        }

        filledCount = 0;
        samplesProcessed = 0;
        peakValue = Integer.MIN_VALUE;
    }

    /**
     * Works in place on the first filledCount entries: a three-point moving average, a stretch
     * between a low and a high clip level, then squaring the 0..1 result. Fewer than two entries
     * are left untouched.
     */
    public final void normalizeWaveform() {

        /*
         * Apply a very simple interpolation filter over the samples to smooth them a bit.
         */
        if (waveform == null || filledCount < 2) {
            return;
        }

        double[] filterValues = new double[3];
        filterValues[0] = waveform[0] / 3.0;
        filterValues[1] = waveform[1] / 3.0;
        // filterValues holds the unmodified neighbours divided by 3, loaded before each overwrite,
        // so each inner entry becomes the mean of its original left, own and right values; the
        // first entry keeps its value.
        for (int i = 1; i < filledCount - 1; ++i) {
            filterValues[2] = waveform[i + 1] / 3.0;
            waveform[i] = (short) (filterValues[0] + filterValues[1] + filterValues[2]);

            filterValues[0] = filterValues[1];
            filterValues[1] = filterValues[2];
        }
        if (filledCount > 0) {
            waveform[filledCount - 1] = (short) (3.0 * (filterValues[0] + filterValues[1]) / 2.0);
        }


        int[] histogram;

        double sampleGainCnt = 0;
        double sampleLostCnt = 0;

        histogram = new int[256];

        for (int i = 0; i < filledCount; ++i) {
            short sample = waveform[i];
            if (sample > sampleGainCnt) {
                sampleGainCnt = sample;
            }

            histogram[sample]++;
        }

        int sum = 0;
        // Walks the high level down from the maximum until the bins passed hold 1% of entries;
        // under 100 entries the target is 0 and the maximum stays.
        while (sampleGainCnt > 2.0 && sum < filledCount / 100) {
            sum += histogram[(int) sampleGainCnt];
            sampleGainCnt--;
        }

        sum = 0;
        // Walks the low level up from 0 until 5% of entries are counted; under 20 entries it stays
        // 0.
        while (sampleLostCnt < 255 && sum < filledCount / 20) {
            sum += histogram[(int) sampleLostCnt];
            sampleLostCnt++;
        }


        double gainRange = (sampleGainCnt - sampleLostCnt);
        for (int i = 0; i < filledCount; i++) {
            double value = (waveform[i] - sampleLostCnt) / gainRange;
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }

            // Example: low 10, high 200, entry 105 gives 0.5, squared to 0.25, stored as 63.
            value = value * value;

            waveform[i] = (short) (255 * value);
        }


    }

    /**
     * Forwards a percentage only when it exceeds the last one sent, so repeated or earlier
     * timestamps report nothing.
     */
    public final synchronized void reportProgress(int current){
        if (progressListener == null) {
            return;
        }

        if (lastProgress < current) {
            lastProgress = current;
            progressListener.onProgress(current);
        }
    }

    /**
     * Reads a signed little-endian 16-bit value every 16 bytes of the buffer's valid range,
     * keeping a running peak and emitting one entry per completed frame.
     */
    public final void extractSamples(MediaCodec.BufferInfo info, ByteBuffer buf) {
        if ( info == null || info.size <= 0) {
            return;
        }
        for (int cursor = info.offset; cursor < info.offset + info.size; cursor+=16) {
            // 16 bit dept
            // 샘플 하나는 2바이트를 붙여서 표현함.
            int outputValue = (buf.get(cursor) & 0xFF)
                    | (buf.get(cursor+1) << 8);
            // The low byte is masked while the high byte keeps its sign, giving -32768..32767.
            peakValue = Math.max(peakValue, outputValue);
            samplesProcessed+=(bitDepth >> 2);

            // samplePerframe 단위로 peak값을 완성 waveform 만듭니다.
            if (samplesProcessed % samplesPerFrame == 0) {
                // A full array returns early and drops the rest of the buffer. Otherwise a
                // negative peak counts as 0; a peak of 12800 uses index 100 and 32767 uses 255.
                if (waveform.length <= filledCount) return;

                // peak value를 0~255 사이의 값으로 줄이고 그 값을 compressionCurve에서 인덱스로 사용한다.
                waveform[filledCount] = compressionCurve[Math.max(peakValue, 0) >> 7];
                filledCount += 1;
                peakValue = Integer.MIN_VALUE;
            }
        }
    }



    /**
     * With no positive duration the buffer is ignored, so progress is never divided by zero.
     */
    public final void handleOutput(MediaCodec.BufferInfo info, ByteBuffer buf) {
        if ( durationUs <= 0 ) {
            return;
        }

        long timeUs = info.presentationTimeUs;
        if (lastPresentationTime == timeUs) {
            Log.w(TAG, "Repeated sample time: " + lastPresentationTime);
        }
        lastPresentationTime = timeUs;

        reportProgress((int) ((double) lastPresentationTime / durationUs * 100.0));

        extractSamples(info, buf);
    }

    /**
     * Owns the extractor and codec for one decode; both are created in the constructor and must be
     * freed with release.
     */
    private class CodecSession {
        public SampleExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public String mimeType;
        public boolean running = true;

        /**
         * A failure partway through open frees what was already created before rethrowing, since
         * the caller never gets an instance to release.
         */
        public CodecSession() throws IOException {
            try {
                open();
            } catch (IOException | RuntimeException e) {
                release();
                throw e;
            }
        }

        public final void open() throws IOException {

            extractor = SampleExtractor.create(new MediaSource.MediaSourceBuilder(getInputPath(AudioDecoder.this)).build());

            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat dataFormat = extractor.getTrackFormat(i);
                String mime = dataFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = dataFormat;
                    break;
                }
            }

            if (format == null) {
                throw new WaveformException("There is no supported audio format");
            }

            mimeType = format.getString(MediaFormat.KEY_MIME);

            codec = MediaCodec.createDecoderByType(mimeType);
            codec.configure(format, null, null, 0);
            codec.start();
        }

        public final MediaFormat getFormat() {
            return format;
        }

        public final boolean isRunning() {
            return running;
        }

        /**
         * Feeds at most one input buffer and drains at most one output buffer per call, each with
         * a 100 microsecond timeout. When no input buffer is free, the thread sleeps 100 ms, which
         * also lets an interrupt surface here.
         */
        public final void decodeStep() throws InterruptedException {
            // 사용가능한 입력 버퍼의 인덱스를 받아오는데 타임아웃은 100
            int inputBufIndex = codec.dequeueInputBuffer(100);
            if (inputBufIndex >= 0) {
                // 버퍼를 가져오고 데이터를 읽어서 큐에 넣는다.
                ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufIndex];

                inputBuffer.clear();
                long presentationTimeUs = extractor.getSampleTime();

                // 읽어 들인 크기가 0 이하이면 입력의 끝으로 보고 EOS 플래그를 넣는다.
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                // A non-positive size means no more samples, so an empty buffer flagged
                // end-of-stream is queued instead of advancing.
                if (sampleSize > 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                } else {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            } else {
                Thread.sleep(100);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufIndex = codec.dequeueOutputBuffer(info, 100);
            switch (outputBufIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.i(getTag(), "dequeueOutputBuffer - INFO_OUTPUT_FORMAT_CHANGED " + codec.getOutputFormat());
                    forwardFormat(AudioDecoder.this, codec.getOutputFormat());
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.i(getTag(), "dequeueOutputBuffer - INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d(getTag(), "dequeueOutputBuffer - INFO_TRY_AGAIN_LATER");
                    break;
            }

            // 여기까지 Info가 있는 경우이다.
            // output buffer가 가용한 경우 인덱스가 0 이상일 것이다.
            if (outputBufIndex < 0) {
                return;
            }

            // eos에 도착했으면 중지한다.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // The end-of-stream buffer is still forwarded below before the loop stops.
                running = false;
            }

            ByteBuffer buf = codec.getOutputBuffers()[outputBufIndex];
            forwardBuffer(AudioDecoder.this, info, buf);
            // Returned to the codec without rendering, only after forwardBuffer has finished
            // reading it.
            codec.releaseOutputBuffer(outputBufIndex, false);

        }

        /**
         * Nulls each field after freeing it, so a second call does nothing.
         */
        public final void release() {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }

            if (codec != null) {
                codec.release();
                codec = null;
            }
        }
    }

    public static String getInputPath(AudioDecoder audioDecoder) {
        return audioDecoder.inputPath;
    }

    public static void forwardFormat(AudioDecoder audioDecoder, MediaFormat format) {
        audioDecoder.onOutputFormatChanged(format);
    }
    public static void forwardBuffer(AudioDecoder audioDecoder, MediaCodec.BufferInfo info, ByteBuffer byteBuffer) {
        audioDecoder.handleOutput(info, byteBuffer);
    }

    public static String getTag() {
        return TAG;
    }
}
