/*
 * Cancellable task that moves a library item to its next thumbnail, shows it in the item's row and
 * binds the row again. It then schedules the item's follow-up task three seconds later.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import app.editor.items.LockableItem;
import app.iap.CancellableTask;
import app.ui.dialog.AsyncDrawable;

import com.torletro.powerdirector.DRA140414_02.R;

public class ThumbnailUpdateTask extends CancellableTask {
    public final LibraryAdapter4 owner;
    public final long itemId;
    public final int position;
    public final LockableItem item;
    public final View itemView;

    public ThumbnailUpdateTask(LibraryAdapter4 owner, long itemId, int position, View itemView, LockableItem item) {
        this.owner = owner;
        this.itemId = itemId;
        this.position = position;
        this.item = item;
        this.itemView = itemView;
    }

    @Override
    public void run() {
        // A cancelled task does nothing, including not rescheduling.
        if (cancelled)
            return;
        // The row view may have been reused for another item; the task changes it only if the
        // adapter still reports the same id at this position.
        if (itemId == owner.getItemId(position)) {
            ImageView iv = (ImageView) itemView.findViewById(R.id.library_unit_thumbnail);
            item.advanceThumbnail();
            AsyncDrawable.setDrawableOn(item.getDisplayDrawable(), iv);
            owner.releaseAndBind(item, itemView);
            if (item.getTask() != null) {
                // postDelayed takes milliseconds, so 3000 is three seconds.
                itemView.postDelayed(item.getTask(), 3000);
            }
        }
    }
}
