/*
 * Turns Drive media-upload progress into the task's overall progress, scaling this upload's 0 to 1
 * fraction by its weight and adding it to the progress already banked on the task.
 */
package app.cloud.drive.upload;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.FileInputStream;
import java.io.IOException;

public class UploadProgressListener implements MediaHttpUploaderProgressListener {
    public final DriveUploadTask exportTask;
    public final FileInputStream stream;
    public final float weight;

    public UploadProgressListener(DriveUploadTask exportTask, FileInputStream stream, float weight) {
        this.exportTask = exportTask;
        this.stream = stream;
        this.weight = weight;
    }

    @Override
    public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
        if (this.exportTask.isCancelled()) {
            // A cancelled task closes the source stream so nothing further is read from it.
            stream.close();
            return;
        }
        switch (mediaHttpUploader.getUploadState()) {
            case MEDIA_IN_PROGRESS:
                // While in progress the banked value is only read and published: with 60 banked,
                // weight 0.3 and half uploaded, 60 + 15 = 75 is shown.
                int currentProgress = exportTask.progress;
                double progress = mediaHttpUploader.getProgress() * 100.0d;
                exportTask.publish(Integer.valueOf((int) ((progress * this.weight) + currentProgress)));
                return;
            case MEDIA_COMPLETE:
                // On completion this upload's full share is added to the bank, so a following
                // upload with its own weight starts from there.
                this.exportTask.progress += (int) (mediaHttpUploader.getProgress() * 100.0d * this.weight);
                this.exportTask.publish(Integer.valueOf(this.exportTask.progress));
                return;
            default:
                return;
        }
    }
}
