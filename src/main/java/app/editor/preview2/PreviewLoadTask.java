package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.App;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jdeferred.android.DeferredAsyncTask;

/**
 * Prepares the timeline for preview on the main thread and waits until
 * {@link EventBus.EventType#PREVIEW_TIMELINE_PREPARED} is received, or times out.
 */

public class PreviewLoadTask extends DeferredAsyncTask<Void, Integer, Integer> {
    public final EditorPanel session;
    public final View view;
    public final CanvasSettings clipInfo;
    /** Set by the subscriber under the lock when the event comes, before or during the wait. */
    public boolean prepared;

    public PreviewLoadTask(EditorPanel session, View view, CanvasSettings clipInfo) {
        this.session = session;
        this.view = view;
        this.clipInfo = clipInfo;
    }

    @Override
    public Integer doInBackgroundSafe(Void... params) throws InterruptedException, TimeoutException {
        // A fresh lock and condition for each call, shared only with this call's subscriber.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final EventBus.Subscriber action = new PreviewReadyCallback(this, EventBus.EventType.PREVIEW_TIMELINE_PREPARED, lock, condition);
        // Timeline work must run on the main thread; this thread only waits.
        App.runOnMainThread(new PreviewTimelineRunnable(this, action));
        lock.lock();
        try {
            // Waits at most the default duration in milliseconds; a timeout throws
            // TimeoutException instead of returning. The flag keeps an event that came before the
            // wait and outlasts a spurious wake-up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(EditorPanel.getDefaultDuration());
            while (!prepared) {
                if (nanos <= 0L) {
                    throw new TimeoutException();
                }
                nanos = condition.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
        // 0 means the prepared event arrived in time.
        return 0;
    }
}
