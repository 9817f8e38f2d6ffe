package app.clip.fx;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener to distinguish events for starting event of drag.
 *
 * <p>On a move over a selected view, the parent is kept from intercepting the
 * touch, and once the gesture has lasted at least 150 ms the view is dragged.
 */
public class ItemDragTouchListener implements View.OnTouchListener {

    /**
     * Creates an on-drag, touch-handling callback for the supplied timeline.
     *
     * @param track the timeline that owns the touched views
     */
    public ItemDragTouchListener(TimelineTrack track) {this.track = track;}

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Only moves on a selected view are claimed. Every other event returns false so
            // scrolling and clicks go on as usual.
            if (view.isSelected()) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                final long delta = motionEvent.getEventTime() - motionEvent.getDownTime();
                // Time is counted from ACTION_DOWN, so any move 150 ms or more after the press
                // starts a drag. startDrag is called again on every later move.
                if (delta >= 150L) {
                    TimelineTrack.startDrag(track, view);
                }
                return true;
            }
        }
        return false;
    }

    public final TimelineTrack track;
}
