/*
 * Runnable that calls InterstitialTrialDialog.refreshTrialTexts on the dialog given at
 * construction, so the refresh can be scheduled like any task.
 */
package app.ui.dialog;

public class CallbackRunnable implements Runnable {

    private final InterstitialTrialDialog target;

    public CallbackRunnable(InterstitialTrialDialog dialog) {
        super();
        target = dialog;
    }

    @Override
    public void run() {
        InterstitialTrialDialog.refreshTrialTexts(target);
    }

}
