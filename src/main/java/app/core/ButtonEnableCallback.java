/*
 * Event-bus subscriber that forwards each event value to the main thread, where ButtonEnableTask
 * uses it to enable or disable the owner's undo button.
 */
package app.core;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ButtonEnableCallback extends EventBus.Subscriber {
    public final EditorToolbarController owner;

    public ButtonEnableCallback(EditorToolbarController editorToolbarController, EventBus.EventType type) {
        super(type);
        this.owner = editorToolbarController;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new ButtonEnableTask(this, value));
    }
}
