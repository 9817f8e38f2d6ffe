/*
 * Event bus subscriber for the type given at construction. Each event posts a
 * ProjectUpdateRunnable to the main thread, whatever the event holds.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectTaskCallback2 extends EventBus.Subscriber
{
    public final ProjectActivity activity;

    public ProjectTaskCallback2(ProjectActivity activity, EventBus.EventType eventType)
    {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event)
    {
        App.runOnMainThread(new ProjectUpdateRunnable(this));
    }
}
