/*
 * Sets one sticker folder row's lock icon from its SKU. The state cached in LibraryAdapter4's
 * shared folder map decides first. A rewarded video for that SKU is checked only when the cache
 * holds neither unlocked state.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;

import ad.facebook.RewardedVideoRegistry;
import app.editor.items.LockableItem;

/**
 * Shows a sticker folder's lock icon from the folder lock states that LibraryAdapter4 shares:
 * open while subscribing, hidden once purchased, else open only for a rewarded SKU.
 */
public class FolderViewRunnable implements Runnable {
    public final LibraryAdapter4 owner;
    public final View view;
    public final LockableItem item;

    public FolderViewRunnable(LibraryAdapter4 owner, View view, LockableItem item) {
        this.owner = owner;
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        // With no context the row is left as it was.
        if (owner.context == null) {
            return;
        }
        ImageView lockIcon = (ImageView) view.findViewById(R.id.library_unit_lock);
        // The icon is made visible first, so only the purchased case below leaves it hidden.
        lockIcon.setVisibility(View.VISIBLE);
        String key = item.getSku();
        // A key missing from the cache gives null, which falls through to the rewarded check and
        // then to the lock icon.
        LockableItem.LockState state = LibraryAdapter4.getFolderCache().get(key);
        if (state == LockableItem.LockState.UNLOCK_SUBSCRIBING) {
            lockIcon.setImageResource(R.drawable.unlock);
        } else if (state == LockableItem.LockState.UNLOCK_PURCHASED) {
            lockIcon.setVisibility(View.INVISIBLE);
        } else if (RewardedVideoRegistry.isRewarded(key)) {
            lockIcon.setImageResource(R.drawable.unlock);
        } else {
            lockIcon.setImageResource(R.drawable.lock);
        }
        // Asks the row to redraw with the new icon state.
        view.invalidate();
    }
}
