/*
 * Sets the task's cancelled flag, which stops CheckSkippedRunnable from reverting, and unlocks the
 * format's profile.
 */
package app.produce;

public class MarkSkippedRunnable implements Runnable {
    public final RewardedAdTask owner;

    public MarkSkippedRunnable(RewardedAdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.cancelled = true;
        owner.format.setProfileUnlocked(true);
    }
}
