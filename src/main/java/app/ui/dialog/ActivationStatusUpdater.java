/*
 * Turns an ActivationDialog.ActivationState into what the activation dialog shows. Error and
 * result states switch to the message child and show a string in red or in a light colour. The
 * waiting state shows the progress child. The success state fills the bar, locks the negative
 * button and, one second later, starts the chain through ShowActivationRunnable to
 * ActivationOkRunnable. Each run returns early if the dialog is hidden or its message view is
 * missing.
 */
package app.ui.dialog;

import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.DRA140414_02.R;

public class ActivationStatusUpdater implements Runnable {
    public final ActivationDialog owner;

    public final ActivationDialog.ActivationState state;

    public ActivationStatusUpdater(ActivationDialog owner, ActivationDialog.ActivationState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {
        if(!owner.isVisible()) {
            return;
        }
        // The views are looked up on every run, so the updater always works on the dialog's
        // current view tree.
        TextView message = (TextView) ActivationDialog.findViewById(owner, R.id.message);
        ViewSwitcher messageViewSwitcher = (ViewSwitcher) ActivationDialog.findViewById(owner, com.torletro.powerdirector.DRA140414_02.R.id.messageViewSwitcher);
        ProgressBar progressBar = (ProgressBar) ActivationDialog.findViewById(owner, com.torletro.powerdirector.DRA140414_02.R.id.progress_bar);
        // A missing message view means the layout is not there, for example after the view has
        // been destroyed, so the run is skipped.
        if (message == null) {
            return;
        }

        switch (state) {
            case STATE_NO_NETWORK:
                // Child 0 of the switcher holds the text message and child 1 holds the progress
                // bar.
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.Activation_msg_no_network);
                message.setTextColor(Color.RED);
                break;
            case STATE_SERVER_ERROR:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.POSA_SERVERERROR);
                message.setTextColor(Color.RED);
                break;
            case STATE_POSA_NOTACTIVATE:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.POSA_NOTACTIVATE);
                message.setTextColor(Color.RED);
                break;
            case STATE_CDKEY_INVALID:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.CDKEY_INVALID);
                message.setTextColor(Color.RED);
                break;
            case STATE_CDKEY_OUTOFLIMIT:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.CDKEY_OUTOFLIMIT);
                message.setTextColor(Color.RED);
                break;
            case STATE_WAIT_FOR_SERVER:
                messageViewSwitcher.setDisplayedChild(1);
                // The bar cycles from 0 to 99 once every 10 seconds of elapsed time. Example:
                // 12,345 ms since the start gives 12,345 / 100 = 123, and 123 % 100 = 23. A later
                // run with a new elapsed time moves the bar on.
                progressBar.setProgress((int)((System.currentTimeMillis()-ActivationDialog.getStartTime(owner)) / 100 % 100));
                break;
            case STATE_CAN_NOT_CONNECT_TO_SERVER:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.Activation_msg_server_timeout);
                message.setTextColor(Color.RED);
                break;

            case STATE_ACCEPT:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.Activation_msg_accept);
                // Acceptance is not an error, so it uses the same light colour as the default
                // state instead of red.
                message.setTextColor(0xFFDDDDDD);
                break;

            case STATE_REJECT:
                messageViewSwitcher.setDisplayedChild(0);
                message.setText(com.torletro.powerdirector.DRA140414_02.R.string.Activation_msg_reject);
                message.setTextColor(Color.RED);
                break;

            case STATE_ACTIVATE_OK:
                messageViewSwitcher.setDisplayedChild(1);
                progressBar.setProgress(100);
                // The negative button is disabled so the user cannot cancel once activation has
                // succeeded.
                ActivationDialog.getNegativeButton(owner).setEnabled(false);
                // The delay leaves the full bar on screen for 1000 ms before
                // ShowActivationRunnable runs. That runnable checks visibility again before
                // showing the OK dialog.
                ActivationDialog.getRootView(owner).postDelayed(new ShowActivationRunnable(this), 1000);
                break;

            // Any state not listed above clears the message and goes back to the text child.
            default:
                message.setText("");
                message.setTextColor(0xFFDDDDDD);
                messageViewSwitcher.setDisplayedChild(0);
        }
    }
}
