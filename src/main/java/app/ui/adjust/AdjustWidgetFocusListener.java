/*
 * Commits the text of the widget's value field when the field loses focus. An empty field falls
 * back to the hint value, and a typed number is clamped into the widget's min-to-max range. The
 * result moves the seek bar and becomes the widget's current value. Text that cannot be parsed is
 * replaced by the value the seek bar shows, and the soft keyboard is then hidden.
 */
package app.ui.adjust;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetFocusListener implements View.OnFocusChangeListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetFocusListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && v instanceof EditText) {
            try {
                int newValue;
                // Empty text takes the hint as the value and also writes the hint into the field,
                // so the shown text matches the committed value.
                if (((EditText) v).getText().toString().equals("")) {
                    newValue = (int) Float.parseFloat(AdjustValueWidgetView.getValueEdit(widget).getHint().toString());
                    AdjustValueWidgetView.getValueEdit(widget).setText(AdjustValueWidgetView.getValueEdit(widget).getHint());
                } else {
                    // Parsing as float and casting truncates toward zero, so "12.7" gives 12 and
                    // "-0.5" gives 0; with range 0 to 100, "150" becomes 100 and the field is
                    // rewritten to "100".
                    newValue = (int) Float.parseFloat(((EditText) v).getText().toString());
                    if (AdjustValueWidgetView.getMinValue(widget) > newValue) {
                        newValue = AdjustValueWidgetView.getMinValue(widget);
                        AdjustValueWidgetView.getValueEdit(widget).setText(String.valueOf(newValue));
                    }
                    if (AdjustValueWidgetView.getMaxValue(widget) < newValue) {
                        newValue = AdjustValueWidgetView.getMaxValue(widget);
                        AdjustValueWidgetView.getValueEdit(widget).setText(String.valueOf(newValue));
                    }
                }
                // The seek bar counts from zero at the minimum, so with minimum -50 a value of 10
                // sets progress 60; Math.max keeps progress from going negative.
                AdjustValueWidgetView.getValueSeekBar(widget).setProgress(Math.max(newValue - AdjustValueWidgetView.getMinValue(widget), 0));
                widget.setCurrentValue(newValue);
            } catch (NumberFormatException e) {
                // Text that is not a number, such as a lone "-", is refilled with the value the
                // widget still holds.
                AdjustValueWidgetView.getValueEdit(widget).setText(String.valueOf(AdjustValueWidgetView.getValueSeekBar(widget).getProgress() + AdjustValueWidgetView.getMinValue(widget)));
            }
            InputMethodManager imm = (InputMethodManager) widget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
