/*
 * Shows or hides the row's new badge from the item's flag, then invalidates the row so the change
 * is drawn.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.editor.items.LockableItem;

public class NewBadgeRunnable implements Runnable {
    private final LibraryAdapter<?> library;
    private final View view;
    private final LockableItem item;

    public NewBadgeRunnable(LibraryAdapter<?> library, View view, LockableItem item) {
        this.library = library;
        this.view = view;
        this.item = item;
    }

    public void run() {
        ImageView newIcon = (ImageView) this.view.findViewById(R.id.library_unit_new);
        if (this.item.isNewBadgeVisible()) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its layout space.
            newIcon.setVisibility(View.INVISIBLE);
        }
        this.view.invalidate();
    }
}
