/*
 * On finger lift, shows the control bar when its currentState is 3 or 4, and hides it for any
 * other state.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class TouchHandler implements View.OnTouchListener
{
    public final EditorActivity.FullscreenControls.ControlBarAnimator controls;

    public TouchHandler(EditorActivity.FullscreenControls.ControlBarAnimator controlBarAnimator)
    {
        this.controls = controlBarAnimator;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int currentState = this.controls.currentState;

            if ( (currentState == 3) ||
                 (currentState == 4) )
            {
                this.controls.showControls();
                this.controls.showControls();
            } else {
                this.controls.hideControls();
            }
        }

        // Returning true consumes every touch. Without true on ACTION_DOWN, the view would not
        // receive the later ACTION_UP.
        return true;
    }
}
