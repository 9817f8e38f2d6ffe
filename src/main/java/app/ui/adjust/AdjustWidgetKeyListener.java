/*
 * Key listener for the widget that handles no key: onKey always returns false, so every key event
 * goes on to the view's normal handling.
 */
package app.ui.adjust;

import android.view.KeyEvent;
import android.view.View;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetKeyListener implements View.OnKeyListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetKeyListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
