package app.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;

/**
 * An OnClickListener that opens the restore-purchase web page, then delivers the callback's error
 * path and dismisses the associated confirmation dialog. If no activity can handle the intent,
 * the callback is still delivered and the dialog is still dismissed, but no exception escapes
 * from the click listener.
 */
public class RestorePurchaseListener implements View.OnClickListener {
    public final BaseActivity context;
    public final AsyncCallback callback;
    public final ConfirmDialog dialog;

    public RestorePurchaseListener(BaseActivity context, AsyncCallback callback, ConfirmDialog dialog) {
        this.context = context;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/prog/ap/app-mobile/restorepurchase.jsp"));

            context.startActivity(intent);              // turn to browser to restore purchase
        } catch (ActivityNotFoundException e) {
            // if there is no app can handle the URL, ignore it.
        }
        // The error path runs whether or not a browser opened, so the caller always gets an
        // outcome. A null callback is skipped.
        if (this.callback != null) {
            this.callback.onError(null);
        }
        // This dismissal tolerates state loss, so it does not throw if the host has already saved
        // its instance state.
        dialog.dismissAllowingStateLoss();
    }
}
