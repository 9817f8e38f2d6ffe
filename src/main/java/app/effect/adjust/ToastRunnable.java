package app.effect.adjust;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import com.torletro.powerdirector.App;

public class ToastRunnable implements Runnable {
    public final AdjustPanel owner;
    public final boolean show;
    public final String message;

    public ToastRunnable(AdjustPanel owner, boolean show, String message) {
        this.owner = owner;
        this.show = show;
        this.message = message;
    }

    @Override
    public void run() {
        if (show) {
            // A toast that already exists is left as is, so repeated show requests do not restart
            // it.
            if (AdjustPanel.getToast(owner) == null) {
                AdjustPanel.setToast(owner, Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT));
                AdjustPanel.getToast(owner).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                // An existing timer is reused. Ticks come every 1000 ms.
                if (AdjustPanel.getTimer(owner) == null)
                    AdjustPanel.setTimer(owner, new ToastCountdownTimer(this, Long.MAX_VALUE, 1000));

                AdjustPanel.getTimer(owner).start();
            }
        } else {
            if (AdjustPanel.getTimer(owner) != null) {
                // onFinish() is called directly because CountDownTimer.cancel() does not invoke
                // it.
                AdjustPanel.getTimer(owner).onFinish();
                AdjustPanel.getTimer(owner).cancel();
                AdjustPanel.setTimer(owner, (CountDownTimer) null);
            }
        }
    }
}
