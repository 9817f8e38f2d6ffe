package app.ui.dialog;

import java.util.concurrent.Executor;

public class SerialExecutor implements Executor
{
    public final AsyncDrawable loader;

    public SerialExecutor(AsyncDrawable paramAsyncDrawable)
    {
        loader = paramAsyncDrawable;
    }

    /**
     * The runnable is recorded as pending on the loader before it is submitted to the shared
     * executor.
     */
    public void execute(Runnable paramRunnable)
    {
        AsyncDrawable.setPendingTask(loader, paramRunnable);
        AsyncDrawable.getExecutor().execute(paramRunnable);
    }
}
