/*
 * A subscriber for RestartVoiceRecordingTask. When its event arrives, it marks the task restarted
 * and signals the waiting thread, then unregisters itself on the main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class SignalHandler extends EventBus.Subscriber
{
    public final RestartVoiceRecordingTask task;
    public final Lock lock;
    public final Condition condition;

    public SignalHandler(RestartVoiceRecordingTask recordingTask, EventBus.EventType eventType, Lock signalLock, Condition condition)
    {
        super(eventType);

        this.task = recordingTask;
        this.lock = signalLock;
        this.condition = condition;
    }

    @Override
    public void onEvent(Object arg)
    {
        lock.lock();

        try {
            // The flag is set while the lock is held, so the waiting thread sees true once it
            // reacquires the lock after the signal.
            this.task.restarted = true;
            this.condition.signal();
        } finally {
            this.lock.unlock();
        }

        App.runOnMainThread(new UnlockRunner(this, this));
    }
}
