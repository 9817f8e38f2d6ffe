package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

/**
 * An EventBus subscriber that refreshes the editor state of its activity on the main thread.
 */
public class EditorActionHandler2 extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorActionHandler2(EditorActivity activity, EventBus.EventType acceptedType) {
        super(acceptedType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        // The refresh is posted to the main thread instead of running on the delivering thread.
        // The event payload is ignored.
        App.runOnMainThread(new EditorRefreshRunnable(this));
    }
}
