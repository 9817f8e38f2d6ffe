/*
 * Feeds seek bar movement into its OpacityControlPanel. The toast stays pinned while a finger is
 * down, and each new progress value is stored, shown and reported with stopTracking false.
 * Releasing the bar reports once more with stopTracking true and lets the toast hide itself again.
 */
package app.editor.preview2;

import android.widget.SeekBar;

import app.ui.dialog.TextFader;

public class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final OpacityControlPanel panel;

    public OpacitySeekBarListener(OpacityControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        panel.toastText.setPinned(true);
        panel.updateToast(seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (panel.progress != progress) {
            panel.progress = progress;
            panel.updateToast(progress);
            panel.fireCallback(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        panel.fireCallback(true);
        TextFader toast = panel.toastText;
        toast.setPinned(false);
        toast.restartAutoHideTimer();
    }
}
