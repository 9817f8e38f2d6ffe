/*
 * Handles the keyboard's Done or unspecified action on a text field of ColorBoardDialog by
 * normalizing the RGB text, dropping focus and hiding the soft keyboard.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
    public final ColorBoardDialog host;

        public HideKeyboardOnDoneListener(ColorBoardDialog host) {
            this.host = host;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other action ids, such as Next, fall straight through to the return.
            if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                if (v instanceof EditText) {
                    ColorBoardDialog.normalizeRgbField((EditText) v);
                }
                // Focus is cleared before the keyboard is hidden. The window token comes from the
                // view itself.
                v.clearFocus();
                ((InputMethodManager) host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after this listener.
            return false;
        }
    }
