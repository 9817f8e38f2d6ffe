/*
 * Backup state listener on the project screen. When backup is turned off, the logo area turns
 * transparent and a panel ad is shown once; when it is turned on, the area turns blue and a banner
 * ad loads.
 */
package app.project.ui;

import android.graphics.Color;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

import app.project.ui.backup.BackupManager;

public class ProjectLogoVisibilityListener implements BackupManager.BackupStateListener {
    public final ProjectActivity.ClickHandlers owner;

    public ProjectLogoVisibilityListener(ProjectActivity.ClickHandlers clickHandlers) {
        this.owner = clickHandlers;
    }

    @Override
    public void onBackupDisabled() {
        this.owner.activity.findViewById(R.id.cl_logo).setBackgroundColor(Color.TRANSPARENT);
        ProjectActivity.runShowPanelAdOnce(this.owner.activity);
    }

    @Override
    public void onBackupEnabled() {
        this.owner.activity.findViewById(R.id.cl_logo).setBackgroundColor(Color.BLUE);
        ProjectActivity.runLoadBannerAd(this.owner.activity);
    }
}
