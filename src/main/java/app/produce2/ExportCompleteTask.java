package app.produce2;

/**
 * Last step of the export chain. It is passed to uploadProject, and its run does nothing.
 */
public class ExportCompleteTask implements Runnable {
    public final CloudUploadTask upload;

    public ExportCompleteTask(CloudUploadTask task) {
        this.upload = task;
    }

    @Override
    public void run() {
    }
}
