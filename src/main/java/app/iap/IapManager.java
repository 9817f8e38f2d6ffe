/*
 * Wraps an in-app billing helper in one shared instance. Setup, inventory queries and purchase
 * flows run one at a time through a FIFO task queue. Entitlement questions (upgrade bought, active
 * subscription, per-item purchase) are answered from a blocking inventory query plus cached
 * preference flags. The volatile state and disposed fields are set by the setup callback and
 * checked before every synchronous query. Free-trial use is recorded both as marker files in
 * external storage and as settings flags, chosen by which trial SKU remote config currently
 * serves. Remote config also supplies SKU lists as key:sku pairs, which are parsed into a static
 * map.
 */
package app.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import app.billing.iab.BillingHelper;
import app.billing.iab.BillingHelper.PurchaseFinishedListener;
import app.billing.iab.BillingHelper.QueryInventoryListener;
import app.billing.iab.BillingHelper.SetupFinishedListener;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;
import app.config.RemoteConfigHelper;
import app.crypto.KeyDecoder;
import app.editor.items.LockableItem;
import app.util.SettingsStore;
import c.a.a.a.F;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class IapManager {
    public static final String TAG = "c.d.k.r.ka";
    /**
     * Directory for the trial marker files, computed once at class load from the external storage
     * root.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "PowerDirector";
    /**
     * Passed with the in-app purchase key resource to KeyDecoder.decode in createBillingHelper;
     * the result is the key handed to BillingHelper.
     */
    public static final byte[] secretKey = "KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    /**
     * Shared by all callers and rebuilt by loadSkuMap, which clears it first, so it is empty
     * whenever the config string is missing or empty.
     */
    public static Map<String, String> skuMap = new HashMap<>();
    public BillingHelper billingClient;
    public Context context;
    /**
     * Both flags are written from billing callbacks and read from caller threads, hence volatile;
     * state stays BILLING_UNINITIALIZED until SetupTask reports back.
     */
    public volatile boolean disposed = false;
    public volatile int state  = State.BILLING_UNINITIALIZED;

    /**
     * These codes double as the error values passed to StringCallback, SkuCallback and
     * PurchaseListener; no constant here has the value 2.
     */
    public static final class State {
        public static final int READY                    = 0;
        public static final int INVENTORY_QUERY_FAILED   = 1;
        public static final int BILLING_UNINITIALIZED    = 3;
        public static final int BILLING_UNAVAILABLE      = 4;
    }

    public enum Period {
        MONTHLY("monthly"),
        QUARTERLY("quarterly"),
        YEARLY("yearly");

        public final String value;
        Period(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum UserType {
        ACTIVE_SUBSCRIBERS("Active_Subscribers"),
        CANCELLED_SUBSCRIBERS("Cancelled_Subscribers"),
        IAP_USERS("IAP_Users"),
        FREE_USERS("Free_Users"),
        UNKNOWN("Unknown");

        public final String value;
        UserType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * grantPurchase and checkFreeTrial compare these SKU ids with remote-config values to decide
     * which trial marker file applies.
     */
    public static final String prev_monthly = "monthly_sub_usd4.99_201804";
    public static final String prev_yearly = "yearly_sub_usd34.99_201804";

    public static final String monthly_free_trial = "monthly_sub_usd4.99_mfree_201812";
    public static final String yearly_free_trial = "yearly_sub_usd34.99_yfree_201812";
    public static final String yearly_free_trial_price_test_201902 = "yearly_sub_yfree_pricetest_201902";
    public static final String yearly_free_trial_price_test_201907 = "yearly_sub_usd34.99_pricetest_201907";

    public static final String yearly_install = "yearly_sub_usd34.99_yfree_install_201902";

    public static final String yearly_sub_samsung_201905 = "yearly_sub_usd34.99_samsung_201905";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed manager.
     */
    public static volatile IapManager instance;
    public static Object lock = new Object();

    public static void setUpgradePref(boolean value) {
        storeUpgradePref(value);
    }

    /**
     * Static accessor used by the inner task classes to read the outer disposed flag.
     */
    public static boolean isDisposed(IapManager client) {
        return client.disposed;
    }

    /**
     * Returns the live static map, not a copy, so a later loadSkuMap call changes what the caller
     * holds.
     */
    public static Map getSkuMap() {
        return skuMap;
    }

    /**
     * Reads the flag that storeUpgradePref writes; it is false when nothing was ever stored.
     */
    public static boolean isUpgradePurchased() {
        Context context = App.getAppContext();
        boolean isPurchased = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("IAP.UPGRADE.KEY.PREF", false);

        return isPurchased;
    }

    /** True once getInstance() has created the manager. */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns null only when no instance exists yet and there is no app context. loadSkuMap runs
     * inside the lock for every thread that passed the outer null check, including one that lost
     * the race to create the instance.
     */
    public static IapManager getInstance() {
        Context context = App.getAppContext();
        if (instance == null && context == null) {
            return null;
        }

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IapManager(context);
                }
                loadSkuMap();
            }
        }
        return instance;
    }

    /**
     * Short-circuits, so the blocking inventory query in hasActiveSubscription runs only when the
     * upgrade feature is on and not bought. The result is not null-checked, so this needs
     * getInstance to succeed.
     */
    public static boolean isPurchaseRequired() {
        return (isIapUpgradeEnabled() && !isUpgradeUnlocked() && !IapManager.getInstance().hasActiveSubscription());
    }

    public static boolean isNotSubscribed() {
        return (isIapUpgradeEnabled() && !IapManager.getInstance().hasActiveSubscription());
    }

    /**
     * True whenever the upgrade feature is off, so the stored purchase flag only matters when it
     * is on.
     */
    public static boolean isUpgradeUnlocked() {
        return (!isIapUpgradeEnabled() || isUpgradePurchased());
    }

    public static boolean isXmasSaleEnabled() {
        return RemoteConfigHelper.getBoolean2("is_xmas_sale_enabled");
    }

    public static boolean isIapUpgradeEnabled() {
        return App.getBooleanRes(R.bool.CONFIG_ENABLE_IAP_UPGRADE_FULL);
    }

    /**
     * For example, "m:sku_a,y:sku_b" yields m→sku_a and y→sku_b. A repeated key keeps its last
     * value. "a:b:c" maps a→b. An entry with no colon makes pStr[1] throw
     * ArrayIndexOutOfBoundsException, leaving earlier entries in the map.
     */
    public static void loadSkuMap() {
        skuMap.clear();

        String itemSet = RemoteConfigHelper.getString2("full_subscribe_iap_sku_items");
        if (null == itemSet || itemSet.isEmpty()) {
            return;
        }

        // Entries are "key:sku" pairs separated by commas
        String[] items = itemSet.split("\\,");
        for (int i=0; i<items.length; ++i) {
            String[] pStr = items[i].split("\\:");
            skuMap.put(pStr[0], pStr[1]);
        }
    }

    /**
     * Always creates the marker file. The matching settings flag is set only for the five
     * filenames listed, so any other name gets the file alone.
     */
    public final void markTrialUsed(String filename) {
        createTrialFile(filename);
        if (".free trial.log".equals(filename)) {
            SettingsStore.setFreeTrialBefore(true);
        } else if (".free trial.log.201812".equals(filename)) {
            SettingsStore.setFreeTrialBefore201812(true);
        } else if (".free trial.log.201902".equals(filename)) {
            SettingsStore.setFreeTrialBefore201902(true);
        } else if (".free trial.log.201907".equals(filename)) {
            SettingsStore.setFreeTrialBefore201907(true);
        } else if (".free trial.log.201902.install".equals(filename)) {
            SettingsStore.setFreeTrialBefore201902Install(true);
        }
    }

    /**
     * For the five known names, the file and the flag are reconciled. A file without a flag sets
     * the flag, a flag without a file recreates the file, and either one counts as used. Any other
     * filename returns false without reading a flag, whether or not the file exists.
     */
    public static boolean hasTrialFile(String filename) {
        boolean bResult = false;
        File file = new File(storageDir, filename);
        boolean bFileExist = file.exists();

        // Trial usage is kept both as a marker file and as a preference; each restores the other
        if (".free trial.log".equals(filename)) {
            boolean bPrefBefore = SettingsStore.isFreeTrialBefore();
            if (bFileExist && !bPrefBefore) {
                SettingsStore.setFreeTrialBefore(true);
            }
            if (bPrefBefore && !bFileExist) {
                createTrialFile(filename);
            }
            bResult = bFileExist || bPrefBefore;
        } else if (".free trial.log.201812".equals(filename)) {
            boolean bPrefBefore = SettingsStore.isFreeTrialBefore201812();
            if (bFileExist && !bPrefBefore) {
                SettingsStore.setFreeTrialBefore201812(true);
            }
            if (bPrefBefore && !bFileExist) {
                createTrialFile(filename);
            }
            bResult = bFileExist || bPrefBefore;
        } else if (".free trial.log.201902".equals(filename)) {
            boolean bPrefBefore = SettingsStore.isFreeTrialBefore201902();
            if (bFileExist && !bPrefBefore) {
                SettingsStore.setFreeTrialBefore201902(true);
            }
            if (bPrefBefore && !bFileExist) {
                createTrialFile(filename);
            }
            bResult = bFileExist || bPrefBefore;
        } else if (".free trial.log.201907".equals(filename)) {
            boolean bPrefBefore = SettingsStore.isFreeTrialBefore201907();
            if (bFileExist && !bPrefBefore) {
                SettingsStore.setFreeTrialBefore201907(true);
            }
            if (bPrefBefore && !bFileExist) {
                createTrialFile(filename);
            }
            bResult = bFileExist || bPrefBefore;
        } else if (".free trial.log.201902.install".equals(filename)) {
            boolean bPrefBefore = SettingsStore.isFreeTrialBefore201902Install();
            if (bFileExist && !bPrefBefore) {
                SettingsStore.setFreeTrialBefore201902Install(true);
            }
            if (bPrefBefore && !bFileExist) {
                createTrialFile(filename);
            }
            bResult = bFileExist || bPrefBefore;
        }

        return bResult;
    }

    /**
     * apply() writes asynchronously; a read straight after in isUpgradePurchased still sees the
     * new value through the shared preferences object.
     */
    public static void storeUpgradePref(boolean isPurchased) {
        Context context = App.getAppContext();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("IAP.UPGRADE.KEY.PREF", isPurchased).apply();
    }

    /**
     * The result of mkdirs is ignored, and an existing marker is left untouched. An IOException is
     * only logged, so callers can't tell whether the file was written.
     */
    public static void createTrialFile(String filename) {
        File trialDir = new File(storageDir);

        try {
            if(!trialDir.exists()) {
                trialDir.mkdirs();
            }
            File trialFile = new File(trialDir, filename);
            if (trialFile.exists()) {
                return;
            }
            trialFile.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * onError receives one of the State codes, namely the manager's state at the time of the call.
     */
    public interface StringCallback {
        void onError(Integer state);
        void onSuccess(String value);
    }

    public interface SkuCallback {
        void onError(Integer state);
        void onSuccess(Map<String, String> prices);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface PurchaseListener {
        void onSuccess();
        void onError(int errorState);
    }

    /**
     * Reports true when a free trial is still available. That happens when no marker exists for
     * the trial SKU in use, or otherwise when the async subscription query says so. A null
     * callback means nothing happens, and the remote flag being off yields false at once.
     */
    public static void checkFreeTrial(final String monthly, String quarterly, final String yearly, final BooleanCallback callback) {
        if (null == callback) {
            return;
        }

        if (!RemoteConfigHelper.getBoolean2("full_subscribe_free_trial_enable")) {
            callback.onResult(false);
            return;
        }

        // The checks run in order, and monthly SKUs are tested before yearly ones. With monthly
        // equal to prev_monthly and yearly equal to yearly_free_trial, only the first marker file
        // is consulted.
        if (prev_monthly.equals(monthly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log");
            callback.onResult(!hasTrialFile);
            return;
        } else if (monthly_free_trial.equals(monthly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log.201812");
            callback.onResult(!hasTrialFile);
            return;
        } else if (yearly_free_trial.equals(yearly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log.201812");
            callback.onResult(!hasTrialFile);
            return;
        } else if (yearly_free_trial_price_test_201902.equals(yearly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log.201902");
            callback.onResult(!hasTrialFile);
            return;
        } else if (yearly_free_trial_price_test_201907.equals(yearly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log.201907");
            callback.onResult(!hasTrialFile);
            return;
        } else if (yearly_sub_samsung_201905.equals(yearly)) {
            //Check local file
            boolean hasTrialFile = IapManager.hasTrialFile(".free trial.log.201905.samsung");
            callback.onResult(!hasTrialFile);
            return;
        }

        // Reached only when no known trial SKU matched. Null or empty SKUs are skipped, and
        // quarterly is used only here. The result arrives later through FreeTrialStatusListener.
        ArrayList<String> skus = new ArrayList<>();
        if(null != monthly && !monthly.isEmpty()) {
            skus.add(monthly);
        }
        if(null != quarterly && !quarterly.isEmpty()) {
            skus.add(quarterly);
        }
        if(null != yearly && !yearly.isEmpty()) {
            skus.add(yearly);
        }
        IapManager.getInstance().querySubscriptions(skus, "subs", new FreeTrialStatusListener(callback));

    }

    /**
     * Setup starts right away. The context is kept so reset and restorePurchases can build a new
     * helper.
     */
    public IapManager(Context context) {
        this.context = context;
        billingClient = createBillingHelper(context);

        initBilling();
    }

    /**
     * The license key comes from decoding the string resource with secretKey; a new helper is
     * built on each call.
     */
    public static BillingHelper createBillingHelper(Context context) {
        BillingHelper helper = new BillingHelper(context,
                KeyDecoder.decode(context.getString(R.string.KEY_IN_APP_PURCHASE), secretKey));
        return helper;
    }

    /**
     * The listener is bound to this manager and receives the inventory query that initBilling
     * queues after setup.
     */
    public final QueryInventoryListener createPurchaseListener() {
        return new IapInventoryListener(this);
    }

    /**
     * Logs on every call, so frequent polling fills the log.
     */
    public boolean isReady() {
        Log.d(TAG, "state: " + state + " disposed: " + disposed );
        return !disposed && State.READY == state;
    }

    /**
     * Blocks on an inventory query and returns false unless billing is READY. Subscription SKUs
     * are found by mapping the config's comma-separated keys through skuMap, dropping unknown or
     * empty ones. Any exception, including one from the side effects below, yields false.
     */
    public boolean hasActiveSubscription() {
        if (disposed || State.READY != state) {
            return false;
        }

        loadSkuMap();

        //check purchase with active subscription
        ArrayList<String> itemSkus = new ArrayList<>();
        String subscribeItems = RemoteConfigHelper.getString2("full_subscribe_subscribe_sku_items");
       if (null != subscribeItems && !subscribeItems.isEmpty()) {
            String[] items = subscribeItems.split("\\,");
            if (null != items && items.length != 0) {
                for (int i = 0; i < items.length; ++i) {
                    if (null != items[i] && !items[i].isEmpty()) {
                        String item = skuMap.get(items[i]);
                        if (null != item && !item.isEmpty())
                            itemSkus.add(item);
                    }
                }
            }
        }

        Inventory inventory;
        try {
            inventory = getInventory();
            if (null == inventory) {
                return false;
            }
            // The first SKU in config order that has any purchase wins, even if its c() is not 1;
            // later SKUs are not examined.
            F purchase = null;
            for (String sku : itemSkus) {
                purchase = inventory.getPurchase(sku);
                if (null != purchase) {
                    break;
                }
            }

            if (null == purchase) {
                return false;
            }

            // purchase state 1 means purchased
            boolean purchased = purchase.c() == 1;
            // The SKU type is compared with ==, so this holds only when getSkuType returns the
            // same String instance as the literal.
            if (inventory.getSkuType(purchase.f()) == "subs"
                    && purchased) {
                AccountHoldUtil.saveSku(purchase.d(), purchase.f());
            }

            // Cleared to null when the found purchase is not in the purchased state, so a stale
            // subscription SKU does not persist.
            SettingsStore.setLatestSubscribeSku(purchased ? purchase.f() : null);
            if (purchased) {
                // Records trial use or re-queries subscription details for the active SKU; see
                // grantPurchase.
                grantPurchase(purchase);
            }
            return purchased;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronous call into the helper. It returns null when billing is not READY, when disposed,
     * or when the query throws; the exception is logged.
     */
    public Inventory getInventory()  {
        Inventory inventory = null;
        if( !disposed && State.READY == state) {
            try {
                inventory = billingClient.queryInventory();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        return inventory;
    }

    /**
     * disposed must be cleared before enqueueTask, which silently drops tasks while disposed.
     * Until the new setup's callback arrives, every state check here fails.
     */
    public void reset() {
        disposed = false;
        state = IapManager.State.BILLING_UNINITIALIZED;
        billingClient = createBillingHelper(context);
        enqueueTask(new SetupTask());
    }

    /**
     * Holding the queue lock keeps the two tasks adjacent. Setup runs at once if the queue was
     * empty, and the inventory query waits for setup's finish().
     */
    public final void initBilling() {
        synchronized (pendingTasks) {
            enqueueTask(new SetupTask());
            enqueueInventoryQuery(null, createPurchaseListener());
        }
    }

    /**
     * The head is the task currently running. The queue object is also the lock for every queue
     * operation.
     */
    public final Queue<QueuedTask> pendingTasks = new LinkedList<>();

    /**
     * Each task must call finish() once when its async work completes; until then every later task
     * waits in the queue.
     */
    private abstract class QueuedTask {
        public abstract void run();

        /**
         * If this task is the head, it is removed and the next one run. If another task is at the
         * head, that head is run again without being removed. An empty queue does nothing. The
         * next task's run() executes on this thread while the lock is held.
         */
        public void finish() {
            synchronized (pendingTasks) {
                QueuedTask firstElement = pendingTasks.peek();
                if (firstElement == this) {
                    pendingTasks.poll();
                    QueuedTask lastElement = pendingTasks.peek();
                    if (lastElement != null) {
                        lastElement.run();
                    }
                } else if (firstElement != null) {
                    Log.w(TAG, "Inconsistent cache query: " + firstElement);
                    firstElement.run();
                }
            }
        }

        public void logResult(IabResult result) {
            if (result.isFailure()) {
                Log.w(TAG, " > with problem: " + result);
            } else {
                Log.v(TAG, " > successfully");
            }
        }
    }

    /**
     * A task runs immediately only when the queue was empty before it was added (size becomes 1);
     * otherwise it waits for finish(). Null tasks and tasks added while disposed are dropped with
     * no callback.
     */
    public final void enqueueTask(QueuedTask task) {
        if (null == task) {
            return;
        }
        synchronized (pendingTasks) {
            if (disposed) {
                return;
            }

            pendingTasks.add(task);
            boolean enqueued = pendingTasks.size() > 1;
            if (!enqueued) {
                task.run();
            }
        }
    }

    public final void enqueueInventoryQuery(ArrayList<String> skus,
            QueryInventoryListener listener) {
        enqueueTask(new InventoryQueryTask(skus, listener));
    }

    public final void enqueuePurchase(Activity activity, String sku,
            PurchaseFinishedListener listener) {
        enqueueTask(new ActivityPurchaseTask(activity, sku, listener));
    }

    /**
     * Response code 3 maps to BILLING_UNAVAILABLE, which restorePurchases can recover from. Any
     * other failure maps to INVENTORY_QUERY_FAILED. Both failures dispose the helper, and finish()
     * still runs so queued tasks see disposed.
     */
    private class SetupTask extends QueuedTask implements SetupFinishedListener {
        @Override
        public void run() {
            billingClient.startSetup(this);
        }

        @Override
        public void onSetupDone(IabResult setupResult) {
            logResult(setupResult);

            if (setupResult.isFailure()) {
                if (3 == setupResult.getResponseCode()) {
                    state = State.BILLING_UNAVAILABLE;
                } else {
                    state = State.INVENTORY_QUERY_FAILED;
                }
                billingClient.dispose();
                disposed = true;
            } else {
                state = State.READY;
            }

            finish();
        }
    }

    /**
     * Holds the SKU list and the caller's listener; offset records the page start when the list is
     * paged.
     */
    class InventoryQueryTask extends QueuedTask implements QueryInventoryListener {
        final ArrayList<String> skus;
        final QueryInventoryListener callback;
        Inventory inventory = null;
        int offset;

        InventoryQueryTask(ArrayList<String> skus, QueryInventoryListener callback) {
            this.skus = skus;
            this.callback = callback;
        }

        @Override
        public void run() {
            // When disposed, the task fails with code -1008 straight away. That path still reaches
            // finish(), so the queue keeps moving.
            if( isDisposed(IapManager.this)) {
                onQueryInventoryFinished(new IabResult(-1008, "disposed == true"), null);
                return;
            }

            try {
                // A null or empty list asks for the inventory without SKU details; 1 to 19 SKUs
                // are queried with details in one call.
                if (null == skus || skus.isEmpty()) {
                    billingClient.queryInventoryAsync(false, this);
                } else if (skus.size() < 20) {
                    billingClient.queryInventoryAsync(true, skus, this);
                } else {
                    // Large lists are queried in pages of 20
                    offset = 0;
                    queryBatch(offset, 20, new PageLoadListener(this));
                }
            } catch (IllegalStateException e) {
                AppLogger.logException(e);
                onQueryInventoryFinished(new IabResult(-1008, e.getMessage()), null);
            }
        }

        /**
         * Takes up to count entries starting at idx and skips null or empty ones. With 45 SKUs,
         * idx 40 and count 20 yield indices 40 to 44. If every entry is skipped, the inventory is
         * queried without details.
         */
        public void queryBatch(int idx, int count, QueryInventoryListener callback) {
            ArrayList<String> batchedSkus = new ArrayList<>();
            for (int i=0; i<count; ++i) {
                int itemIndex = idx + i;
                if (itemIndex >= skus.size()) {
                    break;
                }
                if (null == skus.get(itemIndex) || skus.get(itemIndex).isEmpty()) {
                    continue;
                }
                batchedSkus.add(skus.get(idx + i));
            }
            try {
                if (batchedSkus.isEmpty()) {
                    billingClient.queryInventoryAsync(false, callback);
                } else {
                    billingClient.queryInventoryAsync(true, batchedSkus, callback);
                }
            } catch (IllegalStateException e) {
                AppLogger.logException(e);
                IabResult result = new IabResult(-1008, e.getMessage());
                // A failure here reaches only the given callback, so finishing the task depends on
                // that callback.
                if (null != callback)
                    callback.onQueryInventoryFinished(result, null);
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            logResult(result);
            callback.onQueryInventoryFinished(result, inv);
            finish();
        }
    }

    private class ActivityPurchaseTask extends QueuedTask implements PurchaseFinishedListener {
        /**
         * Held weakly so a waiting task does not keep the activity alive; get() returns null once
         * it is collected.
         */
        final WeakReference<Activity> activityRef;
        final String sku;
        final PurchaseFinishedListener listener;

        ActivityPurchaseTask(Activity activity, String sku,
                PurchaseFinishedListener listener) {
            activityRef = new WeakReference<>(activity);
            this.sku = sku;
            this.listener = listener;
        }

        @Override
        public void run() {
            if( isDisposed(IapManager.this)) {
                return;
            }
            try {
                billingClient.launchPurchaseFlow(activityRef.get(), sku, this);
            } catch (IllegalStateException e) {
                AppLogger.logException(e);
                // A launch failure is reported through the same path as a completed flow, so the
                // listener is called and finish() runs.
                onPurchaseFinished(new IabResult(-1008, e.getMessage()), null, null);
            }
        }

        @Override
        public void onPurchaseFinished(IabResult result, F info, String sku) {
            logResult(result);
            listener.onPurchaseFinished(result, info, sku);
            finish();
        }
    }

    /**
     * Only reports whether the manager is still live; the request and result data are not
     * forwarded to the helper.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return !disposed;
    }

    /**
     * A cached "iap_"+sku flag returns true even when billing is down. Passing an inventory lets
     * callers reuse one query; null fetches a fresh one. Any exception yields false.
     */
    public boolean isPurchased(String sku, Inventory inventory) {

        if (SettingsStore.getBooleanOrFalse("iap_" + sku, App.getInstance())) {
            return true;
        }

        if (disposed || State.READY != state) {
            return false;
        }

        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);

        F purchase;
        int purchaseState;
        try {
            if (null == inventory) {
                inventory = getInventory();
                if(null == inventory) return false;
            }

            purchase = inventory.getPurchase(sku);
            if (null == purchase) {
                return false;
            }

            purchaseState = purchase.c();
            // Only in-app items with c() equal to 1 are cached. Owning "first_day_deal" also
            // caches the sticker pack flag whatever its c() value.
            if (inventory.getSkuType(sku) == "inapp"
                    && purchaseState == 1) {
                SettingsStore.setBoolean("iap_" + sku, true, App.getInstance());
            }

            if (purchase.f().equals("first_day_deal")) {
                SettingsStore.setBoolean("iap_" + "sticker_particle_vol1", true, App.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return purchaseState == 1;
    }

    /**
     * Each SKU resolves to UNLOCK_PURCHASED from the cache or to LOCK while billing is not READY.
     * The remaining SKUs share one inventory query. If that query returns null or throws, those
     * SKUs get no entry in the map.
     */
    public void fillLockStates(HashMap<String, LockableItem.LockState> lockStateList,
                                ArrayList<String> skuList) {

        ArrayList<String> proceedSkuList = new ArrayList<>();
        for(String sku: skuList) {

            if (SettingsStore.getBooleanOrFalse("iap_" + sku, App.getInstance())) {
                lockStateList.put(sku, LockableItem.LockState.UNLOCK_PURCHASED);
                continue;
            }

            if (disposed || State.READY != state) {
                lockStateList.put(sku, LockableItem.LockState.LOCK);
                continue;
            }

            proceedSkuList.add(sku);
        }

        if (0 == proceedSkuList.size()) {
            return;
        }

        Inventory inventory = null;
        try {
            inventory = getInventory();
            if(null == inventory) return;
            for (String sku : proceedSkuList) {
                F purchase = inventory.getPurchase(sku);
                if (null == purchase) {
                    lockStateList.put(sku, LockableItem.LockState.LOCK);
                    continue;
                }

                int purchaseState = purchase.c();
                if (inventory.getSkuType(sku) == "inapp"
                        && purchaseState == 1) {
                    SettingsStore.setBoolean("iap_" + sku, true, App.getInstance());
                }

                if (purchase.f().equals("first_day_deal")) {
                    SettingsStore.setBoolean("iap_" + "sticker_particle_vol1", true, App.getInstance());
                }

                lockStateList.put(sku, (purchaseState == 1)
                        ? LockableItem.LockState.UNLOCK_PURCHASED : LockableItem.LockState.LOCK);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns d() of the owned purchase for sku. It returns null when billing is not READY, the
     * item is not owned, or the query throws.
     */
    public String getSkuDetailPrice(String sku) {
        if (disposed || State.READY != state) {
            return null;
        }

        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);

        Inventory inventory;
        try {
            inventory = getInventory();
            if(null == inventory) return null;
            F purchase = inventory.getPurchase(sku);
            if (null == purchase) {
                return null;
            }

            return purchase.d();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The error path calls back synchronously with the current state code. Otherwise a one-SKU
     * query is queued, and ValueRequestCallback delivers the result later.
     */
    public void queryPrice(String sku, StringCallback callback) {
        if (null == callback) {
            return;
        }
        if (disposed || State.READY != state) {
            callback.onError(state);
            return;
        }

        final ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);

        enqueueInventoryQuery(skus, new ValueRequestCallback(this, callback, sku));
    }

    /**
     * Same gating as queryPrice; the whole list goes to one InventoryQueryTask, which pages it
     * when it holds 20 or more SKUs.
     */
    public void querySkus(final ArrayList<String> skus, SkuCallback callback) {
        if (null == callback) {
            return;
        }
        if (disposed || State.READY != state) {
            callback.onError(state);
            return;
        }

        enqueueInventoryQuery(skus, new MapRequestCallback(this, callback, skus));
    }

    /**
     * Bypasses the task queue and calls the helper directly, so it can overlap a running queued
     * task. A null helper makes the listener receive null.
     */
    public void querySubscriptions(final ArrayList<String> skus, String type, final BillingHelper.SkuDetailsListener listener) {
        if(null == billingClient) {
            if (null != listener) listener.onSkuDetailsReceived(null);
            return;
        }

        billingClient.queryPrices(skus , type,  new SkuDetailsForwarder(this, listener));
    }

    /**
     * Only BILLING_UNAVAILABLE triggers a fresh setup, using the same steps as reset. In any other
     * disposed state, enqueueTask drops the inventory query.
     */
    public void restorePurchases(PurchaseListener listener, String sku) {
        if (State.BILLING_UNAVAILABLE == state) {
            disposed = false;
            state = IapManager.State.BILLING_UNINITIALIZED;
            billingClient = createBillingHelper(context);
            enqueueTask(new SetupTask());
        }
        enqueueInventoryQuery(null, new RestorePurchaseListener(this, listener));
    }

    public void purchase(Activity activity, final PurchaseListener listener, String sku) {
        if (null == listener) {
            return;
        }
        // The error is reported to analytics and to the listener with the matching State code
        // before any purchase flow is queued.
        if (null == billingClient && State.BILLING_UNINITIALIZED == state) {
            Analytics.reportError("InAppPurchaseFail", sku, "ERROR_NOT_STARTUP");
            listener.onError(IapManager.State.BILLING_UNINITIALIZED);
            return;
        }

        if (State.BILLING_UNAVAILABLE == state) {
            Analytics.reportError("InAppPurchaseFail", sku, "ERROR_BILLING_UNAVAILABLE");
            listener.onError(IapManager.State.BILLING_UNAVAILABLE);
            return;
        }
        // Queued behind any pending setup or query. IapPurchaseResultListener receives the outcome
        // along with this SKU and the listener.
        enqueuePurchase(activity, sku, new IapPurchaseResultListener(this, sku, listener));
    }

    /**
     * The monthly, yearly and install values from remote config are compared against the known
     * trial SKUs and the purchase's f(). The first branch where both match marks that trial's file
     * and flag. With yearly set to yearly_free_trial and a matching purchase, the shared marker
     * used by monthly_free_trial is written. Otherwise subscription details for f() are queried
     * through FreeTrialSkuListener.
     */
    public final void grantPurchase(F purchase) {
            String monthly_trial = RemoteConfigHelper.getMonthlyPrice();
            String yearly_tiral = RemoteConfigHelper.getYearlyPrice();
            String yearly_install = RemoteConfigHelper.getString2("full_subscribe_yearly_install_price");

            if (prev_monthly.equals(monthly_trial)
                    && monthly_trial.equals(purchase.f())) {
                markTrialUsed(".free trial.log");
            } else if (monthly_free_trial.equals(monthly_trial)
                    && monthly_trial.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201812");
            } else if (yearly_free_trial.equals(yearly_tiral)
                    && yearly_tiral.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201812");
            } else if (yearly_free_trial_price_test_201902.equals(yearly_tiral)
                    && yearly_tiral.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201902");
            } else if (yearly_free_trial_price_test_201907.equals(yearly_tiral)
                    && yearly_tiral.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201907");
            } else if (yearly_sub_samsung_201905.equals(yearly_tiral)
                    && yearly_tiral.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201905.samsung");
            } else if (IapManager.yearly_install.equals(yearly_install)
                    && yearly_install.equals(purchase.f())) {
                markTrialUsed(".free trial.log.201902.install");
            } else {
                //run subscribe check again
                final ArrayList<String> skuList = new ArrayList<>();
                skuList.add(purchase.f());
                querySubscriptions(skuList, "subs", new FreeTrialSkuListener(this));
            }
    }

    /**
     * Calls a() on the purchase; it returns false only for null.
     */
    public final boolean finishPurchase(F purchase) {
        if (null == purchase) {
            return false;
        }

        purchase.a();

        return true;
    }

    /**
     * Builds the list in this order: upgrade keys mapped through skuMap, then subscription keys,
     * then fixed SKUs. Duplicates are kept. prev_monthly equals the last literal, so that SKU
     * always appears at least twice.
     */
    public static ArrayList<String> getUpgradeSkuList() {
        loadSkuMap();

        ArrayList<String> skus = new ArrayList<>();
        String items = RemoteConfigHelper.getString2("full_subscribe_upgrade_sku_items");
        if (null != items && !items.isEmpty()) {
            String[] upgradeItems = items.split("\\,");
            if (null != upgradeItems && upgradeItems.length != 0) {
                for (int i = 0; i < upgradeItems.length; ++i) {
                    if (null != upgradeItems[i] && !upgradeItems[i].isEmpty()) {
                        String item = skuMap.get(upgradeItems[i]);
                        if (null != item && !item.isEmpty())
                            skus.add(item);
                    }
                }
            }
        }

        items = RemoteConfigHelper.getString2("full_subscribe_subscribe_sku_items");
        if (null != items && !items.isEmpty()) {
            String[] subItems = items.split("\\,");
            if (null != subItems && subItems.length != 0) {
                for (int i = 0; i < subItems.length; ++i) {
                    if (null != subItems[i] && !subItems[i].isEmpty()) {
                        String item = skuMap.get(subItems[i]);
                        if (null != item && !item.isEmpty())
                            skus.add(item);
                    }
                }
            }
        }

        skus.add("transition_geometric_vol1");

        skus.add(prev_monthly);
        skus.add("quarterly_sub_usd9.99_201804");
        skus.add(prev_yearly);
        skus.add("monthly_sub_usd4.99_201804");

        return skus;
    }
}
