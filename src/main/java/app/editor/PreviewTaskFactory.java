/*
 * Promise pipe step: for any input it starts a new PreviewPrepareTask on the given executor and
 * returns that task's promise. The chain continues when the preview is prepared, or fails when the
 * task throws, such as on its 3-second timeout.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.ExecutorService;

public class PreviewTaskFactory implements org.jdeferred.DonePipe<Integer, Integer, Throwable, Integer> {
    public final EditorActivity activity;
    public final ExecutorService executor;

    public PreviewTaskFactory(EditorActivity activity, ExecutorService executor) {
        this.activity = activity;
        this.executor = executor;
    }

    @Override
    public org.jdeferred.Promise<Integer, Throwable, Integer> pipeDone(Integer input) {
        PreviewPrepareTask task = new PreviewPrepareTask(this);
        task.executeOnExecutor(executor, new Void[0]);
        return task.promise();
    }
}
