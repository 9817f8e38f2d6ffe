package app.editor.preview;

import app.editor.EventBus;

public class PauseToggleListener extends EventBus.Subscriber {

    public final MovieController owner;

    public PauseToggleListener(MovieController owner, EventBus.EventType eventType) {
        super(eventType);
        this.owner = owner;
    }

    /**
     * The releasing flag is cleared and a ready player restored under the flag's own monitor, so
     * they happen together relative to PauseFlagListener, which sets it.
     */
    @Override
    public void onEvent(Object arg) {
        synchronized (MovieController.getReleasing(owner)) {
            MovieController.getReleasing(owner).set(false);
            if (MovieController.canSeek(owner)) {
                owner.restoreState();
            }
        }
    }
}
