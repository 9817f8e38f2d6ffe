/*
 * Background step of ReleaseTask's delayed release. It posts CleanupTask to the main thread, then
 * blocks until SignalEventListener reports PREVIEW_TIMELINE_PREPARED, or until getHideDelayMs
 * milliseconds pass. A timeout throws TimeoutException, which fails the promise so that
 * ErrorConsumer runs. Otherwise it returns 0, which reaches CompletionConsumer.
 */
package app.editor.preview;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PrepareTimelineTask extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {

    public final ReleaseTask task;

    public PrepareTimelineTask(ReleaseTask task) {
        this.task = task;
    }

    @Override
    public Integer doInBackgroundSafe(Void... params) throws InterruptedException, TimeoutException {
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The lock and condition are shared only with this listener, so each run gets its own
        // wake-up channel.
        final EventBus.Subscriber listener = new SignalEventListener(this, EventBus.EventType.PREVIEW_TIMELINE_PREPARED, lock, condition);
        // Locked before the listener goes to the main thread: its signal waits for the await below.
        lock.lock();
        App.runOnMainThread(new CleanupTask(this, listener));
        try {
            // await releases the lock while waiting and reacquires it before returning; false
            // means the time ran out without a signal.
            if (!condition.await(PreviewController.getHideDelayMs(), TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            }
        } finally {
            lock.unlock();
        }
        return 0;
    }
}
