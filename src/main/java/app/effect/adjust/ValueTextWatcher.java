/*
 * Applies the number field's text to the parameter and the seek bar as it is typed, as long as the
 * text is an in-range integer.
 */
package app.effect.adjust;

import android.text.Editable;
import android.text.TextWatcher;

public class ValueTextWatcher implements TextWatcher {
    public final NumberWidgetView widget;

    public ValueTextWatcher(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            int newValue;
            // Empty text means the hint, which holds the last loaded value, is used.
            if (s.toString().equals(""))
                newValue = Integer.parseInt(NumberWidgetView.getEditText(widget).getHint().toString());
            else {
                // Integer.parseInt rejects decimals and a lone minus, which fall to the catch and
                // change nothing.
                newValue = Integer.parseInt(s.toString());
                // Out-of-range text is left as typed; it is clamped when the field loses focus.
                if (NumberWidgetView.getMinValue(widget) > newValue) {
                    newValue = NumberWidgetView.getMinValue(widget);
                    return;
                }

                if (NumberWidgetView.getMaxValue(widget) < newValue) {
                    newValue = NumberWidgetView.getMaxValue(widget);
                    return;
                }
            }

            // With min -100, typing "30" sets progress 130 and applies 30; the floor at 0 keeps
            // the progress from going negative.
            NumberWidgetView.getSeekBar(widget).setProgress(Math.max(newValue
                    - NumberWidgetView.getMinValue(widget), 0));
            NumberWidgetView.applyValueTo(widget, newValue);
        } catch (NumberFormatException ignored) {
            // Do nothing while string is not a number.
        }
    }
}
