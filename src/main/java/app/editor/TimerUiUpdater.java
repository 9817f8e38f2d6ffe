/*
 * Main-thread countdown tick. When the gift countdown has ended, it cancels the timer, shows the
 * container and hides the indicator. Otherwise it writes the countdown text, fits it to one line
 * and schedules TimerTextUpdater 500 ms later.
 */
package app.editor;

import android.view.View;

import app.iap.TextFitUtil;

public class TimerUiUpdater implements Runnable {
    public final ProgressTimerTask owner;

    public TimerUiUpdater(ProgressTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.owner.isGiftCountDownActive()) {
            owner.owner.cancelGiftTimer();
            owner.container.setVisibility(View.VISIBLE);
            owner.indicator.setVisibility(View.INVISIBLE);
            return;
        }
        owner.label.setText(BaseActivity.buildCountDownTextOf(owner.owner, true));
        TextFitUtil.fitTextToLines(owner.label, 1);
        owner.label.postDelayed(new TimerTextUpdater(this), 500);
    }
}
