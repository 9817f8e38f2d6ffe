package app.library.ui;

import android.view.View;

/**
 * Marks the clip as not downloaded, then removes it. itemHolder must also be an ItemBinding, or
 * the cast throws.
 */
public class RemoveClickListener implements View.OnClickListener {
    public final ClipLibraryFragment.ClipAdapter adapter;
    public final ItemBinder.ItemHolder itemHolder;

    public RemoveClickListener(ClipLibraryFragment.ClipAdapter adapter, ItemBinder.ItemHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        adapter.updateDownloadState((ItemBinder.ItemBinding) itemHolder, false);
        ClipLibraryFragment.removeClip(adapter.fragment, itemHolder);
    }
}
