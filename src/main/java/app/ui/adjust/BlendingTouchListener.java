/*
 * Consumes every touch on the blending fragment's root view by always returning true, so those
 * touches are not passed to its parent.
 */
package app.ui.adjust;

import android.view.MotionEvent;
import android.view.View;

public class BlendingTouchListener implements View.OnTouchListener {
    public final BlendingFragment fragment;

    public BlendingTouchListener(BlendingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
