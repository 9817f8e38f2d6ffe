/*
 * Posted after each shrink step. It hands the same text view and finish action back to the owner's
 * postTextWithAction for another pass.
 */
package app.drive.ui;

public class ShrinkRetryRunnable implements Runnable{

    public final TextShrinkRunnable shrinker;

    public ShrinkRetryRunnable(TextShrinkRunnable shrinker) {
        this.shrinker = shrinker;
    }

    @Override
    public void run() {
        this.shrinker.owner.postTextWithAction(this.shrinker.textView, this.shrinker.onFinish);
    }
}
