/*
 * Handles a hot-key event on the project list: for the SAVE_AS_PROJECT action it posts a project
 * action for the owner panel's selected project, and it ignores any other action.
 */
package ad.projectlist;

import app.editor.HotKeyHandler;

public class SaveAsProjectRunnable implements Runnable {

    public final ProjectListHotKeyListener owner;
    public final Object event;

    public SaveAsProjectRunnable(ProjectListHotKeyListener owner, Object event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        HotKeyHandler.HotKeyAction hotKeyAction = (HotKeyHandler.HotKeyAction) event;
        if (HotKeyHandler.HotKeyAction.SAVE_AS_PROJECT == hotKeyAction) {
            ProjectListPanel2 panel = owner.panel;
            panel.postProjectAction(ProjectListPanel2.getSelectedProject(panel));
        }
    }
}
