/*
 * Sets a preset row's lock icon from the item's free flag, its SKU's entry in the shared
 * lock-state map and the rewarded-video registry, then invalidates the row.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;

import ad.facebook.RewardedVideoRegistry;
import app.editor.items.ColorPresetItem;
import app.editor.items.LockableItem;

/**
 * Updates the lock icon of a preset view
 */
public class LockIconUpdater implements Runnable {
    public final LibraryAdapter3 owner;
    public final View view;
    public final ColorPresetItem item;

    public LockIconUpdater(LibraryAdapter3 owner, View view, ColorPresetItem item) {
        this.owner = owner;
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        // Once the owner has no context, the row is left untouched.
        if (owner.context == null) {
            return;
        }
        ImageView lockIcon = (ImageView) view.findViewById(R.id.library_unit_lock);
        if (item.isFreePreset()) {
            lockIcon.setVisibility(View.INVISIBLE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
            String key = item.getSku();
            // Order of checks: a subscription unlock shows the open-lock image and a purchase
            // hides the icon. Otherwise a rewarded key shows the open lock and any other key shows
            // the closed lock. For example, a NOT_READY key that has been rewarded still shows the
            // open lock.
            if (LibraryAdapter3.getLockStates().get(key) == LockableItem.LockState.UNLOCK_SUBSCRIBING) {
                lockIcon.setImageResource(R.drawable.unlock);
            } else if (LibraryAdapter3.getLockStates().get(key) == LockableItem.LockState.UNLOCK_PURCHASED) {
                lockIcon.setVisibility(View.INVISIBLE);
            } else {
                boolean rewarded = RewardedVideoRegistry.isRewarded(key);
                if (rewarded) {
                    lockIcon.setImageResource(R.drawable.unlock);
                } else {
                    lockIcon.setImageResource(R.drawable.lock);
                }
            }
        }
        view.invalidate();
    }
}
