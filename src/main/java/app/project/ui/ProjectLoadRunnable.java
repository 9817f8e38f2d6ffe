/*
 * When run, asks the project promotion whether a promotion should be shown and stores that answer
 * on the project activity through setAdSkipped.
 */
package app.project.ui;

import app.promotion.PromotionFacade;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectLoadRunnable implements Runnable
{
    public final ProjectActivity activity;

    public ProjectLoadRunnable(ProjectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ProjectActivity.setAdSkipped(activity, PromotionFacade.getProjectPromotion().shouldShowPromote());
    }
}
