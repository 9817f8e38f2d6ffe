/*
 * Commits the number field when it loses focus. The text is turned into an in-range whole value,
 * written back to the field and the seek bar, and applied to the parameter, and then the soft
 * keyboard is hidden.
 */
package app.effect.adjust;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FocusChangeHandler implements View.OnFocusChangeListener {
    public final NumberWidgetView widget;

    public FocusChangeHandler(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && v instanceof EditText) {
            try {
                int newValue = 0;
                // Empty text falls back to the hint, which updateViews sets to the last loaded
                // value, and the hint is also copied into the field.
                if (((EditText) v).getText().toString().equals("")) {
                    newValue = (int) Float.parseFloat(NumberWidgetView.getEditText(widget).getHint().toString());
                    NumberWidgetView.getEditText(widget).setText(NumberWidgetView.getEditText(widget).getHint());
                } else if (!isParsable(((EditText) v).getText().toString())) {
                    // Text that is not a number, such as a lone "-", is refilled with the value the
                    // widget still holds.
                    newValue = NumberWidgetView.getSeekBar(widget).getProgress() + NumberWidgetView.getMinValue(widget);
                    NumberWidgetView.getEditText(widget).setText(String.valueOf(newValue));
                } else {
                    // The cast truncates fractions toward zero before clamping: with min 0 and max
                    // 100, "150.7" becomes 150 and is then written back as "100".
                    newValue = (int) Float.parseFloat((((EditText) v).getText().toString()));
                    if (NumberWidgetView.getMinValue(widget) > newValue) {
                        newValue = NumberWidgetView.getMinValue(widget);
                        NumberWidgetView.getEditText(widget).setText(String.valueOf(newValue));
                    }
                    if (NumberWidgetView.getMaxValue(widget) < newValue) {
                        newValue = NumberWidgetView.getMaxValue(widget);
                        NumberWidgetView.getEditText(widget).setText(String.valueOf(newValue));
                    }
                }

                // Progress is the value minus min, floored at 0; with min -50, a value of 20 gives
                // progress 70.
                NumberWidgetView.getSeekBar(widget).setProgress(Math.max(newValue
                        - NumberWidgetView.getMinValue(widget), 0));
                NumberWidgetView.applyValueTo(widget, newValue);
            } catch (NumberFormatException ignored) {
                // nothing
            }
            // The keyboard is hidden even when parsing the hint failed, because this code sits
            // outside the try.
            InputMethodManager imm = (InputMethodManager) widget.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses Float.parseFloat, so forms such as "2.5" count as numbers.
     */
    private static boolean isParsable(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
