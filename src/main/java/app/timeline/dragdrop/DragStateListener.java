/*
 * Reacts to the TIMELINE_DRAG_ENTERED broadcast that a track sends when a drag enters it. It tells
 * this listener's handler for the current mode to hide its preview, and that handler skips the
 * broadcasting track.
 */
package app.timeline.dragdrop;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import app.clip.fx.TimelineTrack;

class DragStateListener extends EventBus.Subscriber {
    private final TimelineDragListener dragListener;

    DragStateListener(final TimelineDragListener dragListener, final EventBus.EventType type) {
        super(type);
        this.dragListener = dragListener;
    }

    @Override
    public void onEvent(Object message) {
        App.assertMainThread();
        // Nothing happens once the listener has started its own drag, while drag is disabled, in
        // DEFAULT mode, or for a message that is not a track.
        if (TimelineDragListener.isDragActive(dragListener))
            return;
        if (!TimelineDragListener.isDragEnabled(dragListener))
            return;
        if (!(message instanceof TimelineTrack))
            return;
        switch (TimelineDragListener.getMode(dragListener)) {
            case REORDER:
                TimelineDragListener.getReorderHandler(dragListener).hidePreview((TimelineTrack) message);
                break;
            case INSERT:
                TimelineDragListener.getInsertHandler(dragListener).hidePreview((TimelineTrack) message);
                break;
        }
    }
}
