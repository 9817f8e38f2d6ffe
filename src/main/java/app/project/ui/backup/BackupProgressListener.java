/*
 * Export listener used during backups. It logs each progress value, shows a toast with the backup
 * folder path on completion and a failure toast on error, and logs OK or NG under the backup log
 * tag.
 */
package app.project.ui.backup;

import android.util.Log;
import android.widget.Toast;

import app.iap.ToastCompat;
import app.project.io.ProjectXmlExporter;

import com.torletro.powerdirector.App;

import java.io.File;

public class BackupProgressListener implements ProjectXmlExporter.ExportListener
{
    /**
     * The backup folder, used only for the path shown in the completion toast.
     */
    public final File file;

    public BackupProgressListener(File file)
    {
        this.file = file;
    }

    @Override
    public void onProgress(int progress)
    {
        Log.e(BackupManager.getLogTag(), "prgs = " + progress );
    }

    @Override
    public void onComplete()
    {
        ToastCompat.showToast(App.getAppContext(), "PDM Done in " + file.getAbsolutePath(), Toast.LENGTH_SHORT);
        Log.e(BackupManager.getLogTag(), "OK" );
    }

    @Override
    public void onError()
    {
        ToastCompat.showToast(App.getAppContext(), "Fail", Toast.LENGTH_SHORT);
        Log.e(BackupManager.getLogTag(), "NG" );
    }
}
