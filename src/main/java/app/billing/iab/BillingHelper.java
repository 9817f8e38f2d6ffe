/*
 * Wraps a billing client for setup, purchase flows, purchase and sku-detail queries, and follow-up
 * handling of new purchases. Setup and reconnect each hand the client a fresh
 * PurchaseResponseListener. The query methods need setupDone and otherwise call reconnect and
 * report -1. Inventory loading runs queryPurchases for one sku type, checks each signature with
 * Security2 before storing the entry in an Inventory, then optionally requests details in windows
 * of 20 skus through pager callback objects. Purchase updates arrive at the overridden a(D, List),
 * and the public fields and static access methods hold state shared with this package's listener
 * and task classes.
 */
package app.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.config.RemoteConfigHelper;

import c.a.a.a.D;
import c.a.a.a.F;
import c.a.a.a.H;
import c.a.a.a.I;
import c.a.a.a.K;
import c.a.a.a.b_2;
import c.a.a.a.g_2;
import c.a.a.a.z;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper implements H {
    /**
     * Separator for the code-to-message tables in getResponseDescription; each table is one
     * slash-joined string split on it.
     */
    private static final String SLASH = "/";

    /**
     * Largest number of skus sent in one details request; queryDetailsBatch and queryPricesBatch
     * take the window from currentPosition up to currentPosition + 20, so 45 skus need requests
     * starting at 0, 20 and 40, the last holding 5.
     */
    private static final int BILLING_PURCHASE_ITEM_QUERY_LIMIT = 20;

    /**
     * Sku type for one-time items; queryPurchases, querySkuDetails and Inventory.getSkuType branch
     * on this and IN_APP_SUB_KEY, and queryPurchases throws for any other type.
     */
    static final String IN_APP_KEY = "inapp";

    static final String IN_APP_SUB_KEY = "subs";

    public final Context context;

    /**
     * Checked by checkSetupDone and by the query methods before they use the client; while false,
     * those queries call reconnect instead and report -1. dispose resets it.
     */
    public boolean setupDone = false;

    public boolean disposed = false;

    /**
     * Lets one operation run at a time: startAsyncOperation throws while this is true, and only
     * endAsyncOperation clears it; asyncOperation names the current holder for that error message.
     */
    public boolean asyncInProgress = false;

    public String asyncOperation = "";

    public String signatureKey = null;

    /**
     * Starts at -1 and is written through accessSetLastResponse; subscriptionsSupported answers
     * false without asking the client until it is 0.
     */
    public int lastResponse = -1;

    /**
     * Handed to purchaseListener.onPurchaseUpdated with each verified purchase, then cleared
     * together with purchaseListener after every update callback, so a payload serves one update
     * only.
     */
    public String pendingPayload = null;

    public PurchaseUpdateListener purchaseListener = null;

    public SetupFinishedListener setupListener = null;

    public g_2 billingClient;

    public z serviceConnection = null;

    public interface SetupFinishedListener {
        void onSetupDone(IabResult result);
    }

    public BillingHelper(Context context, String signatureKey) {
        // Keeps the application context rather than the one passed, so a given Activity is not
        // held by the helper; the builder below still receives the original context.
        this.context = context.getApplicationContext();
        this.signatureKey = signatureKey;
        g_2.a_2 builder = g_2.a(context);
        // Registers this helper with the builder, which is why updates for this client arrive at
        // the overridden a(D, List) below.
        builder.a(this);
        builder.b();
        this.billingClient = builder.a();
        logVerbose("IAB helper created.");
    }

    // Static entry points used by the listener and task classes of this package.
    public static void accessLogDebug(String msg, Object[] args) {
        logDebug(msg, args);
    }

    public static void accessLogError(String msg, Object[] args) {
        logError(msg, args);
    }

    public static void accessReconnect(BillingHelper helper) {
        helper.reconnect();
    }

    public static g_2 accessBillingClient(BillingHelper helper) {
        return helper.billingClient;
    }

    public static void accessQueryDetailsBatch(BillingHelper helper, Inventory inventory, ArrayList skuList, int currentPosition, String skuType, InventoryLoadedListener listener) {
        helper.queryDetailsBatch(inventory, skuList, currentPosition, skuType, listener);
    }

    public static void accessCheckNotDisposed(BillingHelper helper) {
        helper.checkNotDisposed();
    }

    public static void accessQueryPricesBatch(BillingHelper helper, ArrayList skuDetailList, ArrayList skuList, int currentPosition, String skuType, SkuDetailsListener listener) {
        helper.queryPricesBatch(skuDetailList, skuList, currentPosition, skuType, listener);
    }

    public static void accessOnSetupFinished(BillingHelper helper) {
        helper.onSetupFinished();
    }

    public static int accessSetLastResponse(BillingHelper helper, int lastResponse) {
        helper.lastResponse = lastResponse;
        return lastResponse;
    }

    public static String accessSetPendingPayload(BillingHelper helper, String pendingPayload) {
        helper.pendingPayload = pendingPayload;
        return pendingPayload;
    }

    public static PurchaseUpdateListener accessSetPurchaseListener(BillingHelper helper, PurchaseUpdateListener purchaseListener) {
        helper.purchaseListener = purchaseListener;
        return purchaseListener;
    }

    public static void accessQueryPurchasesAsync(BillingHelper helper, Inventory inventory, String skuType, boolean querySkuDetails, List moreSkus, InventoryLoadedListener listener) {
        helper.queryPurchasesAsync(inventory, skuType, querySkuDetails, moreSkus, listener);
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Setup may start only once per helper; a lost connection goes through reconnect instead,
        // which skips this check and reuses the stored listener.
        checkNotDisposed();
        if(setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        startSetupConnection(listener);
    }

    public final void startSetupConnection(final SetupFinishedListener listener) {
        logDebug("Starting billing client connection.");
        // Stored so that reconnect can pass the same listener to a new connection object later.
        this.setupListener = listener;
        this.serviceConnection = createServiceConnection(listener);
        this.billingClient.a(serviceConnection);
    }

    public final z createServiceConnection(SetupFinishedListener listener) {
        return new PurchaseResponseListener(this, listener);
    }

    public void dispose() {
        logVerbose("Disposing.");
        setupDone = false;
        // After this, every method that calls checkNotDisposed, including startSetup,
        // launchPurchaseFlow and queryInventoryAsync, throws IllegalStateException.
        disposed = true;
        serviceConnection = null;
    }

    public final void reconnect() {
        logDebug("Restarting billing client connection.");
        // A new connection object is built on each reconnect, using setupListener from the last
        // startSetupConnection, which is null if setup never started.
        this.serviceConnection = createServiceConnection(this.setupListener);
        this.billingClient.a(serviceConnection);
    }

    /**
     * Response code 0 passes the list to handlePurchases; any other code goes with its message to
     * purchaseListener.onError, if a listener is set.
     */
    @Override
    public void a(D result, List<F> purchases) {
        int responseCode = result.b();
        if(responseCode == 0) {
            handlePurchases(purchases);
        } else {
            String errorMessage = result.a();
            logError("onPurchasesUpdated(), error code: " + responseCode + ", error message: " + errorMessage);
            if(purchaseListener != null)
                purchaseListener.onError(responseCode, errorMessage);
        }
        // Cleared on both paths, so a listener and payload registered for a flow get at most one
        // callback; later updates are still verified and passed to consumePurchase but reported to
        // nobody.
        pendingPayload = null;
        purchaseListener = null;
    }

    public final void handlePurchases(List<F> purchases) {
        // A null list on success is ignored.
        if(purchases == null)
            return;

        logDebug("Purchases updated: " + purchases.toString());
        for(F purchase : purchases) {
            // Only entries whose c() is 1 are verified, reported and passed on; all others are
            // just logged.
            if(purchase.c() == 1) {
                String purchaseData = purchase.b();
                String signature = purchase.e();
                // An entry that Security2.verifyPurchase rejects is dropped entirely: no listener
                // call and no consumePurchase.
                if(!Security2.verifyPurchase(this.signatureKey, purchaseData, signature)) {
                    logDebug("Purchase signature verification **FAILED**. Not adding item.");
                    logDebug("   Purchase data: " + purchaseData);
                    logDebug("   Signature: " + signature);
                    continue;
                }
                if(purchaseListener != null)
                    purchaseListener.onPurchaseUpdated(pendingPayload, purchase);
                consumePurchase(purchase);
            } else {
                logDebug("onPurchasesUpdated(), sku: " + purchase.f() + ", purchaseState: " + purchase.c());
            }
        }
    }

    public void consumePurchase(F purchase) {
        // Sends a request only for a non-null purchase with c() equal to 1 and g() false; it
        // builds b_2 params from purchase.d() and hands them to the client with an
        // AcknowledgeListener bound to this helper.
        if(purchase != null && purchase.c() == 1 && ! purchase.g()) {
            b_2.a_2 builder = b_2.c();
            builder.a(purchase.d());

            b_2 params = builder.a();
            AcknowledgeListener listener = new AcknowledgeListener(this);
            billingClient.a(params, listener);
        }
    }

    /**
     * Runs both purchase queries synchronously into one fresh Inventory, in-app first; their
     * response codes are dropped, so a helper not yet set up returns an empty inventory after two
     * reconnect calls.
     */
    public Inventory queryInventory() {
        Inventory inventory = new Inventory();
        queryPurchases(inventory, IN_APP_KEY);
        queryPurchases(inventory, IN_APP_SUB_KEY);
        return inventory;
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        // The client is asked with the "subscriptions" string only once lastResponse is 0, and a
        // null result counts as unsupported.
        if(lastResponse != 0)
            return false;
        D result = billingClient.a("subscriptions");
        if(result == null)
            return false;
        int responseCode = result.b();
        if(responseCode != 0)
            logError("subscriptionsSupported() got an error response: " + responseCode);
        return responseCode == 0;
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final PurchaseFinishedListener listener) {
        checkNotDisposed();
        // Disposal and setup are checked before the async slot is taken, so a failed check leaves
        // the slot free.
        checkSetupDone("launchPurchaseFlow");
        startAsyncOperation("launchPurchaseFlow");
        // The caller's PurchaseFinishedListener is wrapped in a PurchaseFlowResultHandler, which
        // is what launchPurchaseInternal accepts as its PurchaseUpdateListener.
        launchPurchaseInternal(activity, sku, new PurchaseFlowResultHandler(this, listener));
    }

    public final void launchPurchaseInternal(final Activity activity, final String sku, final PurchaseUpdateListener listener) {
        // Loads the inventory with sku details, adding the skus from getSubscribeSkus. The result
        // goes to PurchaseFlowLauncher together with sku and activity.
        queryInventory(true, getSubscribeSkus(), new PurchaseFlowLauncher(this, sku, listener, activity));
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, F info, String payload);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface SkuDetailsListener {
        void onError(Integer responseCode, String message);

        void onSkuDetailsReceived(ArrayList<I> skuDetails);
    }

    public interface PurchaseUpdateListener {
        void onError(Integer responseCode, String message);

        void onPurchaseUpdated(String payload, F purchase);
    }

    public interface InventoryLoadedListener {
        void onInventoryLoaded(Inventory inventory);

        void onInventoryError(Integer responseCode, String message);
    }

    public void queryInventory(final boolean queryDetails, final List<String> moreSkus, final InventoryLoadedListener listener) {
        // A null listener is rejected up front, since the result is delivered only through it.
        if(listener == null)
            throw new InvalidParameterException("OnInventoryListener was null.");

        final Inventory inventory = new Inventory();
        // Only the in-app pass starts here; SubscriptionQueryListener receives its result and
        // holds the same inventory, flags, extra skus and the caller's listener.
        InventoryLoadedListener responseListener = new SubscriptionQueryListener(this, inventory, queryDetails, moreSkus, listener);
        queryPurchasesAsync(inventory, IN_APP_KEY, queryDetails, moreSkus, responseListener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryListener listener) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the handler goes to RefreshTask with the listener.
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Takes the single async slot; a second call before endAsyncOperation throws
        // IllegalStateException.
        startAsyncOperation("refresh inventory");

        Runnable task = new RefreshTask(this, querySkuDetails, moreSkus, listener, handler);
        (new Thread(task)).start();
    }

    public void queryInventoryAsync(final boolean queryDetails, final QueryInventoryListener listener) {
        // A null moreSkus means only skus of purchases already owned are queried for details.
        queryInventoryAsync(queryDetails, null, listener);
    }

    public static String getResponseDescription(int responseCode) {
        // The index in this table equals the response code, so codes 0 to 8 map directly, e.g. 3
        // gives "3:Billing Unavailable".
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/"
                + "3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/"
                + "8:Item not owned").split(SLASH);
        // The index here is -1000 minus the code: -1003 gives index 3, "-1003:Purchase signature
        // verification failed".
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/"
                + "-1005:User cancelled/"
                + "-1006:Unknown purchase response/"
                + "-1007:Missing token/"
                + "-1008:Unknown error/"
                + "-1009:Subscriptions not available/"
                + "-1010:Invalid consumption attempt").split(SLASH);

        // Codes at or below -1000 use the helper table, and -1011 or lower falls past its 11
        // entries to the unknown-helper text; other negatives and codes above 8 return text like
        // "9:Unknown".
        if (responseCode <= -1000) {
            int index = -1000 - responseCode;
            if (index >= 0 && index < iabhelper_msgs.length)
                return iabhelper_msgs[index];
            else
                return String.valueOf(responseCode) + ":Unknown IAB Helper Error";
        } else if (responseCode < 0 || responseCode >= iab_msgs.length)
            return String.valueOf(responseCode) + ":Unknown";
        else
            return iab_msgs[responseCode];
    }

    public void checkSetupDone(String operation) {
        if(!setupDone) {
            logError("Illegal state for operation (%s): IAB helper is not set up.", operation);
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    // Logging is disabled in this build.
    public static void logDebug(String msg, Object... args) {
    }

    public static void logError(String msg, Object... args) {
    }

    public static void logVerbose(String msg, Object... args) {
    }

    public final void onSetupFinished() {
        logDebug("Billing client setup finished.");
    }

    public final void checkNotDisposed() {
        if(disposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    public void startAsyncOperation(String operation) {
        if(asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");

        asyncOperation = operation;
        asyncInProgress = true;
        logVerbose("Starting async operation: %s", operation);
    }

    public void endAsyncOperation() {
        logVerbose("Ending async operation: %s", asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    // Maps the configured sku keys to sku names and collects the upgrade and subscribe skus.
    public final ArrayList<String> getSubscribeSkus() {
        // The first key must hold comma-separated key:name pairs, e.g. "a:x,b:y" maps a to x and b
        // to y. Each item must contain a colon because pair[1] is read without a check, and a
        // repeated key keeps its last name. Empty or missing config returns null, which
        // querySkuDetails treats as no extra skus.
        String skuDebugItems = RemoteConfigHelper.getString("full_subscribe_iap_sku_items");
        if(skuDebugItems == null || skuDebugItems.isEmpty())
            return null;

        Map<String, String> skuKeyMap = new HashMap<>();
        String[] itemList = skuDebugItems.split("\\,");
        for(int i = 0; i < itemList.length; ++i) {
            String[] pair = itemList[i].split("\\:");
            skuKeyMap.put(pair[0], pair[1]);
        }

        // Upgrade skus come first, then subscribe skus, then the fixed names, and keys absent from
        // the map are dropped. With the map above, upgrade "b" and subscribe "a,c" give [y, x]
        // before the fixed names. Duplicates are kept here; querySkuDetails drops them when
        // merging.
        ArrayList<String> subscribeSkuLists = new ArrayList<>();
        skuDebugItems = RemoteConfigHelper.getString("full_subscribe_upgrade_sku_items");
        if(skuDebugItems != null && ! skuDebugItems.isEmpty()) {
            final String[] upgradeSkuKeys = skuDebugItems.split("\\,");
            if(upgradeSkuKeys != null && upgradeSkuKeys.length != 0) {
                for(int i = 0; i < upgradeSkuKeys.length; ++i) {
                    String skuKey = upgradeSkuKeys[i];
                    if(skuKey == null || skuKey.isEmpty())
                        continue;

                    String skuName = skuKeyMap.get(skuKey);
                    if(skuName == null || skuName.isEmpty())
                        continue;

                    subscribeSkuLists.add(skuName);
                }
            }
        }

        skuDebugItems = RemoteConfigHelper.getString("full_subscribe_subscribe_sku_items");
        if(skuDebugItems != null && !skuDebugItems.isEmpty()) {
            String[] subscribeSkuKeys = skuDebugItems.split("\\,");
            if(subscribeSkuKeys != null && subscribeSkuKeys.length != 0) {
                for(int i = 0; i < subscribeSkuKeys.length; ++i) {
                    String skuKey = subscribeSkuKeys[i];
                    if(skuKey == null || skuKey.isEmpty())
                        continue;

                    String skuName = skuKeyMap.get(skuKey);
                    if(skuName == null || skuName.isEmpty())
                        continue;

                    subscribeSkuLists.add(skuName);
                }
            }
        }

        subscribeSkuLists.add("transition_geometric_vol1");
        subscribeSkuLists.add("monthly_sub_usd4.99_201804");
        subscribeSkuLists.add("quarterly_sub_usd9.99_201804");
        subscribeSkuLists.add("yearly_sub_usd34.99_201804");
        subscribeSkuLists.add("monthly_sub_usd4.99_201804");
        return subscribeSkuLists;
    }

    public final void queryPurchasesAsync(Inventory inventory, String skuType, boolean querySkuDetails, List<String> moreSkus, InventoryLoadedListener listener) {
        if(listener == null)
            throw new InvalidParameterException("OnInventoryListener was null.");

        int responseCode;
        // A non-zero code, including -1 when setup is not done, goes to onInventoryError. Success
        // either reports the inventory at once or continues to querySkuDetails with the listener
        // wrapped in InventoryListenerForwarder.
        if((responseCode = queryPurchases(inventory, skuType)) == 0) {
            if(querySkuDetails)
                querySkuDetails(inventory, skuType, moreSkus, new InventoryListenerForwarder(this, listener));
            else
                listener.onInventoryLoaded(inventory);
        } else
            listener.onInventoryError(Integer.valueOf(responseCode), "queryPurchases failed.");
    }

    public final int queryPurchases(Inventory inventory, String skuType) {
        if(!setupDone) {
            // The caller gets -1 at once and nothing is added to the inventory; a retry is needed
            // once the connection is back.
            reconnect();
            return -1;
        }

        int responseCode;
        long start = System.currentTimeMillis();
        F.a_2 purchasesResult = null;
        if(IN_APP_KEY.equals(skuType)) {
            purchasesResult = billingClient.b(IN_APP_KEY);
            responseCode = purchasesResult.a().b();
            logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - start) + "ms");
            logDebug("Querying purchases response code: " + responseCode);
        } else if(IN_APP_SUB_KEY.equals(skuType)) {
            // Unsupported subscriptions count as success with no purchases: responseCode is 0 and
            // purchasesResult stays null, so the loop below is skipped.
            if(subscriptionsSupported()) {
                purchasesResult = billingClient.b(IN_APP_SUB_KEY);
                responseCode = purchasesResult.a().b();
                logDebug("Querying subscriptions elapsed time: " + (System.currentTimeMillis() - start) + "ms");
                logDebug("Querying subscriptions response code: " + responseCode);
            } else {
                logError("Skipped subscription purchases query since they are not supported");
                responseCode = 0;
            }
        } else
            throw new InvalidParameterException("Invalid skuType: " + skuType);

        if(responseCode == 0) {
            if(purchasesResult != null) {
                List<F> purchasesList = purchasesResult.b();
                if(purchasesList != null && !purchasesList.isEmpty()) {
                    for(F purchase : purchasesList) {
                        String purchaseData = purchase.b();
                        String signature = purchase.e();
                        // Entries failing Security2.verifyPurchase are left out of the inventory;
                        // those with an empty d() are logged but still stored.
                        if(!Security2.verifyPurchase(this.signatureKey, purchaseData, signature)) {
                            logDebug("Purchase signature verification **FAILED**. Not adding item.");
                            logDebug("   Purchase data: " + purchaseData);
                            logDebug("   Signature: " + signature);
                        } else {
                            logDebug("Sku is owned: " + purchase.f());
                            if(TextUtils.isEmpty(purchase.d())) {
                                logError("BUG: empty/null token!");
                                logError("Purchase data: " + purchaseData);
                            }

                            // Stored under the sku from f(), so a second purchase with the same
                            // sku replaces the first in the inventory map.
                            if(IN_APP_KEY.equals(skuType))
                                inventory.addInappPurchase(purchase);
                            else if(IN_APP_SUB_KEY.equals(skuType))
                                inventory.addSubsPurchase(purchase);
                        }
                    }
                }
            }
        } else {
            String msg = "errorCode: " + responseCode + ", errorMsg: " + purchasesResult.a().a();
            logError(msg);
        }
        return responseCode;
    }

    public void queryPrices(ArrayList<String> skuList, String skuType, SkuDetailsListener listener) {
        if(listener == null)
            throw new InvalidParameterException("OnInventoryListener was null.");

        if(!setupDone) {
            reconnect();
            listener.onError(Integer.valueOf(-1), "Server was disconnected.");
            return;
        }

        // An empty list yields onSkuDetailsReceived(null), so null to that listener means no skus,
        // not an error.
        if(skuList.size() == 0) {
            logDebug("queryPrices: nothing to do because there are no Skus.");
            listener.onSkuDetailsReceived(null);
            return;
        }

        // Starts a fresh accumulator list at position 0; SkuDetailsPager later receives it along
        // with the full list.
        queryPricesBatch(new ArrayList<I>(), skuList, 0, skuType, listener);
    }

    public final void querySkuDetails(Inventory inventory, String skuType, List<String> moreSkus, InventoryLoadedListener listener) {
        if(listener == null)
            throw new InvalidParameterException("OnInventoryListener was null.");

        if(!setupDone) {
            reconnect();
            listener.onInventoryError(Integer.valueOf(-1), "Server was disconnected.");
            return;
        }

        logDebug("Querying sku details.");
        // Builds the query list from skus of purchases already stored for this type, then adds
        // each extra sku not yet present: owned [x] plus moreSkus [y, x, y] gives [x, y]. A type
        // other than the two keys contributes only moreSkus.
        ArrayList<String> skuQueries = new ArrayList<>();
        if(IN_APP_KEY.equals(skuType))
            skuQueries.addAll(inventory.getInappSkuList());
        else if(IN_APP_SUB_KEY.equals(skuType))
            skuQueries.addAll(inventory.getSubsSkuList());

        if(moreSkus != null)
            for(String sku : moreSkus) {
                if(!skuQueries.contains(sku))
                    skuQueries.add(sku);
            }

        // With nothing to query, the inventory is reported unchanged as loaded.
        if(skuQueries.size() == 0) {
            logDebug("queryPrices: nothing to do because there are no Skus.");
            listener.onInventoryLoaded(inventory);
            return;
        }

        queryDetailsBatch(inventory, skuQueries, 0, skuType, listener);
    }

    public final void queryDetailsBatch(Inventory inventory, ArrayList<String> skuList, int currentPosition, String skuType, InventoryLoadedListener listener) {
        ArrayList<String> skuListForQuery = new ArrayList<>();
        // Copies at most 20 skus from currentPosition; with 45 skus and position 40, indexes 40 to
        // 44 are taken and the loop breaks at 45.
        for(int i = 0; i < BILLING_PURCHASE_ITEM_QUERY_LIMIT; ++i) {
            int index = currentPosition + i;
            if(index >= skuList.size())
                break;
            skuListForQuery.add(skuList.get(index));
        }

        // A position at or past the end yields an empty window, which ends paging by reporting the
        // inventory as loaded.
        if(skuListForQuery.size() == 0) {
            listener.onInventoryLoaded(inventory);
            return;
        }

        K.a_2 builder = K.c();
        builder.a(skuListForQuery);
        builder.a(skuType);

        K params = builder.a();
        // The pager gets the full list and the start of this window, which are the arguments
        // accessQueryDetailsBatch needs to request a later window.
        billingClient.a(params, new InAppPurchasesPager(this, skuType, inventory, currentPosition, skuList, listener));
    }

    public final void queryPricesBatch(ArrayList<I> skuDetailList, ArrayList<String> skuList, int currentPosition, String skuType, final SkuDetailsListener listener) {
        ArrayList<String> skuListForQuery = new ArrayList<>();
        for(int i = 0; i < BILLING_PURCHASE_ITEM_QUERY_LIMIT; ++ i) {
            int index = currentPosition + i;
            if(index >= skuList.size())
                break;
            skuListForQuery.add(skuList.get(index));
        }

        if(skuListForQuery.size() == 0) {
            // An empty window reports null, the same signal queryPrices uses for an empty sku
            // list.
            listener.onSkuDetailsReceived(null);
            return;
        }

        K.a_2 builder = K.c();
        builder.a(skuListForQuery);
        builder.a(skuType);

        K params = builder.a();
        // SkuDetailsPager receives the accumulator, window start and full list, matching the
        // arguments of accessQueryPricesBatch.
        billingClient.a(params, new SkuDetailsPager(this, skuDetailList, currentPosition, skuList, skuType, listener));
    }
}
