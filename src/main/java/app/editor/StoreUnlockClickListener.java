/*
 * Unlock-all button handler that opens the free-trial dialog with a StoreUnlockCallback and the
 * From_Unlock_All_Store_Page source.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;

public class StoreUnlockClickListener implements View.OnClickListener {

    public final StorePageActivity activity;

    public StoreUnlockClickListener(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the activity's blockBackPress is set.
        if (this.activity.blockBackPress) {
            return;
        }
        StorePageActivity.showFreeTrialDialog(activity, new StoreUnlockCallback(this), "From_Unlock_All_Store_Page", null);
    }
}
