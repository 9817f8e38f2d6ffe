/*
 * Editor-action listener that ends editing of the number field on a Done or unspecified action by
 * clearing its focus.
 */
package app.effect.adjust;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionHandler implements TextView.OnEditorActionListener {
    public final NumberWidgetView widget;

    public EditorActionHandler(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId
                || EditorInfo.IME_ACTION_UNSPECIFIED == actionId) {
            v.clearFocus();
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }
}
