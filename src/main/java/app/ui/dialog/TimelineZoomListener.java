/*
 * Turns pinch gestures into timeline zoom: each scale step divides the current horizontal span by
 * the previous one to get a step factor, passes it with the focus point to the scroll view's
 * scaler, and scales the stored scroll offset by the same factor. onScaleBegin resets the span,
 * the starting scroll and the scaled flag, so step factors within one gesture multiply out to its
 * total zoom. On end, and only if some step was applied, it logs an analytics event, recomputes
 * track widths and tells the scaler's listeners to reset.
 */
package app.ui.dialog;

import android.view.ScaleGestureDetector;

import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

import java.util.HashMap;

import app.iap.FlurryAnalytics;

/**
 * Handles the timeline's pinch-zoom gesture.
 */
public class TimelineZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final TimelineHorizontalScrollView scrollView;
    public float previousSpan;
    public float startScrollX;
    public boolean scaled = false; // Did the user actually zoom or merely interact with the detector?

    public TimelineZoomListener(TimelineHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentSpanX = detector.getCurrentSpanX();
        // Example: spans of 200 then 300 give a factor of 1.5; a previous span of zero or less
        // gives 1, so nothing divides by zero.
        float scaleFactor = previousSpan > 0 ? currentSpanX / previousSpan : 1;
        float focusX = detector.getFocusX();
        if (TimelineHorizontalScrollView.scalerOf(scrollView).applyZoom(scaleFactor, focusX)) {
            scaled = true;
            int scrollX = TimelineHorizontalScrollView.scrollerStartOf(scrollView);
            // When the scroller start lies strictly between 0 and the tracked offset, track widths
            // are recomputed during the gesture rather than only at its end.
            if (scrollX > 0 && scrollX < startScrollX) {
                scrollView.updateTrackWidths();
            }
            // Kept as a float so repeated small factors do not lose precision; only the value
            // given to the view is cut to an int.
            startScrollX *= scaleFactor;
            scrollView.setScrollX((int) startScrollX);
        }
        // Updated even when applyZoom rejects a step, so the next factor is measured from this
        // span rather than carrying over the skipped change.
        previousSpan = currentSpanX;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        previousSpan = detector.getCurrentSpanX();
        startScrollX = scrollView.getScrollX();
        scaled = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scaled) {
            FlurryAnalytics.logEventWithParams("edit_timeline_zoom", new HashMap<>());
            scrollView.updateTrackWidths();
            TimelineHorizontalScrollView.scalerOf(scrollView).notifyListenersReset();
        }
    }
}
