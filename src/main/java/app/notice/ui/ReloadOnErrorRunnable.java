/*
 * Runs on the UI thread after NoticeTask fails. It hides the current fragment, then empties the
 * list and shows the retry dialog with NetworkManager's message for the error's exception.
 */
package app.notice.ui;

import app.net.fonts.ApiError;
import app.network.NetworkManager;

public class ReloadOnErrorRunnable implements Runnable {
    public final NoticeLoadCallback callback;
    public final ApiError error;

    public ReloadOnErrorRunnable(NoticeLoadCallback loadCallback, ApiError error) {
        this.callback = loadCallback;
        this.error = error;
    }

    @Override
    public void run() {
        NoticeAdapter.refreshDialog(this.callback.adapter);
        NoticeAdapter.showErrorMessage(this.callback.adapter, NetworkManager.getErrorMessage(this.error.getException()));
    }
}
