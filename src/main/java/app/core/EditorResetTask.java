/*
 * Runnable that returns the editor toolbar to its no-selection state. It shows the
 * video/photo/audio, layer and effect buttons and hides the edit button, the split button and all
 * five delete buttons. It then clears the new badges and the selected clip by passing null and
 * dismisses the popup menu. Finally, it clears transient tasks on the activity if the activity is
 * still reachable.
 */
package app.core;

import com.torletro.powerdirector.EditorActivity;

public class EditorResetTask implements Runnable {
    public final EditorToolbarController controller;

    public EditorResetTask(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getVideoPhotoAudioButton(controller), true);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getLayerButton(controller), true);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getEffectFxButton(controller), true);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getEditButton(controller), false);

        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getDeleteButton(controller), false);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getDeleteFxButton(controller), false);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getDeleteSpeedButton(controller), false);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getDeleteStabilizeButton(controller), false);
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getDeleteSkinSmoothButton(controller), false);

        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getSplitButton(controller), false);
        EditorToolbarController.updateNewBadges(controller, null);
        // EditorRefreshTask reads this selection as the previous clip when it decides whether to
        // call setEffectByIndex.
        EditorToolbarController.setSelectedClip(controller, null);
        EditorToolbarController.getPopupMenu(controller).dismiss();

        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(controller).get();

        // The activity is held by reference and may be gone; the toolbar is reset either way.
        if (activity != null) {
            activity.clearTransientTasks();
        }
    }
}
