/*
 * Dialog button handler in the store library. If the activity is still active for ads, it opens
 * the upgrade-or-subscription dialog for content, tagged with Store_ plus the current library's
 * name. It passes a StoreLibraryCallback that selects and releases the item once that flow
 * completes.
 */
package app.project.ui;

import android.content.DialogInterface;
import android.view.View;

import app.editor.items.LockableItem;
import app.ui.dialog.ContentTypeFragment;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreDownloadClickListener implements DialogInterface.OnClickListener {

    public final StoreLibraryActivity activity;
    public final LockableItem item;
    public final View view;

    public StoreDownloadClickListener(StoreLibraryActivity activity,
                                      LockableItem item,
                                      View view) {
        this.activity = activity;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When isActiveForAds is false, the tap does nothing and no second dialog is opened.
        if (!activity.isActiveForAds()) {
            return;
        }

        // The library name comes from the activity's current library type, so the tag follows
        // whichever library is being shown.
        activity.showUpgradeOrSubscriptionDialog(
                ContentTypeFragment.ContentType.CONTENT,
                new StoreLibraryCallback(this),
                "Store_" + StoreLibraryActivity.getLibraryNameFor(activity,
                        StoreLibraryActivity.getLibraryType(activity)), null);
    }
}
