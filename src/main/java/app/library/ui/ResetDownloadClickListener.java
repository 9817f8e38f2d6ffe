/*
 * Click handler that puts a sound clip row back in its not-downloaded look: only the download
 * button stays visible, and the progress bar is reset to 0 and hidden. It then asks the adapter to
 * cancel that row's download.
 */
package app.library.ui;

import android.view.View;

public class ResetDownloadClickListener implements View.OnClickListener {
    public final SoundClipLibraryFragment.ClipAdapter adapter;
    public final SoundClipLibraryFragment.ClipHolder clipHolder;
    public final ItemBinder.ItemViewHolder itemHolder;

    public ResetDownloadClickListener(SoundClipLibraryFragment.ClipAdapter adapter, SoundClipLibraryFragment.ClipHolder clipHolder, ItemBinder.ItemViewHolder itemHolder) {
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
        // The views are reset before the cancel call is made.
        adapter.cancelDownload(itemHolder);
    }
}
