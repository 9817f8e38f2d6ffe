/*
 * Turns the outcome of a purchase flow into an IabResult for a PurchaseFinishedListener. On a
 * purchase update it ends the async operation first. It then reports -1008 if the purchase data or
 * signature is missing, and checks the signature against billing.signatureKey, reporting -1003 on
 * a mismatch and 0 on success. An error callback also ends the async operation, and reports the
 * error with no purchase. The listener may be null, in which case outcomes are only logged.
 */
package app.billing.iab;

import c.a.a.a.F;

public class PurchaseFlowResultHandler implements BillingHelper.PurchaseUpdateListener {
    
    public final BillingHelper billing;
    public final BillingHelper.PurchaseFinishedListener listener;

    public PurchaseFlowResultHandler(BillingHelper billing, BillingHelper.PurchaseFinishedListener listener) {
        this.billing = billing;
        this.listener = listener;

    }

    @Override
    public void onPurchaseUpdated(String purchaseType, F purchase) {
        BillingHelper.logDebug("launchPurchaseFlowAsync complete", new Object[0]);

        BillingHelper.accessCheckNotDisposed(billing);
        billing.checkSetupDone("launchPurchaseFlowAsync complete.");

        // end async op
        billing.endAsyncOperation();

        // verify signature
        String purchaseData = purchase.b();
        String signature = purchase.e();

        if (purchaseData == null || signature == null) {
            BillingHelper.logError("BUG: either purchaseData or dataSignature is null.", new Object[0]);
            if (listener != null) {
                IabResult noDataResult = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                listener.onPurchaseFinished(noDataResult, null, purchaseType);
            }
            return;
        }

        BillingHelper.logDebug("Purchase sku: " + purchase.f(), new Object[0]);
        BillingHelper.logDebug("Purchase sku type: " + purchaseType, new Object[0]);
        BillingHelper.logDebug("Purchase data: " + purchaseData, new Object[0]);
        BillingHelper.logDebug("Data signature: " + signature, new Object[0]);
        
        final String sku = purchase.f();

        // Verification uses the raw purchase data and signature exactly as the purchase returns
        // them.
        if (!Security2.verifyPurchase(billing.signatureKey, purchaseData, signature)) {
            BillingHelper.logError("Purchase signature verification FAILED for sku " + sku, new Object[0]);
            if (listener != null) {
                IabResult verificationResult = new IabResult(-1003, "Signature verification failed for sku " + sku);
                // Here the unverified purchase itself is passed on, whereas the missing-data case
                // passes null.
                listener.onPurchaseFinished(verificationResult, purchase, purchaseType);
            }
            return;
        }

        BillingHelper.logDebug("Purchase signature successfully verified.", new Object[0]);
        if (listener != null) {
            IabResult okResult = new IabResult(0, "Success");
            listener.onPurchaseFinished(okResult, purchase, purchaseType);
        }
    }

    @Override
    public void onError(Integer code, String message) {
        billing.endAsyncOperation();
        if (listener != null) {
            IabResult result = new IabResult(code, message);
            // Errors carry neither a purchase nor a purchase type.
            listener.onPurchaseFinished(result, null, null);
        }
    }
}
