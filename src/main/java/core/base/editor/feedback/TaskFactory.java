package core.base.editor.feedback;

import android.app.Activity;

import app.feedback.post.ManagedTask;

import java.util.concurrent.Executor;

/**
 * Pass-through links for a ManagedTask chain: the head that starts it on an executor, and a link
 * that stops the chain once its activity is gone.
 */
public class TaskFactory {
    public static final Executor DEFAULT_EXECUTOR = ManagedTask.THREAD_POOL;

    /** A head task, already started with a null input on the given executor. */
    public static ManagedTask<Object, Void, Object> create(Executor executor) {
        ManagedTask<Object, Void, Object> task = new ManagedTask<Object, Void, Object>() {
            @Override
            public Object compute(Object value) {
                return value;
            }
        };
        task.executeOn(executor, null);
        return task;
    }

    /** Hands its input on while the activity lives; a finishing activity cancels the rest. */
    public static <T> ManagedTask<T, Void, T> forActivity(final Activity activity) {
        return new ManagedTask<T, Void, T>() {
            @Override
            public T compute(T value) {
                if (activity == null || activity.isFinishing())
                    cancelTask(true);
                return value;
            }
        };
    }
}
