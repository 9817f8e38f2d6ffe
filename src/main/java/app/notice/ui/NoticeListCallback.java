/*
 * Receives ClipListTask results for notice pages and moves each one to the activity's UI thread. A
 * response becomes a NoticeListLoadedRunnable, an error becomes an ErrorRunnable, and a
 * cancellation is ignored. It also finds where the preselected notice sits within a page.
 */
package app.notice.ui;

import app.net.fonts.ApiError;
import app.net.fonts.ClipListTask;
import app.net.fonts.NoticeListResponse;
import app.network.model.Notice;

import java.util.Collection;

public class NoticeListCallback implements ClipListTask.ClipListCallback {
    public final NoticeAdapter adapter;

    public NoticeListCallback(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Static entry point used by NoticeListLoadedRunnable.
     */
    public static int findSelectedIndex(NoticeListCallback noticeListCallback, Collection collection) {
        return noticeListCallback.indexOfSelectedNotice(collection);
    }

    @Override
    public void onResult(NoticeListResponse noticeListResponse) {
        NoticeAdapter.getActivity(this.adapter).runOnUiThread(new NoticeListLoadedRunnable(this, noticeListResponse));
    }

    @Override
    public void error(ApiError error) {
        NoticeAdapter.getActivity(this.adapter).runOnUiThread(new ErrorRunnable(this, error));
    }

    @Override
    public void onCancel(Void cancel) {
    }

    // Position of the preselected notice in the loaded page, or -1.
    public final int indexOfSelectedNotice(Collection<Notice> collection) {
        // Example: a selected id of 42 with page ids 40, 41 and 42 gives 2. Ids are compared as
        // decimal strings.
        int counter = 0;
        if (NoticeAdapter.getSelectedNoticeId(this.adapter) == null) {
            return -1;
        }
        for (Notice n : collection) {
            if (NoticeAdapter.getSelectedNoticeId(this.adapter).equals(String.valueOf(n.getId()))) {
                return counter;
            }
            counter++;
        }
        return -1;
    }
}
