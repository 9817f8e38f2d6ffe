/*
 * Posted by LoadProjectTask. It closes the loading dialog, then checks the loaded project's
 * stabilizer data and passes a StabilizeTask to continue.
 */
package app.editor;

public class LoadProjectRetryTask implements Runnable {
    public final LoadProjectTask loadTask;

    public LoadProjectRetryTask(LoadProjectTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        // Any exception from either call is swallowed, so this task never throws.
        try {
            this.loadTask.owner.dialog.dismiss();
            this.loadTask.owner.activity.checkStabilizerData(this.loadTask.project, new StabilizeTask(this));
        } catch (Exception unused) {
        }
    }
}
