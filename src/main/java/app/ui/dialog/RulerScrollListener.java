/*
 * Redraws a RulerView when the timeline scroll position changes or updates. Scroll start, scroll
 * end, position start and settle events are ignored.
 */
package app.ui.dialog;

import com.torletro.powerdirector.widget.RulerView;
import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

public class RulerScrollListener implements TimelineHorizontalScrollView.ScrollListener {
    public final RulerView rulerView;

    public RulerScrollListener(RulerView rulerView) {
        this.rulerView = rulerView;
    }

    @Override
    public void onUserScrollStart() {
    }

    @Override
    public void onUserScrollEnd() {
    }

    @Override
    public void onPositionStart(long usec, boolean isPlaying, int eventId) {
    }

    @Override
    public void onPositionChanged(long usec, boolean isPlaying, int eventId) {
        // invalidate() only schedules a redraw. The usec, isPlaying and eventId arguments are not
        // used.
        rulerView.invalidate();
    }

    @Override
    public void onPositionUpdate(long usec, boolean isPlaying, int eventId) {
        rulerView.invalidate();
    }

    @Override
    public void onSettled() {
    }
}
