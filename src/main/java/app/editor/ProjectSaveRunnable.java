package app.editor;

import app.iap.Analytics;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

/**
 * A Runnable that dismisses the timeline tool panel, saves the project, reports a successful
 * project save with an analytics event and a short toast, and then completes the owning task.
 */
public class ProjectSaveRunnable implements Runnable {
    public final EditorLoadTask task;

    public ProjectSaveRunnable(EditorLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The tool panel is dismissed only if a timeline controller exists.
        if (EditorActivity.getTimelineController(task.activity) != null) {
            EditorActivity.getTimelineController(task.activity).dismissToolPanel();
        }
        EditorActivity.saveProject(task.activity);
        // The toast and analytics appear only when checkSaveOnly returns true. The task completes
        // with null either way.
        if (EditorActivity.checkSaveOnly(task.activity)) {
            Analytics.reportError("Project", "save_project", "save_project_only");
            App.showShortToast(R.string.save_completed);
        }
        task.deliverSuccess(null);
    }
}
