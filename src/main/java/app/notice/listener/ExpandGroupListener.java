/*
 * Responds to a group being selected in the notice adapter. It scrolls the list view to that index
 * first and then expands that group.
 */
package app.notice.listener;

import android.widget.ExpandableListView;

import app.notice.ui.NoticeAdapter;

import com.torletro.powerdirector.notification.activity.NoticeActivity;

public class ExpandGroupListener implements NoticeAdapter.OnGroupSelectedListener {
    public final NoticeActivity activity;
    public final ExpandableListView listView;

    public ExpandGroupListener(NoticeActivity activity, ExpandableListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onGroupSelected(int groupIndex) {
        listView.setSelection(groupIndex);
        listView.expandGroup(groupIndex);
    }
}
