/*
 * Click handler for a pair of linked widgets: it turns the link off on one widget and on for the
 * other, with forward choosing which is which.
 */
package app.effect.adjust;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final ParamWidgetBase owner;
    public final boolean forward;

    public ToggleClickListener(ParamWidgetBase owner, boolean forward) {
        this.owner = owner;
        this.forward = forward;
    }

    @Override
    public void onClick(View v) {
        // The click is skipped when there is no link or the link's target has been cleared.
        if (owner.linkListener != null && owner.linkListener.get() != null) {
            ParamWidgetBase first = forward ? (ParamWidgetBase) owner.linkListener.get() : owner;
            ParamWidgetBase second = forward ? owner : (ParamWidgetBase) owner.linkListener.get();
            second.toggleLink(false);
            first.toggleLink(true);
        }
    }
}
