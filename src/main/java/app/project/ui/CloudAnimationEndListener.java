/*
 * Removes a project view from the cloud project list once its animation ends. Start and repeat
 * events are ignored.
 */
package app.project.ui;

import android.view.View;
import android.view.animation.Animation;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudAnimationEndListener implements Animation.AnimationListener {
    public final CloudProjectActivity activity;
    public final View view;

    public CloudAnimationEndListener(CloudProjectActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The list is looked up again when the animation ends and may be null by then, in which
        // case the removal is skipped.
        if (CloudProjectActivity.getCloudProjectList(this.activity) != null) {
            CloudProjectActivity.getCloudProjectList(this.activity).removeView(this.view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
