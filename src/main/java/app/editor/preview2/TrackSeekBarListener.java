/*
 * Maps a SpeedPanel seek bar's position to a speed option index and shows the value in a toast
 * that stays pinned during the drag.
 */
package app.editor.preview2;

import android.widget.SeekBar;

import app.ui.dialog.TextFader;

public class TrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SpeedPanel owner;
	
    public TrackSeekBarListener(SpeedPanel speedPanel) {
    	owner = speedPanel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only a new index is handled. The panel records it and updates its display, but the speed
		// is set and the listener notified only when an option exists at that index.
		if(SpeedPanel.getCurrentIndex(owner) != progress) {
			SpeedPanel.setCurrentIndex(owner, progress);
			SpeedPanel.onSeekChangedOf(owner, progress);
			SpeedPanel.SpeedOption opt = SpeedPanel.getOptionAtIndexOf(owner, progress);
			if(opt != null) {
				SpeedPanel.getSpeedSetting(owner).setSpeed(opt.speed);
				owner.notifyListener();
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		SpeedPanel.getToastView(owner).setPinned(true);
		SpeedPanel.onSeekChangedOf(owner, seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		TextFader toast = SpeedPanel.getToastView(owner);
		toast.setPinned(false);
		toast.restartAutoHideTimer();
	}
}
