/*
 * Scrolls the timeline while a drag hovers over the left or right edge controller views. Entering
 * a controller starts a Timer that posts an AutoScrollStep to the main thread every 100 ms,
 * scrolling the view by scrollOffset. Drag location updates scrollOffset and forwards a
 * position-translated copy of the event to the scroll view; exit, end or pause cancels the timer.
 * release unregisters the bus subscriber, stops the timer and drops the activity and view
 * references.
 */
package app.editor.preview2;

import android.app.Activity;
import android.os.Parcel;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class handling edge auto scroll of the timeline when dragging.
 */
public class TimelineAutoScroller {
	private static final String TAG = "c";
    private final int autoScrollMargin = 100;
    private final int autoScrollInterval = 100;
    /**
     * Maximum pixels per tick: scrollOffset is this value times a fraction, from about -1 at the
     * left controller's outer edge to 1 at the right one's.
     */
    private final int autoScrollRange = 750;

    private Activity activity;
    TimelineHorizontalScrollView scrollView;
    private View leftController;
    private View rightController;

    private Object timerLock = new Object();
    private Timer timer = null;
    
    int scrollOffset = 0;

    public TimelineAutoScroller(Activity timelineUiActivity, TimelineHorizontalScrollView timelineScroller) {
        this.activity = timelineUiActivity;
        this.scrollView = timelineScroller;
        registerScrollListener();
        bindScrollControllers(timelineUiActivity);
    }

    public void pause() {
        cancelTimer();
    }

    public void release() {
        unregisterScrollListener();
        cancelTimer();
        this.activity = null;
        this.scrollView = null;
    }

    private void registerScrollListener() {
        EventBus.register(scrollCallback);
    }

    private void unregisterScrollListener() {
        EventBus.unregister(scrollCallback);
    }

    private void bindScrollControllers(Activity activity) {
        leftController = activity.findViewById(R.id.left_scroll_controller);
        rightController = activity.findViewById(R.id.right_scroll_controller);
        rightController.setOnDragListener(dragListener);
        leftController.setOnDragListener(dragListener);
    }

    /**
     * Maps the drag x within a controller to a fraction. With width 200 and x 50, the left
     * controller gives -(200-50)/200 = -0.75, so scrollOffset -562; the right controller gives
     * 0.25, so 187.
     */
    private void updateScrollFromDrag(View controller, float x) {
        int dx = (int) x;
        int width = controller.getWidth();
        if(controller.getId() == R.id.left_scroll_controller) {
            updateScrollOffset(-(float)(width-dx) / width);
        } else if(controller.getId() == R.id.right_scroll_controller) {
            updateScrollOffset((float)dx / width);
        }
    }

    private void updateScrollOffset(float offset) {
        scrollOffset = (int) (autoScrollRange * offset);
    }
    
    /**
     * Rebuilds the event with x shifted into the scroll view's coordinates. On the right
     * controller, x moves by the scroll view width minus the controller width, as if the
     * controller sat at the view's right edge; on the left controller, x is kept.
     */
    private DragEvent translateDragEvent(View controller, DragEvent event) {
    	float x = event.getX();
        float dx = x;
        if(controller.getId() == R.id.right_scroll_controller && rightController != null) {
            dx = event.getX() + scrollView.getWidth() - rightController.getWidth();
        }

        DragEvent e = null; 
        Parcel parcel = null; 
        try { 
            parcel = Parcel.obtain(); 
            // Fields go in the order action, x, y, a zero result flag, then clip data and clip
            // description, each preceded by 1 if present or 0 if null; setDataPosition(0) rewinds
            // the parcel for reading.
            parcel.writeInt(event.getAction()); 
            parcel.writeFloat(dx); 
            parcel.writeFloat(event.getY()); 
            parcel.writeInt(0); 
            if (event.getClipData() == null) { 
                parcel.writeInt(0); 
            } else { 
                parcel.writeInt(1); 
                event.getClipData().writeToParcel(parcel, 0); 
            } 
            if (event.getClipDescription() == null) { 
                parcel.writeInt(0); 
            } else { 
                parcel.writeInt(1); 
                event.getClipDescription().writeToParcel(parcel, 0); 
            } 
            parcel.setDataPosition(0); 
            
            // Rebuild the event from the parcel through the public creator. 
            e = DragEvent.CREATOR.createFromParcel(parcel); 
        } finally { 
            // Recycled in finally, so the parcel is released even when writing or rebuilding
            // throws.
            if (parcel != null) { 
                parcel.recycle(); 
            } 
        } 
        return e; 
    }

    /**
     * Restarts rather than stacks: any running timer is cancelled under timerLock before a new one
     * is scheduled with a 100 ms delay and period. Does nothing once release has nulled the
     * references.
     */
    private synchronized void startTimer() {
        if(scrollView == null || activity == null) {
            return;
        }
        Log.v(TAG, "Start timer");
        TimerTask runner = new ScrollTask(this);
        synchronized (timerLock) {
            cancelTimer();
            timer = new Timer("AutoScroller Timer ");
            timer.schedule(runner, autoScrollInterval, autoScrollInterval);
        }
    }

    /**
     * With no timer this does nothing. Otherwise purge drops cancelled tasks and the field is
     * cleared, so startTimer can create a fresh Timer.
     */
    private void cancelTimer() {
        synchronized (timerLock) {
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * processEvent treats the event data as a Float fraction for updateScrollOffset, e.g. 0.5
     * gives 375 pixels per tick.
     */
    private EventBus.Subscriber scrollCallback = new EventBus.Subscriber(EventBus.EventType.PREVIEW_AUTO_SCROLL) {

        /** The bus hands this type the playhead in microseconds (a Long): no scroll speed. */
        @Override
        public void onEvent(Object eventData) {
        }

        public void processEvent(EventBus.EventType eventType, Object eventData) {
            Float value = (Float) eventData;
            updateScrollOffset(value);
        }
    };

	private View.OnDragListener dragListener = new DragHandler();
	
    /**
     * Runs on the Timer thread, so it only posts the scroll step to the main thread and never
     * touches the view itself.
     */
    static class ScrollTask extends TimerTask {
        final TimelineAutoScroller scroller;

        public ScrollTask(TimelineAutoScroller scroller) {
        	this.scroller = scroller;
        }

        @Override
        public void run() {
            App.runOnMainThread(new AutoScrollStep(this));
        }
    }
    private class DragHandler implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
        	// While the scroll view has touch scrolling disabled, every drag event is consumed and
        	// ignored.
        	if(scrollView != null && scrollView.isTouchScrollingDisabled()) {
        		return true;
        	}
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps these views
            // receiving the rest of the drag.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    updateScrollFromDrag(v, event.getX());
                    // The offset is updated before forwarding, and the forwarded event carries the
                    // translated x in the scroll view's coordinates.
                    scrollView.dispatchDragEvent(translateDragEvent(v, event));
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    onEnterZone(v);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    cancelTimer();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    cancelTimer();
                    break;
                case DragEvent.ACTION_DROP:
                    scrollView.dispatchDragEvent(translateDragEvent(v, event));
                    break;
                default:
                    break;
            }
            return true;
        }

        private void onEnterZone(View v) {
            startTimer();
        }

    }

    public static TimelineHorizontalScrollView getScrollView(TimelineAutoScroller scroller) { return scroller.scrollView; }
}
