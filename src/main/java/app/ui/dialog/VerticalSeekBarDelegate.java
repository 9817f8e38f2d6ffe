/*
 * Forwards the seek bar callbacks to the user listener stored on the VerticalSeekBar, when one is
 * set. It also tracks whether a touch drag is in progress.
 */
package app.ui.dialog;

import android.widget.SeekBar;

import com.torletro.powerdirector.widget.VerticalSeekBar;

public class VerticalSeekBarDelegate implements android.widget.SeekBar.OnSeekBarChangeListener {

    private final VerticalSeekBar seekBar;
    private boolean tracking;

    public VerticalSeekBarDelegate(VerticalSeekBar owner) {
        this.seekBar = owner;
        this.tracking = false;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if(VerticalSeekBar.getUserListener(this.seekBar) != null) {
            // The fromUser argument passed on is the tracking flag, not the framework's value, so
            // it is true only between the start and stop of a touch drag.
            VerticalSeekBar.getUserListener(this.seekBar).onProgressChanged(seekBar, progress, tracking);
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        // Set before forwarding, so progress changes raised during the user's start callback
        // already report true.
        tracking = true;
        if(VerticalSeekBar.getUserListener(this.seekBar) != null) {
            VerticalSeekBar.getUserListener(this.seekBar).onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        tracking = false;
        if(VerticalSeekBar.getUserListener(this.seekBar) != null) {
            VerticalSeekBar.getUserListener(this.seekBar).onStopTrackingTouch(seekBar);
        }
    }

}
