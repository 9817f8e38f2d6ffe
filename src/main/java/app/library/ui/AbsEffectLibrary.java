/*
 * Fills a list adapter from a named effect database in one of three modes: the effects of one
 * folder, the folder tiles of a "get more" page, or the root list with an optional "get more"
 * entry on top. The constructor picks the mode from folderId, loads the items, then posts an
 * invalidation through App.runOnMainThread. Taps open a folder page through navigateListener, show
 * a purchase or premium dialog for locked folders, or fall through to the base adapter. Each
 * folder row gets a delayed thumbnail task, which getView replaces and release cancels.
 */
package app.library.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import app.account.AccountState;
import app.editor.BaseActivity;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ConfirmDialog;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.editor.items.ResourceItem;
import app.tagmanager.TagContainerManager;
import app.iap.Analytics;
import app.iap.CancellableTask;
import app.iap.TextFitUtil;
import app.effects.loader.EffectFolder;
import app.effects.loader.EffectManager;
import glfx.param.Effect;
import app.diagnostics.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public abstract class AbsEffectLibrary<T extends LibraryUnit>
        extends LibraryAdapter<T> {

    /**
     * Null means the root list, the literal "AbsEffectGetMoreFolder" means the folder-tile page,
     * and any other value keeps only effects whose folder id equals it.
     */
    public String folderId;
    /**
     * Set by createAdapter during construction and nulled by release; getItemStore returns it as
     * is.
     */
    public UnitViewHelper.LabeledUnitAdapter<T> itemStore;
    /**
     * Receives each page built by navigateTo; release nulls it, after which navigateTo only logs
     * an error.
     */
    public LibraryTabs.ItemListener navigateListener;
    /**
     * While non-null, further taps on locked folders return early in onItemClick; it is assigned
     * when the options dialog is built and through setContentPackDialog.
     */
    public BaseOptionsDialog contentPackDialog;
    /**
     * Compared with each effect's own support mode in loadEffects; it must be non-null whenever
     * any effect declares a mode, since equals is called on it.
     */
    public String supportMode;
    /**
     * Reset to true before each options dialog; other classes read and write it through
     * isCanPreview and setCanPreview.
     */
    public boolean canPreview = true;
    /**
     * Matched exactly against Effect.getName() by isPreviewRestricted; shared by every instance
     * and not final.
     */
    public static String[] premiumEffectNames = new String[]{"Clover_01", "Wedding_Secrets", "Fashion_Glitter"};

    @Override
    public String getTitle() {
        // Null folder gives an empty title, the get-more sentinel a fixed string, and any other id
        // the string resource named by that id, or the id itself when no such resource exists.
        if (folderId == null) {
            return "";
        } else if (folderId.equals("AbsEffectGetMoreFolder")) {
            return App.getStringRes(R.string.get_more);
        } else {
            Context activity = this.getContext();
            String id = this.folderId;
            return getLocalizedString(activity, id, id);
        }

    }

    /**
     * Called from the constructor, before any subclass field initializers have run, so an override
     * must not depend on subclass fields.
     */
    public abstract String getDatabaseName();

    /**
     * Wraps one loaded effect as a list item; also called during construction through loadEffects.
     */
    public abstract T createItem(Effect effect);

    public abstract LibraryPageAdapter createPage(BaseActivity activity, String folder,
                                                   LibraryTabs.ItemListener onNavigateListener);

    /**
     * Builds the page for a folder key or the get-more sentinel and hands it to the listener; with
     * a null context or listener, as after release, it only logs.
     */
    public void navigateTo(String newPage) {
        // Create a new page and navigate to it
        if (this.context != null && navigateListener != null) {
            LibraryPageAdapter page = createPage(this.context, newPage, navigateListener);
            navigateListener.onItemLoaded(page);
        } else {
            Log.e("AbsEffectLibrary", "mActivity or mOnNavigateListener is null, navigateTo " + newPage + " fail");
        }
    }

    public abstract String getLibraryFolder();

    /**
     * Routes the flag to a static setter chosen by the concrete subclass; other subclasses ignore
     * it. onItemClick passes false when the get-more entry is opened.
     */
    public void setGetMoreEnabled(boolean isGetMoreSelected) {
        if (this instanceof FxLibraryAdapter) {
            FxLibraryAdapter.applyFxFolder(isGetMoreSelected);
        } else if (this instanceof TransitionAdapter) {
            TransitionAdapter.setTransitionSelected(isGetMoreSelected);
        } else if (this instanceof TitleLibrary) {
            TitleLibrary.applyTitleSetting(isGetMoreSelected);
        }
    }

    /**
     * Keeps an effect only if its support mode is null or equals supportMode, its folder id
     * matches folderId (both null counts as a match) and isPreviewRestricted does not exclude it.
     * For example, with folderId "A", effects in folder "A" are added and effects with a null
     * folder id are skipped. A null name set shows a failure toast and adds nothing.
     */
    public final void loadEffects(String databaseName, String folderId, String supportMode) {
        // Case-insensitive ordering fixes the display order; names differing only in case collapse
        // to one entry, so only the first of them is loaded.
        SortedSet<String> effectNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> containedEffects = EffectManager.getEffectNames(databaseName);
        if (containedEffects == null) {
            App.showLongToast(App.getStringRes(R.string.load_effect_failed));
            return;
        }
        effectNames.addAll(containedEffects);
        for (String name : effectNames) {
            // Every listed name must resolve to an effect, since its support mode is read with no
            // null check.
            Effect effect = EffectManager.getEffect(databaseName, name);
            String effectSupportMode = effect.getSupportMode();
            boolean isIncompatible = ((effectSupportMode != null) && !supportMode.equals(effectSupportMode));
            boolean isFolderChanged = (folderId == null && effect.getFolderId() != null)
                    || (folderId != null && !folderId.equals(effect.getFolderId()));
            if (isIncompatible || isFolderChanged || isPreviewRestricted(this, effect))
                continue;
            add(createItem(effect));
        }
    }

    /**
     * Null arguments give false. The check runs only while loadEffects runs, so a later change of
     * the square state leaves already loaded items as they are.
     */
    public static boolean isPreviewRestricted(AbsEffectLibrary effectLibrary, Effect effect) {
        if (effectLibrary == null || effect == null)
            return false;
        // Listed title effects are skipped while MovieView.isSquare() holds
        if (effectLibrary instanceof TitleLibrary) {
            if (MovieView.isSquare()) {
                return Arrays.asList(premiumEffectNames).contains(effect.getName());
            }
        }
        return false;
    }

    /**
     * Looks up a string resource whose name is the key, in the context's package; getIdentifier
     * returns 0 when none exists, and the fallback is then returned unchanged. Only the package
     * name comes from the context; the resources come from the app.
     */
    public static String getLocalizedString(Context context, String key, String fallback) {
        int resId = App.getAppResources().getIdentifier(key, "string", context.getPackageName());
        if (resId == 0) {
            return fallback;
        } else {
            return App.getAppResources().getString(resId);
        }
    }

    /**
     * Returns the database's folder names sorted case-insensitively; a null or empty folder set
     * gives an empty, mutable set, never null.
     */
    public static SortedSet<String> getSortedEffectNames(String databaseName) {
        Set<String> folders = EffectManager.getFolderNames(databaseName);
        SortedSet<String> sortedFolderNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (folders == null || folders.size() == 0) {
            return sortedFolderNames;
        }
        sortedFolderNames.addAll(folders);
        return sortedFolderNames;
    }

    /**
     * Joins the sorted folder names with commas and no spaces, e.g. folders {"b", "A"} give "A,b";
     * no folders give an empty string.
     */
    public static String joinEffectNames(String databaseName) {
        String folderNames = "";
        for (String name : getSortedEffectNames(databaseName)) {
            if (StringUtils.isEmpty(folderNames)) {
                folderNames += name;
            } else {
                folderNames += "," + name;
            }
        }
        return folderNames;
    }

    /**
     * Builds one tile per folder in sorted order for the get-more page and skips names with no
     * folder object. The title uses the string resource named by the folder id and the description
     * the one named "description_" plus the id, each falling back to the folder's plain name.
     */
    public static ArrayList<LockableItem> buildItems(String databaseName) {
        ArrayList<LockableItem> items = new ArrayList<>();
        for (String name : getSortedEffectNames(databaseName)) {
            EffectFolder folder = EffectManager.getFolder(databaseName, name);
            if (folder == null) {
                continue;
            }
            String folderDisplayName = getLocalizedString(App.getAppContext(), folder.id, folder.name);
            String folderDisplayDesc = getLocalizedString(App.getAppContext(), "description_" + folder.id, folder.name);
            LockableItem item = new LockableItem(folderDisplayName
                    , folder.thumbnailUrls, folder.id, folder.videoUrl, folder.sku, folderDisplayDesc);
            items.add(item);
        }
        return items;
    }

    /**
     * Order matters: the holder factory is set before any item is added, and postInitialize runs
     * last so its invalidation sees the full list. Abstract methods called here run before the
     * subclass constructor body.
     */
    public AbsEffectLibrary(BaseActivity activity, String folderId, String supportMode,
                            LibraryTabs.ItemListener onNavigateListener) {
        super(activity, R.layout.layout_library_item);
        this.navigateListener = onNavigateListener;
        this.folderId = folderId;
        this.supportMode = supportMode;
        HolderFactory<T> factory = createAdapter();
        setHolderFactory(factory);
        //insert effects
        if (this.folderId == null) {
            // Show the "get more" item for accounts that are not subscribed
            if (AccountState.isSubscribed() == false) {
                // The get-more entry is a shared instance placed at index 0, above the effects
                // added next; getView and onItemClick recognise it by identity.
                insert((T) ResourceItem.getMoreItem(), 0);

                // Logs a show event naming the library and the icon kind, only when the item has
                // an animation icon.
                LibraryUnit.AnimatableUnit getMoreItem = ResourceItem.getMoreItem();
                if (getMoreItem.hasAnimationIcon()) {
                    final boolean isAnimEnable = getMoreItem.isAnimationEnabled();
                    Analytics.logEvent("GetMoreIcon", getAnalyticsName(), "onShow",
                            isAnimEnable ? "animation_icon" :
                                    "stable_icon");
                }
            }
            // Root list: only effects without a folder id pass the folder check in loadEffects.
            loadEffects(getDatabaseName(), this.folderId, supportMode);
        } else if (this.folderId.equals("AbsEffectGetMoreFolder")) {
            // The get-more page loads a rewarded ad and lists folder tiles instead of effects.
            if (activity != null) {
                activity.loadRewardedAd();
            }
            loadItems(getDatabaseName());
        } else {
            loadEffects(getDatabaseName(), this.folderId, supportMode);
        }
        postInitialize();
    }

    public final void loadItems(String databaseName) {
        // Folder tiles are LockableItems cast through the raw type to the element type T; no
        // element is checked at runtime.
        addAll((Collection<? extends T>) (Collection) buildItems(databaseName));
    }

    /**
     * Also stores the label adapter in itemStore as a side effect; an override that skips this
     * leaves getItemStore returning null.
     */
    public HolderFactory<T> createAdapter() {
        itemStore = new UnitViewHelper.LabeledUnitAdapter<T>();
        return new DefaultHolderFactory<T>(itemStore);
    }

    /**
     * Posts an AdapterInvalidator for this adapter through App.runOnMainThread, so it runs after
     * the constructor has returned.
     */
    public final void postInitialize() {
        App.runOnMainThread(new AdapterInvalidator(this));
    }

    /**
     * Static accessors for helper classes that hold a library reference; the two setters return
     * the value they store.
     */
    public static UnitViewHelper.LabeledUnitAdapter getItemStore(AbsEffectLibrary library) {
        return library.itemStore;
    }

    public static boolean isCanPreview(AbsEffectLibrary library) {
        return library.canPreview;
    }

    public static void bindItemFor(AbsEffectLibrary library, LockableItem lockableItem, View view) {
        library.bindItem(lockableItem, view);
    }

    public static void postRunnable(AbsEffectLibrary library, Runnable runnable) {
        library.postRunnable(runnable);
    }

    public static boolean setCanPreview(AbsEffectLibrary library, boolean canPreview) {
        library.canPreview = canPreview;
        return canPreview;
    }

    public static BaseOptionsDialog setContentPackDialog(AbsEffectLibrary library, BaseOptionsDialog dialog) {
        library.contentPackDialog = dialog;
        return dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passes null instead of convertView, so a recycled row is never handed to the base
        // adapter.
        final View view = super.getView(position, null, parent);
        final LibraryUnit item = getItem(position);
        final long itemId = getItemId(position);

        // Folder tiles swap to the folder background, get their lock icon bound on the main
        // thread, and get a thumbnail task posted on the row view with a 3000 ms delay.
        if (item instanceof LockableItem) {
            LockableItem lockableItem = (LockableItem) item;
            convertView = view;
            ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(this, itemId, position, convertView, lockableItem);
            View bgOfFrame = convertView.findViewById(R.id.library_unit_background);
            bgOfFrame.setVisibility(View.INVISIBLE);
            View bgOfFolder = convertView.findViewById(R.id.library_unit_Folder_background);
            bgOfFolder.setVisibility(View.VISIBLE);
            final LockableItem thumbItem = lockableItem;
            bindItem(thumbItem, convertView);

            // Cancels the task left from an earlier bind of the same item, so repeated binds keep
            // one pending thumbnail load per item.
            CancellableTask oldTask = lockableItem.getTask();
            if (oldTask != null) {
                oldTask.cancel();
            }
            thumbItem.setTask(thumbnailTask);
            if (lockableItem.getTask() != null) {
                convertView.postDelayed(lockableItem.getTask(), 3000L);
            }
            // The badge follows the item's own flag here; the get-more entry below uses the
            // library-wide flag from isNewBadgeVisible instead.
            ImageView newIcon = (ImageView) convertView.findViewById(R.id.library_unit_new);
            if (lockableItem.isNewBadgeVisible()) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.INVISIBLE);
            }
        } else if (item == ResourceItem.getMoreItem()) {
            ImageView newIcon = (ImageView) view.findViewById(R.id.library_unit_new);
            newIcon.setVisibility(isNewBadgeVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }

    /**
     * Dispatches on the concrete subclass to a static flag; any other subclass never shows the
     * badge.
     */
    public final boolean isNewBadgeVisible() {
        if (this instanceof FxLibraryAdapter)
            return FxLibraryAdapter.hasFxFolderChanged();
        else if (this instanceof TransitionAdapter)
            return TransitionAdapter.isTransitionUnset();
        else if (this instanceof TitleLibrary)
            return TitleLibrary.isTitleChanged();
        else
            return false;
    }

    /**
     * Library name sent with get-more analytics events; empty for any subclass not listed.
     */
    public final String getAnalyticsName() {
        if (this instanceof FxLibraryAdapter)
            return "FXEffectLibrary";
        else if (this instanceof TransitionAdapter)
            return "TransitionEffectLibrary";
        else if (this instanceof TitleLibrary)
            return "TextEffectLibrary";
        else
            return "";
    }

    /**
     * Defers the lock-icon update for this row to LockIconUpdater2 through App.runOnMainThread.
     */
    public final void bindItem(final LockableItem lockableItem, View view) {
        App.runOnMainThread(new LockIconUpdater2(this, view, lockableItem));
    }

    @Override
    public void refresh() {
        // Items are not reloaded here
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folder tiles open their page or, when locked, a dialog; the get-more entry opens the
        // folder-tile page; anything else goes to the base adapter.
        final LibraryUnit item = getItem(position);

        if (item instanceof LockableItem) {
            // Ignores taps that TextFitUtil reports as coming too soon after the previous one.
            if (TextFitUtil.isRapidClick()) {
                return;
            }
            LockableItem lockableItem = (LockableItem) item;
            // Clears the item's clicked flag and posts a badge refresh for its row before choosing
            // between unlock dialog and navigation.
            lockableItem.setClicked(false);
            postItemUpdate(lockableItem, view);

            final BaseActivity activity = this.context;
            if (!lockableItem.isAvailable(activity)) { //lock icon
                if (contentPackDialog != null) { //prevent open duplicate dialog
                    return;
                }

                // The "IAP_type" tag picks the dialog: "typeB" shows a plain premium reminder,
                // which leaves contentPackDialog unset, while any other value shows the options
                // dialog.
                String IAPtype = TagContainerManager.getString("IAP_type");
                if ("typeB".equals(IAPtype)) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(App.getStringRes(R.string.app_name));
                    dialog.setOnCancelListener(new ItemCancelListener(this, item));
                    dialog.setButtons(new DismissClickListener(this, dialog, item), null, null, null);
                    dialog.setContent(App.getStringRes(R.string.remind_premium));
                    dialog.show(activity.getFragmentManager(), null);
                } else {
                    canPreview = true;
                    final String productId = lockableItem.getSku();
                    final String contentId = lockableItem.getTitle();
                    // These objects form a chain: the options dialog gets the dismiss, purchase
                    // and confirm listeners, and the dismiss listener holds the upgrade runnable,
                    // page task and unlock check, which share productId and the download task.
                    final DownloadTask downloadTask = new DownloadTask(this, item, view, activity);
                    final ShowPageTask showPageTask = new ShowPageTask(this, productId);
                    final CheckUnlockRunnable checkUnlockRunnable = new CheckUnlockRunnable(this, productId, downloadTask);
                    final BaseActivity effectActivity = activity;
                    final ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, effectActivity, downloadTask, item, view);
                    final PurchaseDialogListener purchaseDialogListener = new PurchaseDialogListener(this, effectActivity);
                    final UpgradeDialogRunnable upgradeDialogRunnable = new UpgradeDialogRunnable(this, effectActivity, item, confirmDialogListener, purchaseDialogListener);
                    final PendingDismissListener pendingDismissListener = new PendingDismissListener(this, effectActivity, contentId, productId, upgradeDialogRunnable, showPageTask, checkUnlockRunnable);
                    if (activity != null) {
                        contentPackDialog = buildOptionsDialog(activity, item, pendingDismissListener, purchaseDialogListener, confirmDialogListener);
                        contentPackDialog.show(activity.getFragmentManager(), null);
                    } else
                        Log.e("AbsEffectLibrary", "show mContentPackPreviewDialog fail, activity == null");
                }
            } else {
                // Unlocked folders navigate by item key, which buildItems sets to the folder id.
                navigateTo(lockableItem.getKey());
            }
        } else if (item == ResourceItem.getMoreItem()) {
            // Passes false to the subclass's get-more setter before opening the folder-tile page.
            setGetMoreEnabled(false);
            navigateTo("AbsEffectGetMoreFolder");
            // Logs the click with the same icon-kind labels as the show event logged in the
            // constructor.
            final LibraryUnit.AnimatableUnit getMoreItem = ResourceItem.getMoreItem();

            if (getMoreItem.hasAnimationIcon()) {
                final boolean isAnimEnable = getMoreItem.isAnimationEnabled();
                Analytics.logEvent("GetMoreIcon", getAnalyticsName(), "onClick",
                        isAnimEnable ? "animation_icon" :
                                "stable_icon");
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    public final void postItemUpdate(final LockableItem item, final View anchor) {
        // Defers the badge refresh for this row to NewBadgeRunnable through App.runOnMainThread.
        App.runOnMainThread(new NewBadgeRunnable(this, anchor, item));
    }

    /**
     * Runs the wrapped runnable once, 100 ms later, on a fresh Timer's background thread rather
     * than the main thread; the finally block cancels the timer so its thread ends even when the
     * task throws.
     */
    public final void postRunnable(final Runnable runnable) {
        final Timer timer = new Timer();
        final DelayedTask2 task = new DelayedTask2(this, runnable);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 100L);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative positions, folder tiles and the get-more entry return false with no haptic
        // feedback, so long presses on them do nothing here.
        if (position < 0) {
            return false;
        }
        LibraryUnit item = getItem(position);
        if (item instanceof LockableItem || item == ResourceItem.getMoreItem()) {
            return false;
        }

        performHaptic(view);
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public void release() {
        // Cancels and detaches every pending thumbnail task before the base release runs.
        for (int i = 0; i < getCount(); i++) {
            LibraryUnit unit = getItem(i);
            if (unit != null && unit instanceof LockableItem) {
                LockableItem item = (LockableItem) unit;
                CancellableTask task = item.getTask();
                if (task != null) {
                    task.cancel();
                    item.setTask(null);
                }
            }
        }
        super.release();
        // After this, navigateTo only logs an error and getItemStore returns null.
        navigateListener = null;
        itemStore = null;
    }

}
