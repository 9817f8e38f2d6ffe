/*
 * Unregisters the given subscriber from the EventBus; PreviewReadyCallback posts it to the main
 * thread to drop itself after handling an event.
 */
package app.editor.preview2;

import app.editor.EventBus;

public class DismissTaskRunnable implements Runnable {
    public final PreviewReadyCallback task;
    public final EventBus.Subscriber action;

    public DismissTaskRunnable(PreviewReadyCallback task, EventBus.Subscriber action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public void run() {
        EventBus.unregister(action);
    }
}
