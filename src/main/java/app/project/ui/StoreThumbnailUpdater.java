/*
 * Fetches the thumbnail at the item's current index in its URL list, then posts a ThumbnailSetter
 * to the main thread to show it in the given row view. An item with a null or empty URL list is
 * logged and skipped.
 */
package app.project.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import app.editor.items.LockableItem;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreThumbnailUpdater implements Runnable
{
    public final StoreLibraryActivity activity;
    public final LockableItem model;
    public final View view;

    public StoreThumbnailUpdater(StoreLibraryActivity activity, LockableItem model, View view)
    {
        this.activity = activity;
        this.model = model;
        this.view = view;
    }

    @Override
    public void run()
    {
        if (model.getThumbnailUrls() == null || model.getThumbnailUrls().size() == 0) {
            Log.e(StoreLibraryActivity.getTag(), "updateThumbnail fail. ThumbnailUrlList is null or empty");
            return;
        }

        // The index is not range-checked here and must lie inside the list: index 2 of three URLs
        // takes the third.
        final Drawable drawable = LockableItem.fetchThumbnail(model.getThumbnailUrls().get(model.getThumbnailIndex()));

        App.runOnMainThread(new ThumbnailSetter(this, drawable));
    }
}
