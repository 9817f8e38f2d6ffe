/*
 * Timer that keeps the owner's shared toast on screen by showing it again on every tick. On finish
 * it cancels the toast and clears the fragment's reference.
 */
package app.effect.adjust;

import android.os.CountDownTimer;
import android.widget.Toast;

public class ToastCountdownTimer extends CountDownTimer {
    public final ToastRunnable runnable;

    public ToastCountdownTimer(ToastRunnable runnable, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.runnable = runnable;
    }

    @Override
    public void onFinish() {
        EffectAdjustFragment.getToast(runnable.owner).cancel();
        EffectAdjustFragment.setToast(runnable.owner, (Toast) null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // ToastRunnable starts this timer with one-second ticks, so the short toast is shown again
        // each second.
        EffectAdjustFragment.getToast(runnable.owner).show();
    }
}
