/*
 * Shows or hides the fragment's persistent top-centered toast. Showing creates the toast and
 * starts the repeating timer; hiding finishes that timer and drops it.
 */
package app.effect.adjust;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import com.torletro.powerdirector.App;

public class ToastRunnable implements Runnable {
    public final EffectAdjustFragment owner;
    public final boolean show;
    public final String message;

    public ToastRunnable(EffectAdjustFragment owner, boolean show, String message) {
        this.owner = owner;
        this.show = show;
        this.message = message;
    }

    @Override
    public void run() {
        if (show) {
            // If a toast already exists nothing happens, so a new message does not replace the one
            // on screen.
            if (EffectAdjustFragment.getToast(owner) == null) {
                EffectAdjustFragment.setToast(owner, Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT));
                EffectAdjustFragment.getToast(owner).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                if (EffectAdjustFragment.getTimer(owner) == null)
                    EffectAdjustFragment.setTimer(owner, new ToastCountdownTimer(this, Long.MAX_VALUE, 1000));

                EffectAdjustFragment.getTimer(owner).start();
            }
        } else {
            if (EffectAdjustFragment.getTimer(owner) != null) {
                // onFinish is called directly to cancel and clear the toast, because
                // CountDownTimer.cancel does not invoke it.
                EffectAdjustFragment.getTimer(owner).onFinish();
                EffectAdjustFragment.getTimer(owner).cancel();
                EffectAdjustFragment.setTimer(owner, (CountDownTimer) null);
            }
        }
    }
}
