/*
 * Consumes every touch on the effect fragment's root view by always returning true, so those
 * touches are not passed to its parent.
 */
package app.ui.adjust;

import android.view.MotionEvent;
import android.view.View;

public class EffectTouchListener implements View.OnTouchListener {
    public final EffectFragment fragment;

    public EffectTouchListener(EffectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
