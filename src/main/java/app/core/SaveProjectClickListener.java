/*
 * Disables the clicked view and dispatches ACTION_SAVE_PROJECT with a SaveProjectTask, so the
 * button stays disabled until the save ends.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class SaveProjectClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public SaveProjectClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        EventBus.dispatch(EventBus.EventType.ACTION_SAVE_PROJECT, new SaveProjectTask(this, v));
    }
}
