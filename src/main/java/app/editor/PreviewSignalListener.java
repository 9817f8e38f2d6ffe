/*
 * Subscriber that ends PreviewPrepareTask's wait: on the event it sets the task's prepared flag
 * and signals the shared condition under the shared lock, then posts its own unregistration to the
 * main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class PreviewSignalListener extends EventBus.Subscriber {
    public final PreviewPrepareTask owner;
    public final Lock lock;
    public final Condition condition;

    public PreviewSignalListener(PreviewPrepareTask owner, EventBus.EventType eventType, Lock lock, Condition condition) {
        super(eventType);
        this.owner = owner;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object o) {
        lock.lock();
        try {
            // Because the flag is set under the lock, a wait that begins after this signal still
            // sees it and returns at once.
            owner.prepared = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
        App.runOnMainThread(new EventDispatchRunnable(this, this));
    }
}
