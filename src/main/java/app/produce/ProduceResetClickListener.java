package app.produce;

import android.view.View;

import app.produce2.FacebookProduceDialog;
import app.produce2.YoutubePanel;
import app.core.ui.dialog.RateDialog;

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
        // With a pending panel while a Facebook or YouTube panel is current, switch back to it.
        // Otherwise drop the pending panel and the output URI.
        if (ProduceActivity.getPendingPanel(activity) != null && (ProduceActivity.getCurrentPanel(activity) instanceof FacebookProduceDialog || ProduceActivity.getCurrentPanel(this.activity) instanceof YoutubePanel )) {
            ProduceActivity.switchPanel(activity, ProduceActivity.getPendingPanel(activity), ProduceActivity.getCurrentPanel(activity));
        } else {
            ProduceActivity.setPendingPanel(activity, null);
            ProduceActivity.setOutputUri(activity, null);
        }

        // Progress is reset in both cases, so the next export starts from zero and is not flagged
        // as exporting.
        ProduceActivity.getProgressPanel(activity).setEnabled(false);
        if (ProduceActivity.getProgressDialog(activity) != null) {
            ProduceActivity.getProgressDialog(activity).dismissAllowingStateLoss();
        }
        ProduceActivity.setProgressValue(activity, 0);
        ProduceActivity.setExporting(activity, false);
        // The rate dialog is posted rather than shown here, so it opens after this click handler
        // returns.
        if (RateDialog.shouldShowRateReminder()) {
            App.runOnMainThread(new RatingReminderRunnable(this));
        }
    }
}
