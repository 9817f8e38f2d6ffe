/*
 * A subscriber that, when its event arrives, wakes the thread waiting on a condition (as
 * PreviewPrepareTask2 does for the timeline-prepared event) and then unregisters itself on the
 * main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class LockSignalHandler extends EventBus.Subscriber {
    public final PreviewPrepareTask2 task;
    public final Lock lock;
    public final Condition condition;

    public LockSignalHandler(PreviewPrepareTask2 task, EventBus.EventType event, Lock signalLock, Condition condition)
    {
        super(event);

        this.task = task;
        lock = signalLock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object arg)
    {
        // Condition.signal requires holding the lock. The unlock sits in finally, so an exception
        // cannot leave the waiting thread blocked on the lock.
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }

        App.runOnMainThread(new ActionRunner(this, this));
    }
}
