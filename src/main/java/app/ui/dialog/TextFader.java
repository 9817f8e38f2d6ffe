/*
 * Fades a TextView in and out with its view animator and schedules an auto-hide after
 * autoHideDelay unless pinned. fadeIn restarts that timer on a main-thread handler. fadeOut
 * cancels the timer, animates alpha to zero and restores the original text color when done.
 * visible tracks the target state, so repeated fadeIn calls only extend the timer.
 */
package app.ui.dialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class TextFader{
    public final TextView textView;
    /**
     * Color captured at construction; FadeOutEndAction restores it after each fade-out.
     */
    public final int defaultColor;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread.
     */
    public final Handler handler;
    public Runnable hideRunnable = new ApplyTargetRunnable(this);
    public long fadeInDuration = 500L;
    public long fadeOutDuration = 500L;
    public long autoHideDelay = 1000L;

    public boolean pinned = false;
    public boolean visible = false;

    public TextFader(TextView textView) {
        this.textView = textView;
        defaultColor = textView.getCurrentTextColor();
        handler = new Handler(Looper.getMainLooper());
    }

    public static long getFadeOutDuration(TextFader textFader) {
        return textFader.fadeOutDuration;
    }

    public static int getDefaultColor(TextFader textFader) {
        return textFader.defaultColor;
    }

    public static TextView getTextView(TextFader textFader) {
        return textFader.textView;
    }

    public static void startFadeOut(TextFader textFader, long durationMs) {
        textFader.fadeOut(durationMs);
    }

    public static boolean setVisible(TextFader textFader, boolean visible) {
        textFader.visible = visible;
        return visible;
    }

    public final void fadeIn() {
        // Each call pushes the hide deadline back, even when the text is already visible. For
        // example, with the 1000 ms default, calls at 0 and 600 ms hide the text at 1600 ms, not
        // at 1000 ms.
        restartAutoHideTimer();
        if (visible) {
            return;
        }
        visible = true;
        // Cancelling first stops a running fade-out from finishing and overriding this fade-in.
        textView.animate().cancel();
        textView.animate().alpha(1).setDuration(fadeInDuration)
                .withEndAction(new ClearTargetRunnable(this));
    }

    public final void fadeOut(long delayMs) {
        cancelAutoHide();
        visible = false;
        textView.animate().cancel();
        textView.animate().alpha(0).setDuration(delayMs)
                .withEndAction(new FadeOutEndAction(this));
    }

    public void restartAutoHideTimer() {
        cancelAutoHide();
        if (autoHideDelay > 0 && !pinned) {
            handler.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    public final void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * If true, the text stays visible instead of hiding after autoHideDelay.
     */
    public TextFader setPinned(boolean pinned) {
        this.pinned = pinned;
        if (!pinned) {
            restartAutoHideTimer();
        } else {
            cancelAutoHide();
        }
        return this;
    }

    public void show() {
        fadeIn();
    }

    public TextFader setText(String text) {
        textView.setText(text);
        return this;
    }

    public TextFader setTextColor(int color) {
        textView.setTextColor(color);
        return this;
    }

    public void showText(String text) {
        setText(text);
        show();
    }

    public void animateVisibility(boolean visible) {
        // true fades over fadeOutDuration, while false hides the text at once with a zero-length
        // animation; in both cases the text ends hidden.
        fadeOut(visible ? fadeOutDuration : 0);
    }
}
