/*
 * Copies a SeekBar's progress into its EditText in AudioMixingDialog, the reverse direction of
 * SeekBarFocusListener.
 */
package app.ui.dialog;

import android.widget.EditText;
import android.widget.SeekBar;

public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioMixingDialog owner;
    public final EditText text;

    public SeekBarProgressListener(final AudioMixingDialog owner, final EditText text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are copied, so progress set in code, such as by SeekBarFocusListener, is
        // not written back into the text field.
        if (fromUser) {
            text.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
