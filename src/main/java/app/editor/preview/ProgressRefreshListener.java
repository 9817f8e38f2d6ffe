package app.editor.preview;

import app.editor.EventBus;

public class ProgressRefreshListener extends EventBus.Subscriber {
    public final MovieController owner;

    public ProgressRefreshListener(MovieController owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    /**
     * Any payload, including null, just refreshes the owner's timer.
     */
    @Override
    public void onEvent(Object data) {
        owner.timer.refresh();
    }
}
