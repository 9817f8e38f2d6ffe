/*
 * Main-thread half of ProjectsHotKeyListener: for the NEW_PROJECT action it stops the ad panel's
 * timer and then refreshes the project list, as the refresh button does, and it ignores other
 * actions.
 */
package ad.projectlist;

import app.editor.HotKeyHandler;

public class NewProjectEventRunnable implements Runnable{
    public final ProjectsHotKeyListener handler;
    public final Object event;

    public NewProjectEventRunnable(ProjectsHotKeyListener handler, Object event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public void run() {
        // The cast holds because the listener posts only events that passed an instanceof
        // HotKeyAction check.
        HotKeyHandler.HotKeyAction hotKeyAction = (HotKeyHandler.HotKeyAction)this.event;
        if(HotKeyHandler.HotKeyAction.NEW_PROJECT == hotKeyAction){
            handler.controller.cancelAdTimer();
            handler.controller.refreshProjects();
        }
    }
}
