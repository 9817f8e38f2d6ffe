/*
 * Click handler for a sound clip row that ignores rapid repeat taps and otherwise asks the
 * fragment to access the clip's download with the flag false.
 */
package app.library.ui;

import android.view.View;

import app.iap.TextFitUtil;

public class EditClickListener implements View.OnClickListener {
    public final SoundClipLibraryFragment.ClipAdapter adapter;
    public final ItemBinder.ItemViewHolder itemHolder;

    public EditClickListener(SoundClipLibraryFragment.ClipAdapter adapter, ItemBinder.ItemViewHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        // Returning early drops any tap that isRapidClick reports.
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        SoundClipLibraryFragment.accessDownloadClip(adapter.fragment, itemHolder, false);
    }
}
