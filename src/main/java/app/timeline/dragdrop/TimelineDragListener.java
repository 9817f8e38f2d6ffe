/*
 * View.OnDragListener for one track that holds a reorder handler and an insert handler and routes
 * each drag event to the one matching the current mode. It picks their concrete classes by whether
 * the track allows gaps. setInsertMode and setReorderMode enable it, and a handler's finishDrag
 * returns it to DEFAULT through the host adapter. It also listens for other tracks' drag-entered
 * broadcasts to hide its preview, and offers dropUnit to place a unit without a drag event.
 */
package app.timeline.dragdrop;

import android.view.DragEvent;
import android.view.View;

import app.clip.fx.TimelineTrack;
import app.editor.EventBus;
import app.editor.items.LibraryUnit;
import app.editor.preview2.EditorPanel;
import app.editor.preview2.UnitHandler;

public class TimelineDragListener implements View.OnDragListener {
    private final TimelineDragDrop reorderHandler;
    private final InsertDragHandler insertHandler;

    /**
     * Unit handler through which DragHostAdapter adds units and clips.
     */
    private final UnitHandler scope;
    private final TimelineTrack timelineData;
    private final DragCallbacks callbacks;
    private final DragOffset dragState;

    private boolean dragEnabled = false;
    private boolean dragActive = false;
    private DragMode mode = DragMode.DEFAULT;
    /**
     * Initialised before the constructor body, so the handlers created there receive a non-null
     * host.
     */
    private final TimelineDragHandler.DragHost hostAdapter = new DragHostAdapter(this);

    private final EventBus.Subscriber dragEnteredListener = new DragStateListener(this, EventBus.EventType.TIMELINE_DRAG_ENTERED);


    public TimelineDragListener(EditorPanel timeline, UnitHandler scope, DragOffset dragState, TimelineTrack timelineData, DragCallbacks callbacks) {
        // Must be set before the handlers are built, because their constructors call
        // host.getTrack(), which reads this field.
        this.timelineData = timelineData;
        this.reorderHandler = createReorderHandler(timeline, timelineData, callbacks);
        this.insertHandler = createInsertHandler(timeline, timelineData, callbacks);
        this.callbacks = callbacks;
        this.scope = scope;
        this.dragState = dragState;
        // Stays registered until startDrag unregisters it.
        EventBus.register(dragEnteredListener);
    }

    static DragOffset getDragState(TimelineDragListener dragListener) {
        return dragListener.dragState;
    }

    static TimelineTrack getTimeline(TimelineDragListener dragListener) {
        return dragListener.timelineData;
    }

    static UnitHandler getScope(TimelineDragListener dragListener) {
        return dragListener.scope;
    }

    static void resetMode(TimelineDragListener dragListener) {
        dragListener.resetMode();
    }

    static boolean isDragActive(TimelineDragListener dragListener) {
        return dragListener.dragActive;
    }

    static boolean isDragEnabled(TimelineDragListener dragListener) {
        return dragListener.dragEnabled;
    }

    static DragMode getMode(TimelineDragListener dragListener) {
        return dragListener.mode;
    }

    static TimelineDragDrop getReorderHandler(TimelineDragListener dragListener) {
        return dragListener.reorderHandler;
    }

    static InsertDragHandler getInsertHandler(TimelineDragListener dragListener) {
        return dragListener.insertHandler;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Returning false to ACTION_DRAG_STARTED means Android sends this view no further events
        // for that drag.
        if (dragActive || !dragEnabled) {
            return false;
        }
        switch (mode) {
            case REORDER:
                return reorderHandler.onDrag(view, event, timelineData.getTrackType());
            case INSERT:
                return insertHandler.onDrag(view, event, timelineData.getTrackType());
            case DEFAULT:
                return false;
        }
        return false;
    }

    private InsertDragHandler createInsertHandler(EditorPanel timeline, TimelineTrack timelineData, DragCallbacks callbacks) {
        return timelineData.allowsGap() ?
                new ClipInsertHandler(timeline, callbacks, hostAdapter) :
                new SimpleInsertHandler(timeline, callbacks, hostAdapter);
    }

    public void startDrag() {
        // Once set, onDrag declines every event and drag-entered broadcasts are no longer
        // received; nothing in this class clears it.
        dragActive = true;
        EventBus.unregister(dragEnteredListener);
    }

    private void resetMode() {
        mode = DragMode.DEFAULT;
    }

    private TimelineDragDrop createReorderHandler(EditorPanel timeline, TimelineTrack timelineData, DragCallbacks callbacks) {
        return timelineData.allowsGap() ?
                new ClipDragDrop(timeline, callbacks, hostAdapter) :
                new ClipDragController(timeline, callbacks, hostAdapter);
    }

    /**
     * Turning off sets DEFAULT whichever mode was on; both setters write mode and dragEnabled, so
     * the last call wins.
     */
    public void setInsertMode(boolean on) {
        mode = on ? DragMode.INSERT : DragMode.DEFAULT;
        dragEnabled = on;
    }

    public void setReorderMode(boolean on) {
        mode = on ? DragMode.REORDER : DragMode.DEFAULT;
        dragEnabled = on;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void dropUnit(View view, LibraryUnit unit, int x, int width) {
        // Places a unit without a drag event, bracketed by beginDrop and endDrop; for a blank
        // target x is the unit's left edge and x + width its right edge.
        callbacks.beginDrop();
        // A missing view or the last blank appends, another blank is filled, and a clip places the
        // unit beside it; any other view only gets the begin and end calls.
        if (isTrailingBlank(view)) {
            insertHandler.appendUnit(unit, x);
        } else if (TimelineTrack.isBlankView(view)) {
            insertHandler.placeUnitRange(unit, view, x, x + width);
        } else if (TimelineTrack.isClipView(view)) {
            insertHandler.placeUnit(unit, view, x);
        }
        callbacks.endDrop();
    }

    private boolean isTrailingBlank(View view) {
        // Null counts as trailing so dropUnit appends.
        if (view == null)
            return true;
        int index = insertHandler.container.indexOfChild(view);
        // getChildAt past the end returns null, which marks the blank as last.
        return TimelineTrack.isBlankView(view) && insertHandler.container.getChildAt(index + 1) == null;
    }

    /**
     * In DEFAULT, onDrag declines events.
     */
    enum DragMode {DEFAULT, REORDER, INSERT}

    /**
     * Handlers call this for every view lookup, move, insert and scroll, and bracket drops with
     * beginDrop and endDrop.
     */
    public interface DragCallbacks {
        View findClipAt(long x);

        View findNextView(View view);

        void onBorderMoved(int x);

        void moveView(View view, int position);

        void updateDropIndex(int targetIndex, int position);

        int widthOf(LibraryUnit unit);

        void offsetNext(View view, int containerIndex);

        void offsetView(View view, int containerIndex);

        void resetView(View view);

        void setScroll(int scrollX, int containerIndex);

        void insertUnitAt(LibraryUnit unit, int index);

        void insertUnitNear(LibraryUnit unit, View view, int containerIndex);

        void scrollToView(View view);

        void scrollToViewAt(View view, int containerIndex);

        void detachView(View view);

        void shiftView(View view, long position);

        void beginDrop();

        void endDrop();
    }
}
