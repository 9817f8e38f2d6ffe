/*
 * Advances a color preset item's thumbnail on its row view, rebinds the row, and posts the item's
 * next task three seconds later. A cancelled task, or a row whose position no longer holds the
 * same item id, is left untouched.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.editor.items.ColorPresetItem;
import app.iap.CancellableTask;
import app.ui.dialog.AsyncDrawable;

/**
 * Cancellable task for loading a thumbnail
 */
public class ThumbnailTask extends CancellableTask {
    public final LibraryAdapter3 adapter;
    public final long itemId;
    public final int position;
    public final View itemView;
    public final ColorPresetItem item;

    public ThumbnailTask(final LibraryAdapter3 parent, final long id, int pos, View view, ColorPresetItem data) {
        adapter = parent;
        itemId = id;
        position = pos;
        itemView = view;
        item = data;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        // The item id at the position is compared again because the row may have been reused or
        // the data changed since the task was posted.
        if (itemId == adapter.getItemId(position)) {
            ImageView thumbnail = (ImageView) itemView.findViewById(R.id.library_unit_thumbnail);
            item.advanceThumbnail();
            AsyncDrawable.setDrawableOn(item.getDisplayDrawable(), thumbnail);
            LibraryAdapter3.bindItem(adapter, item, itemView);
            if (item.getTask() != null) {
                // The next step is posted after 3000 ms. When getTask returns null, nothing more
                // is scheduled.
                itemView.postDelayed(item.getTask(), 3000);
            }
        }
    }

}
