/*
 * Runs on the UI thread after a notice-page request fails. It first hides the current fragment
 * through refreshDialog, then empties the list and shows the retry dialog with NetworkManager's
 * message for the error.
 */
package app.notice.ui;

import app.net.fonts.ApiError;
import app.network.NetworkManager;

public class ErrorRunnable implements Runnable {
    public final NoticeListCallback owner;
    public final ApiError error;

    public ErrorRunnable(NoticeListCallback callback, ApiError error) {
        this.owner = callback;
        this.error = error;
    }

    @Override
    public void run() {
        NoticeAdapter.refreshDialog(this.owner.adapter);
        NoticeAdapter.showErrorMessage(this.owner.adapter, NetworkManager.getErrorMessage(this.error.getException()));
    }
}
