package app.editor.preview2;

import app.editor.EventBus;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class UndoActionTask implements Runnable {
    public final UnitActionListener parentListener;
    public final EventBus.EventType action;

    public UndoActionTask(UnitActionListener listener, EventBus.EventType action) {
        this.parentListener = listener;
        this.action = action;
    }

    @Override
    public void run() {
        // Logs the undo event with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        FlurryAnalytics.logEventWithParams("edit_undo", params);
        // Selection is cleared and the last edit undone (or redone) before the track layout is rebuilt, so the
        // refreshed tracks and undo/redo state reflect the reset. The silent save is posted last.
        EventBus.postEvent(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
        if (parentListener.type == EventBus.EventType.ACTION_REDO) {
            EditorPanel.projectSessionOf(parentListener.editor).redo();
        } else {
            EditorPanel.projectSessionOf(parentListener.editor).undo();
        }
        parentListener.editor.editorActivity.refreshTrackLayout(false, false);
        EditorPanel.updateUndoRedoOf(parentListener.editor);
        EditorPanel.fireEvent(parentListener.editor, action);
        EventBus.postEvent(EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
    }
}
