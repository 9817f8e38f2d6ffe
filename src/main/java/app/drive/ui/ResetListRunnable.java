package app.drive.ui;

public class ResetListRunnable implements Runnable{

    public final LibraryPanel owner;

    public ResetListRunnable(LibraryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The adapter view and the item may each be null; each is skipped on its own.
        if (LibraryPanel.getCurrentAdapterView(owner) != null) {
            LibraryPanel.getCurrentAdapterView(owner).setSelection(-1);
        }
        if (LibraryPanel.getCurrentItem(owner) != null) {
            LibraryPanel.getCurrentItem(owner).refresh();
        }
    }
}
