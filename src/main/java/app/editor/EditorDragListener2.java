package app.editor;

import android.view.DragEvent;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * Handles drag-and-drop events for the editor's recycler drop zone: toggling drag state
 * on enter and exit, posting a library-unit deletion on drop, and requesting the recycler
 * panel to be hidden when the drag ends.
 */
public class EditorDragListener2 implements View.OnDragListener {
    public final EditorActivity activity;

    public EditorDragListener2(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // This cast runs for every event, so the local state must be a View or null.
        View localState = (View) event.getLocalState();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                EditorActivity.setDragging(activity, true);
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                EditorActivity.setDragging(activity, false);
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                EventBus.postEvent(EventBus.EventType.HIDE_RECYCLER_PANEL);
                break;

            case DragEvent.ACTION_DROP:
                // The dragged view is the payload of the asynchronously posted deletion.
                EventBus.postAsync(EventBus.EventType.DELETE_LIBRARY_UNIT, localState);
                break;

            default:
                break;
        }

        // Returning true for every action, including the start of a drag, keeps this listener
        // receiving the later drop and end events.
        return true;
    }

}
