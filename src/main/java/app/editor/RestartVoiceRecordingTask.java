package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RestartVoiceRecordingTask extends org.jdeferred.android.DeferredAsyncTask<Void, Integer, Integer> {

    public final EditorActivity activity;
    /** Set by the handler under the lock when the restart event comes, before or during the wait. */
    public boolean restarted;

    public RestartVoiceRecordingTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer doInBackgroundSafe(Void... params) throws InterruptedException, TimeoutException {
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        // The handler is given lock and condition so it can signal this thread once the
        // main-thread work is done.
        final SignalHandler handler = new SignalHandler(this, EventBus.EventType.TIMELINE_RESTART_VOICE_RECORDING, lock, condition);
        // The work runs on the main thread; this background thread only waits for it.
        App.runOnMainThread(new UndoRunner(this, handler));

        lock.lock();

        try {
            // Waits at most 3000 ms for the signal; if none arrives, a TimeoutException is thrown
            // instead of hanging. The flag keeps a signal sent before the wait and outlasts a
            // spurious wake-up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            while (!restarted) {
                if (nanos <= 0L) {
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
