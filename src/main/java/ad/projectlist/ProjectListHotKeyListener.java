/*
 * Event-bus subscriber that the project list panel registers for keyboard hot keys; it drops
 * events that are not HotKeyAction values and passes each hot-key action, with this listener, to a
 * SaveAsProjectRunnable run through App.runOnMainThread.
 */
package ad.projectlist;

import app.editor.EventBus;
import app.editor.HotKeyHandler;

import com.torletro.powerdirector.App;

public class ProjectListHotKeyListener extends EventBus.Subscriber{
    public final ProjectListPanel2 panel;

    public ProjectListHotKeyListener(ProjectListPanel2 panel, EventBus.EventType eventType) {
        super(eventType);
        this.panel = panel;
    }

    @Override
    public void onEvent(Object o) {
        if (!(o instanceof HotKeyHandler.HotKeyAction))
            return;
        App.runOnMainThread(new SaveAsProjectRunnable(this, o));
    }
}
