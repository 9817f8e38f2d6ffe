/*
 * Deletes one Drive file by its id through the upload task's Drive service, as a Runnable; a
 * failed request is only logged, so the caller gets no signal.
 */
package app.cloud.drive.upload;

import android.util.Log;

import com.google.api.services.drive.model.File;

import java.io.IOException;

public class DriveFileDeleter implements Runnable {
    public final DriveUploadTask task;
    public final File file;

    public DriveFileDeleter(DriveUploadTask driveUploadTask, File driveFile) {
        this.task = driveUploadTask;
        this.file = driveFile;
    }

    @Override
    public void run() {
        try {
            this.task.driveService.files().delete(this.file.getId()).execute();
        } catch (IOException e) {
            Log.e(DriveUploadTask.TAG, e.toString());
        }
    }
}
