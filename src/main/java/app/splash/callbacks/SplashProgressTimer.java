/*
 * Counts down the splash timeout, turning each tick into a percentage for the activity's progress
 * bar. At the end it navigates away, with the activity's timerFinished flag making that happen
 * only once.
 */
package app.splash.callbacks;

import android.os.CountDownTimer;

import com.torletro.powerdirector.splash.SplashActivity;

public class SplashProgressTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashProgressTimer(SplashActivity activity, long timeoutMillis, long period) {
        super(timeoutMillis, period);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        if (!activity.timerFinished) {
            activity.timerFinished = true;
            activity.navigateOnUiThread();
        }
    }

    @Override
    public void onTick(long ticks) {
        // update progress bar
        if (activity.progressBar == null) {
            return;
        }
        // Ticks are skipped once the bar is full or the timer has been marked finished.
        if (activity.progressBar.getProgress() == 100
                || activity.timerFinished) {
            return;
        }

        // ticks is the time remaining, so progress is the elapsed share of activity.timeoutMillis.
        // Example: with 3000 ms and 1200 ms remaining, the result is 60.
        float progress = (float)(activity.timeoutMillis - ticks)
                / (float)activity.timeoutMillis * 100;
        activity.updateProgress((int) progress);
    }
}
