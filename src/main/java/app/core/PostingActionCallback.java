/*
 * EventBus subscriber that wraps each event value in an EnabledUpdater and runs it via
 * App.runOnMainThread, so the edit button's enabled state is set there.
 */
package app.core;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class PostingActionCallback extends EventBus.Subscriber {
    public final EditorToolbarController controller;

    public PostingActionCallback(EditorToolbarController controller, EventBus.EventType eventType) {
        super(eventType);
        this.controller = controller;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new EnabledUpdater(this, value));
    }
}
