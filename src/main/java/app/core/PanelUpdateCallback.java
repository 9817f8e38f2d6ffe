/*
 * Event-bus subscriber that asks the owner to post a panel refresh on every event and ignores the
 * value. PanelCheckCallback is the conditional variant.
 */
package app.core;

import app.editor.EventBus;

public class PanelUpdateCallback extends EventBus.Subscriber {
    public final EditorToolbarController owner;

    public PanelUpdateCallback(EditorToolbarController editorToolbarController, EventBus.EventType type) {
        super(type);
        this.owner = editorToolbarController;
    }

    @Override
    public void onEvent(Object value) {
        owner.postPanelRefresh();
    }
}
