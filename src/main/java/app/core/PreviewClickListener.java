package app.core;

import android.view.View;

import app.editor.preview2.EditorPanel;

/**
 * The delete buttons (createDeleteListener): remove the selected items from the current editor
 * panel.
 */
public class PreviewClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public PreviewClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        // The holder can yield null; the tap is then ignored.
        EditorPanel panel = controller.presenterRefHolder.get();
        if (panel == null) {
            return;
        }
        panel.removeMedia();
    }
}
