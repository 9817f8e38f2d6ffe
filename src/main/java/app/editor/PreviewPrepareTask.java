package app.editor;

import com.torletro.powerdirector.App;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background step that releases the player and waits for the preview-prepared event.
 */
public class PreviewPrepareTask extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {
    public final PreviewTaskFactory owner;
    /** Set by the subscriber under the lock when the event comes, before or during the wait. */
    public boolean prepared;

    public PreviewPrepareTask(PreviewTaskFactory owner) {
        this.owner = owner;
    }

    @Override
    public Integer doInBackgroundSafe(Void... voids) throws InterruptedException, TimeoutException {
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        PreviewSignalListener receiver = new PreviewSignalListener(this, EventBus.EventType.PREVIEW_TIMELINE_PREPARED, lock, condition);
        // Registration and the release run on the main thread while this thread waits.
        App.runOnMainThread(new WaitForPreviewRunnable(this, receiver));
        lock.lock();
        try {
            // Block until the subscriber has signalled, at most 3 seconds; the flag keeps an event
            // that came before the wait and outlasts a spurious wake-up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            while (!prepared) {
                if (nanos <= 0L) {
                    // A timeout surfaces as an exception rather than a return value; the result 0
                    // means the event arrived.
                    throw new TimeoutException();
                }
                nanos = condition.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
        return 0;
    }
}
