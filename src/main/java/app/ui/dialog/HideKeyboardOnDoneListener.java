package app.ui.dialog;

import android.view.KeyEvent;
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
            // 6 is IME_ACTION_DONE and 0 is IME_ACTION_UNSPECIFIED. Flag 2 is HIDE_NOT_ALWAYS.
            if (6 == actionId || actionId == 0) {
                if (v instanceof EditText) {
                    ColorBoardDialog.normalizeRgbField((EditText) v);
                }
                v.clearFocus();
                ((InputMethodManager) host.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
            }
            // Returning false leaves default editor handling in place.
            return false;
        }
    }
