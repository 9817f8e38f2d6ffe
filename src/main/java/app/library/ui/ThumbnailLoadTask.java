/*
 * Advances the item's thumbnail, rebinds the row and draws the new image. It then reposts the
 * item's current task after 3000 ms, which keeps a repeating thumbnail cycle going.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.editor.items.LockableItem;
import app.iap.CancellableTask;
import app.ui.dialog.AsyncDrawable;

public class ThumbnailLoadTask extends CancellableTask {
    private final AbsEffectLibrary adapter;
    private final long itemId;
    private final int position;
    private final View itemView;
    private final LockableItem item;

    public ThumbnailLoadTask(AbsEffectLibrary adapter, long itemId, int position, View rowView, LockableItem item) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.position = position;
        this.itemView = rowView;
        this.item = item;
    }

    public void run() {
        // Runs only if it has not been cancelled and the position still holds the same item id. If
        // the row has moved to another item, nothing is drawn or reposted, and the cycle stops.
        if (!this.cancelled && this.itemId == this.adapter.getItemId(this.position)) {
            ImageView thumbnailView = (ImageView) this.itemView.findViewById(R.id.library_unit_thumbnail);
            this.item.advanceThumbnail();
            this.adapter.bindItem(this.item, this.itemView);
            AsyncDrawable.setDrawableOn(this.item.getDisplayDrawable(), thumbnailView);
            // Reposts whatever task the item holds now, which is this one unless another has
            // replaced it.
            if (this.item.getTask() != null) {
                this.itemView.postDelayed(this.item.getTask(), 3000);
            }
        }
    }
}
