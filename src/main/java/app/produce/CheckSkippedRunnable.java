/*
 * Reverts the format's profile selection after a rewarded-ad flow, unless MarkSkippedRunnable has
 * already set the task's cancelled flag.
 */
package app.produce;

public class CheckSkippedRunnable implements Runnable {
    public final RewardedAdTask owner;

    public CheckSkippedRunnable(RewardedAdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.cancelled) {
            owner.format.revertProfileSelection();
        }
    }
}
