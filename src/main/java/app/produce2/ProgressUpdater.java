/*
 * Main-thread task posted by UploadTask.onProgress that reports the manual upload's progress to
 * the task's listener.
 */
package app.produce2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.produce2.ProduceDialog.UploadTask;
import app.upload.UploadJob;

public class ProgressUpdater implements Runnable
{
        private final UploadTask uploadTask;

ProgressUpdater(UploadTask uploadTask)
        {
        this.uploadTask = uploadTask;
        }
@Override
public void run()
        {
        if (uploadTask.listener != null) {
        // The progress value is scaled by 100 and truncated: 0.734 gives 73, which is reported.
        // Only results strictly between 50 and 100 pass, so 0.5 (50) and 1.0 (100) are skipped.
        int progress = (int)(100 * uploadTask.transferManager.getProgress(UploadJob.UploadMode.MANUAL));
        if (progress < 100 && progress > 50) {
        uploadTask.listener.onProgress(App.getStringRes(R.string.progress_uploading), progress);
        }
        }
        }
}
