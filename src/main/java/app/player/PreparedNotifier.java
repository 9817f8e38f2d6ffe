/*
 * Posted to the main thread by ExportListenerAdapter.onPrepared; run calls the export listener's
 * onPrepared.
 */
package app.player;

public class PreparedNotifier implements Runnable {

    public final ExportController.ExportListenerAdapter listener;

    public PreparedNotifier(ExportController.ExportListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listener.onPrepared();
    }
}
