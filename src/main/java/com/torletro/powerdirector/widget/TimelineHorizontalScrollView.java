/*
 * Turns horizontal scrolling of the timeline into a position value and back, using the
 * ZoomController scale to map between scroll pixels and position. Scroll changes from
 * computeScroll or scrollTo update positionUs and call notifyPosition, which tells ScrollListeners
 * a movement started or updated. It also posts debounced Handler messages that report the final
 * position and a settle about 100 ms after the last change. Touch events drive the user scroll
 * start and end callbacks and pinch zooming, while mouse wheel events zoom in steps. Drag events
 * are forwarded to children, with vertical auto-scrolling of the track list near its edges.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;


import app.editor.ResourceStyleables;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.ui.dialog.ZoomController;
import app.ui.dialog.TimelineZoomListener;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineHorizontalScrollView extends HorizontalScrollView
        implements Handler.Callback, View.OnGenericMotionListener {
    public static final String TAG = TimelineHorizontalScrollView.class.getSimpleName();

    /**
     * Message codes for the Handler; positions and settles are delivered through it so that bursts
     * of scroll changes collapse into one callback.
     */
    private static final int MSG_POSITION_UPDATE = 1;
    private static final int MSG_SETTLE = 2;
    private static final int MSG_SCROLL_ENDED = 3;
    private static final int MSG_SCROLL_STARTED = 4;
    /**
     * Created only outside edit mode, so the posting methods below depend on a real runtime view.
     */
    public Handler handler;
    /**
     * True from the first position change until the delayed position-update message runs. This
     * separates the onPositionStart call from the following onPositionUpdate calls.
     */
    public boolean scrolling;
    /**
     * Marks a position set in code while not scrolling; every touch event reaching onTouchEvent
     * clears it.
     */
    public boolean seeking;

    /**
     * Set when a drop lands during the current drag, then copied onto the dragged view's tag when
     * the drag ends.
     */
    public boolean dropped;
    /**
     * A negative value means no reference Y has been taken yet for the current drag.
     */
    public float dragStartY = -1;

    public final List<ScrollListener> listeners;
    public int headerWidth = 0;
    // Hold the width of this view after init layout.
    public int viewWidth = 0;
    public long positionUs = 0;
    public final ZoomController scaler;
    public TouchScrollingHandler touchScrollingHandler;
    public boolean touchScrollingDisabled = false;
    public DispatchDragListener dispatchDragListener;
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new TimelineZoomListener(this);
    public final ScaleGestureDetector scaleDetector;

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styleable index 1 is read as pixels per second, default 50, and index 0 as the header
        // width, default 0.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, ResourceStyleables.TimelineHorizontalScrollView, defStyle, 0);

        // Zoom control.
        int scalePixelsPerSecond = styledAttributes.getDimensionPixelSize(1, 50);
        // The scale is the inverse of the pixel density, so the default 50 gives 0.02 per pixel.
        float initialScaleValue = 1.0f / scalePixelsPerSecond;
        scaler = new ZoomController(context, initialScaleValue);
        headerWidth = styledAttributes.getDimensionPixelSize(0, 0);

        listeners = new ArrayList<>();
        if (!isInEditMode())
            this.handler = new Handler(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        // Recycled only after both values have been read, since the TypedArray cannot be used
        // afterwards.
        styledAttributes.recycle();

        // Setup mouse handling.
        setOnGenericMotionListener(this);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public void setDisableTouchScrolling(final boolean disabled){
        touchScrollingDisabled = disabled;
    }

    public boolean isTouchScrollingDisabled() {
        return touchScrollingDisabled;
    }

    public void setDispatchDragListener(DispatchDragListener listener) { dispatchDragListener = listener; }

    public void setTouchScrollingHandler(TouchScrollingHandler handler) {
        touchScrollingHandler = handler;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (isInEditMode())
            return;

        // Keeps the old value so listeners are notified only on a real change. For example,
        // scrollX 120 at scale 0.02 gives 2.4, which rounds to 2, and the result is clamped at 0.
        long positionUs = this.positionUs;
        this.positionUs = Math.max(Math.round(getScrollX() * scaler.getScale()), 0);
        if (positionUs == this.positionUs)
            return;
        notifyPosition();
    }

    public void addScrollListener(ScrollListener l) {
        listeners.add(l);
    }

    public void removeScrollListener(ScrollListener l) {
        listeners.remove(l);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                this.dropped = false;
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DROP:
                this.dropped = true;
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // The local state may be any object, so a failed cast is logged rather than
                // breaking drag dispatch.
                try {
                    View draggedView = ((View) event.getLocalState());
                    if (draggedView != null)
                        draggedView.setTag(R.id.drop_in_timeline, dropped);
                } catch (ClassCastException e) {
                    Log.w(TAG, e.getMessage());
                }
                this.dragStartY = -1;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event of a drag only records its Y; later events measure
                // movement against it.
                if (dragStartY < 0) {
                    dragStartY = event.getY();
                } else {
                    ObservableScrollView vg = (ObservableScrollView) findViewById(R.id.tracks_of_not_main);
                    if (vg == null)
                        break;
                    float dela = event.getY() - dragStartY;
                    int vgTop = vg.getTop();
                    int vgHeight = vg.getHeight();
                    int vgScrollY = vg.getScrollY();
                    // Auto-scrolls only when moving down inside the bottom 20% or up inside the
                    // top 20%. With top 0, height 500, Y 450 and a delta of 30, the list scrolls
                    // by 3 px.
                    if ((dela > 0 && event.getY() > vgTop + vgHeight * 0.8f) || (dela < 0 && event.getY() < vgTop + vgHeight * 0.2f)) {
                        vgScrollY += (int) (dela * 0.1f);
                        vg.setScrollY(vgScrollY);
                    }
                }
            default:
                break;
        }

        // The extra listener gets the event only when no child handled it.
        boolean result = super.dispatchDragEvent(event);
        if (!result && dispatchDragListener != null) {
            result = dispatchDragListener.onDragEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled with a handler set, only an ACTION_DOWN the handler accepts re-enables
        // scrolling, and every other event is dropped.
        if (touchScrollingDisabled && touchScrollingHandler != null){
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN){
                // event should be re-dispatched only by down event.
                return false;
            }

            if (!touchScrollingHandler.canTakeTouch())
                return false;

            touchScrollingDisabled = false;
            // should reset touch status to fit the re-dispatch touch down event.
            scrolling = false;
            seeking = false;

            return super.dispatchTouchEvent(ev);
        }
        // On release, the scroll end is reported at once and a settle is posted 100 ms later; a
        // press reports the scroll start.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            notifyUserScrollEnd();
            postSettle();
        }
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            notifyUserScrollStart();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    /**
     * Update track width based on the most right side of it's internal tracks' contents.
     */
    public void updateTrackWidths() {
        // assign as a supply for user's continue scroll.
        int trackWidth = getMaxTrackWidth() + viewWidth + TextFitUtil.getScreenWidth() / 2;
        trackWidth -= headerWidth;

        // Expects the only child to be a ViewGroup whose direct children are the tracks.
        ViewGroup layoutWrapper = (ViewGroup) getChildAt(0);
        int tracks = layoutWrapper.getChildCount();
        for (int i = 0; i < tracks; i++) {
            View track = layoutWrapper.getChildAt(i);
            ViewGroup.LayoutParams lp = track.getLayoutParams();
            lp.width = trackWidth;
            track.setLayoutParams(lp);
        }
    }

    /**
     * Get width of the tracks with maximum width, based on the most right side of it's internal content views.
     */
    private int getMaxTrackWidth() {
        long trackWidth = 0;
        List<TLContentTrackView> tracks = findTrackViews(this);
        for (TLContentTrackView track : tracks) {
            // The last child is taken as the rightmost clip; an empty track yields null and counts
            // as 0.
            TLScalableView last = (TLScalableView) track.getChildAt(track.getChildCount() - 1);
            trackWidth = Math.max(trackWidth, last == null ? 0 : last.getScaledRight());
        }
        return (int)trackWidth;
    }

    /**
     * Get the max width in full tracks, including invisible part, minus the width of this view.
     */
    private int getScrollerStart() {
        int max = 0;
        List<TLContentTrackView> tracks = findTrackViews(this);
        for (TLContentTrackView track : tracks) {
            max = Math.max(max, track.getWidth());
        }
        // Can be negative when every track is narrower than the view.
        return max - viewWidth;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Consumes the touch without scrolling so the gesture goes nowhere else.
        if (touchScrollingDisabled) {
            return true;
        }

        seeking = false;

        // The scale detector sees every event but consumes it only while a pinch is in progress;
        // otherwise normal scrolling handles it.
        boolean ret = scaleDetector.onTouchEvent(event) && scaleDetector.isInProgress();
        return ret || super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // A negative vertical wheel value zooms out; zero or positive zooms in.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (value < 0.0f) {
                    zoomStep(false);
                } else {
                    zoomStep(true);
                }
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Helper for mouse control.
     */
    public final void zoomStep(boolean isZoomIn) {
        final float DELTA = 0.05f;
        float step = 1f;
        float delta = isZoomIn ? DELTA: -DELTA ;
        boolean zoomed = false;
        float scrollX = getScrollX();

        // Makes two zoom attempts, first with step 1 and then with 1 plus or minus 0.05. Each
        // applied step scales scrollX, so zooming in from 400 gives 400, then 420.
        for (int i = 0; i < 2; i++, step += delta) {
            float pivot = scaleDetector.getFocusX();
            float newScrollX;
            if (scaler.applyZoom(step, pivot)) {
                int newScroller = getScrollerStart();
                // Widens the tracks right away when the scrollable range has fallen below the
                // current scroll position.
                if (newScroller > 0 && newScroller < scrollX) {
                    updateTrackWidths();
                }

                zoomed = true;
                newScrollX = scrollX * step;
                setScrollX((int) newScrollX);
                scrollX = newScrollX;
            }
        }

        // After any applied step, the widths are refreshed again and zoom listeners are told to
        // reset.
        if (zoomed) {
            FlurryAnalytics.logEventWithParams("edit_timeline_zoom", new HashMap<String, String>());
            TimelineHorizontalScrollView.this.updateTrackWidths();
            scaler.notifyListenersReset();
        }
    }

    public final void notifyUserScrollStart() {
        for (ScrollListener l : listeners) {
            l.onUserScrollStart();
        }
    }

    public final void notifyUserScrollEnd() {
        for (ScrollListener l : listeners) {
            l.onUserScrollEnd();
        }
    }

    /**
     * Always reschedules the delayed position report. The first change after idle sends
     * onPositionStart; later changes send onPositionUpdate and push back an already pending
     * settle.
     */
    public final void notifyPosition() {
        postPositionUpdate();
        if (scrolling) {
            for (ScrollListener l : listeners)
                l.onPositionUpdate(positionUs, seeking, 0);
            if (handler.hasMessages(MSG_SETTLE)) {
                postSettle();
            }
        } else {
            scrolling = true;
            for (ScrollListener l : listeners)
                l.onPositionStart(positionUs, seeking, 0);
        }
    }

    /**
     * Removing before sending means only the last request within 100 ms is delivered.
     */
    public final void postSettle() {
        handler.removeMessages(MSG_SETTLE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SETTLE, 0, 0), 100);
    }

    public final void postPositionUpdate() {
        handler.removeMessages(MSG_POSITION_UPDATE);
        // The seeking flag is captured when the message is posted, not when it runs.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_POSITION_UPDATE, seeking ? 1 : 0, 0), 100);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_POSITION_UPDATE:
                // Ends the scrolling phase so the next change starts again with onPositionStart.
                scrolling = false;
                for (ScrollListener l : listeners)
                    l.onPositionChanged(positionUs, msg.arg1 != 0, 0);
                return true;
            case MSG_SETTLE:
                for (ScrollListener l : listeners)
                    l.onSettled();
                return true;
            case MSG_SCROLL_ENDED:
                for (ScrollListener l : listeners)
                    l.onUserScrollEnd();
                return true;
            case MSG_SCROLL_STARTED:
                for (ScrollListener l : listeners)
                    l.onUserScrollStart();
                return true;
        }
        return false;
    }

    public long getPositionUs() {
        return positionUs;
    }

    /**
     * Internal method to convert continuous position us to scroll x.
     */
    public final int positionToScrollX(long positionUs) {
        // Negative positions clamp to 0. The position is stored before conversion; 1000 at an
        // inverse scale of 0.05 becomes scroll x 50.
        if (positionUs < 0) {
            positionUs = 0;
        }
        this.positionUs = positionUs;
        // round to pixel
        int scrollX = (int) Math.round(positionUs * scaler.getInverseScale());
        // A jump that starts while not scrolling is marked as seeking.
        if (!scrolling)
            seeking = true;
        postPositionUpdate();
        return scrollX;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (isInEditMode())
            return;

        // A repeated x is ignored. Other values round-trip through the position so the final pixel
        // matches the stored position.
        if (x == getScrollX())
            return;

        int finalScrollX = positionToScrollX(Math.round(x * scaler.getScale()));
        super.scrollTo(finalScrollX, y);
        notifyPosition();
    }

    public ZoomController getScaler() {
        return scaler;
    }

    public int getHeaderWidth() {
        return headerWidth;
    }

    public void scrollByPixels(int pixels) {
        // Converts the pixel delta into a position delta at the current scale before seeking.
        long positionDeltaUs = Math.round(pixels * scaler.getScale());
        seekToPositionUs(positionUs + positionDeltaUs);
    }

    public void seekToPositionUs(long positionUs) {
        if (positionUs == this.positionUs)
            return;

        int scrollX = positionToScrollX(positionUs);
        // Use smooth scroll for small jumps.
        if (Math.abs(scrollX - getScrollX()) <= (getWidth() + headerWidth) / 2) {
            smoothScrollTo(scrollX, getScrollY());
        } else {
            scrollTo(scrollX, getScrollY());
        }
    }

    /**
     * Depth-first search that stops at each track view and does not descend into it.
     */
    public final List<TLContentTrackView> findTrackViews(ViewGroup root) {
        List<TLContentTrackView> tracks = new ArrayList<>();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child instanceof TLContentTrackView) {
                tracks.add((TLContentTrackView) child);
            } else if (child instanceof ViewGroup) {
                tracks.addAll(findTrackViews((ViewGroup)child));
            }
        }
        return tracks;
    }

    public interface DispatchDragListener{
        boolean onDragEvent(DragEvent dragEvent);
    }

    /**
     * Per scroll burst, onPositionStart comes first, then onPositionUpdate calls, then
     * onPositionChanged after 100 ms idle; onSettled follows a touch release.
     */
    public interface ScrollListener {
        void onUserScrollEnd();

        void onPositionUpdate(long updateUs, boolean seeking, int source);

        void onSettled();

        void onPositionStart(long updateUs, boolean seeking, int source);

        void onUserScrollStart();

        void onPositionChanged(long updateUs, boolean seeking, int source);
    }

    /**
     * Decides whether a press may re-enable touch scrolling while it is disabled.
     */
    public interface TouchScrollingHandler{
        boolean canTakeTouch();
    }

    /**
     * Static accessors exposing the scaler and the private scroller-start computation.
     */
    public static ZoomController scalerOf(TimelineHorizontalScrollView tlhsv) { return tlhsv.scaler; }
    public static int scrollerStartOf(TimelineHorizontalScrollView tlhsv) { return tlhsv.getScrollerStart(); }
}
