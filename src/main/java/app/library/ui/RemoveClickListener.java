package app.library.ui;

import android.view.View;

/**
 * Marks the clip as not downloaded, then removes it. itemHolder must also be an ItemBinding, or
 * the cast throws.
 */
public class RemoveClickListener implements View.OnClickListener {
    public final SoundClipLibraryFragment.ClipAdapter adapter;
    public final ItemBinder.ItemViewHolder itemHolder;

    public RemoveClickListener(SoundClipLibraryFragment.ClipAdapter adapter, ItemBinder.ItemViewHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        adapter.updateDownloadState((ItemBinder.ItemBinding) itemHolder, false);
        SoundClipLibraryFragment.removeClip(adapter.fragment, itemHolder);
    }
}
