/*
 * Event-bus subscriber that pauses its owning thumbnail manager whenever its event fires; the
 * event argument is ignored.
 */
package app.thumbnail;

import app.editor.EventBus;

public final class PreviewBusyEvent extends EventBus.Subscriber {
    public final ThumbnailManager owner;

    public PreviewBusyEvent(ThumbnailManager owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object arg) {
        owner.pause();
    }
}
