/*
 * EventBus subscriber for the given event type. It drops any event that is not a HotKeyAction and
 * posts the rest to the main thread as a NewProjectRunnable, which does the work.
 */
package ad.projectlist;

import app.editor.EventBus;
import app.editor.HotKeyHandler;

import com.torletro.powerdirector.App;

public class ProjectEventListener extends EventBus.Subscriber {
    public final ProjectListPanel panel;

    public ProjectEventListener(ProjectListPanel projectListPanel, EventBus.EventType type) {
        super(type);
        panel = projectListPanel;
    }

    @Override
    public void onEvent(Object event) {
        if (!(event instanceof HotKeyHandler.HotKeyAction)) {
            return;
        }
        App.runOnMainThread(new NewProjectRunnable(this, event));
    }
}
