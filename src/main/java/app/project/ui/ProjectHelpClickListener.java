/*
 * Click listener on the project screen that refreshes ads, shows the tutorial ad, then opens the
 * help screen with the back-style page animation.
 */
package app.project.ui;

import android.content.Intent;
import android.view.View;

import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectHelpClickListener implements View.OnClickListener {
    public final ProjectActivity.ClickHandlers owner;

    public ProjectHelpClickListener(ProjectActivity.ClickHandlers clickHandlers) {
        this.owner = clickHandlers;
    }

    @Override
    public void onClick(View view) {
        ProjectActivity.runRefreshAds(this.owner.activity);
        ProjectActivity.runShowTutorialAd(this.owner.activity);
        this.owner.activity.startActivity(new Intent(this.owner.activity, HelpsActivity.class));
        // overridePendingTransition must come right after startActivity so that the animation
        // applies to this launch.
        this.owner.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
    }
}
