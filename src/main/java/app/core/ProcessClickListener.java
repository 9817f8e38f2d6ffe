/*
 * Split-button handler that disables the split button before anything else. Then, if the editor
 * panel reference still holds a panel, it hides the editor panel and splits at the playhead.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EditorPanel;

public class ProcessClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public ProcessClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        View split = EditorToolbarController.getSplitButton(controller);
        // The button is disabled even when no panel is found below; this class never enables it
        // again.
        split.setEnabled(false);
        EditorPanel panel = controller.presenterRefHolder.get();
        if (panel == null) {
            return;
        }
        controller.hideEditorPanel();
        panel.splitAtPlayhead();
    }
}
