/*
 * Suggests a save-as name by appending the next available index for the project's file name to its
 * display name, then opens the save-as dialog on the panel. For example, a project named "Trip"
 * with index 2 gets "Trip(2)".
 */
package ad.projectlist;

import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;

public class ProjectTitleRunnable implements Runnable {

        public final ProjectPanel panel;
        public final ClipInfo project;

        public ProjectTitleRunnable(ProjectPanel panel, ClipInfo project) {
            this.panel = panel;
            this.project = project;
        }

        @Override
        public void run() {
            int nIndex = ProjectManager.getDefault().nextAvailableName(project.getFilename());

            String saveForceUserPath = project.getName() + "(" + nIndex + ")";
            ProjectPanel.showSaveAsDialogFor(panel, project, saveForceUserPath, false);
        }
    }
