/*
 * Undo handler that fires ACTION_UNDO through EventBus.dispatchNow with no payload, and leaves the
 * button enabled.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class UndoClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public UndoClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
    }
}
