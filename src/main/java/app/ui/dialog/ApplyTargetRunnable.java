/*
 * Runnable that starts a fade-out on its TextFader, using the fade-out duration that TextFader
 * reports for that same instance.
 */
package app.ui.dialog;

public class ApplyTargetRunnable implements Runnable {
    public final TextFader target;

    public ApplyTargetRunnable(TextFader target) {
        this.target = target;
    }

    @Override
    public void run() {
        TextFader.startFadeOut(target, TextFader.getFadeOutDuration(target));
    }
}
