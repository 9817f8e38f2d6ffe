/*
 * Event bus subscriber for the type given at construction. Each event posts a
 * ProjectDismissRunnable to the main thread, whatever the event holds.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectActionCallback extends EventBus.Subscriber
{
    public final ProjectActivity activity;

    public ProjectActionCallback(ProjectActivity activity, EventBus.EventType eventType)
    {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event)
    {
        App.runOnMainThread(new ProjectDismissRunnable(this));
    }
}
