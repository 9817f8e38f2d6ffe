/*
 * Runs once the download warning is accepted and rebinds the preset in the ad view; it does
 * nothing if the ad view is gone by then.
 */
package app.library.ui;

class DownloadRunnable implements Runnable
{
    private final DownloadDialogListener owner;

    DownloadRunnable(DownloadDialogListener dialog)
    {
        this.owner = dialog;
    }

    @Override
    public void run()
    {
        if (LibraryAdapter3.getAdView(owner.owner) == null)
            return;
        LibraryAdapter3.getAdView(owner.owner).rebindItem(owner.unit);
    }
}
