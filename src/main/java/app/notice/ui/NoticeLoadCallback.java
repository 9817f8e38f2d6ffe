/*
 * Handles the NoticeTask result that tells whether the notice set changed. A remote last-modified
 * stamp newer than the cached one marks the adapter as loading and stores the stamp. Otherwise
 * needsReload is cleared and the cached total count is reused. In both cases the first page is
 * requested with loading as its refresh flag, and errors move to the UI thread as
 * ReloadOnErrorRunnable.
 */
package app.notice.ui;

import app.net.fonts.ApiError;
import app.net.fonts.NoticeResponse;
import app.net.fonts.NoticeTask;

public class NoticeLoadCallback implements NoticeTask.NoticeCallback {
    public final NoticeAdapter adapter;

    public NoticeLoadCallback(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(NoticeResponse noticeResponse) {
        NoticeAdapter.setLoading(this.adapter, false);
        long remoteLastModified = noticeResponse.getNotice().getLastModified();
        // Example: cached stamp 100 with remote 150 gives a refresh request, while remote 100
        // reuses the cache.
        if (NoticeAdapter.getNoticeCache(this.adapter).getLastModified() < remoteLastModified) {
            NoticeAdapter.setLoading(this.adapter, true);
            NoticeAdapter.getNoticeCache(this.adapter).setLastModified(Long.valueOf(remoteLastModified));
        }
        if (!NoticeAdapter.isLoading(this.adapter)) {
            NoticeAdapter.setNeedsReload(this.adapter, false);
            NoticeAdapter.setLastSyncTime(this.adapter, NoticeAdapter.getNoticeCache(this.adapter).getTotalCount().longValue());
        }
        NoticeAdapter.fetchNotices(this.adapter, NoticeAdapter.isLoading(this.adapter));
    }

    @Override
    public void error(ApiError e) {
        NoticeAdapter.getActivity(this.adapter).runOnUiThread(new ReloadOnErrorRunnable(this, e));
    }

    @Override
    public void onCancel(Void cancel) {
    }
}
