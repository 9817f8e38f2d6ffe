/*
 * Editor-action listener that, on Done or on IME_NULL (the action reported for the Enter key),
 * clears focus from the field and hides the soft keyboard using the input-method service of the
 * fragment's activity. The fragment must still be attached when this fires, since its activity
 * supplies that service. It returns false in every case, so the action is never reported as
 * handled and default handling still runs.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class HideKeyboardOnDoneListener2 implements TextView.OnEditorActionListener {
    public final AudioMixingDialog fragment;

    public HideKeyboardOnDoneListener2(AudioMixingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        return false;
    }
}
