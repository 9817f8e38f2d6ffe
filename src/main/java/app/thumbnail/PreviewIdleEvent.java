/*
 * Event-bus subscriber that resumes its owning thumbnail manager whenever its event fires; the
 * event argument is ignored.
 */
package app.thumbnail;

import app.editor.EventBus;

public final class PreviewIdleEvent extends EventBus.Subscriber {
    public final ThumbnailManager owner;

    public PreviewIdleEvent(ThumbnailManager owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object arg) {
        owner.resume();
    }
}
