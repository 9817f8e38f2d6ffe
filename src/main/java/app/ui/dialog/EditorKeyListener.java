/*
 * Handles the delete key on one field in a row of single-character code fields. It disables the
 * confirm button, clears the field and steps focus back to the field before it.
 */
package app.ui.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditorKeyListener implements View.OnKeyListener {
    public final LinearLayout container;
    public final ActivationDialog owner;

    public EditorKeyListener(ActivationDialog owner, LinearLayout container) {
        this.owner = owner;
        this.container = container;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }

        ActivationDialog.getPositiveButton(owner).setEnabled(false);
        EditText editor = (EditText) v;
        editor.setText("");

        int editorIndex = container.indexOfChild(v);
        boolean bMoveFocus = false;
        // The field was just cleared, so this passes for every field but the first. Returning true
        // only then lets a delete in the first field fall through to default key handling.
        if (editorIndex > 0 && editor.getText().length() <= 0) {
            bMoveFocus = true;
            EditText previousEditor = (EditText) container.getChildAt(editorIndex - 1);
            if (previousEditor != null) {
                previousEditor.requestFocus();
            }
        }
        return bMoveFocus;
    }
}
