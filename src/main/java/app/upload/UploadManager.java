/*
 * Process-wide coordinator that binds UploadService, runs directory scans and cancellations on a
 * cached thread pool, and relays aggregate status to Observers. Submitted scans are kept as
 * futures in one list per mode, so a whole mode can be cancelled as a group; each list is guarded
 * by synchronizing on the list itself. The service reference is set only through
 * UploadConnection's callbacks, so tasks reach it through waitForService, which polls until
 * binding completes. Status events reach observers only while no scan is running.
 */
package app.upload;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.torletro.mediacloud.upload.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import c.d.i.model.MediaType;

import app.diagnostics.AsyncCallback;

public class UploadManager extends Observable {
    public static String TAG = "i";

    public static UploadManager instance = null;

    public final int maxTasks = 2;

    public Context context = null;

    /**
     * Cached pool: each scan or cancel runs on an idle or new thread, with no upper bound on
     * thread count.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Counts scans in progress; notifyStatus withholds observer events while it is non-zero.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);

    public UploadService service = null;

    public ServiceConnection connection = new UploadConnection(this);

    public ArrayList<Future<Void>> manualFutures = new ArrayList<>();

    public ArrayList<Future<Void>> autoFutures = new ArrayList<>();

    public UploadManager(Context context) {
        // Holding the application context rather than the caller's keeps the long-lived singleton
        // from pinning an activity.
        this.context = context.getApplicationContext();

        if (service == null) {
            Log.w(UploadManager.TAG, "upload service is null");
            bindService();
        }
    }

    public float getProgress(UploadJob.UploadMode mode) {
        if (service == null)
            return 0f;
        return service.getProgress(mode);
    }

    public static String getTag() {
        return TAG;
    }

    public final void bindService() {
        Intent intent = new Intent(context, UploadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // UploadConnection.onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static UploadService setService(UploadManager manager, UploadService service) {
        manager.service = service;
        return manager.service;
    }

    public static UploadService getService(UploadManager manager) {
        return manager.service;
    }

    /**
     * Each mode owns a separate list, so cancelling MANUAL leaves AUTO scans running.
     */
    public final ArrayList<Future<Void>> getFutures(UploadJob.UploadMode mode) {
        switch (mode) {
            case MANUAL:
                return manualFutures;
            case AUTO:
                return autoFutures;
        }
        return null;
    }

    public final void cancelFutures(UploadJob.UploadMode mode) {
        ArrayList<Future<Void>> futures = getFutures(mode);

        if (futures == null)
            return;

        // Futures are cancelled with interruption and cleared under the same lock that submitFiles
        // takes, so an addition waits until the clear is done. Cancelling a scan does not withdraw
        // uploads it already handed to the service.
        synchronized (futures) {
            Iterator<Future<Void>> iter = futures.listIterator();
            while (iter.hasNext()) {
                Future<Void> f = iter.next();
                f.cancel(true);
            }
            futures.clear();
        }
    }

    public static void cancelFutures(UploadManager manager, UploadJob.UploadMode mode) {
        manager.cancelFutures(mode);
    }

    public void cancelAsync(UploadJob.UploadMode mode) {
        executor.execute(new CancelTask(this, mode));
    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * context argument.
     */
    public synchronized static UploadManager getInstance(Context context) {
        if (UploadManager.instance == null)
            UploadManager.instance = new UploadManager(context);
        return UploadManager.instance;
    }

    /**
     * Polls once a second and returns true as soon as the service is set. It returns false after
     * three sleeps without the service, about three seconds, or on interrupt, in which case it
     * restores the interrupt flag. It blocks, so it must run off the main thread, where binding
     * callbacks are delivered.
     */
    public final boolean waitForService() {
        int nCheckService = 0;
        while (service == null) {
            Log.w(UploadManager.TAG, "wait service to start up");
            try {
                Thread.sleep(1000);
                nCheckService++;
                if (nCheckService > 2) {
                    Log.e(UploadManager.TAG, "Service not prepare well: todo -> error handle");
                    return false;
                }
            } catch (InterruptedException e) {
                Log.e(UploadManager.TAG, e.toString());
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static boolean isServiceReady(UploadManager manager) {
        return manager.waitForService();
    }

    public static AtomicInteger getPendingCount(UploadManager manager) {
        return manager.pendingCount;
    }

    public void submitFiles(
            String prefix, File[] files, MediaType info,
            UploadJob.UploadMode mode, AsyncCallback<Void, Void> listener
    ) {

        ArrayList<Future<Void>> futures = getFutures(mode);

        // The scan runs asynchronously; the listener, not this method, reports when its requests
        // are queued.
        Future<Void> f = executor.submit(new FileScanTask(
                this, files, prefix, info, mode, listener
        ));

        if (futures != null && f != null) {
            synchronized (futures) {
                futures.add(f);
            }
        }
    }

    public void notifyStatus(UploadJob.UploadMode mode, boolean completed,
                             int completedAmount, int totalAmount, int drop,
                             float progress, Exception ex) {
        setChanged();
        // Observers hear only events sent while no scan is running; an event arriving mid-scan is
        // dropped, not queued.
        if (pendingCount.get() == 0)
            notifyObservers(new UploadManager.UploadEvent(mode, completed,
                    completedAmount, totalAmount, drop, progress, ex));

        // A completed status ends the mode's batch, so its futures are forgotten without being
        // cancelled.
        if (completed) {
            ArrayList<Future<Void>> futures = getFutures(mode);
            if (futures != null) {
                synchronized (futures) {
                    futures.clear();
                }
            }
        }
    }

    /**
     * Snapshot of one mode's aggregate status, passed as the notifyObservers argument; as an inner
     * class, each event also references its manager.
     */
    public class UploadEvent {
        public boolean finished;
        public UploadJob.UploadMode mode;
        public Exception error;
        public int failedParts;
        public int completedParts;
        public int totalParts;
        public float progress;

        public UploadEvent(
                UploadJob.UploadMode mode, boolean finished,
                int completedParts, int totalParts, int failedParts,
                float progress, Exception error
        ) {
            this.mode = mode;
            this.finished = finished;
            this.completedParts = completedParts;
            this.totalParts = totalParts;
            this.failedParts = failedParts;
            this.progress = progress;
            this.error = error;
        }

        public int getTotalParts() {
            return totalParts;
        }

        public int getFailedParts() {
            return failedParts;
        }

        public Exception getError() {
            return error;
        }

        public float getProgress() {
            return this.progress;
        }

        public boolean isFinished() {
            return this.finished;
        }
    }
}
