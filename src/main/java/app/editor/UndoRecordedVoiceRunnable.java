/*
 * Main-thread half of VoiceDiscardTask: it registers the discard subscriber first, then posts
 * ACTION_UNDO asynchronously with TIMELINE_DISCARD_RECORDED_VOICE as payload, so a resulting
 * discard event is not missed.
 */
package app.editor;

public class UndoRecordedVoiceRunnable implements Runnable {
    public final VoiceDiscardTask owner;
    public final EventBus.Subscriber callback;

    public UndoRecordedVoiceRunnable(VoiceDiscardTask owner, EventBus.Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventBus.register(callback);
        EventBus.postAsync(EventBus.EventType.ACTION_UNDO, EventBus.EventType.TIMELINE_DISCARD_RECORDED_VOICE);
    }
}
