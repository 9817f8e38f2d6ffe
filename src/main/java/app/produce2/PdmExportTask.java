package app.produce2;

import android.util.Log;

import java.io.File;

/**
 * Second step of the export chain, run once sign-in is confirmed. It calls exportProject and
 * passes the next step.
 */
public class PdmExportTask implements Runnable {
    public final SignInClickListener owner;
    public final File file;

    public PdmExportTask(SignInClickListener owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        Log.v(ProduceDialog.getTag(), "Try to export to PDM format");
        owner.panel.exportProject(file, new CloudUploadTask(this));
    }
}
