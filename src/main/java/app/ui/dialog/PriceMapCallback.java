/*
 * Writes store prices into the subscription dialog once the SKU price map arrives, skipping
 * everything when the fragment has no activity. Each text goes through setViewText, which posts a
 * TextSetter to the UI thread. The full-version and subscription prices get a label appended, and
 * the subscription price can also add the fifty-off image. A third SKU's price is multiplied by
 * 35, rounded and put back into its currency text.
 */
package app.ui.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.iap.IapManager;
import com.torletro.powerdirector.DRA140414_02.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Map;

/**
 * Implementation of the {@link  IapManager.SkuCallback} interface. Shows the fetched in-app purchase prices on the
 * subscription dialog.
 */
public class PriceMapCallback implements IapManager.SkuCallback
{
    public final SubscriptionDialog fragment;

    public final View view;

    public PriceMapCallback(SubscriptionDialog fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * runOnUiThread lets onSuccess arrive on any thread; the view lookup happens later, inside
     * TextSetter.run.
     */
    public final void setViewText(String text, int viewId)
    {
        Activity activity = fragment.getActivity();
        if (activity == null)
            return;

        Runnable r = new TextSetter(this, viewId, text);
        activity.runOnUiThread(r);
    }

    @Override
    public void onError(Integer result)
    {

    }

    @Override
    public void onSuccess(Map<String, String> skuMap)
    {
        // A detached fragment has no activity or resources to use, so the whole map is ignored.
        if (fragment.getActivity() == null)
            return;

        String upgradeString = skuMap.get("upgrade2fullversion_upgrade2full");
        if (upgradeString != null)
        {
            // append the one-time payment label to the price
            setViewText(upgradeString + "\n" + fragment.getString(R.string.one_time_payment), R.id.upgrade_action_button);
        }

        // The subscription SKU key comes from the host activity, cast to BaseActivity.
        String subscriptionString = skuMap.get(((BaseActivity) fragment.getActivity()).getSubscriptionSku());
        if (subscriptionString != null) {
            setViewText(subscriptionString + "\n" + fragment.getString(R.string.per_quarter), R.id.subscribe_action_button);

            // Comparing on the literal treats a null config value as false.
            if ("true".equals(RemoteConfigHelper.getString2("introductory_price_enabled"))) {
                SubscriptionDialog.applyFiftyOffImageOf(fragment, view);
            }
        }

        String upgradeString2 = skuMap.get("transition_geometric_vol1");
        if (upgradeString2 != null)
        {   // extract the number from the price string
            // filter digits
            int start = -1;
            for (int i = 0; i < upgradeString2.length(); ++i)
                if (Character.isDigit(upgradeString2.charAt(i)))
                {
                    start = i;
                    break;
                }
            int end = -1;
            if (start != -1)
                for (int i = upgradeString2.length() - 1; i >= 0; --i)
                    if (Character.isDigit(upgradeString2.charAt(i)))
                    {
                        end = i;
                        break;
                    }
            // Keeps the span from the first digit to the last, so inner separators stay; with no
            // digit at all both ends stay -1 and the whole string goes to the parser as is.
            String priceString = upgradeString2.substring(
                    start >= 0
                            ? start
                            : 0,
                    end >= 0
                            ? end + 1
                            : upgradeString2.length());

            // round the value after multiplying by 35
            Number number = null;
            try
            {
                // Parses with the default locale's number format, so separators follow the device
                // locale; on error the log is written and the null check ends onSuccess, as this
                // is its last step.
                number = NumberFormat.getNumberInstance().parse(priceString);
            }
            catch (ParseException e)
            {
                Log.e(SubscriptionDialog.TAG, e.toString());
            }
            if (number == null)
                return;
            Float quarterPrice = number.floatValue();
            // Example: "US$1.99" gives start 3 and end 6, so "1.99" parses to 1.99, times 35 is
            // 69.65, rounded to 70.
            Integer monthlyPrice = Math.round(quarterPrice * 35);

            if (monthlyPrice > 0)
            {
                priceString = String.valueOf(monthlyPrice);
                // Text around the digits is kept: for "US$1.99" the prefix is "US$" and the suffix
                // empty, giving "US$70"; a result of 0 or less leaves the detail text unchanged.
                String prefixString = start > 0
                        ? upgradeString2.substring(0, start)
                        : "";
                String suffixString = end > 0 && end < upgradeString2.length() - 1
                        ? upgradeString2.substring(end + 1)
                        : "";
                priceString = prefixString + priceString + suffixString;

                setViewText(String.format(fragment.getString(R.string.more_than_contents), priceString), R.id.subscription_detail_5);
            }
        }
    }

}
