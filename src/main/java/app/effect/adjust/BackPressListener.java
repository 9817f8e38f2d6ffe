/*
 * Handles the number field's back press by dropping focus, which lets the focus handler commit the
 * typed value; the done and dismiss actions do nothing here.
 */
package app.effect.adjust;

import com.torletro.powerdirector.widget.AdvEditText;

public class BackPressListener implements AdvEditText.ActionListener {
    public final NumberWidgetView widget;

    public BackPressListener(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onDone() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        NumberWidgetView.getEditText(widget).clearFocus();
        return true;
    }

    @Override
    public void onDismiss() {
        // Do nothing.
    }
}
