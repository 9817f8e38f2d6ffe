/*
 * Handles a tap on the cloud sign-in control. If no activation is needed, the detail panels are
 * hidden. Otherwise an announcement dialog or an activation dialog is shown on the owning
 * activity.
 */
package app.produce2;

import android.app.Activity;
import android.view.View;

import app.account.AccountState;
import app.editor.BaseActivity;
import app.iap.TextFitUtil;
import app.ui.dialog.ActivationDialog;
import app.ui.dialog.ImportantAnnouncementDialog;

public class CloudSignInListener implements View.OnClickListener {
    public final ProduceDialog owner;

    public CloudSignInListener(ProduceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        // Either condition means sign-in is not needed, so the detail panels are closed at once
        // and no dialog is shown.
        if (!AccountState.isLoginRequired() || AccountState.isActivated()) {
            owner.hideDetailPanels();
            return;
        }

        // The activity reference may yield null, which ends the click. The cast requires the
        // activity to be a BaseActivity, and an activity that is not active for ads also ends the
        // click.
        Activity activity = owner.activityRef.get();
        if (activity == null || !((BaseActivity) activity).isActiveForAds()) {
            return;
        }

        if (AccountState.isAnnouncementOnly()) {
            new ImportantAnnouncementDialog().show(activity.getFragmentManager(), null);
        } else {
            ActivationDialog dlg = new ActivationDialog();
            // The callback keeps the tapped view so that it can be disabled if sign-in does not
            // complete.
            dlg.setCallback(new SignInCallback2(this, view));
            dlg.show(activity.getFragmentManager(), null);
        }
    }
}
