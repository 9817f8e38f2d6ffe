/*
 * Click handler that refreshes ads on the project activity, starts the video list screen and
 * applies the page-back animations. The transition override follows startActivity because it only
 * applies to the activity just launched.
 */
package app.project.ui;

import android.content.Intent;
import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.project.VideoListerActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectVideoListClickListener implements View.OnClickListener
{
    public final ProjectActivity.ClickHandlers holder;

    public ProjectVideoListClickListener(ProjectActivity.ClickHandlers holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProjectActivity.runRefreshAds(this.holder.activity);
        this.holder.activity.startActivity(
            new Intent(this.holder.activity, VideoListerActivity.class)
        );
        this.holder.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
    }
}
