/*
 * Runnable that updates the editor toolbar for a newly chosen clip. It hides the video/photo/audio
 * button and refreshes the layer, effect, delete, edit and split buttons and the new badges for
 * that clip. Only while both the activity and the editor panel are still reachable does it clear
 * transient tasks and record the clip as the selection. In that case it may also reset the effect
 * for the clip's track and reopen the edit menu. When the preview task was on top, it also queues
 * a BlendingRedirectTask.
 */
package app.core;

import app.editor.preview2.EditorPanel;
import app.iap.ItemBase;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshTask implements Runnable {
    public final EditorToolbarController controller;
    public final ItemBase clipItem;

    public EditorRefreshTask(EditorToolbarController   controller, ItemBase clip) {
        this.controller = controller;
        this.clipItem = clip;
    }

    @Override
    public void run() {
        EditorToolbarController.setViewVisibility(controller, EditorToolbarController.getVideoPhotoAudioButton(controller), false);
        EditorToolbarController.hideLayerPanel(controller, clipItem);
        EditorToolbarController.updateEffectFxButton(controller, clipItem);
        EditorToolbarController.updateDeleteButtons(controller, clipItem);
        EditorToolbarController.updateEditButton(controller, clipItem);
        EditorToolbarController.updateSplitButton(controller, clipItem);
        EditorToolbarController.updateNewBadges(controller, clipItem);

        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(controller).get();
        EditorPanel panel = controller.presenterRefHolder.get();

        if (activity != null && panel != null) {
            // Read before clearTransientTasks runs, so the later redirect decision reflects the
            // state before clearing.
            boolean top = activity.isPreviewTaskTop();
            activity.clearTransientTasks();

            int clipIndex = panel.findClipTrackIndex();

            // Compares the previously selected clip with the new one, so it must run before
            // setSelectedClip below; this is an exclusive-or that is true only when exactly one of
            // the two is a transition, e.g. moving from a transition to a video clip.
            if (EditorToolbarController.isTransitionClip(EditorToolbarController.getSelectedClip(controller)) && !EditorToolbarController.isTransitionClip(clipItem) ||
                !EditorToolbarController.isTransitionClip(EditorToolbarController.getSelectedClip(controller)) && EditorToolbarController.isTransitionClip(clipItem))
            {
                activity.setEffectByIndex(clipIndex);
            }

            EditorToolbarController.setSelectedClip(controller, clipItem);

            // The edit menu is reshown only if the user already had the edit button selected, so
            // it follows the new clip.
            if (EditorToolbarController.getEditButton(controller).isSelected()) {
                EditorToolbarController.showEditMenu(controller);
            }

            if (top) {
                // Queued through App.runOnMainThread instead of being called directly; the task
                // reaches the controller through this refresh task.
                App.runOnMainThread(new BlendingRedirectTask(this));
            }
        }
    }
}
