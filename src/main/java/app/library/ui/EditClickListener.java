package app.library.ui;

import android.view.View;

import app.iap.TextFitUtil;

/**
 * Returns early on a rapid repeat click, so one tap starts one download. The false flag is passed
 * through to downloadClip.
 */
public class EditClickListener implements View.OnClickListener {
    public final ClipLibraryFragment.ClipAdapter adapter;
    public final ItemBinder.ItemHolder itemHolder;

    public EditClickListener(ClipLibraryFragment.ClipAdapter adapter, ItemBinder.ItemHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        ClipLibraryFragment.downloadClip(adapter.fragment, itemHolder, false);
    }
}
