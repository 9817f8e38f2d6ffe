/*
 * Event-bus subscriber that hands each event value to the main thread, where ButtonEnableRunnable
 * uses it to enable or disable the owner's split button.
 */
package app.core;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ButtonEnableDeferral extends EventBus.Subscriber {
    public final EditorToolbarController owner;

    public ButtonEnableDeferral(EditorToolbarController editorToolbarController, EventBus.EventType type) {
        super(type);
        this.owner = editorToolbarController;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new ButtonEnableRunnable(this, value));
    }
}
