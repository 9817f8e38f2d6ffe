package app.project.ui.backup;

import android.util.Log;

import app.iap.ToastCompat;
import app.project.io.ProjectXmlExporter;

import com.torletro.powerdirector.App;

import java.io.File;

/**
 * Export listener that logs progress. On success it shows a toast naming the backup folder; on
 * error it shows a failure toast.
 */
public class BackupProgressListener implements ProjectXmlExporter.ExportListener
{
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
        ToastCompat.showToast(App.getAppContext(), "PDM Done in " + file.getAbsolutePath(), 0);
        Log.e(BackupManager.getLogTag(), "OK" );
    }

    @Override
    public void onError()
    {
        ToastCompat.showToast(App.getAppContext(), "Fail", 0);
        Log.e(BackupManager.getLogTag(), "NG" );
    }
}
