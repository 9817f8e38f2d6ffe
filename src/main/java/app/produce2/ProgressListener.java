package app.produce2;

import app.project.io.ProjectXmlExporter;

import com.torletro.powerdirector.App;

/**
 * Export callbacks are forwarded to the main thread, and only when a listener is set. onComplete
 * is ignored.
 */
public class ProgressListener implements ProjectXmlExporter.ExportListener {
    public final ProduceDialog.ExportTask panel;

    public ProgressListener(ProduceDialog.ExportTask panel) {
        this.panel = panel;
    }

    @Override
    public void onProgress(int progress) {
        if (panel.listener != null)
            App.runOnMainThread(new ProgressUpdateTask(this, progress));
    }

    @Override
    public void onComplete() {
        if (panel.listener != null)
            App.runOnMainThread(new ProgressDoneTask(this));
    }

    @Override
    public void onError() {
        // A media copy failed: the package is incomplete, so it is not kept or uploaded
        // (onCancelled removes it) and the dialog shows the failure.
        if (!panel.isCancelled() && panel.cancel(false) && panel.listener != null)
            App.runOnMainThread(() -> panel.listener.onError(null));
    }
}
