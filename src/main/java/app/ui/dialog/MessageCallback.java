/*
 * Receives a string result from IapManager and shows it in the UpgradeDialog's OK button text on
 * the UI thread.
 */
package app.ui.dialog;

import android.app.Activity;

import app.iap.IapManager;

public class MessageCallback implements IapManager.StringCallback {
        public final UpgradeDialog owner;

        public MessageCallback(UpgradeDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(String message) {
            // Success wraps the value in parentheses with a leading space, so "abc" becomes "
            // (abc)".
            showMessage(" (" + message + ")");
        }

        public final void showMessage(String message) {
            Activity activity = this.owner.getActivity();
            // Without an activity there is no UI thread to post to, so the update is dropped.
            if (activity != null) {
                activity.runOnUiThread(new UpdateTextRunnable(this, message));
            }
        }

        @Override
        public void onError(Integer errorCode) {
            // An error appends nothing, which leaves only the base OK label.
            showMessage("");
        }
    }
