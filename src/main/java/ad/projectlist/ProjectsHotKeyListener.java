/*
 * Event-bus subscriber for the empty-project ad panel: it drops events that are not HotKeyAction
 * values and passes each hot-key action to a NewProjectEventRunnable run through
 * App.runOnMainThread, which acts only on NEW_PROJECT.
 */
package ad.projectlist;

import app.editor.EventBus;
import app.editor.HotKeyHandler;

import com.torletro.powerdirector.App;

public class ProjectsHotKeyListener extends EventBus.Subscriber{

    public final EmptyProjectAdPanel controller;

    public ProjectsHotKeyListener(EmptyProjectAdPanel controller, EventBus.EventType type){
        super(type);
        this.controller = controller;
    }

    @Override
    public void onEvent(Object event)
    {
        if (!(event instanceof HotKeyHandler.HotKeyAction)){
            return;
        }
        App.runOnMainThread(new NewProjectEventRunnable(this, event));
    }
}
