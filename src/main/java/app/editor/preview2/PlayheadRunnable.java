/*
 * Runs on the main thread to seek a TimelineAutoScroller's scroll view to the carried Long
 * position, and does nothing when the scroller has no scroll view.
 */
package app.editor.preview2;

public class PlayheadRunnable implements Runnable {

    public final PlayheadEventCallback owner;
    public final Object value;


    public PlayheadRunnable(PlayheadEventCallback owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (null == TimelineAutoScroller.getScrollView(owner.owner))
            return;

        TimelineAutoScroller.getScrollView(owner.owner).seekToPositionUs(((Long) value).longValue());
    }

}
