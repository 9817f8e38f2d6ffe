/*
 * Second countdown refresh, run 500 ms after TimerUiUpdater's; it acts only while the activity is
 * active, rebuilding the text with false and fitting it to one line.
 */
package app.editor;

import app.iap.TextFitUtil;

public class TimerTextUpdater implements Runnable {
    public final TimerUiUpdater owner;

    public TimerTextUpdater(TimerUiUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ProgressTimerTask task;
        if (owner.owner.owner.isActiveForAds()) {
            task = owner.owner;
            task.label.setText(BaseActivity.buildCountDownTextOf(task.owner, false));
            TextFitUtil.fitTextToLines(owner.owner.label, 1);
        }
    }
}
