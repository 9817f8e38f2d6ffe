/*
 * Uses a seek bar as a border width control for the text edit dialog. Each progress step is half a
 * unit, shown with one decimal and scaled into the width passed to the edit callback.
 */
package app.ui.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextEditDialog owner;
    public final TextView valueText;

    public VolumeSeekListener(TextEditDialog owner, TextView valueText) {
        this.owner = owner;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For progress 7 the label reads 3.5 and the width set is 3.5 × 0.03 = 0.105;
        // Locale.ENGLISH keeps the decimal separator a dot.
        float space = progress / 2.0f;
        valueText.setText(String.format(Locale.ENGLISH, "%.1f", space));
        // Without an edit callback only the label changes; programmatic changes update the width
        // as well, since fromUser is not checked.
        if (TextEditDialog.getEditCallback(owner) != null) {
            TextEditDialog.getEditCallback(owner).setBorderWidth((float) (space * 0.03));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
