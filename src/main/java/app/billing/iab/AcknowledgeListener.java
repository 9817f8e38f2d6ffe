/*
 * Logs the result of a purchase acknowledgement. A response code of 0 goes to the debug log and
 * any other code goes to the error log; nothing else is done.
 */
package app.billing.iab;

import c.a.a.a.D;
import c.a.a.a.c_2;

public class AcknowledgeListener implements c_2 {

    public final BillingHelper billing;

    public AcknowledgeListener(BillingHelper billing) {
        this.billing = billing;
    }

    @Override
    public void a(D d) {
        int responseCode = d.b();
        if (responseCode == 0) {
            BillingHelper.logDebug("onAcknowledgePurchaseResponse response code: " + d.b(), new Object[0]);
        } else {
            BillingHelper.logError("onAcknowledgePurchaseResponse response code: " + d.b(), new Object[0]);
        }
    }
}
