/*
 * Handles the result of the billing inventory query. It confirms the two unlock purchases,
 * consumes and records each returned purchase, then works out the user's subscription type and
 * plan and stores them in App. syncSubscriptionStatus sorts the user into active subscriber, IAP
 * user, cancelled subscriber or free user. It restarts the network init task only when the stored
 * type or plan actually changed. Success and failure of the query are each reported as an
 * EnableIAPModule event.
 */
package app.iap;

import com.torletro.powerdirector.App;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;
import app.config.RemoteConfigHelper;
import app.network.NetworkManager;
import app.util.SettingsStore;
import c.a.a.a.F;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  IapInventoryListener implements BillingHelper.QueryInventoryListener {
    public final IapManager manager;

    public IapInventoryListener(IapManager manager) {
        this.manager = manager;
    }

    /**
     * Writes all three values together, even when only the type or only the plan differs.
     */
    public final void storeSubscriptionState(String type, String plan, String purchaseToken) {
        App.setSubscriptionType(type);
        App.setSubscriptionPlan(plan);
        App.setPurchaseToken(purchaseToken);
    }

    /**
     * A null type counts as unchanged. Any other value counts as changed when it differs from the
     * stored one, including when the lookup returns null.
     */
    public final boolean isChangedSku(String type) {
        if (type == null) {
            return false;
        } else {
            return !type.equals(App.getSubscriptionType(null));
        }
    }

    /**
     * Same rule as isChangedSku, applied to the plan.
     */
    public final boolean isChangedPlan(String plan) {
        if (plan == null) {
            return false;
        } else {
            return !plan.equals(App.getSubscriptionPlan(null));
        }
    }

    public final void syncSubscriptionStatus(List<F> purchaseList) {
        boolean isChanged = false;

        if (manager.hasActiveSubscription()) {
            // match the purchases against the subscription SKUs from the remote config
            IapManager.loadSkuMap();
            // Without a SKU map or a configured SKU list nothing can match, so the stored state is
            // left as it is and no init restart happens.
            if (IapManager.getSkuMap().isEmpty()) {
                return;
            }
            String IapIDs = RemoteConfigHelper.getString("full_subscribe_subscribe_sku_items");
            if (IapIDs == null ||
                    IapIDs.isEmpty()) {
                return;
            }
            // Splits on commas; for example "x,y" gives two candidates, each looked up in the SKU
            // map, and its mapped value must equal p.f() for a match.
            String[] IapSKUs = IapIDs.split("\\,");
            if (IapSKUs == null ||
                    IapSKUs.length == 0) {
                return;
            }
            boolean shouldBreakOuter = false;
            // The first matching purchase and SKU pair ends both loops; later purchases are not
            // examined.
            for (F p: purchaseList) {
                for (String SKU: IapSKUs) {
                    if (SKU == null ||
                            SKU.isEmpty() ||
                            !IapManager.getSkuMap().containsKey(SKU)) {
                        continue;
                    }
                    String Value = (String) IapManager.getSkuMap().get(SKU);
                    if (Value == null ||
                            Value.isEmpty() ||
                            !Value.equals(p.f())) {
                        continue;
                    }

                    // set the user type as active subscriber
                    String userType = IapManager.UserType.ACTIVE_SUBSCRIBERS.getValue();
                    String period = "";

                    // get the plan from the SKU (MONTHLY, QUARTERLY, YEARLY)
                    if (SKU.toLowerCase().contains(IapManager.Period.MONTHLY.getValue())) {
                        period = IapManager.Period.MONTHLY.getValue();
                    } else if (SKU.toLowerCase().contains(IapManager.Period.QUARTERLY.getValue())) {
                        period = IapManager.Period.QUARTERLY.getValue();
                    } else if (SKU.toLowerCase().contains(IapManager.Period.YEARLY.getValue())) {
                        period = IapManager.Period.YEARLY.getValue();
                    } else {
                        return; // no period available in the SKU
                    }

                    // check if the device`s user state is the same with the SubSKU and SubPlan
                    if (isChangedSku(userType) || isChangedPlan(period)) {
                        storeSubscriptionState(userType, period, p.d());
                        isChanged  = true;
                    }

                    shouldBreakOuter = true;
                    break;
                }
                if (shouldBreakOuter) {
                    break;
                }
            }
        } else {
            // Not an active subscriber. A stored purchase token turns an unlocked, purchasing or
            // free user into a cancelled subscriber, and only the type is updated, so the plan and
            // token keep their old values.
            if (IapManager.isUpgradeUnlocked()) {
                // set lifetime user status
                String userType = IapManager.UserType.IAP_USERS.getValue();
                // if the user`s purchase token is not null, but the state is not active subscriber, it`s cancelled subscriber
                if (App.getPurchaseToken(null) != null) {
                    userType = IapManager.UserType.CANCELLED_SUBSCRIBERS.getValue();
                }

                if (isChangedSku(userType)) {
                    App.setSubscriptionType(userType);
                    isChanged = true;
                }
            } else {
                // Without the unlock, any returned purchase marks an IAP user, and an empty list
                // marks a free user.
                if (purchaseList.size() != 0) {
                    // set IAP user status
                    String userType = IapManager.UserType.IAP_USERS.getValue();
                    // if the user`s purchase token is not null, but the state is not active subscriber, it`s cancelled subscriber
                    if (App.getPurchaseToken(null) != null) {
                        userType = IapManager.UserType.CANCELLED_SUBSCRIBERS.getValue();
                    }

                    if (isChangedSku(userType)) {
                        App.setSubscriptionType(userType);
                        isChanged = true;
                    }
                } else {
                    // set free user status
                    String userType = IapManager.UserType.FREE_USERS.getValue();
                    // if the user`s purchase token is not null, but the state is not active subscriber, it`s cancelled subscriber
                    if (App.getPurchaseToken(null) != null) {
                        userType = IapManager.UserType.CANCELLED_SUBSCRIBERS.getValue();
                    }

                    if (isChangedSku(userType)) {
                        App.setSubscriptionType(userType);
                        isChanged = true;
                    }
                }
            }
        }

        // restart the init task when the user state changed
        if (isChanged) {
            NetworkManager.getInstance().startInitTask();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // A failed query changes nothing locally and only reports the status "none".
        if (result.isSuccess()) {
            // The upgrade pref is written only when one of the two unlock purchases passes
            // finishPurchase.
            if (manager.finishPurchase(inventory.getPurchase("upgrade2fullversion_upgrade2full"))
                    || manager.finishPurchase(inventory.getPurchase("first_day_deal"))) {
                IapManager.setUpgradePref(manager.finishPurchase(inventory.getPurchase("upgrade2fullversion_upgrade2full"))
                        || manager.finishPurchase(inventory.getPurchase("first_day_deal")));
            }
            try {
                // List all purchases once to check the subscription status
                List<F> purchaseList = inventory.getAllPurchases();
                if (purchaseList != null && purchaseList.size() > 0) {
                    for (F p: purchaseList) {
                        // Each purchase goes to consumePurchase before it is recorded.
                        manager.billingClient.consumePurchase(p);

                        String skuType = inventory.getSkuType(p.f());
                        // For type "inapp" with c() equal to 1, an "iap_" flag keyed by p.f() is
                        // stored and on_iap_initialized is sent; first_day_deal also sets the
                        // sticker particle pack flag.
                        if (skuType == "inapp" && p.c() == 1) {
                            Map<String, String> flurryParams = new HashMap<>();
                            flurryParams.put("purchased_sku", p.f());
                            FlurryAnalytics.logEventWithParams("on_iap_initialized", flurryParams);
                            SettingsStore.setBoolean("iap_" + p.f(), true, App.getInstance());

                            // first day deal - restore sticker particle v1 pack
                            if (p.f().equals("first_day_deal")) {
                                SettingsStore.setBoolean("iap_sticker_particle_vol1", true, App.getInstance());
                            }
                        }
                    }
                }

                // Update the local subscription status
                syncSubscriptionStatus(purchaseList);
            } catch (Exception e) {
                // Ignore failures while restoring purchases
            }

            // Reported as "enable" even when the restore step above threw and was ignored.
            Map<String, String> events = new HashMap<>();
            events.put("status", "enable");
            FlurryAnalytics.logEventWithParams("EnableIAPModule", events);
        }
        else {
            Map<String, String> events = new HashMap<>();
            events.put("status", "none");
            FlurryAnalytics.logEventWithParams("EnableIAPModule", events);
        }
    }
}
