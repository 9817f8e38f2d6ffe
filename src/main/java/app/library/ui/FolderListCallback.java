/*
 * Receives Drive folder-query events for a LibraryListAdapter, merging each batch of files into a
 * cache keyed by folder key plus media type and adding new folders as rows. On completion it drops
 * cached root entries, and their rows, that the final list no longer holds, then invalidates the
 * adapter on the main thread. Every callback first calls scheduleHide, and each cache write stops
 * once the adapter's queryTask is null or cancelled.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.DriveQueryTask;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

public class FolderListCallback implements DriveQueryTask.QueryCallback {
    public final LibraryListAdapter adapter;
    public FolderListCallback(LibraryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFolderFiles(final String folderKey,
                              final List<File> fileList) {
        Log.d(LibraryListAdapter.TAG, " listAllFoldersWithContents onUpdateQueryResult: " + this.adapter.folderId + ", fileList size:" + fileList.size());
        this.adapter.scheduleHide();

        final List<File> localCachedList =
                DriveManager.getInstance().getCachedFiles(folderKey + this.adapter.mediaType.toString());
        List<File> pendingAppendList = new ArrayList<>();

        if (localCachedList != null) {
            boolean exist;
            // A cloud file is new when no cached file has the same id; the pendingAppendList test
            // sits inside the cached-file loop, so it applies only when the cache has entries.
            for (File cloudFile : fileList) {
                exist = false;
                // The cached list is shared through DriveManager, so reads and writes lock on the
                // list object itself.
                synchronized (localCachedList) {
                    for (File localFile : localCachedList) {
                        if (localFile.getId().equals(cloudFile.getId()) || pendingAppendList.contains(cloudFile)) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    pendingAppendList.add(cloudFile);
                }
            }
            // A cleared or cancelled query discards the batch before the cache is touched.
            if (this.adapter.queryTask == null
                    || this.adapter.queryTask.isCancelled())
                return;
            synchronized (localCachedList) {
                localCachedList.addAll(pendingAppendList);
            }

        } else {
            // With no cache yet, the whole batch is new and becomes the cache for this key.
            pendingAppendList.addAll(fileList);
            if (this.adapter.queryTask == null
                    || this.adapter.queryTask.isCancelled())
                return;
            DriveManager.getInstance().cacheFileList(folderKey
                            + this.adapter.mediaType.toString(),
                    fileList);
        }

        // Only the first file's MIME type decides whether the batch holds folders; if that entry
        // is a folder, every new file in the batch is added as a folder row.
        if (fileList.size() > 0 &&
                fileList.get(0).getMimeType().contains("folder") &&
                pendingAppendList.size() > 0) {
            this.adapter.addFolderUnits(pendingAppendList);
        }
    }

    @Override
    public void onStart() {
        Log.d(LibraryListAdapter.TAG, "listAllFoldersWithContents onPrepare:" + this.adapter.folderId);
    }

    @Override
    public void onResult(final List<File> fileList) {
        Log.d(LibraryListAdapter.TAG, "listAllFoldersWithContents onComplete: " + this.adapter.folderId + ", fileList.size: " + fileList.size());
        this.adapter.scheduleHide();
        // Reconciles only the root-folder cache, and only when its size differs from the final
        // list; e.g. five cached and four returned removes whichever cached id is missing. Equal
        // sizes skip this step.
        final List<File> wholeList =
                DriveManager.getInstance().getCachedFiles("rootFolder"
                        + this.adapter.mediaType.toString());
        if (wholeList != null && fileList.size() != wholeList.size()) {
            boolean exist;
            List<File> deletelist = new ArrayList<>();
            synchronized (wholeList) {
                for (File localFile : wholeList) {
                    exist = false;
                    for (File cloudFile : fileList) {
                        if (localFile.getId().equals(cloudFile.getId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        deletelist.add(localFile);
                    }
                }
            }
            // Cancellation is rechecked before each removal, so a cancel stops partway; the row is
            // looked up by title from position 0.
            for (File deletefile : deletelist) {
                if (this.adapter.queryTask == null
                        || this.adapter.queryTask.isCancelled())
                    return;
                this.adapter.remove(this.adapter.getItem(this.adapter.findPositionOf(0, (deletefile.getTitle()))));
                synchronized (wholeList) {
                    wholeList.remove(deletefile);
                }
            }
            // The change notification is posted to the main thread once all removals are done.
            App.runOnMainThread(new NotifyDataChangedRunnable(this));
        }

        // An empty final list asks the adapter's callback to show its empty state; the
        // invalidation below is posted in every case.
        if (fileList.size() == 0 && this.adapter.callback != null) {
            this.adapter.callback.showEmpty();
        }
        App.runOnMainThread(new DataSetInvalidateRunnable(this));
    }

    @Override
    public void onCancelled() {
        Log.d(LibraryListAdapter.TAG, "listAllFoldersWithContents onCancelled: " + this.adapter.folderId);
        this.adapter.scheduleHide();
    }

    @Override
    public void onError(Exception e) {

        Log.d(LibraryListAdapter.TAG, "listAllFoldersWithContents onError: " + this.adapter.folderId + ", error: " + e);
        this.adapter.scheduleHide();
        // A null error or InterruptedIOException is treated as a cancelled request and only
        // logged.
        if (e == null || e instanceof InterruptedIOException) {
            // The query request cancelled
            Log.w(LibraryListAdapter.TAG, "Query request cancel");
        } else if (e instanceof GooglePlayServicesAvailabilityIOException) {
            App.showLongToastFormatted(R.string.IAP_billing_unavailable, App.getStringRes(R.string.app_name));
        } else if (e instanceof UserRecoverableAuthIOException) {
            // Starts the recovery intent carried by the exception on the editor activity with
            // request code 1001, so that activity gets the outcome under that code.
            DriveManager.getInstance().getEditorActivity().startActivityForResult(
                    ((UserRecoverableAuthIOException) e).getIntent(),
                    1001);
        } else if (!App.isNetworkAvailable()) {
            // Remaining errors show a toast only when no network is available; otherwise they are
            // logged.
            App.showShortToast(R.string.network_not_available);
        } else {
            Log.e(LibraryListAdapter.TAG, "The following error occurred:", e);
        }
    }
}
