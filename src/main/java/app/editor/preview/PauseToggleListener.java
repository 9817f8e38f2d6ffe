package app.editor.preview;

import app.editor.EventBus;

public class PauseToggleListener extends EventBus.Subscriber {

    public final MovieController owner;

    public PauseToggleListener(MovieController owner, EventBus.EventType eventType) {
        super(eventType);
        this.owner = owner;
    }

    /**
     * The flag change and the conditional surface refresh run under the idle task's monitor, so
     * they happen together relative to other code synchronizing on it.
     */
    @Override
    public void onEvent(Object arg) {
        synchronized (MovieController.getIdleTask(owner)) {
            MovieController.getIdleTask(owner).set(false);
            if (MovieController.getKeepPosition(owner).isActive()) {
                MovieController.getSurfaceListener(owner).refresh();
            }
        }
    }
}
