/*
 * Close-button listener for the store page. It does nothing while blockBackPress is set; otherwise
 * it may start the gift countdown and then finishes the activity.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;

public class StorePageCloseListener implements View.OnClickListener {
    public final StorePageActivity activity;

    public StorePageCloseListener(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.blockBackPress) {
            return;
        }
        StorePageActivity.startGiftCountDownIfNeeded(activity);
        activity.finish();
    }
}
