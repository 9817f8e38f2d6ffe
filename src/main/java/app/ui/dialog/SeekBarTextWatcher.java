/*
 * Text watcher that moves a seek bar to the number typed into a field, clamped to 0..100: typing
 * 150 sets 100 and -5 sets 0. Empty text leaves the bar where it is, and text that is not an
 * integer is ignored because the parse error is caught. Only afterTextChanged does any work.
 */
package app.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

import app.diagnostics.StringUtils;

public class SeekBarTextWatcher implements TextWatcher {
    public final AudioMixingDialog fragment;
    public final SeekBar seekBar;

    public SeekBarTextWatcher(AudioMixingDialog fragment, SeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (!StringUtils.isEmpty(s)) {
                int volumeValue = Integer.parseInt(s.toString());
                seekBar.setProgress(Math.min(100, Math.max(0, volumeValue)));
            }
        } catch (NumberFormatException e) {

        }
    }
}
