/*
 * Relays a Boolean event payload to MovieController.setControlsEnabled for its owner, enabling or
 * disabling the preview controls. Any other payload, including null, only logs a verbose message
 * and changes nothing.
 */
package app.editor.preview;

import android.util.Log;

import app.editor.EventBus;

public class BooleanMessageListener extends EventBus.Subscriber {
    public final MovieController owner;

    public BooleanMessageListener(MovieController owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object data) {
        if (data instanceof Boolean) {
            MovieController.setControlsEnabled(owner, (Boolean) data);
        } else {
            Log.v(MovieController.getTag(), "Message " + data + " is not available");
        }
    }
}
