/*
 * Carries preparing progress from ExportListenerAdapter.onPreparing to the main thread, where run
 * passes it to the export listener's onProgress.
 */
package app.player;

public class ProgressDispatcher implements Runnable {

    public final ExportController.ExportListenerAdapter listener;

    public final int progress;

    public ProgressDispatcher(ExportController.ExportListenerAdapter listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.listener.onProgress(progress);
    }
}
