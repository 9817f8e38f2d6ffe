/*
 * Scrolls the owning scroller's view by its current scrollOffset in pixels; ScrollTask posts one
 * of these to the main thread on each timer tick.
 */
package app.editor.preview2;

public class AutoScrollStep implements Runnable {
	private final TimelineAutoScroller.ScrollTask owner;

    public AutoScrollStep(TimelineAutoScroller.ScrollTask autoScrollStepOwner) {
        owner = autoScrollStepOwner;
    }

    @Override
    public void run() {
    	owner.scroller.scrollView.scrollByPixels(owner.scroller.scrollOffset);
    }
}
