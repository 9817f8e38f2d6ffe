/*
 * Makes the keyboard's Done action press the TextInputDialog's confirm button.
 */
package app.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionListener implements TextView.OnEditorActionListener {

    public final TextInputDialog fragment;

    public EditorActionListener(TextInputDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when Done is handled here. Other actions, or no confirm button, return
        // false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE && null != TextInputDialog.getConfirmButton(fragment)) {
            TextInputDialog.getConfirmButton(fragment).performClick();
            return true;
        }

        return false;
    }
}
