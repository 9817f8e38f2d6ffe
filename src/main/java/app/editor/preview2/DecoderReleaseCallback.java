/*
 * On each event of the subscribed type, the message is ignored and an EditCropAction is scheduled
 * on the main thread.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class DecoderReleaseCallback extends EventBus.Subscriber {
    public final EditorPanel owner;

    public DecoderReleaseCallback(EditorPanel owner, EventBus.EventType filter) {
        super(filter);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object message) {
        App.runOnMainThread(new EditCropAction(this));
    }
}
