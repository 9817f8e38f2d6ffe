package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class LoadProjectRetryTask implements Runnable {
    public final LoadProjectTask loadTask;

    public LoadProjectRetryTask(LoadProjectTask loadProjectTask) {
        this.loadTask = loadProjectTask;
    }

    @Override
    public void run() {
        // Dismiss and reload share one try, so an exception from dismiss also skips the reload.
        try {
            this.loadTask.owner.dialog.dismiss();
            EditorActivity editorActivity = this.loadTask.owner.activity;
            editorActivity.checkStabilizerData(this.loadTask.project, new StabilizeTask(this));
        } catch (Exception unused) {
        }
    }
}
