package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;

import app.diagnostics.AsyncCallback;

public class StoreCloseListener implements View.OnClickListener {

    public final StorePageActivity activity;

    public StoreCloseListener(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View target) {
        // The restore button starts the restore flow with no callback to report to.
        activity.requestAccountsPermission((AsyncCallback)null, "From_StorePage");
    }
}
