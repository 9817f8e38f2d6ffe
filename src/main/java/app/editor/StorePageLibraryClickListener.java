/*
 * Store page click handler that opens the store library for the category given at construction.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StorePageLibraryClickListener implements View.OnClickListener {
    public final StorePageActivity activity;
    public final StoreLibraryActivity.LibraryType category;

    public StorePageLibraryClickListener(StorePageActivity activity, StoreLibraryActivity.LibraryType itemId) {
        this.activity = activity;
        this.category = itemId;
    }

    @Override
    public void onClick(View v) {
        // While the activity's blockBackPress is set, clicks are ignored and no library opens.
        if (this.activity.blockBackPress) {
            return;
        }
        StorePageActivity.openStoreLibrary(activity, this.category);
    }
}
