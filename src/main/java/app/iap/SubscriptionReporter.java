/*
 * Turns a received product list into an analytics event. A string read with g() from the first
 * element is matched against three period codes. The match is logged under "Active_Subscription"
 * with a plan label and a version field.
 */
package app.iap;

import java.util.ArrayList;

import org.json.JSONObject;

import app.billing.iab.BillingHelper;

public class SubscriptionReporter implements BillingHelper.SkuDetailsListener
{
    @Override
    public void onSkuDetailsReceived(ArrayList<c.a.a.a.I> productInfos)
    {
        // A null or empty list, or an unmatched string, logs nothing, and JSON errors only print a
        // stack trace.
        if (productInfos == null || productInfos .isEmpty()) return;
        String sku = productInfos.get(0).g();
        try
        {
            JSONObject extraJson = new JSONObject();
            if ("P1M".equals(sku))
            {
                extraJson.put("plan", "1M");
            }
            else if("P3M".equals(sku))
            {
                extraJson.put("plan", "3M");
            }
            else if("P1Y".equals(sku))
            {
                // Every label counts months, so "P3M" gives "3M" and "P1Y" gives "12M".
                extraJson.put("plan", "12M");
            }
            else {
                return;
            }
            extraJson.put("ver", "1");
            UnoUtil.logEvent("Active_Subscription", extraJson.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Integer resultCode, String description) {}
}
