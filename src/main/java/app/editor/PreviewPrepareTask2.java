package app.editor;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PreviewPrepareTask2 extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {
    public final PrepareTaskFactory factory;

    public PreviewPrepareTask2(PrepareTaskFactory taskFactory)
    {
        factory = taskFactory;
    }

    /**
     * Returns 0 at once when there is no recording view. Otherwise it registers a handler on the
     * main thread and blocks until a signal arrives or three seconds pass.
     */
    @Override
    public Integer doInBackgroundSafe(Void... args)
            throws InterruptedException
    {
        View view = factory.activity.recordingView;
        if (view == null) {
            return Integer.valueOf(0);
        }

        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        LockSignalHandler handler = new LockSignalHandler(this, EventBus.EventType.PREVIEW_TIMELINE_PREPARED, lock, condition);
        App.runOnMainThread(new TimelinePrepareRunner(this, handler));
        lock.lock();

        // Wait up to three seconds for the preview timeline to be prepared
        try {
            long timeoutMillis = 3000L;
            TimeUnit unit = TimeUnit.MILLISECONDS;

            // await releases the lock while waiting, letting the handler take it to signal.
            condition.await(timeoutMillis, unit);
        } finally {
            lock.unlock();
        }

        // Always 0, whether the wait was signalled or timed out.
        return Integer.valueOf(0);
    }
}
