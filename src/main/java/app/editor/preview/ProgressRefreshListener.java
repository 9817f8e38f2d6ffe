package app.editor.preview;

import app.editor.EventBus;

public class ProgressRefreshListener extends EventBus.Subscriber {
    public final MovieController owner;

    public ProgressRefreshListener(MovieController owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    /**
     * Any payload, including null, restarts the owner's idle tracking, which a scroll's seeks
     * stopped.
     */
    @Override
    public void onEvent(Object data) {
        owner.startPlayheadTracking();
    }
}
