/*
 * Event subscriber that ignores the payload and posts a ClipLoadRunnable, so
 * TimelineTrack.onClipLoaded runs for its controller on the main thread.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ClipLoadCallback extends EventBus.Subscriber {
    public final TimelineTrack controller;

    public ClipLoadCallback(TimelineTrack controller, EventBus.EventType eventType) {
        super(eventType);

        this.controller = controller;
    }

    @Override
    public void onEvent(Object object) {
        App.runOnMainThread(new ClipLoadRunnable(this));
    }
}
