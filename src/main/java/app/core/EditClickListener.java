/*
 * Edit-button handler that always posts ACTION_EDIT first and then acts only when a clip is
 * selected. If the edit button is already selected, it dismisses the popup menu. An effect clip
 * hides the editor panel and opens that clip's effect panel, and any other clip opens the edit
 * menu.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;
import app.iap.ItemBase;

public class EditClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public EditClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_EDIT);
        ItemBase clip = EditorToolbarController.getSelectedClip(controller);
        // Without a selected clip, posting the event is the whole effect of the click.
        if (clip == null) {
            return;
        }
        View editButton = EditorToolbarController.getEditButton(controller);
        if (editButton.isSelected()) {
            EditorToolbarController.getPopupMenu(controller).dismiss();
        } else if (EditorToolbarController.isEffectClip(clip)) {
            controller.hideEditorPanel();
            EditorToolbarController.openEffectPanel(controller, clip);
        } else {
            EditorToolbarController.showEditMenu(controller);
        }
    }
}
