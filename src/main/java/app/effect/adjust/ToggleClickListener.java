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
        // Does nothing if no linked widget is set or the link no longer holds one.
        if (ParamWidgetBase.getLinkListener(owner) != null && ParamWidgetBase.getLinkListener(owner).get() != null) {
            ParamWidgetBase first = forward ? ParamWidgetBase.getLinkListener(owner).get() : owner;
            ParamWidgetBase second = forward ? owner : ParamWidgetBase.getLinkListener(owner).get();
            // Switched off before the other is switched on. With forward set, the linked widget
            // ends up on and the owner off.
            second.toggleLink(false);
            first.toggleLink(true);
        }
    }
}
