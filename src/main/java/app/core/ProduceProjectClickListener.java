/*
 * Disables the clicked view and dispatches ACTION_PRODUCE_PROJECT with a ProduceProjectTask, which
 * re-enables the same view when production ends.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class ProduceProjectClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public ProduceProjectClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        EventBus.dispatch(EventBus.EventType.ACTION_PRODUCE_PROJECT, new ProduceProjectTask(this, v));
    }
}
