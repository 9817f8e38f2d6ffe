/*
 * Tests IapManager's purchase state and the guards on its queries. The first test uses the shared
 * instance and hands its billing client a purchase signed with a freshly generated RSA key,
 * through the listener a store update reaches. It then checks that nothing is granted and the app
 * stays unpaid. The other tests build their own IapManager and set its state, disposed flag or
 * billingClient directly. Each query must answer at once through its callback with one error and
 * no success.
 */
package app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.account.AccountState;
import app.billing.iab.BillingHelper;
import c.a.a.a.D;
import c.a.a.a.F;
import c.a.a.a.I;

import com.torletro.powerdirector.App;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

    /** A fresh install is unpaid, and a purchase the app cannot verify (it holds no store key) unlocks nothing. */
    @Test
    public void freshInstallIsNotProAndAnUnverifiablePurchaseUnlocksNothing() throws Exception {
        IapManager iap = IapManager.getInstance();
        // The shared instance must be ready at once here, and a fresh install is unsubscribed and
        // restricted.
        assertTrue(iap.isReady());
        assertFalse(ProUtil.isPro());
        assertFalse(AccountState.isSubscribed());
        assertTrue(AccountState.isRestricted());
        assertTrue(IapManager.isPurchaseRequired());

        // A purchase signed with a key of the test's own, handed to the helper as the store's update.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick; the key only has to yield a signature that
        // matches the data, and the app holds no key to check it with.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String data = "{\"productId\":\"upgrade2fullversion_upgrade2full\",\"purchaseToken\":\"t\",\"acknowledged\":false}";
        // The signature covers the UTF-8 bytes of the same JSON string given to F, so data and
        // signature match each other.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        F purchase = new F(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));

        final List<F> granted = new ArrayList<>();
        // The listener records every purchase passed on to it, so an empty list afterwards shows
        // the purchase was dropped before it arrived.
        BillingHelper.accessSetPurchaseListener(iap.billingClient, new BillingHelper.PurchaseUpdateListener() {
            @Override
            public void onError(Integer responseCode, String message) {
            }

            @Override
            public void onPurchaseUpdated(String payload, F p) {
                granted.add(p);
            }
        });
        // Delivers the signed purchase to the billing client as its only item, standing for the
        // store's update.
        iap.billingClient.a(new D(0, ""), Collections.singletonList(purchase));

        assertTrue(granted.isEmpty());
        // Nothing unlocks: the product is not marked purchased and a purchase is still required.
        assertFalse(iap.isPurchased("upgrade2fullversion_upgrade2full", null));
        assertFalse(ProUtil.isPro());
        assertTrue(IapManager.isPurchaseRequired());
    }

    /**
     * Collects both kinds of callback in arrival order, so a test can check for exactly one error
     * and no success at all.
     */
    private static class Answers implements IapManager.StringCallback, IapManager.SkuCallback {
        final List<Object> errors = new ArrayList<>();
        final List<Object> successes = new ArrayList<>();

        @Override
        public void onError(Integer state) {
            errors.add(state);
        }

        @Override
        public void onSuccess(String value) {
            successes.add(value);
        }

        @Override
        public void onSuccess(Map<String, String> prices) {
            successes.add(prices);
        }
    }

    /** Price queries answer at once with the state when billing is not ready or is disposed. */
    @Test
    public void priceQueriesRefuseWhenNotReadyOrDisposed() {
        IapManager iap = new IapManager(App.getAppContext());

        // The fields are set directly to reach each guard without a live billing connection.
        iap.state = IapManager.State.BILLING_UNINITIALIZED;
        Answers price = new Answers();
        iap.queryPrice("upgrade2fullversion_upgrade2full", price);
        // The error carries the current state, here BILLING_UNINITIALIZED.
        assertEquals(Arrays.<Object>asList(IapManager.State.BILLING_UNINITIALIZED), price.errors);

        iap.state = IapManager.State.READY;
        // A manager that is ready but disposed still refuses, and its error reports the state
        // READY rather than the disposal.
        iap.disposed = true;
        Answers skus = new Answers();
        iap.querySkus(new ArrayList<>(Arrays.asList("upgrade2fullversion_upgrade2full")), skus);
        assertEquals(Arrays.<Object>asList(IapManager.State.READY), skus.errors);
        assertTrue(price.successes.isEmpty() && skus.successes.isEmpty());
    }

    /** Without a billing client the subscription query reports no details once, and goes no further. */
    @Test
    public void subscriptionQueryWithoutClientReportsNothingOnce() {
        IapManager iap = new IapManager(App.getAppContext());
        // With no client the subscription query must report through onError rather than fail; the
        // listener records that as null.
        iap.billingClient = null;
        final List<ArrayList<I>> received = new ArrayList<>();
        iap.querySubscriptions(new ArrayList<>(Arrays.asList(IapManager.yearly_free_trial)), "subs",
                new BillingHelper.SkuDetailsListener() {
                    @Override
                    public void onError(Integer responseCode, String message) {
                        received.add(null);
                    }

                    @Override
                    public void onSkuDetailsReceived(ArrayList<I> skuDetails) {
                        received.add(skuDetails);
                    }
                });
        // Exactly one answer arrives, and it is the error, with no later call delivering details.
        assertEquals(1, received.size());
        assertNull(received.get(0));
    }
}
