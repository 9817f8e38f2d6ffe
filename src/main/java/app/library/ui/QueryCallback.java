/*
 * Each page's raw JSON entries are appended to one shared array while parsed clips and categories
 * go to the fragment. When paging ends, the combined JSON can replace the cache file. Every
 * outcome clears the fragment's query task, and cancellation reaches the listener as
 * onError(null).
 */
package app.library.ui;

import android.util.Log;

import app.iap.ContentInfo;
import app.net.fonts.ApiError;
import app.net.fonts.ContentListResponse;
import app.net.fonts.SoundClipTask;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Handles one page of the sound clip query. Pages chain through batchQuerySoundClipsFromServer until
 * the load count reaches the server total.
 */
public class QueryCallback implements SoundClipTask.SoundClipCallback {
	/**
	 * Raw entries from every page, passed on to each following page's callback.
	 */
	public final JSONArray items;
	public final SoundClipLibraryFragment host;
	public final LoadCallback resultListener;
	public final int page;

	public QueryCallback(final SoundClipLibraryFragment soundClipLibraryFragment,
				  final LoadCallback loadCallback, final JSONArray jsonArray, final int page) {
		host = soundClipLibraryFragment;
		resultListener = loadCallback;
		items = jsonArray;
		this.page = page;
	}

	@Override public void onResult(final ContentListResponse contentListResponse) {
		host.scheduleHide();
		SoundClipLibraryFragment.accessSetQueryTask(host, null);
		// On the first page only, cached data judged current by the fragment ends the chain with
		// just a timestamp save.
		if (SoundClipLibraryFragment.accessLoadCount(host) == 0
				&& SoundClipLibraryFragment.accessLoadFromCacheIfCurrent(host, contentListResponse, resultListener)) {
            SoundClipLibraryFragment.accessSaveCacheTimestamp(host);
            return;
        }
        // An entry that fails to read is skipped without stopping the rest.
        for (int i = 0; i < contentListResponse.getRawContents().length(); ++i) {
            try {
                items.put(contentListResponse.getRawContents().get(i));
            } catch (final Exception exception) {
            }
        }
        final ArrayList<ContentInfo> contents = contentListResponse.getContents();
        SoundClipLibraryFragment.accessAddCategories(host, contents);
        SoundClipLibraryFragment.accessAddContentClips(host, contents);
        // E.g. a server total of 45 with 20-clip pages gives counts 20, 40, 45, so the third page
        // ends the chain.
        SoundClipLibraryFragment.accessAddLoadCount(host, contents.size());
        // Keep paging until every clip reported by the server has been loaded
        if (SoundClipLibraryFragment.accessLoadCount(host) < contentListResponse.getTotalSize())
            SoundClipLibraryFragment.accessBatchQuery(host, page + 1, items, resultListener);
        else {
            SoundClipLibraryFragment.accessSaveCacheTimestamp(host);
            // The cache file is rewritten only when updateJson reports a change for the final
            // count and entries.
            if (contentListResponse.updateJson(SoundClipLibraryFragment.accessLoadCount(host), items)) {
                SoundClipLibraryFragment.accessDeleteCacheFile(host);
                SoundClipLibraryFragment.accessSaveCache(host, contentListResponse.getJson());
            }
            if (resultListener != null)
                resultListener.onComplete();
        }
	}

	@Override public void error(final ApiError apiError) {
		host.scheduleHide();
		SoundClipLibraryFragment.accessSetQueryTask(host, null);
		Log.d(SoundClipLibraryFragment.accessTag(), apiError.toString());
		if (!App.isNetworkAvailable()) {
			App.showShortToast(R.string.network_not_available);
		} else {
			App.showShortToast(R.string.network_connect_to_server_fail);
		}
		if (resultListener != null)
			resultListener.onError(apiError.getException());
	}

	@Override public void onCancel(final Void aVoid) {
		host.scheduleHide();
		SoundClipLibraryFragment.accessSetQueryTask(host, null);
		if (resultListener != null)
			resultListener.onError(null);
	}
}
