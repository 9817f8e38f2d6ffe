/*
 * Clears the active list's selection by setting position -1, then refreshes the current item. Each
 * step is skipped when its target is null.
 */
package app.drive.ui;

public class ResetListRunnable implements Runnable{

    public final LibraryPanel owner;

    public ResetListRunnable(LibraryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activeView != null) {
            owner.activeView.setSelection(-1);
        }
        if (owner.currentItem != null) {
            owner.currentItem.refresh();
        }
    }
}
