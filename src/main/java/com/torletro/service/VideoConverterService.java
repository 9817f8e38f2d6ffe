/*
 * Runs a bound Android service that hands clients a binder and does three kinds of background
 * video jobs, each as an AsyncTask: conversion to a target size, a time-range job named reverse,
 * and stabilization detection that plans which time ranges still need analysis. ConvertTask and
 * ReverseTask first resolve an output file and finish at once if it already holds data. Otherwise
 * they start an engine with a callback object that keeps a reference to the task, then block in
 * wait() on the task itself until the task is notified or the thread is interrupted. StabilizeTask
 * blocks the same way while its detector runs. Every job reports through a VideoConverterListener,
 * and each RemoteException from it is only logged. Static helpers read a video's dimensions,
 * compute a scaled size, and manage the ".tmp" sibling file that the engines write to before it is
 * renamed over the final path or deleted.
 */
package com.torletro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import app.converter.stabilize.ConversionCallback;
import app.converter.stabilize.ConverterBinder;
import app.converter.stabilize.DetectorCallback;
import app.converter.stabilize.ProgressTimerTask;
import app.converter.stabilize.StabilizerCallback;
import app.converter.stabilize.VideoConverterInterface;
import app.converter.stabilize.VideoConverterListener;
import app.converter.stabilize.model.ConverterFiles;
import app.converter.stabilize.model.ConverterRequest;
import app.diagnostics.Size;
import media.codec.MediaSource;
import media.codec.SampleExtractor;
import media.transcode.Transcoder;
import media.transcode.Transcoder2;

import com.torletro.media.CLMediaFormat;
import com.torletro.stabilizer.StabilizerDetector;
import com.torletro.stabilizer.StabilizerProcessor;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoConverterService extends Service {
    public final static String TAG = VideoConverterService.class.getSimpleName();

    public AsyncTask<Void, Void, Void> task = null;
    /**
     * Null until onCreate and shut down in onDestroy, so it can only be used between those two
     * calls.
     */
    public ExecutorService executor = null;

    /**
     * Created with the object, so every client that binds gets this same instance from onBind.
     */
    public VideoConverterInterface.Stub binder = new ConverterBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // A pool of one thread runs the jobs given to it one at a time, in the order they are
        // submitted.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the job that is running and drops queued jobs, which wakes a task
        // blocked in wait() through its InterruptedException handler.
        executor.shutdownNow();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default Service.onUnbind returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    /**
     * Converts the whole source to the requested size into a temp file. It skips the work if the
     * output file already holds data, and otherwise waits until the ConversionCallback side wakes
     * it.
     */
    public static class ConvertTask extends AsyncTask<Void, Void, Void> {
        /**
         * Always constructed, but configured only when an output file could be resolved.
         * onCancelled interrupts it either way.
         */
        public final Transcoder2 encoder;

        public final Context context;
        public final ConverterRequest config;
        public final File file;
        public final Size size;
        public final VideoConverterListener listener;

        /**
         * Highest progress sent to the listener so far, which lets reportProgress drop repeated or
         * lower values.
         */
        public int progress = 0;

        public ConvertTask(final Context context, final ConverterRequest config, final Size size, final VideoConverterListener listener) {
            this.context = context;
            this.config = config;
            this.size = size;
            this.listener = listener;
            // ConverterFiles may return null here. In that case the encoder is left unconfigured
            // and doInBackground reports error 40963.
            this.file = ConverterFiles.getOutputFile(config.folder, config.name, new File(config.path));

            this.encoder = new Transcoder2();
            if (file != null) {
                configureEncoder();
            }
        }

        public void configureEncoder() {
            encoder.enableLogging(false);
            // The encoder writes to the sibling temp file (for example out.mp4 becomes
            // out.mp4.tmp), so the final path is only filled when commitTempFile renames the temp
            // file.
            encoder.setOutputPath(getTempFile(file).getAbsolutePath());
            encoder.setInputPath(config.path);
            // size is dereferenced here, so a null size fails in the constructor.
            encoder.setOutputSize(size.width, size.height);
            encoder.setName("Converting: " + new File(config.path).getName());
            encoder.setSoftwareDecodeFlag(true);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Returns early when the task was cancelled before the background thread started.
            if (isCancelled()) {
                return null;
            }

            if (file == null) {
                return reportError(40963);
            }

            // An existing non-empty output counts as done. Because progress starts at 0, the call
            // with 0 is dropped, so the listener sees 10, 20, …, 90 about 60 ms apart, and then
            // 100 and the path from publishResult.
            if (file.exists() && file.length() > 0) {
                for (int i = 0; i < 100; i += 10) {
                    reportProgress(i);
                    SystemClock.sleep(60);
                }
                publishResult();
                return null;
            }

            // The callback gets this task so it can reach its reporting methods and its monitor.
            encoder.setListener(new ConversionCallback(this));

            // start() is called while this thread holds the task's monitor. A callback that
            // notifies under the same monitor must wait until wait() releases it, so the wake-up
            // cannot happen before the wait begins.
            synchronized (this) {
                encoder.start();
                try {
                    // Waits with no timeout and no condition check, so any notify on this task or
                    // an interrupt ends the background work.
                    wait();
                } catch (InterruptedException ex) {
                    Log.e(TAG, "doInBackground(), ConverterTask is Interrupted! (exception " + ex.getMessage() + ")");
                    // Sets the interrupt flag again after the catch, so code further up the thread
                    // can still see it.
                    Thread.currentThread().interrupt();
                }
            }

            return null;
        }

        @Override
        public void onCancelled() {
            // Runs after cancel(). It interrupts the encoder only if it is not already
            // interrupted.
            if (!encoder.isInterrupted()) {
                encoder.interrupt();
            }
        }

        /**
         * Sends only increasing values: after 30, a call with 20 or 30 is ignored and a call with
         * 40 is sent. The field is read and written without locking.
         */
        public void reportProgress(final int progress) {
            try {
                if (this.progress < progress) {
                    this.progress = progress;
                    listener.onProgress(this.progress);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback progress with progress: " + progress, ex);
            }
        }

        public void publishResult() {
            final String path = file.getAbsolutePath();
            // Scans the finished file into the media store and asks for no result callback. This
            // happens before the listener is told the job is complete.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);

            ConverterFiles.markConverted(config.folder, config.name, new File(config.path), file);
            try {
                // Sends 100 directly without updating the progress field, then the absolute output
                // path.
                listener.onProgress(100);
                listener.onComplete(path);
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback complete with path: " + path, ex);
            }
        }

        /**
         * Returns null so that doInBackground can return the error report in one statement.
         */
        public Void reportError(final int error) {
            try {
                listener.onError(error);
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback error with code: " + error, ex);
            }
            return null;
        }
    }


    /**
     * Processes the [startTime, endTime] range of the source into a range-specific output. A timer
     * keeps progress alive during the long first phase, and the job may run a second time with the
     * hardware flag set.
     */
    public static class ReverseTask extends AsyncTask<Void, Void, Void> {
        /**
         * Guards the replacement and the interruption of reverser, which happen on the worker
         * thread and, through onCancelled, on another thread.
         */
        public final Object lock = new Object();

        public final Context context;
        public final ConverterRequest config;
        public final File file;
        public final Size size;
        public final VideoConverterListener listener;

        public int progress = 0;
        public Timer progressTimer;
        public Transcoder reverser;


        public ReverseTask(final Context context, final ConverterRequest config, final Size size, final VideoConverterListener listener) {
            this.context = context;
            this.config = config;
            this.size = size;
            this.listener = listener;
            // The output name depends on the requested range as well, so different ranges of the
            // same source get different files.
            this.file = ConverterFiles.getOutputFileForRange(config.folder, config.name, new File(config.path), config.startTime, config.endTime);
        }

        @Override
        public Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }

            if (file == null) {
                return reportError(40963);
            }

            if (file.exists() && file.length() > 0) {
                for (int i = 0; i < 100; i += 10) {
                    reportProgress(i);
                    SystemClock.sleep(60);
                }
                publishResult();
                return null;
            }

            // The timer starts before the first run, so progress ticks can arrive while the
            // reverser is still preparing.
            startTimer();

            runReverse(false);

            // Stops the timer after every run has returned, unless progress already reached 100.
            cancelProgressTimer(100);

            return null;
        }

        /**
         * Each call builds a fresh Transcoder and waits for it. The callback can set isDone to
         * request one more run with the hardware flag, and that run may request another in turn.
         */
        public void runReverse(final boolean hw) {
            startReverser(hw);

            // A new flag for each attempt, shared only with this attempt's StabilizerCallback.
            final AtomicBoolean isDone = new AtomicBoolean(false);

            reverser.setListener(new StabilizerCallback(this, hw, isDone));

            synchronized (this) {
                // Cancellation is checked under the monitor, so a task already cancelled never
                // starts the reverser. It then returns without waiting.
                if (!isCancelled()) {
                    reverser.start();
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        Log.e(TAG, "runReverse(), ReverseTask is Interrupted! (exception " + ex.getMessage() + ")");
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // The callback flags a retry; run again with the hardware flag set
            if (isDone.get()) {
                // Nudges progress before the retry and caps it at 99: at 45 it sends 46, and at 99
                // nothing is sent because the value does not grow.
                reportProgress(Math.min(progress + 1, 99));
                runReverse(true);
            }
        }

        @Override
        public void onCancelled() {
            cancelReverser();
        }

        public void startReverser(final boolean hwsearch) {
            synchronized (lock) {
                // Interrupts any earlier instance before replacing it, so two reversers never run
                // for the same task.
                cancelReverser();

                reverser = new Transcoder();
                reverser.setOutputPath(getTempFile(file).getAbsolutePath());
                reverser.setInputPath(config.path);
                reverser.setOutputSize(size.width, size.height);
                reverser.setRange(config.startTime, config.endTime);
                reverser.setName("Reversing: " + new File(config.path).getName());
                reverser.setSoftwareDecodeFlag(true);
                // The software flag is always set. The hardware flag comes from the caller: false
                // on the first run and true on retries.
                reverser.setHardwareDecodeFlag(hwsearch);
            }

        }

        public void cancelReverser() {
            synchronized (lock) {
                // Clears the reference only when it interrupts. An instance that was already
                // interrupted stays referenced until startReverser replaces it.
                if (reverser != null && !reverser.isInterrupted()) {
                    reverser.interrupt();
                    reverser = null;
                }
            }
        }

        public void startTimer() {
            progressTimer = new Timer("Reverse preparing...");
            // The first ProgressTimerTask tick comes after 6000 ms and later ones every 8000 ms,
            // on the timer's own thread.
            progressTimer.schedule(new ProgressTimerTask(this), 6 * 1000, 8 * 1000);
        }

        public void cancelProgressTimer(final int timeoutProgress) {
            // If progress has already reached the threshold, it returns and leaves the timer as it
            // is.
            if (progress >= timeoutProgress) {
                return;
            }
            if (progressTimer != null) {
                // cancel stops future ticks and purge removes them from the timer queue. Clearing
                // the field lets startTimer create a new timer.
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
        }

        public void reportProgress(final int progress) {
            try {
                if (this.progress < progress) {
                    this.progress = progress;
                    listener.onProgress(this.progress);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback progress with progress: " + progress, ex);
            }
        }

        public void publishResult() {
            final String path = file.getAbsolutePath();
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);

            // Records the output together with its start and end times, matching the range-based
            // lookup in the constructor.
            ConverterFiles.markConvertedRange(config.folder, config.name, new File(config.path), file, config.startTime, config.endTime);

            try {
                listener.onProgress(100);
                listener.onComplete(path);
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback complete with path: " + path, ex);
            }
        }

        public Void reportError(final int error) {
            try {
                listener.onError(error);
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback error with code: " + error, ex);
            }
            return null;
        }
    }


    /**
     * Plans and runs stabilization detection for the requested range. It reuses an existing .stbl
     * data file where it can, and for the missing part writes to a _1st or _2nd file that is
     * marked for merging.
     */
    public static class StabilizeTask extends AsyncTask<Void, Void, Void> {
        public final static String TAG = StabilizeTask.class.getSimpleName();
        /**
         * 500,000 in the units of videoDuration, which holds milliseconds × 1000, so this widens
         * the detected range by half a second on each side.
         */
        public final long rangePadding = 500 * 1000L;

        /**
         * Guards creating and cancelling the detector, which run on the worker thread and, through
         * onCancelled, on another thread.
         */
        public final Object lock = new Object();

        public final Context context;
        public final File sourceFile;
        public final ConverterRequest config;
        public final Size size;
        public final VideoConverterListener listener;

        public int progress = 0;

        public StabilizerProcessor processor = null;
        public StabilizerDetector detector = null;
        public StabilizerDetector.StabilizerDetectorCallback stabilizerCallback;
        public boolean stabilized = false;

        /**
         * The base name plus ".stbl": the main data file that a merge targets.
         */
        public String dataFileName;
        public boolean secondaryStageData;
        public String primaryStageData;
        public String secondaryStageData_filename;
        public String mergeFilename;
        public String baseName;

        public long videoDuration;
        /**
         * The range still needed after the first stage. It is set only when the request extends
         * past both ends of the existing data.
         */
        public long secondStageNeeded_filepathStart;
        public long secondStageNeeded_filepathEnd;

        public boolean isMerging;
        /**
         * Copied from secondaryStageData when detection starts, so it is true only when the
         * request extends on both sides.
         */
        public boolean isFullStabilization = false;


        public StabilizeTask(Context context, ConverterRequest config, Size size, VideoConverterListener listener) {
            this.context = context;
            this.config = config;
            this.size = size;
            this.listener = listener;
            this.sourceFile = new File(config.path);
        }


        @Override
        public Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }

            if (sourceFile == null) {
                return reportError(40963);
            }

            // False means the job already completed or reported an error, so no detector is
            // started.
            boolean prepareResult = prepareStabilize();
            if (prepareResult) {
                runStabilize();
            }

            return null;
        }

        @Override
        public void onCancelled() {
            cancelDetector();
        }

        public boolean prepareStabilize() {
            synchronized (lock) {
                // Drops any previous detector, so the check below always creates a fresh one while
                // the processor is reused.
                cancelDetector();

                if (processor == null) {
                    processor = new StabilizerProcessor();
                }

                if (detector == null) {
                    detector = new StabilizerDetector();
                }

                if (processor != null && detector != null) {
                    final String sourceBaseName = sourceFile.toString();
                    Log.v(TAG, "Source file: " + sourceBaseName);

                    // If the duration metadata is missing, Long.parseLong throws and the exception
                    // leaves doInBackground.
                    readSourceDuration();
                    Log.v(TAG, "Source video duration: " + videoDuration);

                    computeBaseName();
                    Log.v(TAG, "Stbl name: " + baseName);

                    dataFileName = baseName.concat(".stbl");

                    long startTime = config.startTime;
                    long endTime = config.endTime;

                    // Step 1. Check if we already have a suitable data file
                    if (processor.querySuitableDataFile(sourceBaseName, dataFileName)) {
                        // An existing suitable file is read through frame by frame for logging,
                        // and the source path is reported as the result without any detection.
                        Log.v(TAG, "Already a suitable data file: " + dataFileName + ".");
                        verifyDataFile(dataFileName);
                        finishEarly();
                        return false;
                    }

                    // Step 2. Check if there is an existing data file, and what's the included time range
                    final StabilizerProcessor.DataFileInfo dataFileInfo = processor.getDataFileInfo(dataFileName);
                    // Existing data counts only when it names this source and has a non-empty
                    // range starting at 0 or later.
                    final boolean dataInfoValid = (dataFileInfo.szSourceFileName.equals(sourceBaseName) &&
                                                   dataFileInfo.lStartTime >= 0L &&
                                                   dataFileInfo.lEndTime > dataFileInfo.lStartTime);
                    Log.v(TAG, "DataInfo " + dataFileInfo.lStartTime + "~" + dataFileInfo.lEndTime + ", " + (dataInfoValid ? "Valid" : "Invalid"));

                    // Specify if it's current requested stabilization required
                    String stabilizationRequiredFilename = dataFileName;
                    // Without valid data, the whole requested range is detected straight into the
                    // main file and nothing is merged.
                    if (!dataInfoValid) {
                        isMerging = false;
                        secondaryStageData = false;
                        Log.v(TAG, "Single stage " + startTime + "~" + endTime + ", " + stabilizationRequiredFilename);
                    } else if (startTime >= dataFileInfo.lStartTime && endTime <= dataFileInfo.lEndTime) {
                        finishEarly();
                        return false;
                    } else if (startTime < dataFileInfo.lStartTime) {
                        if (endTime <= dataFileInfo.lEndTime) {
                            // 左伸長
                            endTime = dataFileInfo.lStartTime;

                            isMerging = true;
                            primaryStageData = baseName.concat("_1st.stbl");
                            secondaryStageData_filename = null;
                            stabilizationRequiredFilename = primaryStageData;
                            mergeFilename = dataFileName;
                            secondaryStageData = false;
                            Log.v(TAG, "1st stage " + startTime + "~" + endTime + ", " + stabilizationRequiredFilename);
                            Log.v(TAG, "With merge " + mergeFilename);
                        } else {
                            // 左右伸長
                            secondaryStageData = true;
                            // Request 1–12 s against 2–10 s: the first stage detects 1–2 s into
                            // _1st, and 10–12 s is kept as the second-stage range for _2nd.
                            secondaryStageData_filename = baseName.concat("_2nd.stbl");
                            secondStageNeeded_filepathStart = dataFileInfo.lEndTime;
                            secondStageNeeded_filepathEnd = endTime;

                            endTime = dataFileInfo.lStartTime;

                            isMerging = true;
                            primaryStageData = baseName.concat("_1st.stbl");
                            stabilizationRequiredFilename = primaryStageData;
                            mergeFilename = dataFileName;
                            Log.v(TAG, "1st stage " + startTime + "~" + endTime + ", " + stabilizationRequiredFilename);
                            Log.v(TAG, "2nd stage " + secondStageNeeded_filepathStart + "~" + secondStageNeeded_filepathEnd + ", " + secondaryStageData_filename);
                            Log.v(TAG, "With merge " + mergeFilename);
                        }
                    } else {
                        // 右伸長
                        startTime = dataFileInfo.lEndTime;

                        // This branch is reached when the request starts within or after the
                        // existing data and ends later. Against 2–10 s, a request for 5–12 s or
                        // for 11–12 s both become 10–12 s, detected into _2nd and merged.
                        isMerging = true;
                        primaryStageData = null;
                        stabilizationRequiredFilename = secondaryStageData_filename = baseName.concat("_2nd.stbl");
                        mergeFilename = dataFileName;
                        secondaryStageData = false;
                        Log.v(TAG, "1st stage " + startTime + "~" + endTime + ", " + stabilizationRequiredFilename);
                        Log.v(TAG, "With merge " + mergeFilename);
                    }

                    // Step 3. set data file
                    detector.setFile(sourceBaseName, stabilizationRequiredFilename);

                    // Step 4. set range
                    long rangeStart = ((startTime - rangePadding) >= 0L) ? startTime - rangePadding : 0L;
                    // The padded range is clamped to the video: with a start of 0.2 s the range
                    // starts at 0, and an end within half a second of the end of the video is
                    // clamped to videoDuration.
                    long rangeEnd = ((endTime + rangePadding) <= videoDuration) ? endTime + rangePadding : videoDuration;

                    // The planned start and end are padded before they go to the detector, while
                    // the stage fields keep the unpadded times.
                    detector.setRange(rangeStart, rangeEnd);
                    detector.enableExtraCodec(true);

                    // Step 5. return
                    return true;
                }
                reportError(40976);
                return false;
            }
        }

        /**
         * Uses the same start-then-wait pattern as the other tasks. The cancellation check inside
         * the monitor keeps a cancelled task from starting the detector.
         */
        public void runStabilize() {
            synchronized (this) {
                if (!isCancelled()) {
                    isFullStabilization = secondaryStageData;
                    createCallback();
                    detector.setStabilizerCallback(stabilizerCallback);
                    detector.start();

                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        Log.e(TAG, "runStabilize(), StabilizeTask is Interrupted! (exception " + ex.getMessage() + ")");
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        public void createCallback() {
            // The DetectorCallback gets this task, so it can reach the task's fields and its
            // monitor.
            stabilizerCallback = new DetectorCallback(this);
        }

        public void computeBaseName() {
            // Removes everything after the last '.', so "/v/a.b.mp4" becomes "/v/a.b". A path with
            // no '.' makes substring(0, -1) throw.
            baseName = ConverterFiles.getStabilizedFile(new File(config.path)).toString();
            int fileExtIndex = baseName.lastIndexOf('.');
            baseName = baseName.substring(0, fileExtIndex);
        }

        public void cancelDetector() {
            synchronized (lock) {
                if (detector != null) {
                    // Unlike cancelReverser, this interrupts without checking state and always
                    // clears the field.
                    detector.interrupt();
                    detector = null;
                }
            }
        }

        /**
         * Walks every adjusted frame until the processor returns null. Initialization and
         * uninitialization bracket the loop, so it is called only when no other processing is
         * active.
         */
        public void verifyDataFile(final String result) {
            Log.v(TAG, "verify result: " + result);

            processor.initializeProcess(result);
            StabilizerProcessor.StabilizationResult r;
            do {
                r = processor.getAdjustedFrame();
                if (r != null) {
                    Log.v(TAG, "Frame " + r.nFrameIndex + " (time " + r.lFrameStart + "), mv (" + r.fOffset_mvx + ", " + r.fOffset_mvy + "), angle " + r.dOffsetAngle);
                }
            } while (r != null);
            processor.uninitializeProcess();
        }

        public void readSourceDuration() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(sourceFile.toString());
                // Converts the millisecond duration to the units used for ranges: 12,345 ms
                // becomes 12,345,000.
                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            } finally {
                try {
                    // Releases the retriever in finally, so it is freed even when setDataSource or
                    // parsing fails.
                    retriever.release();
                } catch (java.io.IOException e) {
                    Log.w(TAG, "readSourceDuration(), release failed", e);
                }
            }
        }

        public void finishEarly() {
            // Reports success with the source path, because no new video file is written.
            notifyComplete();
        }

        public void reportProgress(final int progress) {
            try {
                if (this.progress < progress) {
                    this.progress = progress;
                    listener.onProgress(this.progress);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback progress with progress: " + progress, ex);
            }
        }

        public void notifyComplete() {
            try {
                listener.onProgress(100);
                // Sends the source path, since stabilization produces data files and not a new
                // video.
                listener.onComplete(sourceFile.toString());
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback complete with path: " + sourceFile.toString(), ex);
            }
        }

        public Void reportError(final int error) {
            try {
                listener.onError(error);
            } catch (RemoteException ex) {
                Log.e(TAG, "Failed to callback error with code: " + error, ex);
            }
            return null;
        }
    }


    /**
     * Has three outcomes: a size for the first video track that has positive width and height, an
     * empty size when that first video track lacks them, and null when no extractor finds a video
     * track or an exception occurs.
     */
    public static Size getVideoSize(final String path) {
        try {
            final MediaSource source = new MediaSource.MediaSourceBuilder(path).build();

            final SampleExtractor videoExtractor = SampleExtractor.createVideoExtractor(source);
            final int trackCount = videoExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                final MediaFormat format = videoExtractor.getFormat(i);
                if (CLMediaFormat.isVideo(format)) {
                    final int w = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
                    final int h = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
                    return (w > 0 && h > 0) ? new Size(w, h) : Size.getEmpty();
                }
            }

            // Tried only when the video extractor found no video track. It uses the same
            // first-track rule.
            final SampleExtractor fallbackExtractor = SampleExtractor.createFallbackExtractor(source);
            final int fallbackTrackCount = fallbackExtractor.getTrackCount();
            for (int i = 0; i < fallbackTrackCount; i++) {
                final MediaFormat format = fallbackExtractor.getFormat(i);
                if (CLMediaFormat.isVideo(format)) {
                    final int w = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
                    final int h = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
                    return (w > 0 && h > 0) ? new Size(w, h) : Size.getEmpty();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "Cannot extract converted video clip metadata", ex);
        }
        return null;
    }

    // The shorter side becomes 'area'; the longer side is scaled and rounded down to a multiple of 16
    public static Size getScaledSize(int width, int height, int area) {
        // For 1920×1080 with area 720 the result is 1280×720. For 1000×600 with area 360, 600 is
        // masked down to 592, giving 592×360. Equal sides take the second branch. A zero side
        // makes the integer division throw.
        return width > height ? new Size(((width * area / height) & 0xFFFFFFF0), area) :
                new Size(area, ((height * area / width) & 0xFFFFFFF0));
    }

    public static File getTempFile(final File sourceFile) {
        // Appends ".tmp" to the full path, so "/a/b.mp4" becomes "/a/b.mp4.tmp".
        return new File(sourceFile.getAbsolutePath() + ".tmp");
    }

    public static boolean discardTempFile(final File sourceFile) {
        final File targetFile = getTempFile(sourceFile);
        // Returns false when the temp file is missing or cannot be deleted.
        return targetFile.delete();
    }

    public static boolean commitTempFile(final File sourceFile) {
        final File targetFile = getTempFile(sourceFile);
        // Moves the temp output onto the final path. It returns false when File.renameTo fails,
        // for example when the temp file does not exist.
        return targetFile.renameTo(sourceFile);
    }
}
