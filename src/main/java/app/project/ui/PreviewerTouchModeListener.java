/*
 * Touch listener that toggles the previewer's control bar when a touch ends.
 */
package app.project.ui;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerTouchModeListener implements View.OnTouchListener
{
    public final PreviewerActivity.ControlBarController previewerHolder;

    public PreviewerTouchModeListener(PreviewerActivity.ControlBarController controller) {
        previewerHolder = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_UP acts. The listener returns true for every event, including ACTION_DOWN,
        // which makes Android keep delivering the gesture so that the UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int state = PreviewerActivity.getControlBarState(previewerHolder);
            // In states 3 and 4, the leave-fullscreen button and the movie control bar are made
            // visible, then the controls are shown and an auto-hide is scheduled. Every other
            // state hides the controls instead.
            if (state == 3 || state == 4) {
                PreviewerActivity.getLeaveFullscreenButton(previewerHolder.activity).setVisibility(View.VISIBLE);
                PreviewerActivity.getMovieControlBar(previewerHolder.activity).setVisibility(View.VISIBLE);
                previewerHolder.showControls();
                previewerHolder.scheduleHide();
            } else {
                previewerHolder.hideControls();
            }
        }
        return true;
    }
}
