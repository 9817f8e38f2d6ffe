package app.library.ui;

import android.view.View;

/**
 * Puts the row back to its pre-download look: only the download button visible and progress at 0.
 * Then it cancels the download.
 */
public class ResetDownloadClickListener implements View.OnClickListener {
    public final ClipLibraryFragment.ClipAdapter adapter;
    public final ClipLibraryFragment.ClipHolder clipHolder;
    public final ItemBinder.ItemHolder itemHolder;

    public ResetDownloadClickListener(ClipLibraryFragment.ClipAdapter adapter, ClipLibraryFragment.ClipHolder clipHolder, ItemBinder.ItemHolder itemHolder) {
        this.adapter = adapter;
        this.clipHolder = clipHolder;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        clipHolder.playButton.setVisibility(View.INVISIBLE);
        clipHolder.downloadButton.setVisibility(View.VISIBLE);
        clipHolder.cancelButton.setVisibility(View.INVISIBLE);
        clipHolder.downloadProgress.setProgress(0);
        clipHolder.downloadProgress.setVisibility(View.INVISIBLE);
        adapter.cancelDownload(itemHolder);
    }
}
