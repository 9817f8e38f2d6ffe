/*
 * Swallows every touch on the view it is set on. onTouch always returns true, so each event counts
 * as consumed and goes no further.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class ConsumeTouchListener implements View.OnTouchListener {
    public final EditorActivity activity;

    public ConsumeTouchListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
