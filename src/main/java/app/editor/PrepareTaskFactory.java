/*
 * A jdeferred pipe step: once the previous promise resolves, it starts a PreviewPrepareTask2 on
 * the given executor and returns that task's promise. The chain therefore continues only after the
 * task finishes.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.ExecutorService;

public class PrepareTaskFactory implements org.jdeferred.DonePipe<Integer, Integer, Throwable, Integer>
{
    public final EditorActivity activity;
    public final ExecutorService executor;

    public PrepareTaskFactory(EditorActivity activity, ExecutorService service)
    {
        this.activity = activity;
        this.executor = service;
    }

    @Override
    public org.jdeferred.Promise<Integer, Throwable, Integer> pipeDone(Integer integer)
    {
        final PreviewPrepareTask2 task = new PreviewPrepareTask2(this);
        task.executeOnExecutor(executor, new Void[0]);

        return task.promise();
    }
}
