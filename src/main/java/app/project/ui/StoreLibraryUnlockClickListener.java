/*
 * Unlock-all button handler. It opens the free-trial dialog with the source label
 * From_Unlock_All_Store_Library and a StoreLibraryUnlockCallback, which refreshes the restore
 * buttons when the flow completes or fails.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreLibraryUnlockClickListener implements View.OnClickListener
{
    public final StoreLibraryActivity activity;

    public StoreLibraryUnlockClickListener(StoreLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StoreLibraryActivity.showFreeTrialDialogFor(this.activity, new StoreLibraryUnlockCallback(this), "From_Unlock_All_Store_Library", null);
    }
}
