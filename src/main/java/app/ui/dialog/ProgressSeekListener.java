/*
 * Drives a VolumeDialog's volume bar during a drag. Starting a drag switches the mute switcher to
 * child 0, makes the bar fully opaque and shows the thumb label. Every progress change repositions
 * that label, and releasing the thumb hides it.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.SeekBar;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final VolumeDialog owner;

    ProgressSeekListener(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VolumeDialog.updateThumbPosition(owner);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        VolumeDialog.getMuteSwitcher(owner).setDisplayedChild(0);
        VolumeDialog.getVolumeBar(owner).setAlpha(1.0f);
        VolumeDialog.getThumbText(owner).setVisibility(View.VISIBLE);
        VolumeDialog.updateThumbPosition(owner);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VolumeDialog.getThumbText(owner).setVisibility(View.INVISIBLE);
    }

}
