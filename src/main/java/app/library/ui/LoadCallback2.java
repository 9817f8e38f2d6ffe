/*
 * Load callback that marks the adapter's load as finished. Unless showError is set, it then starts
 * the folder download for the adapter's current page and filter. Errors are ignored.
 */
package app.library.ui;

public class LoadCallback2 implements LoadCallback {
    public final LibraryAdapter4 owner;
    public final boolean showError;

    public LoadCallback2(LibraryAdapter4 owner, boolean showError) {
        this.owner = owner;
        this.showError = showError;
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onComplete() {
        owner.onLoadFinished();
        if (!showError) {
            owner.startFolderDownload(owner.getPage(), owner.getFilterType());
        }
    }
}
