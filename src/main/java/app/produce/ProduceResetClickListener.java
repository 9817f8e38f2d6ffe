/*
 * Closes the finished-produce progress dialog and resets the produce state. If a share panel is
 * pending, it first shares the produced video. It may also schedule a rating reminder.
 */
package app.produce;

import android.view.View;

import app.produce2.FacebookProduceDialog;
import app.produce2.YoutubePanel;
import app.ui.dialog.RateReminderDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceResetClickListener implements View.OnClickListener
{
    public final ProduceActivity activity;

    public ProduceResetClickListener(ProduceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Sharing happens only when a panel is pending and the current panel is the Facebook or
        // YouTube one; otherwise the pending share is dropped.
        if (activity.pendingSharePanel != null && (activity.currentPanel instanceof FacebookProduceDialog || activity.currentPanel instanceof YoutubePanel )) {
            activity.shareVideo(activity.pendingShareUri, activity.pendingSharePanel);
        } else {
            activity.pendingSharePanel = null;
            activity.pendingShareUri = null;
        }

        // The clicked view is disabled before the reset, so further taps on it are ignored.
        v.setEnabled(false);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismissAllowingStateLoss();
        }
        activity.progressValue = 0;
        activity.produceState.setProductionInProgress(false);
        // The reminder is posted to the main thread and reaches the activity through this
        // listener's field.
        if (RateReminderDialog.shouldShowRateReminder()) {
            App.runOnMainThread(new RatingReminderRunnable(this));
        }
    }
}
