/*
 * Consumes every touch by returning true, so touches on its view go no further and trigger
 * nothing.
 */
package app.editor.preview2;

import android.view.MotionEvent;
import android.view.View;

public class NoopTouchListener implements View.OnTouchListener {

    public final PreviewRevealTask panel;

    public NoopTouchListener(PreviewRevealTask panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
