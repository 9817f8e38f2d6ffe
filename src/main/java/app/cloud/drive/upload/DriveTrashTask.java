/*
 * Moves a project's Drive files to the trash and removes its cached local copies, as a Runnable.
 * It builds a fresh Drive service from the manager, trashes the project file, source file and
 * thumbnail whenever each has an id, then deletes the cover and project file from the temporary
 * browsing directory.
 */
package app.cloud.drive.upload;

import android.text.TextUtils;
import android.util.Log;

import app.project.ui.ProjectInfo;

import com.torletro.powerdirector.App;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;

public class DriveTrashTask implements Runnable {
    public final DriveManager manager;
    public final ProjectInfo item;

    public DriveTrashTask(DriveManager driveManager, ProjectInfo projectInfo) {
        this.manager = driveManager;
        this.item = projectInfo;
    }

    @Override
    public void run() {
        Drive createDriveService = this.manager.createDriveService();
        try {
            if (!TextUtils.isEmpty(this.item.getProjectDriveId())) {
                // The returned trashed label is read but not used; only the request matters.
                createDriveService.files().trash(this.item.getProjectDriveId()).execute().getLabels().getTrashed();
            }
            if (!TextUtils.isEmpty(this.item.getSourceDriveId())) {
                createDriveService.files().trash(this.item.getSourceDriveId()).execute().getLabels().getTrashed();
            }
            if (this.item.getThumbnailDriveFile() != null && !TextUtils.isEmpty(this.item.getThumbnailDriveFile().getId())) {
                createDriveService.files().trash(this.item.getThumbnailDriveFile().getId()).execute().getLabels().getTrashed();
            }
            new File(App.getTempBrowsingPath(), this.item.getBaseName() + ".webp").delete();
            new File(App.getTempBrowsingPath(), this.item.getProjectFileName()).delete();
        } catch (IOException e) {
            Log.e(DriveManager.getTag(), e.toString());
        }
    }
}
