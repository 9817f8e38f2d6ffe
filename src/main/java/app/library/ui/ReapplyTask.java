/*
 * Runnable that checks the item's state again through LibraryAdapter3.checkItemState.
 */
package app.library.ui;

public class ReapplyTask implements Runnable {
    public final ColorPresetDownloadListener owner;

    public ReapplyTask(ColorPresetDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LibraryAdapter3.checkItemState(owner.item);
    }
}
