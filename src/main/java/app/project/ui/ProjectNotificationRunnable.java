/*
 * When run, refreshes the project screen's notification icon through
 * ProjectActivity.runUpdateNotificationIcon. This happens only if the btn_notification view exists
 * and is visible; an invisible, gone or missing button is left alone.
 */
package app.project.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectNotificationRunnable implements Runnable
{
    public final ProjectActivity activity;

    public ProjectNotificationRunnable(ProjectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ImageView notificationIcon = (ImageView) activity.findViewById(R.id.btn_notification);
        if (notificationIcon != null && notificationIcon.getVisibility() == View.VISIBLE) {
            ProjectActivity.runUpdateNotificationIcon(activity);
        }
    }

}
