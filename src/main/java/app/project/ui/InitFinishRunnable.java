/*
 * Sets the manager's in-memory project list to null and then loads it again, so the list is read
 * afresh.
 */
package app.project.ui;

public class InitFinishRunnable implements Runnable {
    public final ProjectManager projectManager;

    public InitFinishRunnable(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public void run() {
        ProjectManager.setProjectList(projectManager, null);
        ProjectManager.invokeLoadProjectList(projectManager);
    }
}
