/*
 * Cancellable runnable for an item in the store library grid. While the item is on screen, it
 * advances the thumbnail, starts the download, refreshes the details and schedules click handling.
 * It then posts the item's task again after three seconds.
 */
package app.project.ui;

import android.graphics.Rect;
import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.editor.items.LockableItem;
import app.iap.CancellableTask;

public class StoreLibraryItemRevealTask extends CancellableTask {
    public final StoreLibraryActivity.LibraryAdapter owner;
    public final int position;
    public final LockableItem project;
    public final long itemId;
    public final View view;

    public StoreLibraryItemRevealTask(StoreLibraryActivity.LibraryAdapter libraryAdapter, long itemId, int position, View view, LockableItem lockableItem) {
        this.owner = libraryAdapter;
        this.itemId = itemId;
        this.position = position;
        this.view = view;
        this.project = lockableItem;
    }

    @Override
    public void run() {
        // Does nothing once cancelled, or when the adapter now holds a different item id at this
        // position, e.g. after the list changed.
        if (!this.cancelled && this.itemId == this.owner.getItemId(this.position)) {
            Rect visibilityAreaRect = new Rect();
            StoreLibraryActivity.getGridView(this.owner.activity).getHitRect(visibilityAreaRect);
            // True only if some part of the view is on screen; hidden items skip the thumbnail,
            // download and detail steps.
            if (this.view.getLocalVisibleRect(visibilityAreaRect)) {
                this.project.advanceThumbnail();
                StoreLibraryActivity.downloadItemAsyncFor(this.owner.activity, this.project, this.view);
                StoreLibraryActivity.showItemDetailsFor(this.owner.activity, this.project, this.view);
                StoreLibraryActivity.scheduleItemClickFor(this.owner.activity, this.project, this.view);
            }
            // Reposted even when the view is hidden, so the cycle keeps running every 3000 ms for
            // as long as the item returns a task.
            if (this.project.getTask() != null) {
                this.view.postDelayed(this.project.getTask(), 3000L);
            }
        }
    }
}
