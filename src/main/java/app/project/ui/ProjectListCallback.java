/*
 * Decides what the project screen shows once the project list has loaded. If any project is not
 * hidden, the list is shown in reverse of the loaded order; otherwise only the ad panels are
 * refreshed. Load errors are ignored.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

import app.diagnostics.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectListCallback extends AsyncCallback<List<ClipInfo>, Void> {
    public final ProjectActivity activity;

    public ProjectListCallback(ProjectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onError(Void aVoid) {

    }

    @Override
    public void onComplete(List<ClipInfo> list) {
        // Counts hidden entries so that a list made only of hidden projects is treated the same as
        // an empty one.
        int numOfHiddenProjects = 0;
        if (list != null && list.size() > 0) {
            for (ClipInfo projectPath : list) {
                if (projectPath.isHidden()) {
                    numOfHiddenProjects++;
                }
            }
        }
        // Example: 5 entries with 2 hidden are shown as a reversed copy, while 3 entries that are
        // all hidden go to the ad panel refresh, as does a null or empty list. Reversing a copy
        // leaves the caller's list in its order.
        if (list != null && list.size() > 0 && list.size() != numOfHiddenProjects) {
            ArrayList<ClipInfo> projectPaths = new ArrayList<>(list);
            Collections.reverse(projectPaths);
            ProjectActivity.showProjectList(this.activity, projectPaths);
        } else {
            ProjectActivity.runRefreshAdPanels(this.activity);
        }
    }
}
