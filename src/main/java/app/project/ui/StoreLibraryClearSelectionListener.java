/*
 * Click handler that starts a purchase restore on the store activity with no callback, tagged with
 * the activity's tag. The cast to AsyncCallback selects that restorePurchase overload for the null
 * argument.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.diagnostics.AsyncCallback;

public class StoreLibraryClearSelectionListener implements View.OnClickListener
{
    public final StoreLibraryActivity activity;

    public StoreLibraryClearSelectionListener(StoreLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.restorePurchase((AsyncCallback)null, StoreLibraryActivity.getTag());
    }
}
