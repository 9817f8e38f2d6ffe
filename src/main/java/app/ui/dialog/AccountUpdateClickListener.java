package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.iap.AccountHoldUtil;
import com.torletro.powerdirector.App;

/**
 * "Update" on the account-hold message: opens the store's subscription page (for this app's
 * subscription when its SKU is known) so the payment method can be fixed, then closes the dialog.
 */
public class AccountUpdateClickListener implements View.OnClickListener {
    public final AccountHoldDialog dialog;

    public AccountUpdateClickListener(AccountHoldDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String sku = AccountHoldUtil.getSubscriptionSku();
        String url = TextUtils.isEmpty(sku) ? "https://play.google.com/store/account/subscriptions" :
                "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + App.getAppContext().getPackageName();
        dialog.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dialog.dismissAllowingStateLoss();
    }
}
