/*
 * Event-bus subscriber that asks the owner to post a panel refresh. It does so only when an editor
 * panel is held and that panel reports it is not dirty.
 */
package app.core;

import app.editor.EventBus;
import app.editor.preview2.EditorPanel;

public class PanelCheckCallback extends EventBus.Subscriber {
    public final EditorToolbarController owner;

    public PanelCheckCallback(EditorToolbarController editorToolbarController, EventBus.EventType type) {
        super(type);
        this.owner = editorToolbarController;
    }

    @Override
    public void onEvent(Object value) {
        EditorPanel presenter = owner.presenterRefHolder.get();
        if (presenter != null && !presenter.isDirty()) {
            owner.postPanelRefresh();
        }
    }
}
