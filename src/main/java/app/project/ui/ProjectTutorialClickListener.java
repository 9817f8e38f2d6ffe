/*
 * Click listener whose only action on a tap is the static BackupManager.updateBackupState call,
 * whatever view was clicked.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

import app.project.ui.backup.BackupManager;

public class ProjectTutorialClickListener implements View.OnClickListener {
    public final ProjectActivity.ClickHandlers owner;

    public ProjectTutorialClickListener(ProjectActivity.ClickHandlers clickHandlers) {
        this.owner = clickHandlers;
    }

    @Override
    public void onClick(View view) {
        BackupManager.updateBackupState();
    }
}
