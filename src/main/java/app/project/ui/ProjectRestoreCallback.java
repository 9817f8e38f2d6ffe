/*
 * Event bus subscriber that posts a ShowRebuildDialogTask to the main thread for each event; the
 * payload is ignored.
 */
package app.project.ui;

import app.editor.EventBus;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectRestoreCallback extends EventBus.Subscriber {

    public final ProjectActivity activity;

    public ProjectRestoreCallback(ProjectActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new ShowRebuildDialogTask(this));
    }
}
