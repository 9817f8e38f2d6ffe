/*
 * Turns an event into an UndoActionTask on the main thread; that task compares this listener's
 * type with ACTION_REDO to choose redo or undo.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class UnitActionListener extends EventBus.Subscriber {
    public final EditorPanel editor;

    public UnitActionListener(EditorPanel editor, EventBus.EventType type) {
        super(type);
        this.editor = editor;
    }

    @Override
    public void onEvent(Object arg) {
        // A null or non-EventType argument falls back to TIMELINE_UNITS_CHANGED.
        EventBus.EventType event = arg != null && arg instanceof EventBus.EventType
                ? (EventBus.EventType) arg
                : EventBus.EventType.TIMELINE_UNITS_CHANGED;
        App.runOnMainThread(new UndoActionTask(this, event));
    }
}
