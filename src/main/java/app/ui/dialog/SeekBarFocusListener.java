/*
 * When an EditText in AudioMixingDialog loses focus, this parses its volume with
 * AudioMixingDialog.parseVolume and moves the paired SeekBar to that value. Focus gains and views
 * that are not EditText are ignored.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

public class SeekBarFocusListener implements View.OnFocusChangeListener {

    public final AudioMixingDialog owner;
    public final SeekBar bar;

    public SeekBarFocusListener(final AudioMixingDialog owner, final SeekBar bar) {
        this.owner = owner;
        this.bar = bar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(v instanceof EditText)) {
            return;
        }
        if (!hasFocus) {
            final int volume = AudioMixingDialog.parseVolume((EditText) v);
            this.bar.setProgress(volume);
        }
    }
}
