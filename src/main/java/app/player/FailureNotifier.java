/*
 * Carries an export error to the main thread: ExportListenerAdapter.onError posts it, and run
 * passes the ErrorInfo to the export listener's onFailed.
 */
package app.player;

import app.media.render.ErrorHandler;

public class FailureNotifier implements Runnable {

    public final ExportController.ExportListenerAdapter listener;

    public final ErrorHandler.ErrorInfo error;

    public FailureNotifier(ExportController.ExportListenerAdapter listener, ErrorHandler.ErrorInfo error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.listener.onFailed(error);
    }
}
