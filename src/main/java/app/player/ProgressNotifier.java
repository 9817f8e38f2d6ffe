/*
 * Carries production progress from ExportListenerAdapter.onProgress to the main thread; run hands
 * the stored value to the export listener's onProgress.
 */
package app.player;

public class ProgressNotifier implements Runnable {

    public final ExportController.ExportListenerAdapter listener;

    public final int progress;

    public ProgressNotifier(ExportController.ExportListenerAdapter listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.listener.onProgress(progress);
    }
}
