/*
 * Ends editing of the widget's value field when the keyboard sends the done action or an
 * unspecified action, by clearing the field's focus.
 */
package app.ui.adjust;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetEditorListener implements TextView.OnEditorActionListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetEditorListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_UNSPECIFIED == actionId) {
            v.clearFocus();
            // Both paths return false, so the action is not marked as handled and the framework's
            // default handling for it still runs.
            return false;
        }

        return false;
    }
}
