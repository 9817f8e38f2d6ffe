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
            // Block until the discard event arrives, at most 3 seconds.
            if (!condition.await(3000, TimeUnit.MILLISECONDS)) {
                // Without the event within 3000 ms the step fails with a timeout; a result of 0
                // means the event arrived.
                throw new TimeoutException();
            }
        } finally {
            lock.unlock();
        }
        return 0;
    }
}
