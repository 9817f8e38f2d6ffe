/*
 * Posted 125 ms after EditorInitTask builds the editor UI. It puts the trim controller back into
 * NORMAL play mode, settles the save menu, then shows the timeline panel.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;
import app.editor.preview.TrimController;

public class DelayedRefreshTask implements Runnable {
    public final EditorInitTask owner;
    public final TrimController controller;

    public DelayedRefreshTask(EditorInitTask owner, TrimController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setPlayMode(MovieController.PlayMode.NORMAL);
        int previewVisibility = EditorActivity.getPreviewView(owner.activity)
                .getVisibility();
        // While the controller is playing, or the preview view is not VISIBLE (INVISIBLE or GONE),
        // the save menu is hidden at once. Otherwise it is dismissed and a later hide is
        // scheduled.
        if (controller.isPlayingState() || previewVisibility != View.VISIBLE) {
            EditorActivity.getSaveMenuController(owner.activity)
                    .hideSaveMenu();
        } else {
            EditorActivity.FullscreenControls.SaveMenuController menu =
                    EditorActivity.getSaveMenuController(owner.activity);
            menu.dismissSaveMenu();
            menu.scheduleHide();
        }
        controller.showTimelinePanel();
    }
}
