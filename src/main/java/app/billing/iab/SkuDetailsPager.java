/*
 * Gathers price details for a sku list, 20 skus at a time, into one shared list. Each response
 * appends its details. While start + 20 is below the sku count, it requests the next batch from
 * that offset using the same list. The last batch hands the whole list to the listener, and any
 * non-zero code stops paging with onError.
 */
package app.billing.iab;

import c.a.a.a.D;
import c.a.a.a.I;
import c.a.a.a.L;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsPager implements L {

    public final BillingHelper billing;
    public final ArrayList details;
    public final int start;
    public final ArrayList skus;
    public final String type;
    public final BillingHelper.SkuDetailsListener listener;

    public SkuDetailsPager(BillingHelper billing, ArrayList details, int start, ArrayList skus, String type, BillingHelper.SkuDetailsListener listener) {
        this.billing = billing;
        this.details = details;
        this.start = start;
        this.skus = skus;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void a(D result, List<I> pi) {
        int responseCode = result.b();
        if (responseCode == 0) {
            details.addAll(pi);

            // With exactly 20 skus, 0 + 20 is not below 20, so one request finishes the job.
            if (start + 20 < skus.size()) {
                BillingHelper.accessQueryPricesBatch(
                        billing,
                        details,
                        skus,
                        start + 20,
                        type,
                        listener);
                return;
            }

            listener.onSkuDetailsReceived(details);
        } else {
            listener.onError(responseCode, result.a());
        }
    }
}
