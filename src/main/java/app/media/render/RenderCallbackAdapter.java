/*
 * Relays two iterator events to a RenderEngine: init completion sets its initialized flag, and a
 * snapshot sends event code 7 to its callback when one is set.
 */
package app.media.render;

public class RenderCallbackAdapter extends VideoIterator.Listener.ListenerAdapter {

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
        if (owner.callback != null) {
            owner.callback.onRenderEvent(owner, owner.mediaInfo, 7, 0);
        }
    }
}
