package app.library.ui;

import android.view.View;

/**
 * Deselects the downloaded clip's row, then adds the clip (premium clips ask for a purchase first).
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
        adapter.setSelectedState(itemHolder, false);
        SoundClipLibraryFragment.accessEnqueueDownload(adapter.fragment, itemHolder);
    }
}
