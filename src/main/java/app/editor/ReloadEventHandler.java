/*
 * A subscriber that, for every event, posts a ReloadRunner to the main thread, which enters
 * audio-record mode and rebuilds the track layout. The payload is ignored.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ReloadEventHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public ReloadEventHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        App.runOnMainThread(new ReloadRunner(this));
    }
}
