/*
 * Shows a grid of store items for one library type and offers to unlock or buy them. The type is
 * read from the intent extra named by typeExtraKey. The grid has (n+1)/2 columns, so it has at
 * most two rows. Stickers come from paged network requests, color presets from a single network
 * request, and title, transition and fx items from locally built effect lists. Lock states live in
 * the static itemStates map, keyed by sku, which every instance shares and onDestroy clears.
 * LibraryAdapter binds each cell, queuing thumbnail work on a two-thread pool and sending per-item
 * runnables to the main thread, while handleItemClick opens an UpgradeDialog for unavailable
 * items.
 */
package com.torletro.powerdirector.project;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;
import app.editor.BaseActivity;
import app.network.NetworkManager;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.EffectListTask;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.InterstitialTrialDialog;
import app.ui.dialog.ProgressHud;
import app.ui.dialog.UpgradeDialog;
import app.iap.IapManager;
import app.iap.CancellableTask;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.library.ui.AbsEffectLibrary;
import app.editor.items.ColorPresetItem;
import app.editor.items.LockableItem;
import app.project.ui.InterstitialDialogClickListener;
import app.project.ui.StoreDownloadClickListener;
import app.project.ui.StoreLibraryBackClickListener;
import app.project.ui.StoreLibraryCancelListener;
import app.project.ui.StoreLibraryClearSelectionListener;
import app.project.ui.StoreLibraryDataListener;
import app.project.ui.StoreLibraryDelayedRunnable;
import app.project.ui.StoreLibraryDetailTask;
import app.project.ui.StoreLibraryDialogClickListener;
import app.project.ui.StoreLibraryHideRunnable;
import app.project.ui.StoreLibraryItemClickListener;
import app.project.ui.StoreLibraryItemRevealTask;
import app.project.ui.StoreLibraryItemsCallback;
import app.project.ui.StoreLibraryPageCallback;
import app.project.ui.StoreLibraryRefreshTask;
import app.project.ui.StoreLibraryUnlockClickListener;
import app.project.ui.StoreLockRunnable;
import app.project.ui.StoreNewBadgeRunnable;
import app.project.ui.StoreThumbnailUpdater;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoreLibraryActivity extends BaseActivity {

    /**
     * Log tag, also used by handleItemClick when the upgrade dialog cannot be shown.
     */
    public static final String TAG = "StoreLibraryActivity";

    /**
     * ************************************************************************ *
     * Class Members
     * ************************************************************************
     */
    public static String typeExtraKey = "StoreLibraryType";
    /**
     * Static, so one map serves every instance. loadLibrary marks local effect items NOT_READY
     * here, showLoadedItems applies the map, and onDestroy empties it.
     */
    public static HashMap<String, LockableItem.LockState> itemStates = new HashMap<String, LockableItem.LockState>();

    public static String getTag() {
        return TAG;
    }

    public static HashMap getItemStates() {
        return itemStates;
    }

    /**
     * Static accessors taking the activity explicitly, so listener, runnable and callback classes
     * can read and set its members; each one only forwards to the matching instance field or
     * method.
     */
    public static LibraryAdapter getAdapter(StoreLibraryActivity activity) { return activity.adapter; }

    public static GridView getGridView(StoreLibraryActivity activity) { return activity.gridView; }

    public static LibraryType getLibraryType(StoreLibraryActivity activity) { return activity.libraryType; }

    public static String getLibraryNameFor(StoreLibraryActivity activity, LibraryType type) { return activity.getLibraryName(type); }

    public static Map<String, LockableItem> getLoadedItems(StoreLibraryActivity activity) { return activity.loadedItems; }

    public static Handler getCursorHandler(StoreLibraryActivity activity) { return activity.cursorHandler; }

    public static void setCursorHandler(StoreLibraryActivity activity, Handler handler) { activity.cursorHandler = handler; }

    public static Runnable getPendingCallback(StoreLibraryActivity activity) { return activity.pendingCallback; }

    public static void setPendingCallback(StoreLibraryActivity activity, Runnable callback) { activity.pendingCallback = callback; }

    public static ImageView getWaitingCursor(StoreLibraryActivity activity) { return activity.waitingCursor; }

    public static void showWaitingCursorFor(StoreLibraryActivity activity) { activity.showWaitingCursor(); }

    public static void showItemsIfAny(StoreLibraryActivity activity) { activity.showLoadedItems(); }

    public static void updateGridLayoutFor(StoreLibraryActivity activity) { activity.updateGridLayout(); }

    public static void updateRestoreButtonsFor(StoreLibraryActivity activity) { activity.updateRestoreButtons(); }

    public static ArrayList<LockableItem> interleaveItemsFor(StoreLibraryActivity activity, ArrayList<LockableItem> items) { return activity.interleaveItems(items); }

    public static void loadLibraryFor(StoreLibraryActivity activity, LibraryType type) { activity.loadLibrary(type); }

    public static void loadStoreItemsFor(StoreLibraryActivity activity, int pageIndex, String sort, ItemsCallback callback) { activity.loadStoreItems(pageIndex, sort, callback); }

    public static boolean isItemAvailableFor(StoreLibraryActivity activity, LockableItem item) { return activity.isItemAvailable(item); }

    public static void releaseItemFor(StoreLibraryActivity activity, LockableItem item) { activity.releaseItem(item); }

    public static void onItemSelectedFor(StoreLibraryActivity activity, LockableItem item, View view) { activity.refreshItem(item, view); }

    public static void handleItemClickFor(StoreLibraryActivity activity, LockableItem item, View view) { activity.handleItemClick(item, view); }

    public static void showItemDetailsFor(StoreLibraryActivity activity, LockableItem item, View view) { activity.showItemDetails(item, view); }

    public static void scheduleItemClickFor(StoreLibraryActivity activity, LockableItem item, View view) { activity.scheduleItemClick(item, view); }

    public static void downloadItemAsyncFor(StoreLibraryActivity activity, LockableItem item, View view) { activity.downloadItemAsync(item, view); }

    public static void showFreeTrialDialogFor(StoreLibraryActivity activity, AsyncCallback cancelCallback, String screenName, String productId) {
        activity.showFreeTrialDialog(cancelCallback, screenName, productId);
    }

    /**
     * ************************************************************************ *
     * Instance Members
     * ************************************************************************
     */
    public GridView gridView;
    public LibraryAdapter adapter;
    public LibraryType libraryType;
    public ImageView waitingCursor;
    /**
     * Loaded from the application context when the activity object is constructed, which happens
     * before onCreate.
     */
    public Animation waitingAnimation = AnimationUtils.loadAnimation(
            App.getAppContext(), R.anim.waiting_rotate);
    /**
     * Static and filled once by the static initializer; only TITLE, TRANSITION and FX have
     * entries, and loadLibrary uses this to choose the local effect path.
     */
    public static HashMap<LibraryType, String> libraryNameByType = new HashMap<LibraryType, String>();
    /**
     * Insertion-ordered, so iteration follows the order in which items were added; onDestroy
     * clears it.
     */
    public Map<String, LockableItem> loadedItems = new LinkedHashMap<String, LockableItem>();
    /**
     * At most two StoreThumbnailUpdater tasks run at once, and the rest wait in the queue;
     * shutdownNow in onDestroy drops queued tasks and interrupts running ones.
     */
    public final ExecutorService threadPool = Executors.newFixedThreadPool(2);

    public final void updateGridLayout() {
        // number of column = (array size + 1 row) / num of row
        gridView.setNumColumns((adapter.getCount() + 1) / 2);
        // The sizing below runs only when the layout holds store_library_unit_layout; otherwise
        // only the column count changes.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.store_library_unit_layout);
        if (linearLayout != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int currentHeight = displaymetrics.heightPixels;
            float pixelScale = getResources().getDisplayMetrics().density;
            float itemHeight = getResources().getDimension(R.dimen.f125dp);
            float itemWidth = getResources().getDimension(R.dimen.f158dp);
            float titleHeight = getResources().getDimension(R.dimen.session_button_height);
            // Five dp rounded down to whole pixels, used as the horizontal margin per column and
            // subtracted once from the screen height.
            float horizontalMargin = (int) (5 * pixelScale);
            // The height left after the title bar, two item rows and one margin is split into five
            // equal gaps: one becomes the vertical spacing between rows and two become top
            // padding. For example, 1080 px high with a 120 title, 250 px items and a 10 px margin
            // gives (1080-120-500-10)/5 = 90, so the spacing is 90 and the top padding is 180.
            float verticalInterval = (currentHeight - titleHeight - itemHeight * 2 - horizontalMargin) / 5;
            int g_horizontal = (int) horizontalMargin;
            int g_vertical = (int) verticalInterval;
            int g_padding_top = (int) (2 * verticalInterval);
            int g_padding_bottom = 0;
            int unitNumInFloor = (adapter.getCount() + 1) / 2;

            // Width covers every column: 35 dp of extra room plus one item width and one margin
            // per column. At density 2 with 316 px items, a 10 px margin and 4 columns this is 70
            // + 4*(316+10) = 1374 px.
            int width = (int) ((int) (35 * pixelScale) + unitNumInFloor * (itemWidth + g_horizontal));
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);
            gridView.setVerticalSpacing(g_vertical);
            gridView.setPadding(0, g_padding_top, 0, g_padding_bottom);
        }
    }

    /**
     * Set by other classes through the static setters; hideWaitingCursor removes this runnable
     * from cursorHandler before dropping the handler.
     */
    public Runnable pendingCallback;
    public Handler cursorHandler = null;

    public static enum LibraryType {
        STICKER, TITLE, TRANSITION, FX, COLORPRESET
    }

    static {
        // STICKER and COLORPRESET get no entry; loadLibrary handles them in their own branches
        // before it consults this map.
        libraryNameByType.put(LibraryType.TITLE, "Title");
        libraryNameByType.put(LibraryType.TRANSITION, "Transition");
        libraryNameByType.put(LibraryType.FX, "Fx");
    }

    /**
     * Receives one batch of loaded items; loadLibrary passes a StoreLibraryDataListener to each
     * source.
     */
    public static interface ItemsCallback {
        public void onItemsReady(ArrayList<LockableItem> newItems);
    }

    public void loadLibraryAsync() {
        // Handed to App.runOnMainThread, so the runnable gets the main thread whichever thread
        // calls this.
        Runnable runnable = new StoreLibraryHideRunnable(this);
        App.runOnMainThread(runnable);
    }

    public final void setupButtons() {
        View backButton = this.findViewById(R.id.back_button);
        View.OnClickListener listener = new StoreLibraryBackClickListener(this);
        backButton.setOnClickListener(listener);

        View resetButton = this.findViewById(R.id.restore_button);
        listener = new StoreLibraryClearSelectionListener(this);
        resetButton.setOnClickListener(listener);

        View unlockButton = this.findViewById(R.id.unlock_all_button);
        listener = new StoreLibraryUnlockClickListener(this);
        unlockButton.setOnClickListener(listener);

        // Sets the initial visibility of the restore and unlock-all pair after their listeners are
        // wired.
        this.updateRestoreButtons();
    }

    public final void setupGridView() {
        this.gridView = (GridView) this.findViewById(R.id.store_library_gridView);
        // The item layout id given here is what getView inflates for each new cell.
        this.adapter = new LibraryAdapter(this.getBaseContext(), R.layout.layout_library_item);
        this.gridView.setAdapter(this.adapter);
    }

    public final void setupWaitingCursor() {
        this.waitingCursor = (ImageView) this.findViewById(R.id.library_waiting_cursor);
    }

    @SuppressWarnings({"WeakerAccess", "unchecked"})
    public final void showLoadedItems() {
        // The shared states are applied only when the map has entries; with an empty map nothing
        // is done.
        if (itemStates.size() > 0) {
            this.applyLockStates(itemStates);
        }
    }

    public final void hideWaitingCursor() {
        // Both the handler and the cursor are nulled, so a second call does nothing and any later
        // showWaitingCursor is a no-op.
        if (this.cursorHandler != null) {
            this.cursorHandler.removeCallbacks(this.pendingCallback);
            this.cursorHandler = null;
        }
        if (this.waitingCursor != null) {
            this.waitingCursor.clearAnimation();
            this.waitingCursor.setVisibility(View.INVISIBLE);
            this.waitingCursor = null;
        }
    }

    public final void showWaitingCursor() {
        if (this.waitingCursor != null) {
            this.waitingCursor.setVisibility(View.VISIBLE);
            this.waitingCursor.startAnimation(this.waitingAnimation);
        }
    }

    public final void updateRestoreButtons() {
        boolean hasActiveSubscription = IapManager.getInstance().hasActiveSubscription();

        // Exactly one of the two buttons is visible: unlock-all without an active subscription,
        // restore with one.
        if (!hasActiveSubscription) {
            this.findViewById(R.id.restore_button).setVisibility(View.GONE);
            this.findViewById(R.id.unlock_all_button).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.restore_button).setVisibility(View.VISIBLE);
            this.findViewById(R.id.unlock_all_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_store_library);

        Intent intent = this.getIntent();
        if (intent != null) {
            String key = typeExtraKey;
            String value = intent.getStringExtra(key);
            // valueOf throws if the extra is not the exact name of a constant.
            if (value != null) {
                this.libraryType = LibraryType.valueOf(value);
            }
        }
        // Without a library type there is nothing to show.
        if (this.libraryType == null) {
            this.finish();
            return;
        }

        this.setupButtons();
        this.setupGridView();
        this.updateTitle(this.libraryType);
        this.setupWaitingCursor();
        // The 500 ms delay goes to a StoreLibraryDelayedRunnable on the main thread, while the
        // refresh task below runs on its own single thread.
        this.loadLibraryAfterDelay(500);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable task = new StoreLibraryRefreshTask(this);
        executor.execute(task);
        // shutdown lets the queued refresh task finish and then ends the thread; no reference to
        // the executor is kept.
        executor.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool is stopped first, so running updaters are interrupted before their items are
        // released.
        this.threadPool.shutdownNow();
        // The adapter is null only when onCreate finished early for a missing library type; in
        // that case the static map and the cursor are left as they are.
        if (this.adapter == null) {
            return;
        }
        for (int i = 0; i < this.adapter.getCount(); ++i) {
            LockableItem item = (LockableItem) this.adapter.getItem(i);
            releaseItem(item);
        }

        this.loadedItems.clear();
        this.adapter.clear();
        // Clearing the static map also clears it for any other instance that uses it.
        itemStates.clear();
        this.hideWaitingCursor();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void loadLibrary(LibraryType type) {
        ItemsCallback callback = new StoreLibraryDataListener(this);
        if (type == LibraryType.STICKER) {
            // Stickers load from the network starting at page 1, sorted by NEW; loadStoreItems
            // adds the aspect ratio.
            String sort = "NEW";
            this.loadStoreItems(1, sort, callback);
        } else if (type == LibraryType.COLORPRESET) {
            this.loadColorPresets(callback);
        } else if (libraryNameByType.containsKey(type)) {
            String libName = libraryNameByType.get(type);
            // Effect lists are built locally from the library name, so the callback below runs
            // synchronously on the calling thread.
            ArrayList<LockableItem> items = AbsEffectLibrary.buildItems(libName);
            ArrayList<LockableItem> result = items;
            for (LockableItem newItem : result) {
                String sku = newItem.getSku();
                // Every built item starts as NOT_READY in the shared map; an sku that is already
                // present is overwritten.
                LockableItem.LockState state = LockableItem.LockState.NOT_READY;
                itemStates.put(sku, state);
            }
            // States are applied before the callback receives the list.
            this.showLoadedItems();
            callback.onItemsReady(result);
        }
    }

    public final void scheduleItemClick(LockableItem item, View view) {
        Runnable runnable = new StoreNewBadgeRunnable(this, view, item);
        App.runOnMainThread(runnable);
    }

    public final void downloadItemAsync(LockableItem item, View view) {
        // Thumbnail work goes to the two-thread pool; once onDestroy has shut the pool down,
        // execute throws RejectedExecutionException.
        this.threadPool.execute(new StoreThumbnailUpdater(this, item, view));
    }

    public final void releaseItem(LockableItem item) {
        // Items without a task are left alone; otherwise the task is cancelled and the item's
        // reference to it cleared.
        if (item.getTask() != null) {
            item.getTask().cancel();
            item.setTask(null);
        }
    }

    public final void updateTitle(LibraryType type) {
        TextView title = (TextView) this.findViewById(R.id.store_library_title_text);
        // Each type sets its own title string; a type matching none of the branches leaves the
        // text unchanged.
        if (type == LibraryType.STICKER) {
            title.setText(R.string.store_library_stickers);
        } else if (type == LibraryType.TITLE) {
            title.setText(R.string.store_library_title_animations);
        } else if (type == LibraryType.TRANSITION) {
            title.setText(R.string.store_library_transition);
        } else if (type == LibraryType.FX) {
            title.setText(R.string.store_library_video_effect);
        } else if (type == LibraryType.COLORPRESET) {
            title.setText(R.string.store_library_color_filter);
        }
    }

    /**
     * Puts every even index first, then every odd index: a,b,c,d,e becomes a,c,e,b,d. In a grid of
     * (5+1)/2 = 3 columns filled row by row, the first row is a,c,e and the second b,d, so the
     * original order runs down each column.
     */
    public final ArrayList<LockableItem> interleaveItems(ArrayList<LockableItem> newItems) {
        ArrayList<LockableItem> interleavedItems = new ArrayList<LockableItem>();
        // Put even items at top.
        for (int i = 0; i < (newItems.size() + 1) / 2; i++) {
            if (2 * i < newItems.size()) interleavedItems.add(newItems.get(2 * i));
        }
        // Put odd items at bottom.
        for (int i = 0; i < newItems.size() / 2; i++) {
            if (2 * i + 1 < newItems.size()) interleavedItems.add(newItems.get(2 * i + 1));
        }
        return interleavedItems;
    }

    public final void showItemDetails(LockableItem item, View view) {
        Runnable runnable = new StoreLockRunnable(this, view, item);
        App.runOnMainThread(runnable);
    }

    public final void showFreeTrialDialog(AsyncCallback cancelCallback, String screenName, String productId) {
        // Subscribers get neither the dialog nor the analytics event.
        if (IapManager.getInstance().hasActiveSubscription()) {
            return;
        }

        InterstitialTrialDialog dialog = new InterstitialTrialDialog();
        dialog.setScreenName(screenName);
        dialog.setUseAltPricing(false);
        dialog.setClickListener(new InterstitialDialogClickListener(this, cancelCallback, dialog, screenName));

        AsyncCallback cancelListener = cancelCallback;

        Map<String, String> paramMap = new HashMap<String, String>();
        // The analytics event records under the from_what key which screen asked for the dialog.
        paramMap.put("from_what", screenName);

        String eventTag = "show_InterstitialFreeTrialIAPDialog";
        FlurryAnalytics.logEventWithParams(eventTag, paramMap);

        // A cancel listener is attached only when a cancel callback was given; the dialog is shown
        // without a fragment tag.
        this.attachDialogCallback(dialog, cancelListener);
        FragmentManager fragmentManager = this.getFragmentManager();
        dialog.show(fragmentManager, null);
    }

    public final void handleItemClick(LockableItem item, View view) {
        // Clicks that TextFitUtil reports as rapid are dropped before any runnable is sent.
        if (TextFitUtil.isRapidClick()) return;

        // Runs for every accepted click, whether or not the item is available.
        this.scheduleItemClick(item, view);

        // Only unavailable items get a dialog; here the item itself is asked about availability
        // with this activity, not isItemAvailable.
        if (!item.isAvailable(this)) {
            StoreLibraryDetailTask detailTask = new StoreLibraryDetailTask(this, item, view);
            DialogInterface.OnClickListener onNegativeClick = new StoreLibraryDialogClickListener(this, detailTask, item, view);
            DialogInterface.OnClickListener onPositiveClick = new StoreDownloadClickListener(this, item, view);
            BaseActivity activity = this;
            DialogInterface.OnDismissListener dismissListener = null;
            // The dialog is shown only while isActiveForAds is true; otherwise the click just logs
            // an error.
            if (this.isActiveForAds()) {
                UpgradeDialog upgradeDialog = this.buildUpgradeDialog(activity, item, dismissListener, onNegativeClick, onPositiveClick);
                FragmentManager fragmentManager = this.getFragmentManager();
                upgradeDialog.show(fragmentManager, null);
            } else {
                String tag = TAG;
                String message = "show upgradeDialog fail, activity == null";
                Log.e(tag, message);
            }
        }
    }

    public final UpgradeDialog buildUpgradeDialog(BaseActivity activity, LockableItem item,
            DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener onNegativeClick,
            DialogInterface.OnClickListener onPositiveClick) {
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setMode(UpgradeDialog.DialogMode.CONTENT);
        dialog.setSku(item.getSku());
        dialog.setTitle(item.getTitle());
        dialog.setDescription(item.getDescription());
        dialog.setThumbnailUrls(item.getThumbnailUrls());
        // The dialog takes its video url from the item's label and its product id from the item's
        // key.
        dialog.setVideoUrl(item.getLabel());
        // Color preset items get the four-column layout.
        dialog.setFourColumns(item instanceof ColorPresetItem);
        dialog.setProductId(item.getKey());
        dialog.setFromWhat("BUY_CONTENT_FROM_STORE");
        dialog.setOnDismissListener(dismissListener);
        dialog.setNegativeListener(onNegativeClick);
        dialog.setPositiveListener(onPositiveClick);
        // ProgressHud.showHud is called while the dialog is built, not when a purchase happens;
        // its return value becomes the purchase listener.
        dialog.setPurchaseListener(ProgressHud.showHud(activity, null, false, 0L, null));
        return dialog;
    }

    public final void refreshItem(LockableItem item, View view) {
        // Reapplies the shared lock states before sending the detail runnable for this item.
        this.showLoadedItems();
        this.showItemDetails(item, view);
    }

    public final boolean isItemAvailable(LockableItem item) {
        String sku = item.getSku();
        // Availability here depends only on isPurchased for the item's sku.
        return this.isPurchased(sku);
    }

    @SuppressWarnings("WeakerAccess")
    public final void loadColorPresets(ItemsCallback callback) {
        NetworkManager nm = NetworkManager.getInstance();
        // The caller's callback is wrapped, together with the network manager, in a
        // StoreLibraryItemsCallback; the request is queued, not run here.
        ColorPresetRequest request = new ColorPresetRequest(nm, new StoreLibraryItemsCallback(this, nm, callback));
        nm.addTask(request);
    }

    public final void loadStoreItems(int pageIndex, String sort, ItemsCallback callback) {
        NetworkManager manager = NetworkManager.getInstance();
        boolean portrait = MovieView.isPortrait();
        // The aspect ratio follows the movie orientation: 9_16 in portrait, 16_9 otherwise.
        String aspectRatio = portrait ? "9_16" : "16_9";
        // The page callback keeps the page index and sort along with the caller's callback.
        EffectListTask task = new EffectListTask(manager, pageIndex, sort, aspectRatio, new StoreLibraryPageCallback(this, pageIndex, sort, callback));
        manager.addTask(task);
    }

    public void loadLibraryAfterDelay(long delayMs) {
        Runnable runnable = new StoreLibraryDelayedRunnable(this, delayMs);
        App.runOnMainThread(runnable);
    }

    private void attachDialogCallback(BaseOptionsDialog dialog, AsyncCallback cancel) {
        AsyncCallback listener = cancel;
        // Without a cancel callback no cancel listener is installed, so cancelling the dialog
        // triggers nothing from here.
        if (cancel != null) {
            DialogInterface.OnCancelListener cancelListener = new StoreLibraryCancelListener(this, listener);
            dialog.setOnCancelListener(cancelListener);
        }
    }

    public final String getLibraryName(LibraryType type) {
        if (type == LibraryType.STICKER) {
            return "CloudStickerLibrary";
        } else if (type == LibraryType.TITLE) {
            return "TextEffectLibrary";
        } else if (type == LibraryType.TRANSITION) {
            return "TransitionEffectLibrary";
        } else if (type == LibraryType.FX) {
            return "FXEffectLibrary";
        } else if (type == LibraryType.COLORPRESET) {
            return "ColorPresetEffectLibrary";
        }
        // Any type without a name, including null, gives an empty string.
        return "";
    }

    public class LibraryAdapter extends ArrayAdapter implements ListAdapter {
        public final StoreLibraryActivity activity = StoreLibraryActivity.this;
        public int layoutResId;

        public LibraryAdapter(Context context, int resource) {
            super(context, resource);
            this.layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewGroup group = parent;

            LockableItem item = (LockableItem) this.getItem(position);
            // A recycled view is reused as it is; a new one is inflated against parent without
            // being attached, since AdapterView does not accept addView.
            if (view == null) {
                LayoutInflater inflater = StoreLibraryActivity.this.getLayoutInflater();
                view = inflater.inflate(this.layoutResId, parent, false);
            }

            // Binding happens only when position equals the parent's current child count, that is,
            // for the cell about to be appended; otherwise the view comes back unbound. With 3
            // children, position 3 is bound but a call for position 1 is not.
            if (group.getChildCount() != position) return view;

            final LockableItem newItem = item;
            // The reveal task and click listener are set only for items that are neither purchased
            // nor covered by a subscription.
            if (!StoreLibraryActivity.this.isItemAvailable(newItem) && !IapManager.getInstance().hasActiveSubscription()) {
                Runnable runnable = new StoreLibraryItemRevealTask(this, this.getItemId(position), position, view, newItem);
                final StoreLibraryItemRevealTask task = (StoreLibraryItemRevealTask) runnable;

                // Any earlier task on the item is cancelled before the new one replaces it, so the
                // item refers only to the newest task.
                CancellableTask oldTask = newItem.getTask();
                if (oldTask != null) {
                    CancellableTask currentTask = oldTask;
                    currentTask.cancel();
                }

                newItem.setTask(task);
                if (newItem.getTask() != null) {
                    // The reveal task is posted on the cell view to run 3000 ms after binding.
                    view.postDelayed(newItem.getTask(), 3000);
                }

                View.OnClickListener listener = new StoreLibraryItemClickListener(this, newItem, view);
                view.setOnClickListener(listener);
            }

            TextView titleView = (TextView) view.findViewById(R.id.library_unit_caption);
            ImageView imageView = (ImageView) view.findViewById(R.id.library_unit_background);
            ImageView ImageView_Folder_background = (ImageView) view.findViewById(R.id.library_unit_Folder_background);
            ImageView ImageView_frame = (ImageView) view.findViewById(R.id.library_unit_frame);
            if (titleView != null) {
                titleView.setText(newItem.getName());
                // Marquee text scrolls only while the view is selected, so it is selected here.
                if (TextUtils.TruncateAt.MARQUEE == titleView.getEllipsize()) {
                    titleView.setSelected(true);
                }
            }
            // The pixel size divided by density gives a dp value, which setTextSize reads as sp;
            // for example 26 px at density 2 gives 13.
            titleView.setTextSize((int) StoreLibraryActivity.this.getResources().getDimension(R.dimen.t13dp)
                    / StoreLibraryActivity.this.getResources().getDisplayMetrics().density);
            // The cell starts with its background image hidden and the folder background shown.
            imageView.setVisibility(View.INVISIBLE);
            ImageView_Folder_background.setVisibility(View.VISIBLE);
            ImageView_frame.setBackgroundResource(R.color.bc_color_transparent);
            // On every bind, thumbnail work goes to the pool while the detail and badge runnables
            // go to the main thread.
            StoreLibraryActivity.this.downloadItemAsync(newItem, view);
            StoreLibraryActivity.this.showItemDetails(newItem, view);
            StoreLibraryActivity.this.scheduleItemClick(newItem, view);
            // The cell size is fixed to the same item width and height that updateGridLayout uses
            // for its sums.
            view.getLayoutParams().width = (int) StoreLibraryActivity.this.getResources().getDimension(R.dimen.f158dp);
            view.getLayoutParams().height = (int) StoreLibraryActivity.this.getResources().getDimension(R.dimen.f125dp);
            return view;
        }
    }
}
