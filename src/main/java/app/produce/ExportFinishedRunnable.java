/*
 * Shows the export-complete state in the host's progress dialog, passing the finished flag through
 * and choosing which output location to display.
 */
package app.produce;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportFinishedRunnable implements Runnable {
    public final ProduceActivity.ProduceCallback owner;
    public final boolean finished;

    public ExportFinishedRunnable(ProduceActivity.ProduceCallback callback, boolean finished) {
        this.owner = callback;
        this.finished = finished;
    }

    @Override
    public void run() {
        // With external storage selected the external file's absolute path is shown; otherwise the
        // internal output file's toString() is shown.
        if (owner.host.isExternalStorageSelected()) {
            owner.host.progressDialog.showCompleteWithCancel(finished,
                    owner.host.externalOutputFile.getAbsolutePath());
        } else {
            owner.host.progressDialog.showCompleteWithCancel(finished,
                    owner.host.outputFile.toString());
        }
    }
}
