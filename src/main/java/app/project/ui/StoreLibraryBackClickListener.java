/*
 * Back button handler. It ignores clicks that TextFitUtil reports as rapid and clicks that arrive
 * while the activity is already finishing. Any other click performs a back press.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.iap.TextFitUtil;

public class StoreLibraryBackClickListener implements View.OnClickListener
{
    public final StoreLibraryActivity activity;

    public StoreLibraryBackClickListener(StoreLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextFitUtil.isRapidClick()) {
            if (!this.activity.isFinishing()) {
                this.activity.onBackPressed();
            }
        }
    }
}
