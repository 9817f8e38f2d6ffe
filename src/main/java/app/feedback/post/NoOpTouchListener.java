/*
 * Returning false from onTouch passes the event on to the view's normal touch handling; the stored
 * image view is not consulted.
 */
package app.feedback.post;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.feedback.UICImageView;

/**
 * Touch listener that never consumes the touch event.
 */
public class NoOpTouchListener implements View.OnTouchListener {
    public NoOpTouchListener(UICImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public final UICImageView view;
}
