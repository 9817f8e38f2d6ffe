/*
 * Mirrors a seek bar's progress into a text label and into the TextEditDialog's shadow distance.
 */
package app.ui.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final TextEditDialog dialog;
    public final TextView label;

    public SeekBarLabelListener(TextEditDialog dialog, TextView textView) {
        this.dialog = dialog;
        this.label = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows half the progress and the callback gets double it: progress 5 gives the
        // label "2.5" and distance 10. Locale.ENGLISH keeps '.' as the decimal separator.
        this.label.setText(String.format(Locale.ENGLISH, "%.1f", progress / 2.0F));
        if (TextEditDialog.getEditCallback(this.dialog) != null) {
            TextEditDialog.getEditCallback(this.dialog).setShadowDistance(progress * 2);
        }
    }

    /**
     * Touch start and stop need no handling; only progress changes matter.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
