/*
 * Records 16-bit PCM from the microphone into a WAV file and reports progress to listeners.
 * prepareRecording picks a free timestamped path under a Recorded_Voices folder and opens an
 * AudioRecord. startRecording then starts a worker thread that writes samples to a .tmp file, pads
 * them to whole seconds, fills in the header sizes and renames the file to .wav. stopAndRelease
 * ends the take and keeps the file, while cancelRecording ends it and has the worker delete it.
 * The two AtomicBooleans carry these signals to the worker, and listener callbacks run on the
 * worker thread.
 */
package app.iap;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.diagnostics.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceRecorder {
    public static final String LOG_TAG = "s";
    /**
     * Worker started by startRecording. It is joined for up to one second and then cleared when
     * recording stops or is cancelled.
     */
    public Thread recordingThread = null;

    public static final int[] CHANNEL_CONFIGS = new int[]{AudioFormat.CHANNEL_IN_MONO};
    /**
     * Tried in order by createAudioRecord, so the highest rate the device accepts wins.
     */
    public static final int[] SAMPLE_RATES = new int[]{44100, 22050, 11025, 8000};

    /**
     * Set by prepareRecording from the opened recorder. writeWavFile reads them for the header,
     * the read size and the level.
     */
    public int sampleRate, channelCount, bytesPerSample, bufferSize;
    /**
     * True while the worker should keep reading; clearing it ends the read loop.
     */
    public AtomicBoolean recording = new AtomicBoolean(false);
    public AudioRecord recorder;
    /**
     * Read by the worker once writing ends: true means the take was cancelled, so the temp file is
     * deleted instead of renamed.
     */
    public AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Taken from System.nanoTime, so elapsed values are monotonic and unaffected by wall-clock
     * changes.
     */
    public long startTimeMicros = 0;
    /**
     * baseFilePath is the path without an extension. The .tmp and .wav paths are derived from it
     * and stay null until prepareRecording sets it.
     */
    public String fileNamePrefix = null, outputDir = null, baseFilePath = null, outputPath = null;

    /**
     * Guarded by synchronizing on the list itself in every add, remove and notify.
     */
    public ArrayList<RecordingListener> listeners = new ArrayList<>();

    /**
     * Returns null when no rate works. A rate is skipped when getMinBufferSize returns a
     * non-positive error code, and a record that fails to initialize is released before the next
     * rate is tried.
     */
    public AudioRecord createAudioRecord(int audioSource, int audioFormat) {
        for (int channelConfiguration : CHANNEL_CONFIGS) {
            for (int sampleRate : SAMPLE_RATES) {
                int buffSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioFormat);
                if (buffSize <= 0)
                    continue;
                AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfiguration,
                        audioFormat, buffSize);

                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    continue;
                }

                return audioRecord;
            }
        }
        return null;
    }

    public boolean isRecording() {
        return recorder != null && recording.get();
    }

    public void addListener(RecordingListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void notifyLevel(final int level) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                RecordingListener listener = listeners.get(i);
                listener.onLevel(level);
                // Elapsed time is in microseconds since startRecording and is computed separately
                // for each listener.
                listener.onElapsed(System.nanoTime() / 1000L - startTimeMicros);
            }
        }
    }

    public final void notifyPath(final String outputFilePath) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onFileReady(outputFilePath);
            }
        }
    }

    public void removeListener(RecordingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns false and does nothing unless prepareRecording has left a recorder and no take is
     * running. The stop flag is cleared before the worker starts, so an earlier cancel cannot
     * discard this take.
     */
    public synchronized boolean startRecording() {
        if (recorder != null && !recording.get()) {
            recorder.startRecording();
            recording.set(true);
            stopRequested.set(false);
            startTimeMicros = System.nanoTime() / 1000L;
            recordingThread = new Thread(new RecordingTask());
            recordingThread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing recording ends the worker's read loop, and leaving stopRequested false makes the
     * worker keep and rename the file. The join waits at most one second, so the worker may still
     * be finishing after this returns. If the wait is interrupted, outputPath is cleared and the
     * interrupt flag is restored.
     */
    public synchronized void stopAndRelease() {
        if (recorder != null) {
            recording.set(false);
            stopRequested.set(false);
            recorder.stop();
            if (recordingThread != null) {
                try {
                    recordingThread.join(1000);
                }
                catch(InterruptedException e) {
                    outputPath = null;
                    Thread.currentThread().interrupt();
                }
                recordingThread = null;
            }
            recorder.release();
            // With the recorder nulled, prepareRecording must run again before the next
            // startRecording.
            recorder = null;
        }
    }

    private class RecordingTask implements Runnable {
        @Override
        public void run() {
            // Writes the whole take; this call returns only after the read loop ends or fails.
            RecordingStatus recordingStatus = openFileOf(VoiceRecorder.this, tempPathOf(VoiceRecorder.this));
            if (recordingStatus != RecordingStatus.NONE) {
                deleteTempFileOf(VoiceRecorder.this);
                notifyErrorOf(VoiceRecorder.this, recordingStatus);
                return;
            }
            // stopped when waiting to rename, cancel recording
            if (stopFlagOf(VoiceRecorder.this).get()) {
                deleteTempFileOf(VoiceRecorder.this);
                return;
            }
            // renameToFinal returns null when no .wav was produced, and that case is reported as a
            // write error.
            setOutputPathOf(VoiceRecorder.this, finalizeOf(VoiceRecorder.this));
            if (outputPathOf(VoiceRecorder.this) != null) {
                notifyPathOf(VoiceRecorder.this, outputPathOf(VoiceRecorder.this));
            }
            else {
                deleteTempFileOf(VoiceRecorder.this);
                notifyErrorOf(VoiceRecorder.this, RecordingStatus.ERROR_WRITE_IO);
            }
        }
    }

    public final String buildTimestamp() {
        return StringUtils.formatTimestamp(System.currentTimeMillis());
    }

    public final String buildRecordingDir(final String baseDir) {
        // Adds a separator only when needed: "/sdcard/Music" and "/sdcard/Music/" both give
        // "/sdcard/Music/Recorded_Voices", and an empty base gives "Recorded_Voices".
        return (baseDir.length() > 0 && baseDir.charAt(baseDir.length() - 1) != File.separatorChar) ?
                baseDir + File.separator + "Recorded_Voices" : baseDir + "Recorded_Voices";
    }

    public final String buildFinalPath() {
        if (baseFilePath == null) {
            return null;
        }
        else {
            return baseFilePath + ".wav";
        }
    }

    public final String buildTempPath() {
        if (baseFilePath == null) {
            return null;
        }
        else {
            return baseFilePath + ".tmp";
        }
    }

    public final void deleteTempFile() {
        String tempPath = buildTempPath();
        if (tempPath == null) {
            return;
        }
        File f = new File(tempPath);
        if (f.exists()) {
            f.delete();
        }
    }

    public final String renameToFinal() {
        String finalPath = null;
        String tempPath = buildTempPath();
        if (tempPath == null) {
            return null;
        }
        finalPath = buildFinalPath();
        if (finalPath == null) {
            return null;
        }
        File srcFile = new File(tempPath);
        if (!srcFile.exists()) {
            return null;
        }
        File dstFile = new File(finalPath);
        srcFile.renameTo(dstFile);
        // Success is judged by whether the destination exists, not by the result of renameTo.
        return dstFile.exists() ? finalPath : null;
    }

    public final void notifyError(RecordingStatus recordingStatus) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onStatus(recordingStatus);
            }
        }
    }

    /**
     * Returns NONE on success. A null path or a failure to open gives ERROR_OPEN_IO, and a failure
     * to close replaces the write status with ERROR_WRITE_IO.
     */
    public final RecordingStatus openFile(final String filePath) {
        RandomAccessFile randomAccessFile = null;
        if (filePath == null) {
            return RecordingStatus.ERROR_OPEN_IO;
        }
        try {
            randomAccessFile = new RandomAccessFile(filePath, "rw");
        }
        catch(Exception e) {
            Log.e(LOG_TAG, e.toString());
            return RecordingStatus.ERROR_OPEN_IO;
        }
        RecordingStatus recordingStatus = writeWavFile(randomAccessFile);
        try {
            randomAccessFile.close();
        }
        catch(Exception e) {
            Log.e(LOG_TAG, e.toString());
            return RecordingStatus.ERROR_WRITE_IO;
        }
        return recordingStatus;
    }

    public final String getBaseDir(final Context appContext) {
        String baseOutputDir;
        // With emulated external storage, the public Music folder is used, which is null when
        // storage is not mounted. Otherwise the app's internal files folder is used. A null
        // context is only checked on that second path.
        if (Environment.isExternalStorageEmulated()) {
            baseOutputDir = getStorageDir(appContext, Environment.DIRECTORY_MUSIC);
        }
        else if(appContext == null) {
            return null;
        }
        else {
            baseOutputDir = appContext.getFilesDir().getPath();
        }
        return baseOutputDir;
    }

    public final boolean prepareDirectories(final Context appContext, final String fileNamePre) {
        String baseDir = getBaseDir(appContext);
        if (baseDir == null) {
            return false;
        }
        File baseOutputDir = new File(baseDir);
        if (!baseOutputDir.exists()) {
            // mkdir creates one level only, so the parent must already exist; success is checked
            // afterwards by whether the folder exists.
            baseOutputDir.mkdir();
        }
        if (!baseOutputDir.exists()) {
            return false;
        }
        String recordingOutputDir = buildRecordingDir(baseDir);
        File recordingDir = new File(recordingOutputDir);
        if (!recordingDir.exists()) {
            recordingDir.mkdir();
        }
        if (!recordingDir.exists()) {
            return false;
        }
        outputDir = recordingOutputDir;
        fileNamePrefix = (fileNamePre != null) ? fileNamePre : "";
        return true;
    }

    public synchronized boolean prepareRecording(final Context appContext) {
        // Any previous take is cancelled first, which has its worker discard that take's temp
        // file.
        cancelRecording();
        // Folder Creation
        if (!prepareDirectories(appContext, "VoiceOver_")) {
            return false;
        }
        int attempt = 0;
        // Each try rebuilds the name from the current time and moves on if the .tmp or the .wav
        // already exists; three clashes make the method fail.
        while (attempt < 3) {
            String timeStr = buildTimestamp();
            baseFilePath = outputDir + File.separator + fileNamePrefix + timeStr;
            String tempPath = buildTempPath();
            if (tempPath == null) {
                break;
            }
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                attempt += 1;
                continue;
            }
            String finalPath = buildFinalPath();
            if (finalPath == null) {
                break;
            }
            File finalFile = new File(finalPath);
            if (finalFile.exists()) {
                attempt += 1;
                continue;
            }
            break;
        }
        if (attempt >= 3) {
            return false;
        }
        recorder = createAudioRecord(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT);
        if (recorder == null) {
            return false;
        }
        // Format fields are read back from the opened recorder, so they match the rate
        // createAudioRecord chose. For example, 44100 Hz mono 16-bit gives bytesPerSample 2 and
        // channelCount 1.
        sampleRate = recorder.getSampleRate();
        int audioFormat = recorder.getAudioFormat();
        int channelConfig = recorder.getChannelConfiguration();
        bytesPerSample = (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;
        channelCount = (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        return true;
    }

    /**
     * Same shutdown as stopAndRelease, except that stopRequested is set, so the worker deletes the
     * temp file and notifies no listener.
     */
    public synchronized void cancelRecording() {
        if (recorder != null) {
            stopRequested.set(true);
            recording.set(false);
            recorder.stop();
            if (recordingThread != null) {
                try {
                    recordingThread.join(1000);
                }
                catch(InterruptedException e) {
                    outputPath = null;
                    Thread.currentThread().interrupt();
                }
                recordingThread = null;
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Static forwarders through which RecordingTask reaches the outer instance's members.
     */
    private static String tempPathOf(VoiceRecorder recorder) {
        return recorder.buildTempPath();
    }

    private static void deleteTempFileOf(VoiceRecorder recorder) {
        recorder.deleteTempFile();
    }

    private static AtomicBoolean stopFlagOf(VoiceRecorder recorder) {
        return recorder.stopRequested;
    }

    private static RecordingStatus openFileOf(VoiceRecorder recorder, String path) {
        return recorder.openFile(path);
    }

    private static void notifyErrorOf(VoiceRecorder recorder, RecordingStatus recordingStatus) {
        recorder.notifyError(recordingStatus);
    }

    private static String setOutputPathOf(VoiceRecorder recorder, String path) {
        return recorder.outputPath = path;
    }

    private static String finalizeOf(VoiceRecorder recorder) {
        return recorder.renameToFinal();
    }

    private static String outputPathOf(VoiceRecorder recorder) {
        return recorder.outputPath;
    }

    private static void notifyPathOf(VoiceRecorder recorder, String path) {
        recorder.notifyPath(path);
    }


    // Read recording data and write to .wav file
    public final RecordingStatus writeWavFile(RandomAccessFile file) {
        byte[] audioBuffer = new byte[bufferSize];

        RecordingStatus recordingStatus = RecordingStatus.NONE;
        try {
            // Truncates any earlier content, then writes the 44-byte header with zero size fields,
            // which are patched at the end.
            file.setLength(0);

            file.writeBytes("RIFF");
            file.writeInt(0);
            file.writeBytes("WAVE");
            file.writeBytes("fmt ");
            // RandomAccessFile writes big-endian, so each number is byte-reversed into the
            // little-endian order WAV uses. For 44100 Hz mono 16-bit, the header holds fmt size
            // 16, format 1 (PCM), 1 channel, rate 44100, byte rate 88200, block align 2 and 16
            // bits.
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) channelCount));
            file.writeInt(Integer.reverseBytes(sampleRate));
            file.writeInt(Integer.reverseBytes(sampleRate * channelCount * bytesPerSample));
            file.writeShort(Short.reverseBytes((short) (channelCount * bytesPerSample)));
            file.writeShort(Short.reverseBytes((short) (bytesPerSample * 8)));
            file.writeBytes("data");
            file.writeInt(0);

            int totalBytesWritten = 0;
            // Reads until recording is cleared. A negative read while still recording aborts with
            // INVALID_OPERATION and leaves the header sizes at zero; a negative read after
            // recording was cleared just ends the loop.
            while (recording.get()) {
                int actualRead = recorder.read(audioBuffer, 0, bufferSize);
                if (actualRead >= 0) {
                    file.write(audioBuffer, 0, actualRead);
                    totalBytesWritten += actualRead;
                    // The level is computed on a copy trimmed to the bytes actually read.
                    notifyLevel(computeLevel(Arrays.copyOf(audioBuffer, actualRead), channelCount));
                    continue;
                }
                if (recording.get()) {
                    return RecordingStatus.INVALID_OPERATION;
                }
            }

            // Works out to sampleRate × channelCount × bytesPerSample, for example 88200 for 44100
            // Hz mono 16-bit.
            long bytesPerSecond = 1000000L * sampleRate / 1000000L * channelCount * bytesPerSample;
            long bytesToSkip = 0;
            // Pad with silence up to a whole number of seconds of audio
            if (bytesPerSecond > 0 && (totalBytesWritten % bytesPerSecond > 0 || totalBytesWritten < bytesPerSecond)) {
                // At 88200 bytes per second, 100000 bytes get 76400 bytes of zeros, reaching
                // 176400 (2 s). Zero bytes get one full second, and exactly 88200 bytes get no
                // padding.
                bytesToSkip = bytesPerSecond - (totalBytesWritten % bytesPerSecond);
            }
            if (bytesToSkip > 0) {
                Arrays.fill(audioBuffer, (byte) 0);
                while (bytesToSkip > 0) {
                    int limitLen = (int) Math.min(bytesToSkip, (long) audioBuffer.length);
                    file.write(audioBuffer, 0, limitLen);
                    bytesToSkip = bytesToSkip - limitLen;
                    totalBytesWritten += limitLen;
                }
            }
            // Patches the RIFF size at offset 4 (the data plus the 36 header bytes after that
            // field) and the data size at offset 40.
            file.seek(4);
            file.writeInt(Integer.reverseBytes(totalBytesWritten + 36));
            file.seek(40);
            file.writeInt(Integer.reverseBytes(totalBytesWritten));
        }
        catch(IOException e) {
            Log.e(LOG_TAG, e.toString());
            recordingStatus = RecordingStatus.ERROR_WRITE_IO;
        }

        return recordingStatus;
    }

    /**
     * Computes a loudness figure from little-endian 16-bit samples. Callers pass channelCount, and
     * any value other than 1 or 2 gives 0. For 1, the sum of absolute sample values is divided by
     * the byte count: samples 1000 and -3000 in 4 bytes give 4000 / 4 = 1000. For 2, the sum is
     * divided by half the byte count, so the same bytes read as one stereo frame give 4000 / 2 =
     * 2000.
     */
    public int computeLevel(byte buffer[], int channelConfiguration) {
        int level = 0;
        if (buffer.length == 0) {
            return level;
        }
        switch(channelConfiguration) {
        case 1: {
            double sum = 0.0;
            for(int i = 0; i < buffer.length; i += 2) {
                short buf = (short) (((short) buffer[i + 1] & 0xFF) << 8 | ((short) buffer[i] & 0xFF));
                sum += Math.abs(buf) / 32768.0;
            }
            sum *= 32768;
            level = (int) (sum / (buffer.length));
            break;
        }
        case 2: {
            double sum = 0.0;
            for(int i = 0; i < buffer.length; i += 4) {
                short buf = (short) ((short) (((short) buffer[i + 1] & 0xFF) << 8) | ((short) buffer[i] & 0xFF));
                short buf2 = (short) ((short) (((short) buffer[i + 3] & 0xFF) << 8) | ((short) buffer[i + 2] & 0xFF));
                sum += Math.abs(buf) / 32768.0 + Math.abs(buf2) / 32768.0;
            }
            sum *= 32768;
            level = (int) (sum / (buffer.length / 2.0));
            break;
        }
        default:
            break;
        }
        return level;
    }

    /**
     * Returns null when external storage is not mounted, or when type and context are both null. A
     * null type selects the app-specific external files folder, and any other type selects the
     * shared public folder of that type.
     */
    public static String getStorageDir(Context appContext, final String type) {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (type == null) {
                if (appContext == null) {
                    return null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {          // API 8
                    path = appContext.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    path = Environment.getExternalStorageDirectory() + File.separator
                            + "Android" + File.separator + "data" + File.separator
                            + appContext.getPackageName() + File.separator + "files" + File.separator;
                }
            } else {
                path = Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * NONE is the success value that openFile and writeWavFile return.
     */
    public enum RecordingStatus {
        NONE,
        UNKNOWN,
        ERROR_OPEN_IO,
        ERROR_READ_IO,
        ERROR_WRITE_IO,
        INVALID_OPERATION,
    }

    /**
     * Callbacks run on the recording thread while the listener lock is held. onLevel and onElapsed
     * follow each buffer read, onFileReady comes once with the .wav path, and onStatus reports a
     * failure.
     */
    public interface RecordingListener {
        void onStatus(RecordingStatus recordingStatus);
        void onLevel(int level);
        void onElapsed(long elapsedMicros);
        void onFileReady(String wavFilePath);
    }
}
