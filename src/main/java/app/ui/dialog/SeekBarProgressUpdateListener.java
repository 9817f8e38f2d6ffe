/*
 * Recomputes the duration shown by a TransitionOptionsDialog on every progress change of its
 * SeekBar, whether the change comes from the user or from code. Touch start and touch stop need no
 * action.
 */
package app.ui.dialog;

import android.widget.SeekBar;

public class SeekBarProgressUpdateListener implements SeekBar.OnSeekBarChangeListener {

    public final TransitionOptionsDialog dialog;

    public SeekBarProgressUpdateListener(final TransitionOptionsDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TransitionOptionsDialog.refreshDuration(dialog);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
