/*
 * Click listener that opens the Play Store subscription page in a viewer, narrowed to the current
 * subscription SKU and this app's package when a SKU is known, then closes the dialog and tells
 * its callback, if one is set, to resume premium. dismissAllowingStateLoss lets the dismissal go
 * through even after the activity has saved its state.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.torletro.powerdirector.App;

import app.iap.AccountHoldUtil;

public class ManageSubscriptionListener implements View.OnClickListener {
    public final ResumePausedSubscriptionDialog dialog;

    public ManageSubscriptionListener(ResumePausedSubscriptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String sku = AccountHoldUtil.getSubscriptionSku();
        // A null or empty SKU falls back to the general subscriptions list.
        String url = TextUtils.isEmpty(sku) ? "https://play.google.com/store/account/subscriptions" :
                "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + App.getAppContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        dialog.getActivity().startActivity(intent);
        dialog.dismissAllowingStateLoss();
        if (ResumePausedSubscriptionDialog.getCallback(dialog) != null) {
            ResumePausedSubscriptionDialog.getCallback(dialog).onResumePremium();
        }
    }
}
