/*
 * Reacts to the face switch of the text editor. It forwards the new state to the edit callback
 * when one is set, then enables or disables three seek bars and dims their label.
 */
package app.ui.dialog;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ToggleSettingsListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekBar firstBar, secondBar, thirdBar;
    public final TextView label;
    public final TextEditDialog owner;

    public ToggleSettingsListener(TextEditDialog owner, SeekBar firstBar, SeekBar secondBar, 
                                  SeekBar thirdBar, TextView label) {
        this.owner = owner;
        this.firstBar = firstBar;
        this.secondBar = secondBar;
        this.thirdBar = thirdBar;
        this.label = label;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (TextEditDialog.getEditCallback(owner) != null) {
            TextEditDialog.getEditCallback(owner).setFaceEnabled(isChecked);
        }
        firstBar.setEnabled(isChecked);
        secondBar.setEnabled(isChecked);
        thirdBar.setEnabled(isChecked);
        // These are ARGB colors: opaque white when checked, and white with alpha 0x90 (about 56%)
        // when unchecked.
        label.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
    }
}
