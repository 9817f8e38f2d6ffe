/*
 * Shows the rate-reminder dialog through the owning listener's activity. It does nothing if the
 * activity is not active for ads.
 */
package app.produce;

import app.ui.dialog.RateReminderDialog;

public class RatingReminderRunnable implements Runnable
{
    public final ProduceResetClickListener owner;

    public RatingReminderRunnable(ProduceResetClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        if (!owner.activity.isActiveForAds()) {
            return;
        }
        new RateReminderDialog().show(owner.activity.getFragmentManager(), "Produce RatingReminder Dialog");
    }
}
