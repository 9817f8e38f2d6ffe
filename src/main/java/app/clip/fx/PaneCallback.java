/*
 * Event subscriber that ignores the payload and posts a PaneCheckRunnable, so the PIP controller's
 * selection is rechecked on the main thread.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class PaneCallback extends EventBus.Subscriber {
    public final PipTimelineController editor;

    public PaneCallback(PipTimelineController editor, EventBus.EventType eventType) {
        super(eventType);

        this.editor = editor;
    }

    @Override
    public void onEvent(Object object) {
        App.runOnMainThread(new PaneCheckRunnable(this));
    }
}
