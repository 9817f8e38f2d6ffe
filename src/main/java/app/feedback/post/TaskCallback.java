/*
 * Task listener that only holds the worker task it was created for.
 */
package app.feedback.post;

public class TaskCallback implements ManagedTask.TaskListener {
    public TaskCallback(WorkerTask task) {
        this.task = task;
    }

    public final WorkerTask task;
}
