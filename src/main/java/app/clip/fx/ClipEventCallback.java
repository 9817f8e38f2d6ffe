/*
 * Event-bus subscriber that posts only TimelineTrack.TrimState events to the main thread as a
 * ClipUpdateTask; any other event, and null, is dropped.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ClipEventCallback extends EventBus.Subscriber {
    public final VpTrack timeline;

    public ClipEventCallback(VpTrack timeline, EventBus.EventType type) {
        super(type);
        this.timeline = timeline;
    }

    @Override
    public void onEvent(Object event) {
        if (event != null) {
            if (event instanceof TimelineTrack.TrimState) {
                App.runOnMainThread(new ClipUpdateTask(this, event));
            }
        }
    }
}
