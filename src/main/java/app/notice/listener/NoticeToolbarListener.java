/*
 * Toolbar click handler that dismisses any dialog shown through FragmentHelper for the activity
 * and then asks the activity to reload its notice list.
 */
package app.notice.listener;

import android.view.View;

import app.util.FragmentHelper;

import com.torletro.powerdirector.notification.activity.NoticeActivity;

public class NoticeToolbarListener implements View.OnClickListener {
    public final NoticeActivity activity;

    public NoticeToolbarListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FragmentHelper.hideDialog(activity);
        activity.loadNoticeList();
    }
}
