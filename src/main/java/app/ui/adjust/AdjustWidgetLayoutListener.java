/*
 * One-shot global-layout listener: after a layout pass it reports the widget's measured height to
 * the widget's callback, clears that callback and unregisters itself from the anchor view's tree
 * observer.
 */
package app.ui.adjust;

import android.view.ViewTreeObserver;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetLayoutListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void onGlobalLayout() {
        AdjustValueWidgetView widget = this.widget;
        int lastHeight = widget.getMeasuredHeight();
        if (null != AdjustValueWidgetView.getCallback(widget)) {
            AdjustValueWidgetView.getCallback(widget).onValueChanged(lastHeight);
            // Clearing the callback means the height is reported at most once through it.
            AdjustValueWidgetView.setCallback(widget, null);
        }
        // isAlive is checked first because removing a listener from a ViewTreeObserver that is no
        // longer alive throws.
        if (AdjustValueWidgetView.getAnchorView(widget).getViewTreeObserver().isAlive())
            AdjustValueWidgetView.getAnchorView(widget).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
