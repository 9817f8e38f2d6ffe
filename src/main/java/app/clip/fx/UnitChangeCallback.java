/*
 * Event subscriber that reacts only to TimelineTrack.TrimState payloads, posting a
 * ClipSelectionRunnable with the payload to the main thread; null and other payloads are dropped.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class UnitChangeCallback extends EventBus.Subscriber {
    public final PipTimelineController editor;

    public UnitChangeCallback(PipTimelineController editor, EventBus.EventType eventType) {
        super(eventType);
        this.editor = editor;
    }

    @Override
    public void onEvent(Object object) {
        if (object != null) {
            if (object instanceof TimelineTrack.TrimState) {
                App.runOnMainThread(new ClipSelectionRunnable(this, object));
            }
        }
    }
}
