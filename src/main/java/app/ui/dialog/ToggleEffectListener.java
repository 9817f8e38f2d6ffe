/*
 * Reacts to the border switch of the text editor. It forwards the new state to the edit callback
 * when one is set, then enables or disables the four border seek bars.
 */
package app.ui.dialog;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ToggleEffectListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekBar firstBar, secondBar, thirdBar, fourthBar;
    public final TextView firstLabel, secondLabel;
    public final TextEditDialog owner;

    public ToggleEffectListener(TextEditDialog owner, SeekBar firstBar, SeekBar secondBar, SeekBar thirdBar,
                                SeekBar fourthBar, TextView firstLabel, TextView secondLabel) {
        this.owner = owner;
        this.firstBar = firstBar;
        this.secondBar = secondBar;
        this.thirdBar = thirdBar;
        this.fourthBar = fourthBar;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The callback may be null; in that case only the controls change.
        if (TextEditDialog.getEditCallback(owner) != null) {
            TextEditDialog.getEditCallback(owner).setBorderEnabled(isChecked);
        }
        firstBar.setEnabled(isChecked);
        secondBar.setEnabled(isChecked);
        thirdBar.setEnabled(isChecked);
        fourthBar.setEnabled(isChecked);
        // These are ARGB colors: opaque white while the border is on, and white with alpha 0x90
        // (about 56%) while it is off, so the two labels look disabled along with their bars.
        firstLabel.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
        secondLabel.setTextColor(isChecked ? 0xffffffff : 0x90ffffff);
    }
}
