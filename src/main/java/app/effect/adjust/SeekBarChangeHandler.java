/*
 * Copies the user's seek bar drags into the number field, whose text watcher then applies the
 * value.
 */
package app.effect.adjust;

import android.widget.SeekBar;

public class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final NumberWidgetView widget;

    public SeekBarChangeHandler(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code are ignored, which stops updateViews and the text handlers
        // from echoing back here.
        if (fromUser) {
            int newValue = NumberWidgetView.getMinValue(widget) + progress;
            NumberWidgetView.getEditText(widget).setText(String.valueOf(newValue));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
