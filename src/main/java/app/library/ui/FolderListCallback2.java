/*
 * Receives Drive folder query results for the library list adapter and keeps a DriveManager file
 * cache, keyed by folder plus media type, in step with the shown rows. Partial batches add only
 * uncached files, which are posted to the main thread through AddFilesTask. The final result
 * prunes cached files that left the folder and posts NotifyAdapterTask. Each callback asks the
 * adapter to schedule hiding its loading indicator.
 */
package app.library.ui;

import android.util.Log;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.DriveQueryTask;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderListCallback2 implements DriveQueryTask.QueryCallback {
	public final LibraryListAdapter adapter;

	public FolderListCallback2(final LibraryListAdapter libraryListAdapter) {
		adapter = libraryListAdapter;
	}

	@Override public void onStart() {
		Log.d(LibraryListAdapter.TAG, " listMediasInFolder onPrepare: " + adapter.folderId);
	}

	/**
	 * A file counts as new unless a cached file has the same id or it is already in the batch
	 * being collected; e.g. cached ids {a, b} and incoming {b, c} yield [c].
	 */
	@Override public void onFolderFiles(String folderKey, final List<File> list) {
		Log.d(LibraryListAdapter.TAG, " listMediasInFolder onUpdateQueryResult: " +
				adapter.folderId
				+ ", fileList.size: " + list.size());
		adapter.scheduleHide();
		// The media type's string form is appended to the key, so one folder keeps a separate
		// cache per media type.
		folderKey += adapter.mediaType.toString();
		final List cachedFiles = DriveManager.getInstance().getCachedFiles(folderKey);
		final List arrayList = new ArrayList();
		boolean known = false;
		if (cachedFiles != null) {
			final Iterator iterator = list.iterator();
			File file;
			boolean found;
			while (iterator.hasNext()) {
				file = (File) iterator.next();
				found = false;
				synchronized (cachedFiles) {
					for (final File file2 : (List<File>) cachedFiles) {
						if (file2.getId().equals(file.getId()) || arrayList.contains(file))
							found = true;
					}
					known = found;
				}
				if (!known) {
					arrayList.add(file);
				}
			}
			// Stop before touching the cache if the query was dropped or cancelled, so a stale
			// query adds neither cache entries nor rows.
			if (adapter.queryTask == null
					|| adapter.queryTask.isCancelled())
				return;
			// Writes take the same lock on the cache list that the reads above and onResult use.
			synchronized (cachedFiles) {
				cachedFiles.addAll(arrayList);
			}
		} else {
			// With no cache for this key yet, the whole batch is new and is handed to DriveManager
			// as the key's cached list.
			arrayList.addAll(list);
			if (adapter.queryTask == null
					|| adapter.queryTask.isCancelled()) {
                return;
            }
            DriveManager.getInstance().cacheFileList(folderKey, list);
        }
		if (list.size() > 0 && arrayList.size() > 0)
			App.runOnMainThread(new AddFilesTask(this, arrayList));
	}

	/**
	 * Final result: when counts differ, cached files whose ids are missing from the result leave
	 * both the cache and the adapter; e.g. cached {a, b, c} against result {a, c} removes b.
	 */
	@Override public void onResult(final List<File> list) {
		Log.d(LibraryListAdapter.TAG, " listMediasInFolder onComplete: "
				+ adapter.folderId + ", fileList.size: " + list.size());
		adapter.scheduleHide();
		final String cacheKey = adapter.folderId
				+ adapter.mediaType.toString();
		final List<File> cachedFiles = DriveManager.getInstance().getCachedFiles(cacheKey);
		if (cachedFiles != null && list.size() != cachedFiles.size()) {
			// Cached files that are no longer in the folder
			final ArrayList<File> arrayList = new ArrayList<>();
			synchronized (cachedFiles) {
				for (final File file : cachedFiles) {
					boolean found = false;
					for (final File file2 : list) {
						if (file.getId().equals(file2.getId())) {
							found = true;
							break;
						}
					}
					if (!found) {
						arrayList.add(file);
					}
				}
			}
			for (final File file3 : arrayList) {
				// Returning here mid-loop also skips the notify, the empty-folder check and
				// runInBackground.
				if (adapter.queryTask == null || adapter.queryTask
						.isCancelled())
					return;
				// Rows are found by title from position 0; -1 means no row shows the file, so only
				// its cache entry goes.
				if (adapter.findPositionOf(0, file3.getTitle()) != -1)
					adapter.remove(
							adapter.getItem(adapter.findPositionOf(0, file3.getTitle())));
				synchronized (cachedFiles) {
					cachedFiles.remove(file3);
				}
			}
			App.runOnMainThread(new NotifyAdapterTask(this));
		}
		// An empty folder is reported through the callback's showEmpty.
		if (list.size() == 0 && adapter.callback != null)
			adapter.callback.showEmpty();
		adapter.runInBackground();
	}

	@Override public void onCancelled() {
		Log.d(LibraryListAdapter.TAG, "listMediasInFolder onCancelled: " + adapter.folderId);
		adapter.scheduleHide();
	}

	@Override public void onError(final Exception e) {
		Log.d(LibraryListAdapter.TAG, "listMediasInFolder onError: "
				+ adapter.folderId + ", error: " + e);
		adapter.scheduleHide();
		// A null error or an InterruptedIOException is treated as a cancelled request and only
		// logged.
		if (e != null && !(e instanceof InterruptedIOException)) {
			if (e instanceof GooglePlayServicesAvailabilityIOException) {
				App.showLongToastFormatted(R.string.IAP_billing_unavailable, App.getStringRes(R.string.app_name));
			} else if (e instanceof UserRecoverableAuthIOException) {
				// Auth the user can fix is handed to DriveManager's activity, whose result returns
				// under request code 1001.
				DriveManager.getInstance().getActivity().
						startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
			} else if (!App.isNetworkAvailable()) {
				App.showShortToast(R.string.network_not_available);
			} else {
				Log.e(LibraryListAdapter.TAG, "The following error occurred:", e);
			}
		}
		else {
			Log.w(LibraryListAdapter.TAG, "Query request cancel");
		}
	}
}
