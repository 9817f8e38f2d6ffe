/*
 * Posted to the main thread by onCompleted after the rename; run calls the export listener's
 * onFinished.
 */
package app.player;

public class FinishNotifier implements Runnable {

    public final ExportController.ExportListenerAdapter listener;

    public FinishNotifier(ExportController.ExportListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listener.onFinished();
    }
}
