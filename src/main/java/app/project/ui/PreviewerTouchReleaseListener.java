/*
 * Touch listener that shows the control bar when a touch ends and schedules it to hide again.
 * Unlike PreviewerTouchModeListener, it ignores the control bar state and never hides the bar on a
 * touch.
 */
package app.project.ui;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerTouchReleaseListener implements View.OnTouchListener
{
    public final PreviewerActivity.ControlBarController previewerHolder;

    public PreviewerTouchReleaseListener(PreviewerActivity.ControlBarController controller) {
        this.previewerHolder = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            previewerHolder.showControls();
            previewerHolder.scheduleHide();
        }
        // Every event is consumed, including ACTION_DOWN, so the later ACTION_UP is delivered to
        // this listener.
        return true;
    }
}
