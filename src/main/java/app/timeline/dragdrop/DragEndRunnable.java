/*
 * Runnable handed to animateDrop; running it resets the handler's drop state once an asynchronous
 * drop finishes or fails.
 */
package app.timeline.dragdrop;

public class DragEndRunnable implements Runnable {
    private final TimelineDragHandler dragHandler;

    DragEndRunnable(final TimelineDragHandler handler) {
        dragHandler = handler;
    }

    @Override
    public void run() {
        TimelineDragHandler.resetDragOf(dragHandler);
    }
}
