/*
 * Initializes the project manager in the background and returns true on success. It waits for the
 * effect manager, loads the project list, builds a list builder over the project folder and list,
 * then runs the damage and recovery checks.
 */
package app.project.ui;

import android.util.Log;

import app.effects.loader.EffectManager;

import java.util.concurrent.Callable;

public class ProjectInitCallable implements Callable<Boolean> {
    public final ProjectManager projectManager;

    public ProjectInitCallable(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public Boolean call() {
        try {
            // Blocks until the effect manager finishes initializing, so every step below runs
            // after it.
            EffectManager.awaitInitialization();
            ProjectManager.invokeLoadProjectList(projectManager);
            ProjectManager.setListBuilder(projectManager, this.projectManager.new ProjectListBuilder(ProjectManager.getProjectDir(projectManager), ProjectManager.getProjectList(projectManager)));
            ProjectManager.getListBuilder(projectManager).detectDamage();
            ProjectManager.getListBuilder(projectManager).checkRecovery();
            return Boolean.valueOf(true);
        } catch (Exception e) {
            Log.e(ProjectManager.getTag(), "Cannot initialize", e);
            ProjectManager.setInitFuture(projectManager, null);
            return Boolean.valueOf(false);
        }
    }
}
