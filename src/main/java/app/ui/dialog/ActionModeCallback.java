/*
 * Links an Android action mode to an AdvEditText by keeping the edit text's in-action-mode flag
 * set from prepare until destroy, and telling its optional action listener when the mode starts
 * and ends.
 */
package app.ui.dialog;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.torletro.powerdirector.widget.AdvEditText;

public class ActionModeCallback implements ActionMode.Callback {

    public final AdvEditText editText;

    public ActionModeCallback(AdvEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * The flag is set before the listener is asked, so the listener already sees the edit text in
     * action mode. The listener's result becomes this method's result, and true is returned when
     * there is no listener.
     */
    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        AdvEditText.setInActionMode(editText, true);
        if (null!= AdvEditText.getActionListener(editText))
            return AdvEditText.getActionListener(editText).onActionModeStart();

        return true;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The listener is told the mode has ended while the flag is still set; the flag is cleared
        // only afterwards.
        if (null != AdvEditText.getActionListener(editText)) {
            AdvEditText.getActionListener(editText).onActionModeEnd();
        }

        AdvEditText.setInActionMode(editText, false);
    }
}
