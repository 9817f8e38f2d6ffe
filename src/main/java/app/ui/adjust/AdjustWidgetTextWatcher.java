/*
 * Keeps the seek bar and the widget's current value in step with the value field while it is
 * edited. After each change the text, or the hint when the text is empty, is parsed as an integer.
 * Values outside the widget's range and text that is not an integer, such as "-" or "1.5", leave
 * the seek bar and current value as they were.
 */
package app.ui.adjust;

import android.text.Editable;
import android.text.TextWatcher;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetTextWatcher implements TextWatcher {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetTextWatcher(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            int newValue;
            if (editable.toString().equals("")) {
                newValue = Integer.parseInt(AdjustValueWidgetView.getValueEdit(widget).getHint().toString());
            } else {
                newValue = Integer.parseInt(editable.toString());
                // Out-of-range input returns before the seek bar or current value is touched, and
                // the typed text is left as it is.
                if (AdjustValueWidgetView.getMinValue(widget) > newValue) {
                    AdjustValueWidgetView.getMinValue(widget);
                    return;
                }
                if (AdjustValueWidgetView.getMaxValue(widget) < newValue) {
                    AdjustValueWidgetView.getMaxValue(widget);
                    return;
                }
            }
            // Progress is offset from the minimum, so minimum 0 and text "35" give progress 35.
            AdjustValueWidgetView.getValueSeekBar(widget).setProgress(Math.max(newValue - AdjustValueWidgetView.getMinValue(widget), 0));
            widget.setCurrentValue(newValue);
        } catch (NumberFormatException e) {
            // Do nothing.
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
