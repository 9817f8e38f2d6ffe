package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background step that starts video-only preview at position and waits until the preview is
 * prepared.
 */
public class RenderWaitTask extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {
    public final EditorActivity activity;
    public final long position;
    /** Set under the lock by the runnable or the subscriber once the preview is prepared. */
    public boolean prepared;

    public RenderWaitTask(EditorActivity activity, long position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public Integer doInBackgroundSafe(Void... voids) throws InterruptedException, TimeoutException {
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        PreviewWaitListener receiver = new PreviewWaitListener(this, EventBus.EventType.PREVIEW_TIMELINE_PREPARED, lock, condition);
        // The runnable gets the same lock and condition, so it can signal at once if the preview
        // is already ready.
        App.runOnMainThread(new PreviewRenderRunnable(this, receiver, lock, condition));
        lock.lock();
        try {
            // Block until the preview is prepared, at most 3 seconds; the flag keeps a signal sent
            // before the wait and outlasts a spurious wake-up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            while (!prepared) {
                if (nanos <= 0L) {
                    // After 3000 ms without a signal the step fails with a timeout; a result of 0
                    // means success.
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
