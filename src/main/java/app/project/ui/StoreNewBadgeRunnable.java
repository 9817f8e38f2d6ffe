/*
 * Shows a library unit's new badge only when the item wants its badge visible and
 * StoreLibraryActivity reports the item not available to this activity. Otherwise the badge is
 * hidden while keeping its space, and the view is redrawn.
 */
package app.project.ui;

import android.view.View;
import android.widget.ImageView;

import app.editor.items.LockableItem;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreNewBadgeRunnable implements Runnable {

    public final StoreLibraryActivity activity;
    public final View view;
    public final LockableItem item;

    public StoreNewBadgeRunnable(StoreLibraryActivity activity, View view, LockableItem item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        ImageView newIcon = (ImageView) view.findViewById(R.id.library_unit_new);
        // Both conditions must hold, so an item that is already available never shows the badge.
        if (item.isNewBadgeVisible() && !StoreLibraryActivity.isItemAvailableFor(activity, item)) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.INVISIBLE);
        }
        view.invalidate();
    }
}
