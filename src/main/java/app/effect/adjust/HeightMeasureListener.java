/*
 * One-shot layout listener: after a layout pass it sends the owner's measured height to the
 * callback, then unregisters from the root view's observer.
 */
package app.effect.adjust;

import android.view.ViewTreeObserver;

public class HeightMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ParamWidgetBase owner;
    public final ParamWidgetBase.ValueListener callback;

    public HeightMeasureListener(ParamWidgetBase owner, ParamWidgetBase.ValueListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        int height = owner.getMeasuredHeight();

        callback.onValueChanged(height);

        // The isAlive check matters because removing a listener from a dead observer throws.
        if (owner.rootView.getViewTreeObserver().isAlive())
            owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
