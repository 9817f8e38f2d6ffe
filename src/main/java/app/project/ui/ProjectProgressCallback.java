/*
 * Event bus subscriber that hands each event's payload to the main thread inside a
 * ProjectProgressRunnable, where the project screen's progress dialog is updated.
 */
package app.project.ui;

import app.editor.EventBus;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectProgressCallback extends EventBus.Subscriber {

    public final ProjectActivity activity;

    public ProjectProgressCallback(ProjectActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new ProjectProgressRunnable(this, event));
    }
}
