/*
 * Re-checks a multi-field code entry after each change to one field. It enables the confirm button
 * only for a complete code that validates, and moves focus forward as characters are typed.
 */
package app.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FieldTextWatcher implements TextWatcher {
    public final LinearLayout container;
    public final EditText input;
    public final ActivationDialog owner;

    public FieldTextWatcher(ActivationDialog owner, LinearLayout container, EditText input) {
        this.owner = owner;
        this.container = container;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean bEnabled = false;
        // Validation runs only once every field holds text. Otherwise the dialog goes back to the
        // input state and the button stays disabled.
        if (ActivationDialog.areAllFilled(owner, container)) {
            bEnabled = ActivationDialog.validateCode(owner, 
                                   ActivationDialog.getEnteredCode(owner));
        }
        else { ActivationDialog.postState(owner, ActivationDialog.ActivationState.STATE_INPUT); }
        ActivationDialog.getPositiveButton(owner).setEnabled(bEnabled);
        // Clearing a field (empty text) leaves focus where it is. Typing into field 2 of 4 moves
        // focus to field 3, while the last field keeps focus.
        if (s.length() > 0) {
            int curIndex = container.indexOfChild(input);
            if (curIndex < container.getChildCount() - 1) {
                EditText nextEditor = (EditText) container.getChildAt(curIndex + 1);
                if (nextEditor != null) nextEditor.requestFocus();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
