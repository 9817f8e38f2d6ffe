/*
 * Runs on the main thread for a hot-key action. Only NEW_PROJECT cancels the ad refresh timer and
 * then refreshes the project list, so a pending ad refresh does not fire during the refresh; every
 * other action is ignored.
 */
package ad.projectlist;

import app.editor.HotKeyHandler;

public class NewProjectRunnable implements Runnable {
    public final ProjectEventListener listener;
    public final Object event;

    public NewProjectRunnable(ProjectEventListener projectEventListener, Object o) {
        listener = projectEventListener;
        event = o;
    }

    @Override
    public void run() {
        // The cast holds because ProjectEventListener forwards only HotKeyAction events.
        HotKeyHandler.HotKeyAction action = (HotKeyHandler.HotKeyAction) event;
        if (HotKeyHandler.HotKeyAction.NEW_PROJECT == action) {
            listener.panel.cancelAdTimer();
            listener.panel.refreshProjects();
        }
    }
}
