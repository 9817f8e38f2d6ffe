/*
 * One pass per thread: set the files, the range and the callback, then start(). run() turns
 * detect()'s result or exception into a status, measures the time, raises finished and only then
 * calls onComplete. detect() picks the first video track, fills the header from its format and
 * pairs each sample time with the next one to form frame intervals. The data file is written only
 * when the walk ends normally, never on cancel or when there is no video track. mergeDataFile
 * works on finished files without a thread.
 */
package com.torletro.stabilizer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import media.codec.LicenseException;
import media.codec.MediaSource;
import media.codec.SampleExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Detection pass of the stabilizer: walks the video frames of a source between a start and an end
 * time and writes the stabilizer data file (.stbl) that StabilizerProcessor reads back. Motion
 * analysis belongs to the native stabilizer, so each frame is recorded with no motion (zero
 * offsets and angle). Progress and the end of the pass reach the StabilizerDetectorCallback on
 * this thread.
 * <p>
 * .stbl layout (text): "STBL 1", the source path, then
 * "complete frameCount frameRate startUs endUs width height", then one line per frame:
 * "index startUs endUs mvx mvy angle".
 */
public class StabilizerDetector extends Thread {
    private static final String TAG = StabilizerDetector.class.getSimpleName();

    public enum STABILIZER_DETECTOR_STATUS {
        STATUS_NONE,
        STATUS_SUCCESS,
        STATUS_CANCELLED,
        STATUS_ERROR,
        STATUS_ERROR_INSUFFICIENT_LICENSE,
        STATUS_ERROR_STORAGE_FULL
    }

    public interface StabilizerDetectorCallback {
        void onComplete(StabilizerDetector detector);

        void onProgress(int percent);
    }

    private String sourceFile;
    private String dataFile;
    /**
     * rangeStart and rangeEnd are in microseconds; the open end is replaced by the track duration
     * when the format gives one.
     */
    private long rangeStart = 0;
    private long rangeEnd = Long.MAX_VALUE;
    private boolean extraCodec = false;
    private StabilizerDetectorCallback callback;
    /**
     * Volatile so another thread polling isFinished or getStatus sees what run wrote.
     */
    private volatile boolean finished = false;
    private volatile STABILIZER_DETECTOR_STATUS status = STABILIZER_DETECTOR_STATUS.STATUS_NONE;
    private long spentTime = 0;

    public StabilizerDetector() {
        super("StabilizerDetector");
    }

    public void setFile(String sourceFile, String dataFile) {
        this.sourceFile = sourceFile;
        this.dataFile = dataFile;
    }

    public void setRange(long startUs, long endUs) {
        this.rangeStart = startUs;
        this.rangeEnd = endUs;
    }

    public void enableExtraCodec(boolean enable) {
        this.extraCodec = enable;
    }

    public void setStabilizerCallback(StabilizerDetectorCallback callback) {
        this.callback = callback;
    }

    public boolean isFinished() {
        return finished;
    }

    public STABILIZER_DETECTOR_STATUS getStatus() {
        return status;
    }

    /** Milliseconds the pass took. */
    public long getSpentTime() {
        return spentTime;
    }

    @Override
    public void run() {
        long begin = System.currentTimeMillis();
        try {
            status = detect();
        } catch (LicenseException e) {
            Log.e(TAG, "Codec refused: " + e.getMessage());
            status = STABILIZER_DETECTOR_STATUS.STATUS_ERROR_INSUFFICIENT_LICENSE;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + dataFile, e);
            // A write failure counts as storage full only when the data file's folder reports zero
            // usable bytes; getAbsoluteFile gives a bare file name a parent folder.
            File dir = new File(dataFile).getAbsoluteFile().getParentFile();
            status = dir != null && dir.getUsableSpace() == 0
                    ? STABILIZER_DETECTOR_STATUS.STATUS_ERROR_STORAGE_FULL : STABILIZER_DETECTOR_STATUS.STATUS_ERROR;
        } catch (RuntimeException e) {
            Log.e(TAG, "Detection failed on " + sourceFile, e);
            status = STABILIZER_DETECTOR_STATUS.STATUS_ERROR;
        }
        spentTime = System.currentTimeMillis() - begin;
        finished = true;
        // Runs on the detector thread, after finished and the status are set.
        if (callback != null) callback.onComplete(this);
    }

    private STABILIZER_DETECTOR_STATUS detect() throws IOException {
        MediaSource source = new MediaSource.MediaSourceBuilder(sourceFile).build();
        SampleExtractor extractor = extraCodec ? SampleExtractor.createExtra(source) : SampleExtractor.create(source);
        DataFile data = new DataFile();
        data.source = sourceFile;
        data.start = rangeStart;
        data.end = rangeEnd;
        try {
            MediaFormat format = null;
            // The loop condition stops at the first video track.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                }
            }
            // No video track: an error status and no data file.
            if (format == null) return STABILIZER_DETECTOR_STATUS.STATUS_ERROR;
            data.width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
            data.height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
            // 30 fps is assumed when the format has no rate; the rate sets the length of the last
            // frame.
            data.frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            if (data.end == Long.MAX_VALUE && format.containsKey(MediaFormat.KEY_DURATION)) {
                data.end = format.getLong(MediaFormat.KEY_DURATION);
            }

            // Seeks to the sync sample at or before rangeStart, so the first samples can lie
            // before the range; the previous >= rangeStart checks skip them.
            extractor.seekTo(rangeStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long frameUs = 1000000L / Math.max(1, data.frameRate);
            int lastPercent = -1;
            long previous = -1;
            while (extractor.getSampleTrackIndex() >= 0) {
                // Cancelling writes no file; finally still releases the extractor.
                if (isInterrupted()) return STABILIZER_DETECTOR_STATUS.STATUS_CANCELLED;
                long time = extractor.getSampleTime();
                if (time > data.end) break;
                // A frame ends where the next sample starts: samples at 0, 33333 and 66666 give 0
                // to 33333 and 33333 to 66666.
                if (previous >= rangeStart) data.frames.put(previous, time);
                previous = time;
                // For a range of 0 to 10000000 and a sample at 2500000 this is 25. Samples before
                // rangeStart count as 0, and max(1, ...) keeps an empty range from dividing by
                // zero.
                int percent = (int) (100 * Math.max(0, time - rangeStart) / Math.max(1, data.end - rangeStart));
                if (percent != lastPercent && callback != null) callback.onProgress(Math.min(percent, 100));
                lastPercent = percent;
                if (!extractor.advance()) break;
            }
            // The last sample has no successor, so it gets one frame period: at 30 fps, 1000000 /
            // 30 = 33333 µs.
            if (previous >= rangeStart && previous <= data.end) data.frames.put(previous, previous + frameUs);
        } finally {
            extractor.release();
        }
        data.complete = true;
        data.write(dataFile);
        return STABILIZER_DETECTOR_STATUS.STATUS_SUCCESS;
    }

    /**
     * Writes into output the data of both files: the union of their ranges and frames (by start
     * time). It is complete only if both are. An unreadable input leaves output unwritten.
     */
    public static void mergeDataFile(String first, String second, String output) {
        try {
            DataFile a = DataFile.read(first);
            DataFile b = DataFile.read(second);
            a.start = Math.min(a.start, b.start);
            a.end = Math.max(a.end, b.end);
            a.complete = a.complete && b.complete;
            for (Map.Entry<Long, Long> e : b.frames.entrySet()) {
                // When both files hold the same start time, the first file's end is kept.
                if (!a.frames.containsKey(e.getKey())) a.frames.put(e.getKey(), e.getValue());
            }
            a.write(output);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot merge " + first + " and " + second + " into " + output, e);
        }
    }

    /** The contents of one .stbl file; frames map each frame's start to its end, with no motion. */
    private static final class DataFile {
        String source = "";
        boolean complete;
        int frameRate;
        long start;
        long end;
        int width;
        int height;
        /**
         * Sorted by start time, so write numbers the frames in time order.
         */
        final TreeMap<Long, Long> frames = new TreeMap<>();

        static DataFile read(String path) throws IOException {
            DataFile d = new DataFile();
            try (BufferedReader in = new BufferedReader(new FileReader(path))) {
                if (!"STBL 1".equals(in.readLine())) throw new IOException("Not a stabilizer data file: " + path);
                d.source = in.readLine();
                // Header fields by position: complete, frame count, rate, start, end, width,
                // height. The count is not read back, because write takes it from the frames.
                String[] h = in.readLine().trim().split("\\s+");
                d.complete = "1".equals(h[0]);
                d.frameRate = Integer.parseInt(h[2]);
                d.start = Long.parseLong(h[3]);
                d.end = Long.parseLong(h[4]);
                d.width = Integer.parseInt(h[5]);
                d.height = Integer.parseInt(h[6]);
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.trim().split("\\s+");
                    // Lines with fewer than three fields are skipped. The index and motion columns
                    // are not read back, and write numbers the frames again.
                    if (f.length >= 3) d.frames.put(Long.parseLong(f[1]), Long.parseLong(f[2]));
                }
            }
            return d;
        }

        void write(String path) throws IOException {
            try (Writer out = new FileWriter(path)) {
                out.write("STBL 1\n" + source + "\n");
                // Locale.US keeps the numbers in ASCII digits, so read can parse them whatever the
                // default locale.
                out.write(String.format(Locale.US, "%d %d %d %d %d %d %d\n", complete ? 1 : 0, frames.size(),
                        frameRate, start, end, width, height));
                int index = 0;
                for (Map.Entry<Long, Long> e : frames.entrySet()) {
                    out.write(String.format(Locale.US, "%d %d %d 0 0 0\n", index++, e.getKey(), e.getValue()));
                }
            }
        }
    }
}
