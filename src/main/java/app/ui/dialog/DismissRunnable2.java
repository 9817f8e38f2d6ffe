/*
 * Runnable posted by DebouncedClickListener that dismisses that listener's PromotionDialog when it
 * runs.
 */
package app.ui.dialog;

public class DismissRunnable2 implements Runnable
{
    public final DebouncedClickListener owner;

    public DismissRunnable2(DebouncedClickListener debouncedClickListener) {
        owner = debouncedClickListener;
    }

    @Override
    public void run() {
        owner.owner.dismiss();
    }
}
