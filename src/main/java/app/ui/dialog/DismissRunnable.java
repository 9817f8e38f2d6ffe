/*
 * Dismisses the PromotionDialog reached through the BackKeyListener that posted it.
 */
package app.ui.dialog;

public class DismissRunnable implements Runnable {

    private final BackKeyListener owner;

    DismissRunnable(BackKeyListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.dismiss();
    }

}
