package app.ui.dialog;

import android.view.View;

import app.iap.AppIntents;
import com.torletro.powerdirector.App;

/**
 * "Get update" on a content item this version does not know: opens the app's store page.
 */
public class GetUpdateClickListener implements View.OnClickListener {
    public final RemindPurchaseDialog.ItemAdapter owner;

    public GetUpdateClickListener(RemindPurchaseDialog.ItemAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.dialog.getActivity() != null) {
            AppIntents.openUrlIntent(owner.dialog.getActivity(), "market://details?id=" + App.getAppContext().getPackageName());
        }
    }
}
