/*
 * Layer-button handler that acts only when no clip is selected. If the layer button is already
 * selected, it dismisses the popup menu; otherwise it opens the layer menu.
 */
package app.core;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public ToggleClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        if (EditorToolbarController.getSelectedClip(controller) != null) {
            return;
        }
        View layerButton = EditorToolbarController.getLayerButton(controller);
        if (layerButton.isSelected()) {
            EditorToolbarController.getPopupMenu(controller).dismiss();
        } else {
            EditorToolbarController.showLayerMenu(controller);
        }
    }
}
