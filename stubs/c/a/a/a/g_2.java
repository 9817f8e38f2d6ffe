// Stand-in for Play Billing 2's BillingClient (obfuscated c.a.a.a.g_2). It connects at once, holds
// no purchase, knows no sku, and every purchase flow ends unpaid (user canceled).
package c.a.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class g_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private final H listener;

    g_2(H listener) {
        this.listener = listener;
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** startConnection. */
    public void a(z stateListener) {
        stateListener.a(new D(OK, ""));
    }

    /** isFeatureSupported. */
    public D a(String feature) {
        return new D(OK, "");
    }

    /** queryPurchases: no purchase is held. */
    public F.a_2 b(String skuType) {
        return new F.a_2(new D(OK, ""), new ArrayList<F>());
    }

    /** querySkuDetailsAsync: no sku is known here. */
    public void a(K params, L responseListener) {
        responseListener.a(new D(OK, ""), new ArrayList<I>());
    }

    /** acknowledgePurchase. */
    public void a(b_2 params, c_2 responseListener) {
        responseListener.a(new D(OK, ""));
    }

    /** launchBillingFlow: the flow ends unpaid. */
    public D a(Activity activity, B params) {
        if (listener != null)
            listener.a(new D(USER_CANCELED, "No billing service here."), null);
        return new D(OK, "");
    }

    public static class a_2 {
        private H listener;

        public a_2 a(H listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases. */
        public a_2 b() {
            return this;
        }

        public g_2 a() {
            return new g_2(listener);
        }
    }
}
