/*
 * Handles clicks for the activation dialog, moving it from its first state to key entry and then
 * checking the entered code. Codes that pass validateCode and begin with PA go to a server as a
 * NoticeRequest queued on the shared NetworkManager, and the dialog stays locked until
 * ActivationCallback reports back. Other valid codes only mark the account as pending and close
 * the dialog. All dialog state is read and written through ActivationDialog's static accessors.
 */
package app.ui.dialog;

import android.view.View;

import app.net.fonts.NoticeRequest;
import app.network.NetworkManager;
import app.account.AccountState;
import app.cloud.api.net.NetworkUtils;

import com.torletro.powerdirector.App;

import java.util.Locale;

public class ActivateClickListener implements View.OnClickListener {
    public final ActivationDialog dialog;

    public ActivateClickListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // State 0 only opens the key entry panel; any state other than 0 or 1 makes the click do
        // nothing.
        if (ActivationDialog.getState(dialog) == 0) {
            ActivationDialog.showKeyValidationPanel(dialog);

        } else if (ActivationDialog.getState(dialog) == 1) {
            // A code that fails validateCode leaves the dialog as it is, with no state posted.
            if (ActivationDialog.validateCode(dialog, ActivationDialog.getEnteredCode(dialog))) {
                // indexOf(...) == 0 is a prefix test, and uppercasing with Locale.US keeps it
                // independent of the device locale, so a code typed as pa... matches too.
                if (ActivationDialog.getEnteredCode(dialog).toUpperCase(Locale.US).indexOf("PA") == 0) {
                    // Codes starting with "PA" are activated online.
                    if (!NetworkUtils.isConnected(App.getAppContext())) {
                        ActivationDialog.postState(dialog, ActivationDialog.ActivationState.STATE_NO_NETWORK);

                    } else {
                        // Both buttons and cancelling are locked while the request runs;
                        // ActivationCallback.onCancel makes the dialog cancelable again.
                        ActivationDialog.getPositiveButton(dialog).setEnabled(false);
                        ActivationDialog.getNegativeButton(dialog).setEnabled(false);
                        dialog.setCancelable(false);
                        ActivationDialog.setStartTime(dialog, System.currentTimeMillis());
                        ActivationDialog.postState(dialog, ActivationDialog.ActivationState.STATE_WAIT_FOR_SERVER);

                        // Activate the PA CD key with the server
                        String versionName = App.getVersionName();
                        String notice_version_type = App.getNoticeVersionType();
                        String sr_number = App.getSrNumber();

                        // The product fields travel in the request together with the entered code
                        // as the key to activate.
                        final NoticeRequest.ProductInfo infor = new NoticeRequest.ProductInfo("PowerDirector Mobile for Android", versionName, notice_version_type, sr_number, "92580", ActivationDialog.getEnteredCode(dialog));

                        final NetworkManager networkManager = NetworkManager.getInstance();

                        // The flag is raised before the task is queued; each ActivationCallback
                        // path lowers it, except a result or error that arrives after the dialog
                        // is hidden.
                        ActivationDialog.setActivating(dialog, true);
                        networkManager.addTask(new NoticeRequest(
                                networkManager,
                                infor,
                                new ActivationCallback(this)));
                        ActivationDialog.scheduleDelayedAction(dialog);
                    }
                } else {
                    // A valid code without the PA prefix needs no server: the account is marked
                    // pending, the optional finish callback runs and the dialog closes.
                    AccountState.setPending(true);
                    if (ActivationDialog.getCallback(dialog) != null) {
                        ActivationDialog.getCallback(dialog).onFinished();
                    }
                    dialog.dismiss();
                }
            }
        }
    }
}
