/*
 * Runs on the main thread for a DelayedTextTask and updates a promo label. While the owner's
 * countdown is active, it writes the countdown or the fixed text and posts a
 * ConditionalShowRunnable on the label 500 ms later. If the countdown is inactive or no text comes
 * back, it cancels the promo timer and shows the gift layout again.
 */
package app.editor;

import android.view.View;

import app.iap.TextFitUtil;

public class PreviewTextUpdater implements Runnable {
    public final DelayedTextTask state;

    public PreviewTextUpdater(DelayedTextTask task)
    {
        state = task;
    }


    /**
     * When visible is false, the fixed text is shown and true is returned, so only the countdown
     * path can make run reset the controls.
     */
    public final boolean applyText(boolean arg)
    {
        if (state.visible) {
            return loadText(arg);
        } else {
            state.textView.setText(state.text);
            TextFitUtil.fitTextToLines(state.textView, 1);
        }

        return true;
    }

    @Override
    public void run()
    {
        boolean isCountDown;

        if (!state.owner.isPromoCountDownActive())
        {
            resetControls();

            return;
        }

        isCountDown = true;

        if (!applyText(isCountDown))
        {
            resetControls();

            return;
        }

        // Refresh the text again after half a second
        state.textView.postDelayed(new ConditionalShowRunnable(this), 500L);
    }

    public final void resetControls()
    {
        state.owner.cancelPromoTimer();

        BaseActivity.setGiftLayoutVisibilityFor(
                state.owner, state.view, View.VISIBLE);
        BaseActivity.setGiftCountDownVisibilityOf(
                state.owner, state.view, View.INVISIBLE);
        BaseActivity.setDiscountLayoutVisibilityOf(
                state.owner, state.view, View.INVISIBLE);
    }

    public final boolean loadText(boolean arg)
    {
        String result = BaseActivity.formatCountDownOf(state.owner, arg);

        // A null or empty string, for example "" from formatCountDownOf, returns false and leaves
        // the previous text on screen; run then resets the controls.
        if (result == null || result.isEmpty())
        {
            return false;
        }

        state.textView.setText(result);

        TextFitUtil.fitTextToLines(state.textView, 1);

        return true;
    }

    /**
     * Static forwarders let other classes call the two final helpers through an updater instance.
     */
    public static boolean applyTextFor(PreviewTextUpdater updater, boolean arg)
    {
        return updater.applyText(arg);
    }
    public static void resetControlsFor(PreviewTextUpdater updater)
    {
        updater.resetControls();
    }
}
