// Stand-in for Play Billing 2's Purchase (obfuscated c.a.a.a.F): read from the purchase JSON.
// Nothing in the stand-in client makes one; only a test's own call may build a purchase.
package c.a.a.a;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class F {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public F(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    /** The order id. */
    public String a() {
        return data.optString("orderId");
    }

    /** The original purchase JSON. */
    public String b() {
        return json;
    }

    /** The purchase state: 1 purchased, 2 pending, 0 unspecified. */
    public int c() {
        return data.optInt("purchaseState") == 4 ? 2 : 1;
    }

    /** The purchase token. */
    public String d() {
        return data.optString("token", data.optString("purchaseToken"));
    }

    /** The signature. */
    public String e() {
        return signature;
    }

    /** The sku. */
    public String f() {
        return data.optString("productId");
    }

    /** Whether the purchase was acknowledged. */
    public boolean g() {
        return data.optBoolean("acknowledged", true);
    }

    /** Stand-in for Purchase.PurchasesResult. */
    public static class a_2 {
        private final D result;
        private final List<F> purchases;

        public a_2(D result, List<F> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public D a() {
            return result;
        }

        public List<F> b() {
            return purchases;
        }
    }
}
