/*
 * Redraws a library unit's lock, mask and purchased label from the item's entry in the
 * StoreLibraryActivity item state map. Purchased or subscribing items hide the lock, show the
 * label and get a black mask. Every other state, including a key missing from the map where get
 * returns null, shows the lock drawable with no mask and the label gone.
 */
package app.project.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.items.LockableItem;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreLockRunnable implements Runnable {

    public final StoreLibraryActivity activity;
    public final View view;
    public final LockableItem item;

    public StoreLockRunnable(StoreLibraryActivity activity, View view, LockableItem item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        ImageView lock = (ImageView)view.findViewById(R.id.library_unit_lock);
        ImageView mask = (ImageView)view.findViewById(R.id.library_unit_mask);
        TextView purchased = (TextView)view.findViewById(R.id.library_unit_purchased);
        // The lock is made visible first, and only the unlocked branch hides it again.
        lock.setVisibility(View.VISIBLE);
        final String key = item.getKey();
        if (StoreLibraryActivity.getItemStates().get(key) == LockableItem.LockState.UNLOCK_PURCHASED ||
                StoreLibraryActivity.getItemStates().get(key) == LockableItem.LockState.UNLOCK_SUBSCRIBING) {
            // INVISIBLE hides the lock but keeps its space, while the label in the other branch
            // uses GONE.
            lock.setVisibility(View.INVISIBLE);
            purchased.setVisibility(View.VISIBLE);
            mask.setImageResource(R.color.library_unit_black_mask);
        } else {
            lock.setImageResource(R.drawable.lock);
            purchased.setVisibility(View.GONE);
            // Clearing the drawable removes a black mask left from an earlier unlocked state.
            mask.setImageDrawable(null);
        }
        // Invalidation makes the unit redraw with the updated child views.
        view.invalidate();
    }
}
