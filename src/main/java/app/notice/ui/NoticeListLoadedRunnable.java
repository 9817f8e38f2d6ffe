/*
 * Applies one loaded page on the UI thread. It appends the page's ids and notices to the adapter,
 * updates hasMore and the total count, refreshes the list, and hides the current fragment. While
 * waiting, it also opens the preselected group.
 */
package app.notice.ui;

import app.net.fonts.NoticeListResponse;
import app.network.model.Notice;

import java.util.Collection;

public class NoticeListLoadedRunnable implements Runnable {
    public final NoticeListCallback owner;
    public final NoticeListResponse result;

    public NoticeListLoadedRunnable(NoticeListCallback callback, NoticeListResponse response) {
        this.owner = callback;
        this.result = response;
    }

    @Override
    public void run() {
        Collection<Notice> notices = this.result.getNotices();
        // Ids are appended without a duplicate check, so a notice returned twice appears twice,
        // and its body in the map is replaced.
        for (Notice n : notices) {
            long id = n.getId();
            NoticeAdapter.getGroupIds(this.owner.adapter).add(Long.valueOf(id));
            NoticeAdapter.getNotices(this.owner.adapter).put(n.getId(), n);
        }
        // Only an empty page ends paging. A short but non-empty page keeps requests going.
        NoticeAdapter.setHasMore(this.owner.adapter, notices.size() > 0);
        // The total is stored in the adapter and the cache only while needsReload is set and the
        // count differs. Clearing needsReload makes later pages skip this step.
        if (NoticeAdapter.needsReload(this.owner.adapter) && NoticeAdapter.getLastSyncTime(this.owner.adapter) != this.result.getTotalCount()) {
            NoticeAdapter.setLastSyncTime(this.owner.adapter, this.result.getTotalCount());
            NoticeAdapter.getNoticeCache(this.owner.adapter).setTotalCount(Long.valueOf(NoticeAdapter.getLastSyncTime(this.owner.adapter)));
            NoticeAdapter.setNeedsReload(this.owner.adapter, false);
        }
        this.owner.adapter.notifyDataSetChanged();
        NoticeAdapter.refreshDialog(this.owner.adapter);
        if (NoticeAdapter.isWaiting(this.owner.adapter)) {
            if (NoticeAdapter.getRetryDialog(this.owner.adapter) != null) {
                // The index is taken within this page, yet it matches the list position, because
                // the list is empty before the page that clears waiting.
                NoticeAdapter.setSelectedGroup(this.owner.adapter, NoticeListCallback.findSelectedIndex(this.owner, notices));
                if (NoticeAdapter.getSelectedGroup(this.owner.adapter) == -1) {
                    // Falls back to the first group when the id is absent or no id was given.
                    NoticeAdapter.setSelectedGroup(this.owner.adapter, 0);
                }
                NoticeAdapter.getRetryDialog(this.owner.adapter).onGroupSelected(NoticeAdapter.getSelectedGroup(this.owner.adapter));
                // Reset, because selectedGroup is only meaningful during this call.
                NoticeAdapter.setSelectedGroup(this.owner.adapter, -1);
            }
            NoticeAdapter.setWaiting(this.owner.adapter, false);
        }
    }
}
