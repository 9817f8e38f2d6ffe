/*
 * Makes the back key end editing of the widget's value field: onBackPressed clears the field's
 * focus and returns true, while edit actions do nothing and isEventConsumed reports false.
 */
package app.ui.adjust;

import com.torletro.powerdirector.widget.AdvEditText;
import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetBackListener implements AdvEditText.ActionListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetBackListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onBackPressed() {
        AdjustValueWidgetView.getValueEdit(widget).clearFocus();
        return true;
    }

    @Override
    public void onEditAction() {
        // Do nothing.
    }

    @Override
    public boolean isEventConsumed() {
        return false;
    }
}
