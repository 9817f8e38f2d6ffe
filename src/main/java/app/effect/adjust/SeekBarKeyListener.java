/*
 * Key listener for the seek bar that consumes no key events; returning false lets the SeekBar's
 * default key handling run.
 */
package app.effect.adjust;

import android.view.KeyEvent;
import android.view.View;

public class SeekBarKeyListener implements View.OnKeyListener {
    public final NumberWidgetView widget;

    public SeekBarKeyListener(NumberWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
