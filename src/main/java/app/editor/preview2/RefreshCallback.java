/*
 * Hands each event of its type, with any value including null, to a SeekEventRunnable that runs on
 * the main thread for the editor panel.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class RefreshCallback extends EventBus.Subscriber {

    public final EditorPanel timeline;


    public RefreshCallback(EditorPanel timeline, EventBus.EventType eventType) {
        super(eventType);
        this.timeline = timeline;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new SeekEventRunnable(this, value));
    }

}
