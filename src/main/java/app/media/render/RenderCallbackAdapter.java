package app.media.render;

import app.media.render.Listener;

/**
 * Forwards render listener events to the owning engine.
 */
public class RenderCallbackAdapter extends Listener.ListenerAdapter {

    public final RenderEngine owner;

    public RenderCallbackAdapter(RenderEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onInitDone() {
        owner.initialized = true;
    }

    @Override
    public void onSnapshotTaken() {
        if (owner.getCallback() != null) {
            // Snapshot events are dropped when the engine has no callback.
            owner.getCallback().onRenderEvent(owner, owner.getMediaInfo(), 7, 0);
        }
    }
}
