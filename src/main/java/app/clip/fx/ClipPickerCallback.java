/*
 * Subscriber that posts a RotateMediaTask to the main thread for any event, null included; the
 * event object is never read.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ClipPickerCallback extends EventBus.Subscriber {
    public final VpTrack timeline;

    public ClipPickerCallback(VpTrack timeline, EventBus.EventType type) {
        super(type);
        this.timeline = timeline;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new RotateMediaTask(this));
    }
}
