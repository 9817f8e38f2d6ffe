/*
 * Handles the SKU details query result for an InterstitialTrialDialog: it files matching entries
 * into the dialog's three purchase slots, sets the dialog's monthly and free-trial-eligible flags,
 * and then calls IapManager.checkFreeTrial, whose answer reaches the dialog through AckCallback.
 * Each early stop runs the given callback, if any, so the caller can carry on without the check.
 */
package app.ui.dialog;

import android.util.Log;

import app.billing.iab.BillingHelper;
import app.diagnostics.StringUtils;
import app.iap.IapManager;

import java.util.ArrayList;

public class SkuDetailsListener implements BillingHelper.SkuDetailsListener {
    public final InterstitialTrialDialog manager;
    public final Runnable callback;

    public SkuDetailsListener(InterstitialTrialDialog manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsReceived(ArrayList<c.a.a.a.I> skuDetails) {
        // A null list is treated like an empty one.
        if (skuDetails == null || skuDetails.size() == 0) {
            if (callback != null) {
                callback.run();
                return;
            }
            return;
        }
        // Each entry's e() is compared with the dialog's three price texts; an entry matching none
        // is ignored, and a later match replaces an earlier one in the same slot.
        for (c.a.a.a.I SkuDetails : skuDetails) {
            if (SkuDetails.e().equals(InterstitialTrialDialog.getMonthlyPriceText(manager))) {
                InterstitialTrialDialog.setMonthlyPurchase(manager, SkuDetails);
            } else if (SkuDetails.e().equals(InterstitialTrialDialog.getQuarterlyPriceText(manager))) {
                InterstitialTrialDialog.setYearlyPurchase(manager, SkuDetails);
            } else if (SkuDetails.e().equals(InterstitialTrialDialog.getYearlyPriceText(manager))) {
                InterstitialTrialDialog.setQuarterlyPurchase(manager, SkuDetails);
            }
        }
        // Slots are read back from the dialog, so all three must be filled, whether by this call
        // or earlier, before the free-trial check runs.
        if (InterstitialTrialDialog.getMonthlyPurchase(manager) == null || InterstitialTrialDialog.getYearlyPurchase(manager) == null || InterstitialTrialDialog.getQuarterlyPurchase(manager) == null) {
            if (callback != null) {
                callback.run();
                return;
            }
            return;
        }
        // A non-empty a() on the monthly slot sets the monthly flag, and on the quarterly slot it
        // sets free-trial eligibility.
        if (InterstitialTrialDialog.getMonthlyPurchase(manager) != null) {
            if (!StringUtils.isEmpty(InterstitialTrialDialog.getMonthlyPurchase(manager).a())) {
                InterstitialTrialDialog.setWithMonthly(manager, true);
            }
        }
        if (InterstitialTrialDialog.getQuarterlyPurchase(manager) != null) {
            if (!StringUtils.isEmpty(InterstitialTrialDialog.getQuarterlyPurchase(manager).a())) {
                InterstitialTrialDialog.setFreeTrialEligible(manager, true);
            }
        }
        String monthlyPurchaseSku;
        String yearlyPurchaseSku;
        String quarterlyPurchaseSku;
        try {
            monthlyPurchaseSku = InterstitialTrialDialog.getMonthlyPurchase(manager).e();
            yearlyPurchaseSku = InterstitialTrialDialog.getYearlyPurchase(manager).e();
            quarterlyPurchaseSku = InterstitialTrialDialog.getQuarterlyPurchase(manager).e();
        } catch (Exception e) {
            if (callback != null) {
                callback.run();
                return;
            }
            return;
        }
        // AckCallback receives this listener so it can reach both the dialog and the callback.
        IapManager.checkFreeTrial(monthlyPurchaseSku, yearlyPurchaseSku, quarterlyPurchaseSku, new AckCallback(this));
    }

    @Override
    public void onError(Integer errorCode, String errorMsg) {
        // Failure is only logged; the callback is not run on this path.
        Log.v(InterstitialTrialDialog.TAG, "querySkuDetailsAsync failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
    }
}
