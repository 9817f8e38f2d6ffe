/*
 * Receives the outcome of the sticker folder request made by PreviewDialog. Every outcome first
 * calls triggerLoadInBackground on the dialog. A result is then rendered on the main thread by
 * ThumbnailLoadTask, and an error shows a toast only when the network is down.
 */
package app.ui.dialog;

import app.net.fonts.ApiError;
import app.net.fonts.FolderTask;
import app.net.fonts.ItemListResponse;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class PreviewCallback implements FolderTask.FolderCallback {
    public final PreviewDialog dialog;

    public PreviewCallback(PreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(ItemListResponse response) {
        PreviewDialog.triggerLoadInBackground(dialog);
        App.runOnMainThread(new ThumbnailLoadTask(this, response));
    }

    @Override
    public void error(ApiError error) {
        PreviewDialog.triggerLoadInBackground(dialog);
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        }
    }

    @Override
    public void onCancel(Void result) {
        PreviewDialog.triggerLoadInBackground(dialog);
    }
}
