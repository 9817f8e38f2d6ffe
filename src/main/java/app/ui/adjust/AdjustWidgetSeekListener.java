/*
 * Mirrors seek bar drags into the widget's value field: a progress change made by the user writes
 * minimum plus progress as text, and touch start and stop are ignored.
 */
package app.ui.adjust;

import android.widget.SeekBar;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class AdjustWidgetSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AdjustValueWidgetView widget;

    public AdjustWidgetSeekListener(AdjustValueWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are mirrored, so setProgress calls made from the text side do not
        // rewrite the text; with minimum -50, progress 60 shows "10".
        if (fromUser) {
            AdjustValueWidgetView.getValueEdit(widget).setText(String.valueOf(AdjustValueWidgetView.getMinValue(widget) + progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }
}
