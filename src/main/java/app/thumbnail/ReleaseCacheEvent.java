/*
 * Event-bus subscriber that shuts down its owning thumbnail manager when its event fires. That
 * clears the singleton and stops the executor, decoder and memory cache.
 */
package app.thumbnail;

import app.editor.EventBus;

public final class ReleaseCacheEvent extends EventBus.Subscriber {
    public final ThumbnailManager owner;

    public ReleaseCacheEvent(ThumbnailManager owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object arg) {
        ThumbnailManager.shutdownInstance(owner);
    }
}
