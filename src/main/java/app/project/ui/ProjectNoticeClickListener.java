/*
 * Click handler that refreshes ads on the project activity, opens the notice screen and applies
 * the page-back enter and exit animations.
 */
package app.project.ui;

import android.content.Intent;
import android.view.View;

import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectNoticeClickListener implements View.OnClickListener
{
    public final ProjectActivity.ClickHandlers holder;

    public ProjectNoticeClickListener(ProjectActivity.ClickHandlers holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProjectActivity.runRefreshAds(this.holder.activity);
        Intent intent = new Intent(this.holder.activity.getApplicationContext(), NoticeActivity.class);
        // False marks this launch as coming from the in-app button rather than from a push
        // notification.
        intent.putExtra("intentExtraIsPushNotification", false);
        this.holder.activity.startActivity(intent);
        // This must come after startActivity, because overridePendingTransition only affects the
        // transition that was just started.
        this.holder.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
    }
}
