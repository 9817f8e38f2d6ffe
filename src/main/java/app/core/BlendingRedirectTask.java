/*
 * Runnable that, when run, fires the controller's menu action for the blending redirect button,
 * using the controller held by its refresh task.
 */
package app.core;

public class BlendingRedirectTask implements Runnable {
    public final EditorRefreshTask task;

    public BlendingRedirectTask(EditorRefreshTask editorRefreshTask) {
        this.task = editorRefreshTask;
    }

    @Override
    public void run() {
        EditorToolbarController.onMenuAction(task.controller, "redirect_blending_button");
    }
}
