/*
 * Handles the result of connecting to billing. On response code 0 it marks setup done and runs
 * BillingHelper's setup-finished step. For every code it then records the code as the last
 * response and notifies the optional listener. The no-argument callback clears setupDone, so
 * PurchaseFlowLauncher will reconnect instead of launching.
 */
package app.billing.iab;

import c.a.a.a.D;
import c.a.a.a.z;

public class PurchaseResponseListener implements z {
    public final BillingHelper billing;
    public final BillingHelper.SetupFinishedListener listener;

    public PurchaseResponseListener(BillingHelper billing, BillingHelper.SetupFinishedListener listener) {
        this.billing = billing;
        this.listener = listener;
    }

    @Override
    public void a(D result) {
        int responseCode = result.b();

        if (responseCode == 0) {  // Successfully connected to the billing service
            billing.setupDone = true;
            BillingHelper.accessOnSetupFinished(billing);
        }

        BillingHelper.accessSetLastResponse(billing, responseCode);

        if (listener != null) { // Notify the client
            IabResult iabResult = new IabResult(responseCode, result.a());
            listener.onSetupDone(iabResult);
        }
    }

    @Override
    public void a() {
        billing.setupDone = false;
    }
}
