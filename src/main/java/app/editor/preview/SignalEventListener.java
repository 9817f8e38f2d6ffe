/*
 * Subscriber created by PrepareTimelineTask for PREVIEW_TIMELINE_PREPARED. When the event arrives,
 * it wakes the background thread waiting on the shared condition, then has itself unregistered on
 * the main thread through NotifyEventTask.
 */
package app.editor.preview;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class SignalEventListener extends EventBus.Subscriber {

    public final PrepareTimelineTask owner;
    public final Lock lock;
    public final Condition condition;

    public SignalEventListener(PrepareTimelineTask owner, EventBus.EventType eventType, Lock lock, Condition condition) {
        super(eventType);
        this.owner = owner;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object arg) {
        // A ReentrantLock condition must be signalled while holding its lock, or
        // IllegalMonitorStateException is thrown.
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }
        // The listener passes itself both as owner and as the subscriber to unregister.
        App.runOnMainThread(new NotifyEventTask(this, this));
    }
}
