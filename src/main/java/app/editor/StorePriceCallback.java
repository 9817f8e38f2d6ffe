/*
 * Fills store buttons with prices taken from a SKU-to-price map. Product id "b" labels only the
 * second subscribe button, and any other id labels the upgrade and subscribe buttons. Text changes
 * go through showText, which posts StoreTextUpdateTask to the UI thread.
 */
package app.editor;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.StorePageActivity;

import java.util.Map;

import app.iap.IapManager;
import app.iap.TextFitUtil;

public class StorePriceCallback implements IapManager.SkuCallback {
    public final StorePageActivity activity;
    public final String productId;

    public StorePriceCallback(StorePageActivity storePageActivity, String str) {
        this.activity = storePageActivity;
        this.productId = str;
    }

    public final void showText(String str, int i) {
        this.activity.runOnUiThread(new StoreTextUpdateTask(this, i, str));
    }

    @Override
    public void onSuccess(Map<String, String> map) {
        // Because equals is called on the constant, a null product id takes the else branch.
        if ("b".equals(this.productId)) {
            // Subscribe B button
            String price = map.get(activity.getSubscriptionSku());
            if (price != null) {
                showText(String.format(this.activity.getString(R.string.store_page_upgrade_now), price), R.id.btnSubscribeB);
            } else {
                // When the current subscription SKU has no price, a fixed SKU key is tried
                // instead. If both are missing, the button keeps its old text.
                String originalSubPrice = map.get("monthly_sub_usd4.99_201804");
                if (originalSubPrice != null) {
                    showText(String.format(this.activity.getString(R.string.store_page_upgrade_now), originalSubPrice), R.id.btnSubscribeB);
                }
            }
        } else {
            // Upgrade and Subscribe buttons
            final String price = map.get("upgrade2fullversion_upgrade2full");
            // Each button is set on its own, so a missing price leaves only that one button
            // unchanged.
            if (price != null) {
                showText(String.format(activity.getString(R.string.IAP_Upgrade_btn_upgrade), price), R.id.btnUpgrade);
            }

            final String subPrice = map.get(activity.getSubscriptionSku());
            if (subPrice != null) {
                showText(String.format(activity.getString(R.string.IAP_Upgrade_btn_subscribe), subPrice), R.id.btnSubscribe);
            }
        }
    }

    @Override
    public void onError(Integer downloadResult) {
        // On error no prices are set; only the OK text is refitted to one line.
        TextFitUtil.fitTextToLines((TextView) activity.findViewById(R.id.btnOkText), 1);
    }
}
