/*
 * Wakes the waiting PreviewLoadTask when its event arrives: under the shared lock it sets the
 * task's prepared flag and signals the condition. It then posts a DismissTaskRunnable so it is
 * unregistered on the main thread.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class PreviewReadyCallback extends EventBus.Subscriber {
    public final PreviewLoadTask loader;
    public final Lock lock;
    public final Condition condition;

    public PreviewReadyCallback(PreviewLoadTask loader, EventBus.EventType respondsTo, Lock lock, Condition condition) {
        super(respondsTo);
        this.loader = loader;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object argument) {
        lock.lock();
        try {
            loader.prepared = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
        App.runOnMainThread(new DismissTaskRunnable(this, this));
    }
}
