/*
 * Starts the export for a chosen panel. An existing regular output file is only rescanned and
 * shared through MediaScanFinishedListener; otherwise a new movie is produced and
 * ExportResultCallback handles the result.
 */
package app.produce;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportStartRunnable implements Runnable {
    public final ProduceActivity activity;
    public final ProduceDialogBase format;

    public ExportStartRunnable(ProduceActivity activity, ProduceDialogBase format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void run() {
        if (activity.outputFile.exists() && activity.outputFile.isFile()) {
            activity.scanOutputFile(new MediaScanFinishedListener(this));
        } else {
            activity.produceMovie(new ExportResultCallback(this, format));
        }
    }
}
