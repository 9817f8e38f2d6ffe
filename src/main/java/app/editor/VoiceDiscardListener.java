/*
 * Subscriber that ends VoiceDiscardTask's wait: on the event it sets the task's discarded flag and
 * signals the shared condition under the shared lock, then posts DiscardRunnable to unregister
 * itself.
 */
package app.editor;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import com.torletro.powerdirector.App;

public class VoiceDiscardListener extends EventBus.Subscriber {
    public final VoiceDiscardTask owner;
    public final Lock lock;
    public final Condition condition;

    public VoiceDiscardListener(VoiceDiscardTask owner, EventBus.EventType eventType, Lock lock, Condition condition) {
        super(eventType);
        this.owner = owner;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object o) {
        lock.lock();
        try {
            // Set under the lock, so the task still sees an event that came before it began
            // waiting.
            owner.discarded = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
        App.runOnMainThread(new DiscardRunnable(this, this));
    }
}
