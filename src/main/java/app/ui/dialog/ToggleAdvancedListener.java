/*
 * Reacts to the shadow switch of the text editor. It forwards the new state to the edit callback
 * when one is set, then enables or disables the related controls and dims their labels.
 */
package app.ui.dialog;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class ToggleAdvancedListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekBar firstBar, secondBar, thirdBar, fourthBar;
    public final Switch toggle;
    public final TextView firstLabel, secondLabel, thirdLabel;
    public final TextEditDialog owner;

    public ToggleAdvancedListener(TextEditDialog owner, SeekBar firstBar, Switch toggle,
                                  SeekBar secondBar, SeekBar thirdBar, SeekBar fourthBar,
                                  TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.owner = owner;
        this.firstBar = firstBar;
        this.toggle = toggle;
        this.secondBar = secondBar;
        this.thirdBar = thirdBar;
        this.fourthBar = fourthBar;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The callback may be null; in that case only the controls change.
        if (TextEditDialog.getEditCallback(owner) != null) {
            TextEditDialog.getEditCallback(owner).setShadowEnabled(isChecked);
        }
        // All four seek bars and the switch passed in as toggle follow isChecked, so none of them
        // accepts input while shadow is off.
        firstBar.setEnabled(isChecked);
        toggle.setEnabled(isChecked);
        secondBar.setEnabled(isChecked);
        thirdBar.setEnabled(isChecked);
        fourthBar.setEnabled(isChecked);
        // These are ARGB colors: opaque white while the switch is on, and white with alpha 0x90
        // (about 56%) while it is off. The same pair is used for all three labels.
        firstLabel.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
        secondLabel.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
        thirdLabel.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
    }
}
