/*
 * Runnable that hides its TextFader by setting it not visible.
 */
package app.ui.dialog;

public class ClearTargetRunnable implements Runnable {
    public final TextFader target;

    public ClearTargetRunnable(TextFader target) {
        this.target = target;
    }

    @Override
    public void run() {
        TextFader.setVisible(target, false);
    }
}
