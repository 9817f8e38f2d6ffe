/*
 * EventBus subscriber that refreshes the toolbar. An ItemBase payload goes to postToolbarUpdate;
 * any other payload, including null, which fails instanceof, goes to postPanelRefresh.
 */
package app.core;

import app.editor.EventBus;
import app.iap.ItemBase;

public class ClipChangedSubscriber extends EventBus.Subscriber {
    public final EditorToolbarController controller;

    public ClipChangedSubscriber(EditorToolbarController controller, EventBus.EventType eventType) {
        super(eventType);
        this.controller = controller;
    }

    @Override
    public void onEvent(Object value) {
        if (value instanceof ItemBase) {
            controller.postToolbarUpdate((ItemBase) value);
        } else {
            controller.postPanelRefresh();
        }
    }
}
