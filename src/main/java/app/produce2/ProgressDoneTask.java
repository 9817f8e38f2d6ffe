package app.produce2;

/**
 * Hides the progress display on the main thread once the export finishes.
 */
public class ProgressDoneTask implements Runnable {
    public final ProgressListener listener;

    public ProgressDoneTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ProduceDialog.ExportTask.getListener(listener.panel).hide();
    }
}
