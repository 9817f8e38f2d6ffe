/*
 * Runnable that sets the download progress bar of the callback's item view to the value captured
 * when the task was created.
 */
package app.library.ui;

public class ProgressUpdateTask implements Runnable {
    public final DownloadCallback holder;
    public final int progress;

    public ProgressUpdateTask(DownloadCallback holder, int progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public void run() {
        holder.itemView.progressBar.setProgress(progress);
    }
}
