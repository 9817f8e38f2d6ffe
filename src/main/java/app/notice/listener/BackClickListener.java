/*
 * Click handler that makes a view act like the back button by delegating to the NoticeActivity's
 * onBackPressed.
 */
package app.notice.listener;

import android.view.View;

import com.torletro.powerdirector.notification.activity.NoticeActivity;

public class BackClickListener implements View.OnClickListener {
    public final NoticeActivity activity;

    public BackClickListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
