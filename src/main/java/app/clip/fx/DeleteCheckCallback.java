/*
 * Event subscriber that ignores the payload and posts a DeleteCheckRunnable to the main thread to
 * recheck the VpTrack's selection.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class DeleteCheckCallback extends EventBus.Subscriber {
    public final VpTrack editor;

    public DeleteCheckCallback(VpTrack editor, EventBus.EventType eventType) {
        super(eventType);

        this.editor = editor;
    }

    @Override
    public void onEvent(Object object) {
        App.runOnMainThread(new DeleteCheckRunnable(this));
    }
}
