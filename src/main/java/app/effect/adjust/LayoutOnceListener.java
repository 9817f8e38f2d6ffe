/*
 * One-shot layout listener that passes the owner's measured height to the owner's listener field,
 * then unregisters from the given view's observer.
 */
package app.effect.adjust;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutOnceListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ParamWidgetBase owner;
    public final View view;

    public LayoutOnceListener(ParamWidgetBase owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        int height = owner.getMeasuredHeight();

        // Because the field is cleared after use, the height is delivered at most once for each
        // listener assigned to it.
        if (owner.listener != null) {
            owner.listener.onValueChanged(height);
            // Release layout listener after first time firing.
            owner.listener = null;
        }

        if (view.getViewTreeObserver().isAlive())
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
