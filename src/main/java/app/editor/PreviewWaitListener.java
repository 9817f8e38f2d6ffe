/*
 * Subscriber that ends RenderWaitTask's wait: on the event it sets the task's prepared flag and
 * signals the shared condition under the shared lock, then posts PreviewEventRunnable to
 * unregister itself on the main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class PreviewWaitListener extends EventBus.Subscriber {
    public final RenderWaitTask owner;
    public final Lock lock;
    public final Condition condition;

    public PreviewWaitListener(RenderWaitTask owner, EventBus.EventType eventType, Lock lock, Condition condition) {
        super(eventType);
        this.owner = owner;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object o) {
        lock.lock();
        try {
            // Because the flag is set under the lock, a task that starts waiting only after this
            // signal still sees it and does not block.
            owner.prepared = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
        App.runOnMainThread(new PreviewEventRunnable(this, this));
    }
}
