/*
 * Executor that records each command as the loader's pending task and then runs it on the executor
 * that AsyncDrawable shares.
 */
package app.ui.dialog;

import java.util.concurrent.Executor;

public class SerialExecutor implements Executor
{
    public final AsyncDrawable loader;

    public SerialExecutor(AsyncDrawable loader)
    {
        this.loader = loader;
    }

    public void execute(Runnable command)
    {
        AsyncDrawable.setPendingTask(loader, command);
        AsyncDrawable.getExecutor().execute(command);
    }
}
