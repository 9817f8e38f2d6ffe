// Stand-in for Play Billing 2's SkuDetails (obfuscated c.a.a.a.I): read from the sku JSON.
package c.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class I {
    private final JSONObject data;

    public I(String json) throws JSONException {
        this.data = new JSONObject(json);
    }

    /** The free trial period, e.g. "P7D", or "". */
    public String a() {
        return data.optString("freeTrialPeriod");
    }

    /** The formatted price. */
    public String b() {
        return data.optString("price");
    }

    /** The price in micros. */
    public long c() {
        return data.optLong("price_amount_micros");
    }

    /** The ISO 4217 currency code. */
    public String d() {
        return data.optString("price_currency_code");
    }

    /** The sku. */
    public String e() {
        return data.optString("productId");
    }

    /** The subscription period, e.g. "P1M". */
    public String g() {
        return data.optString("subscriptionPeriod");
    }
}
