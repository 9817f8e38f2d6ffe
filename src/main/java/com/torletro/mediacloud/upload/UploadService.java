/*
 * Runs media uploads as a bound Android service with two separate lanes, MANUAL and AUTO, each
 * with its own pausable thread pool, map of in-flight tasks, lazily built retry Timer and
 * UploadStats counters. upload registers a task in its lane's map, counts it in the stats, hands
 * it to the lane's executor and then reports status through UploadManager. A manual upload pauses
 * the AUTO lane, and canUpload lets AUTO resume only when the network flags allow it and every
 * manual task has finished. onDestroy clears both lanes, stops their timers and pools and
 * unregisters the observers that onCreate added.
 */
package com.torletro.mediacloud.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudPreferences;
import app.cloud.api.NetworkMonitor;
import app.cloud.api.PausableThreadPool;
import app.cloud.api.RetryableTask;
import c.d.i.model.MediaType;
import app.cloud.api.net.NetworkUtils;
import app.upload.CellularPolicyObserver;
import app.upload.JobDoneTask;
import app.upload.NetworkStateObserver;
import app.upload.ServiceUploadListener;
import app.upload.UploadJob;
import app.upload.UploadJob.UploadListener;
import app.upload.UploadJob.UploadMode;
import app.upload.UploadManager;
import app.upload.UploadTask2;
import app.upload.WifiPolicyObserver;
import app.diagnostics.AsyncCallback;


import java.io.File;
import java.util.Map;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class UploadService extends Service {

    public static final String logTag = UploadService.class.getSimpleName();

    // Retry Delay in Milliseconds
    public final long retryDelayMs = 2 * 1000;

    /**
     * Handed out by onBind so that clients in the same process can call this service's methods
     * directly through LocalBinder.getService.
     */
    public final IBinder binder = new LocalBinder();

    public Timer manualTimer = null;
    public Timer autoTimer = null;
    /**
     * The MANUAL lane's pool is created with 10 and the AUTO lane's with 5; pauseUploads and
     * resumeUploads act on these pools, not on single tasks.
     */
    public PausableThreadPool manualExecutor = PausableThreadPool.create(10);
    public PausableThreadPool autoExecutor = PausableThreadPool.create(5);
    /**
     * Keyed by file path; upload refuses a second task whose key is already present, so a path
     * must be removed (cancel, reset or clear) before it can be queued again.
     */
    public ConcurrentHashMap<String, RetryableTask> manualTasks = new ConcurrentHashMap<String, RetryableTask>();
    public ConcurrentHashMap<String, RetryableTask> autoTasks = new ConcurrentHashMap<String, RetryableTask>();
    public Timer rescheduleTimer = new Timer("UploadService Re-schedule Timer");

    public UploadStats manualStats = new UploadStats();
    public UploadStats autoStats = new UploadStats();

    /**
     * Set in onCreate; canUpload blocks AUTO only when both this and the user's 3G preference are
     * false.
     */
    public boolean cellularAllowed = true;
    public boolean conditionsMet = true;
    /**
     * True when Wi-Fi is connected or no cellular link is up, so AUTO uploads never start when the
     * only connection is cellular.
     */
    public boolean uploadAllowed = true;

    /**
     * Passed to every UploadTask2, so task events come back through this service to statusListener
     * and resubmissions reach the right lane's executor.
     */
    public UploadTaskListener uploadListener = new UploadTaskListener();

    public Observer powerObserver = new CellularPolicyObserver(this);
    public Observer wifiObserver = new WifiPolicyObserver(this);
    public Observer connectivityObserver = new NetworkStateObserver(this);

    public UploadListener statusListener = new ServiceUploadListener(this);

    public class UploadTaskListener {
        public void notifyStart(String filename, UploadMode mode) {
            statusListener.onComplete(filename, mode);
        }

        public void notifyProgress(String filename, UploadMode mode, float progress) {
            statusListener.onProgress(filename, mode, progress);
        }

        public void notifyError(String filename, UploadMode mode, Exception error) {
            statusListener.onError(filename, mode, error);
        }

        /**
         * Picks the pool from the mode, so a task resubmitted as AUTO while that pool is paused
         * waits until resumeUploads.
         */
        public void submitTask(UploadJob task, UploadMode mode) {
            ExecutorService executor = executorFor(mode);
            executor.execute(task);
        }
    }

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * Cancels every task in one lane, zeroes its stats and, if anything had been queued, reports
     * an InterruptedException so listeners see the lane as aborted.
     */
    public void cancelAllUploads(final UploadMode mode) {
        Log.v(logTag, "Cancel all uploads...");
        ConcurrentHashMap<String, RetryableTask> running = tasksFor(mode);
        // Locking the map keeps the cancel, stats reset and report together while another thread
        // also holds this map's lock.
        synchronized (running) {
            cancelTasks(running);
            UploadStats stats = statsFor(mode);
            // The total is read before reset; once reset it would always be 0 and the interruption
            // would never be reported.
            int t = 0;
            if (stats != null) {
                t = stats.getTotalCount();
                stats.reset();
            }
            if (t > 0) {
                reportStatus(mode, new InterruptedException());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(logTag, "bind UploadService");
        return binder;
    }

    /**
     * Forgets a lane's counts and tasks without cancelling them; onDestroy relies on shutdownNow
     * afterwards to interrupt what is still running.
     */
    public final void resetUploads(UploadMode mode) {
        statsFor(mode).reset();
        tasksFor(mode).clear();
    }

    public UploadService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The monitor obtained here is released in onDestroy after the same three observers are
        // removed.
        NetworkMonitor monitor = NetworkMonitor.acquire(this.getApplicationContext());
        monitor.addPowerObserver(this.powerObserver);
        monitor.addWifiObserver(this.wifiObserver);
        monitor.addConnectivityObserver(this.connectivityObserver);

        uploadAllowed = NetworkUtils.isWifiConnected(this.getApplicationContext())
                        || !NetworkUtils.isCellularConnected(getApplicationContext());

        cellularAllowed = NetworkUtils.isCellularDataAllowed(this.getApplicationContext());

        // With no network at start, both lanes begin paused and need resumeUploads to run queued
        // tasks.
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            this.pauseUploads(UploadMode.AUTO);
            this.pauseUploads(UploadMode.MANUAL);
        }

        Log.v(logTag, "Create upload service");
    }

    @Override
    public void onDestroy() {
        Log.v(logTag, "Destroy upload service");

        resetUploads(UploadMode.MANUAL);
        resetUploads(UploadMode.AUTO);
        cancelTimer(UploadMode.MANUAL);
        cancelTimer(UploadMode.AUTO);
        manualExecutor.shutdownNow();
        autoExecutor.shutdownNow();

        NetworkMonitor monitor = NetworkMonitor.acquire(this.getApplicationContext());
        monitor.removePowerObserver(this.powerObserver);
        monitor.removeWifiObserver(this.wifiObserver);
        monitor.removeConnectivityObserver(this.connectivityObserver);
        monitor.release();
        // Drops the reference onCreate kept while the observers were registered.
        monitor.release();

        if (this.rescheduleTimer != null) {
            this.rescheduleTimer.cancel();
            this.rescheduleTimer.purge();
            this.rescheduleTimer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(logTag, "Received start id " + startId + ": " + intent);
        // START_STICKY asks Android to recreate the service after the system kills it, without
        // redelivering the intent.
        return START_STICKY;
    }

    public float getProgress(UploadMode mode) {
        return statsFor(mode).getCompletionProgress();
    }

    public final ExecutorService executorFor(UploadMode mode) {
        return mode == UploadMode.AUTO ? autoExecutor : manualExecutor;
    }

    public final ConcurrentHashMap<String, RetryableTask> tasksFor(UploadMode mode) {
        return mode == UploadMode.AUTO ? autoTasks : manualTasks;
    }

    /**
     * Builds a new Timer on demand, because cancelTimer discards the old one and a cancelled
     * java.util.Timer cannot accept new tasks.
     */
    public final Timer timerFor(UploadMode mode) {
        if (mode == UploadMode.AUTO) {
            if (this.autoTimer == null) {
                this.autoTimer = new Timer();
            }
            return autoTimer;
        } else {
            if (this.manualTimer == null) {
                this.manualTimer = new Timer();
            }
            return manualTimer;
        }
    }

    /**
     * Cancelling drops any pending JobDoneTask for the lane; nulling the field makes the next
     * timerFor call build a fresh Timer.
     */
    public final synchronized void cancelTimer(UploadMode mode) {
        if (mode == UploadMode.AUTO) {
            if (this.autoTimer != null) {
                autoTimer.cancel();
                autoTimer.purge();
                autoTimer = null;
            }
        } else {
            if (this.manualTimer != null) {
                manualTimer.cancel();
                manualTimer.purge();
                manualTimer = null;
            }
        }
    }

    public final UploadStats statsFor(UploadMode mode) {
        return mode == UploadMode.AUTO ? autoStats : manualStats;
    }

    /**
     * Tracks one lane's counts and its overall progress as a fraction of 1, where each task not
     * yet failed has an equal share of 1 / (totalCount - failureCount).
     */
    public class UploadStats {
        public int totalCount = 0;
        public int successCount = 0;
        public int failureCount = 0;
        public float progress = 0f;

        public UploadStats() {
        }

        // Reset statistics
        public synchronized void reset() {
            totalCount = 0;
            successCount = 0;
            failureCount = 0;
            progress = 0f;
        }

        public synchronized int onSuccess() {
            return ++successCount;
        }

        public synchronized int onFailure() {
            // Removing a failed task rescales the remaining progress to fewer shares: with 3 live
            // tasks and progress 0.3, it becomes 0.3 * 3 / 2 = 0.45. With one or no live tasks,
            // progress is left as is.
            float oldProgress = (float) totalCount - (float) failureCount;
            if (oldProgress > 1) {
                progress *= oldProgress / (oldProgress - 1);
            }
            return ++failureCount;
        }

        public synchronized int addTask() {
            // Adding a task shrinks earlier progress into the new share size: with 2 live tasks at
            // 0.5, it becomes 0.5 * 2 / 3 ≈ 0.333. On the first task, 0 / 1 resets progress to 0.
            float oldProgress = (float) totalCount - (float) failureCount;
            progress *= oldProgress / (oldProgress + 1);
            return ++totalCount;
        }

        public synchronized int getSuccessCount() {
            return successCount;
        }

        public synchronized int getFailureCount() {
            return failureCount;
        }

        public synchronized int getTotalCount() {
            return totalCount;
        }

        public synchronized float getCompletionProgress() {
            return progress;
        }

        public synchronized float addProgress(float addProgress) {
            // A task's own 0..1 progress counts for one share: with 4 live tasks, addProgress(0.5)
            // adds 0.125. With no live tasks nothing is added, which avoids dividing by zero.
            if (totalCount - failureCount > 0) {
                progress += addProgress * (1f / (totalCount - failureCount));
            }
            return progress;
        }

        /**
         * A lane with no tasks counts as complete, since 0 + 0 == 0.
         */
        public synchronized boolean isComplete() {
            return (successCount + failureCount) == totalCount;
        }
    }

    public final boolean isFinished(UploadMode mode) {
        return statsFor(mode).isComplete();
    }

    /**
     * MANUAL always may run. AUTO needs a cellular permission (the stored 3G preference or
     * cellularAllowed), uploadAllowed, and a finished MANUAL lane. Calling this also refreshes
     * conditionsMet from preferences.
     */
    public final boolean canUpload(UploadMode mode) {
        if (UploadMode.MANUAL == mode) {
            return true;
        } else if (UploadMode.AUTO == mode) {
            // The client is only needed for the current user's id, so it is released right after
            // use.
            CloudClient2 client = CloudClient2.getInstance(getApplicationContext());
            int uid = client.getCurrentUserId();
            client.release();
            this.conditionsMet = CloudPreferences.getInstance(getApplicationContext()).use3gDataPlan(uid);

            // User prefer not use auto upload on 3G now
            if (!this.conditionsMet && !this.cellularAllowed) return false;

            if (!this.uploadAllowed) return false;

            // Keeps AUTO waiting while manual uploads are still queued or running.
            UploadStats stats = statsFor(UploadMode.MANUAL);
            if (!stats.isComplete()) return false;
        }
        return true;
    }

    /**
     * Resumes a lane only when a network is available and canUpload agrees; otherwise the pool
     * stays paused and the call only logs.
     */
    public void resumeUploads(UploadMode mode) {
        if (mode == null) return;
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.v(logTag, "Try resume upload but no network available: " + mode);
            return;
        }
        if (!canUpload(mode)) return;
        if (mode == UploadMode.AUTO) {
            autoExecutor.resume();
        } else {
            manualExecutor.resume();
        }
        Log.v(logTag, "Upload resumed: " + mode);
    }

    public void pauseUploads(UploadMode mode) {
        if (mode == null) return;
        if (mode == UploadMode.AUTO) {
            autoExecutor.pause();
        } else {
            manualExecutor.pause();
        }
        Log.v(logTag, "Upload paused: " + mode);
    }

    public final void retryTask(String path, RetryableTask task, UploadMode mode) {
        if (task == null) return;
        if (path == null) return;
        if (mode == null) return;
        Log.v(logTag, "Retry again: " + path);
        // The task is reset before it is queued again, and it is put back in the map under its
        // path so cancelAllUploads can still reach it.
        task.reset();
        ExecutorService executor = executorFor(mode);
        ConcurrentHashMap<String, RetryableTask> tasks = tasksFor(mode);
        tasks.put(path, task);
        executor.execute(task);
    }

    /**
     * Sends the lane's current counts and progress to UploadManager; if no manager instance is
     * returned, nothing is reported.
     */
    public final void reportStatus(UploadMode mode, Exception e) {
        UploadManager manager = UploadManager.getInstance(this.getApplicationContext());
        if (manager != null) {
            UploadStats stats = statsFor(mode);
            manager.notifyStatus(
                    mode,
                    isFinished(mode),
                    stats.getSuccessCount(),
                    stats.getTotalCount(),
                    stats.getFailureCount(),
                    stats.getCompletionProgress(),
                    e);
        }
    }

    public final void notifyStatus(UploadMode mode) {
        reportStatus(mode, null);
    }

    public final void scheduleRetry(UploadMode uploadMode) {
        scheduleRetry(uploadMode, null);
    }

    /**
     * The cancel comes first so that only one JobDoneTask per lane is pending; each new call
     * pushes the retry back to retryDelayMs (2000 ms) from now.
     */
    public final void scheduleRetry(UploadMode mode, Exception e) {
        cancelTimer(mode);
        Timer timer = timerFor(mode);
        timer.schedule(new JobDoneTask(this, mode, e), retryDelayMs);
    }

    /**
     * Synchronized, so the duplicate check and the map insert cannot interleave between two
     * callers queueing the same file.
     */
    public synchronized void upload(String path, File file, MediaType media, UploadMode mode, AsyncCallback<String, Exception> callback) {
        ConcurrentHashMap<String, RetryableTask> tasks = tasksFor(mode);
        if (tasks.containsKey(file.getPath())) {
            Log.w(logTag, "Upload duplicate file");
            return;
        }

        // Queueing new work drops any pending JobDoneTask for this lane, because the lane is no
        // longer finished.
        this.cancelTimer(mode);

        UploadStats stats = statsFor(mode);
        stats.addTask();

        // Manual uploads take priority: the AUTO pool stays paused until canUpload sees the manual
        // lane complete.
        if (UploadMode.MANUAL == mode) {
            this.pauseUploads(UploadMode.AUTO);
        }

        UploadTask2 up = new UploadTask2(getApplicationContext(), path, file, media, mode, this.uploadListener, callback);
        // The task is recorded before it is executed, so it can be found and cancelled even if it
        // starts at once.
        tasks.put(file.getPath(), up);
        ExecutorService executor = executorFor(mode);
        executor.execute(up);

        notifyStatus(mode);
    }

    /**
     * Cancels each task and then empties the map. An exception while doing so is only logged, and
     * the map may then keep entries.
     */
    public final void cancelTasks(ConcurrentHashMap<String, RetryableTask> tasks) {
        if (tasks == null) return;
        try {
            for (Map.Entry<String, RetryableTask> task : tasks.entrySet()) {
                Log.v(logTag, "Cancel " + task.getKey());
                RetryableTask rt = task.getValue();
                rt.cancel();
            } // for all tasks
            tasks.clear();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        Log.v(logTag, "Cancel all uploads...Done!");
    }
}
