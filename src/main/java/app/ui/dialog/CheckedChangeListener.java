/*
 * Forwards a compound button's checked state to the TextEditDialog's edit callback as the
 * shadow-filled flag.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final TextEditDialog dialog;

    public CheckedChangeListener(TextEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Does nothing when the dialog has no edit callback set.
        if (TextEditDialog.getEditCallback(this.dialog) != null) {
            TextEditDialog.getEditCallback(this.dialog).setShadowFilled(isChecked);
        }
    }
}
