/*
 * Click handler for the download button on a library item. An invalid title stops it. On a mobile
 * network with the download warning enabled, it shows the warning and passes a RefreshRunnable to
 * continue. Otherwise it calls setSelectionState(item, false) on the adapter.
 */
package app.library.ui;

import android.view.View;

import app.cloud.api.net.NetworkUtils;
import app.cloud.drive.upload.DriveManager;
import app.editor.hint.HintManager;

public class DownloadClickListener2 implements View.OnClickListener {
    public final LibraryListAdapter.PhotoAdapter listener;
    public final ItemBinder.ItemViewHolder item;

    public DownloadClickListener2(LibraryListAdapter.PhotoAdapter listener, ItemBinder.ItemViewHolder item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (DriveManager.getInstance().checkFilenameInvalid(item.item.getTitle())) {
            return;
        }
        if (HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isMobileNetwork()) {
            DriveManager.getInstance().showDownloadWarning(new RefreshRunnable(this));
        } else {
            listener.setSelectionState(item, false);
        }
    }
}
