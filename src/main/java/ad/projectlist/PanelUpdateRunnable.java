/*
 * Opens the new-project dialog on the owner callback's panel, prefilled with the resolved project
 * name; ProjectNameCallback posts it to the main thread.
 */
package ad.projectlist;

public class PanelUpdateRunnable implements Runnable {

        public final ProjectNameCallback owner;
        public final String projectName;

        public PanelUpdateRunnable(ProjectNameCallback nameCallback, String name) {
            owner = nameCallback;
            projectName = name;
        }

        @Override
        public void run() {
            ProjectPanel.showNewProjectDialogFor(owner.panel, null, projectName, null, false);
        }
    }
