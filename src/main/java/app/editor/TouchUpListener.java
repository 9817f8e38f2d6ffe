/*
 * On finger lift, always shows the control bar, whatever its current state.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class TouchUpListener implements View.OnTouchListener
{
    public final EditorActivity.FullscreenControls.ControlBarAnimator controls;

    public TouchUpListener(EditorActivity.FullscreenControls.ControlBarAnimator controlBarAnimator)
    {
        this.controls = controlBarAnimator;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            this.controls.showControls();
            this.controls.showControls();
        }

        // Returning true consumes the whole gesture; returning false on ACTION_DOWN would stop
        // ACTION_UP from arriving, so the bar would never show.
        return true;
    }
}
