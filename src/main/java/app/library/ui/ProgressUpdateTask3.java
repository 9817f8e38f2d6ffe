/*
 * Runnable that sets the download progress on the item's progress bar, or does nothing when the
 * item has no view holder.
 */
package app.library.ui;

public class ProgressUpdateTask3 implements Runnable {
    public final ColorPresetDownloadListener owner;
    public final int progress;

    public ProgressUpdateTask3(ColorPresetDownloadListener owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (owner.item.viewHolder != null) {
            owner.item.viewHolder.progressBar.setProgress(progress);
        }
    }
}
