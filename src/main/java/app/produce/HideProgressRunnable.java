/*
 * Reverts the format's profile selection every time it runs, without checking the task's cancelled
 * flag.
 */
package app.produce;

public class HideProgressRunnable implements Runnable {
    public final RewardedAdTask owner;

    public HideProgressRunnable(RewardedAdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.format.revertProfileSelection();
    }
}
