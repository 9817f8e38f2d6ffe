package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background step that undoes a recorded voice and waits for the timeline discard event.
 */
public class VoiceDiscardTask extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {
    public final EditorActivity activity;
    /** Set by the subscriber under the lock when the discard event comes, before or during the wait. */
    public boolean discarded;

    public VoiceDiscardTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer doInBackgroundSafe(Void... voids) throws InterruptedException, TimeoutException {
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        VoiceDiscardListener receiver = new VoiceDiscardListener(this, EventBus.EventType.TIMELINE_DISCARD_RECORDED_VOICE, lock, condition);
        // Registration and the undo post run on the main thread while this thread waits.
        App.runOnMainThread(new UndoRecordedVoiceRunnable(this, receiver));
        lock.lock();
        try {
            // Block until the discard event arrives, at most 3 seconds; the flag keeps an event that
            // came before the wait and outlasts a spurious wake-up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            while (!discarded) {
                if (nanos <= 0L) {
                    // Without the event within 3000 ms the step fails with a timeout; a result of 0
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
