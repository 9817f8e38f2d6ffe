/*
 * Turns the back key into a cancel: the sign-in listener is notified, then the dialog is
 * dismissed.
 */
package cloud.prinevik;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Back key listener.
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final SignInDialogFragment dialog;

    public BackKeyListener(SignInDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default back handling does not also run; other
        // keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(SignInDialogFragment.getLogTag(), "Back button clicked");
            SignInDialogFragment.notifyCancelledOf(this.dialog);
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
