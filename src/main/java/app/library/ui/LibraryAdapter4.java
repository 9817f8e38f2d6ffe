/*
 * Lists downloadable stickers and lockable folders from a content server, and runs their
 * downloads, folder opening and purchase prompts. loadItems runs when the adapter is built and
 * again on refresh. It picks one of three network requests and passes the adapter to a callback
 * object, then installs a fresh ItemBinder as the row binder. getView schedules a delayed
 * thumbnail task for each folder row. A click on a folder either opens it as a new nested adapter
 * through the listener or shows a premium prompt. The static downloadTasks map outlives any single
 * adapter, so release leaves it alone and restoreDownload can reattach a running download to a
 * newly bound row.
 */
package app.library.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import app.diagnostics.StringUtils;
import app.download.task.DownloadTask;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.editor.items.StickerItem;
import app.iap.IapManager;
import app.iap.CancellableTask;
import app.iap.TextFitUtil;
import app.iap.ContentItem;
import app.iap.TemplateParser;
import app.net.fonts.EffectListTask;
import app.net.fonts.FolderTask;
import app.net.fonts.GuidTask;
import app.net.fonts.PagedEffectTask;
import app.network.NetworkManager;
import app.stats.log.AdStats;
import app.tagmanager.TagContainerManager;
import app.util.SettingsStore;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds two kinds of row. LockableItem rows are folders, and every other row is cast to
 * StickerItem. Most overrides branch on that instanceof test first.
 */
public class LibraryAdapter4 extends LibraryAdapter<LibraryUnit> {
    /**
     * Keyed by content id, and cancelDownload also removes entries keyed by preview key. The map
     * is static, so a download started from one adapter can still be found after that adapter is
     * released and a new one is built. Only cancelDownload removes entries in this class.
     */
    public static HashMap<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * The map is static and shared by every instance. release in any adapter empties it, and
     * notifyFolderCache pushes it to the activity only when it is non-empty.
     */
    public static HashMap<String, LockableItem.LockState> folderCache = new HashMap<>();
    /**
     * Set again on every loadItems from the subscription state at that moment.
     */
    public boolean licensed;
    /**
     * Replaced on every loadItems and set to null by release, so it is only valid between a load
     * and a release.
     */
    public ItemBinder binder;
    /**
     * Stays non-null while a preview dialog exists. onItemClick builds a new one only when this is
     * null, so setPreviewDialog must clear it before another can open.
     */
    public BaseOptionsDialog previewDialog;
    /**
     * Starts at 1. It is passed on only in the forceRefresh path; downloadItems is always called
     * with page 1.
     */
    public int page = 1;
    public boolean loading = false;
    public Map<String, StickerItem> contentItems = new HashMap();
    public Map<String, LockableItem> folderItems = new HashMap();
    public ArrayList<String> folderKeys = new ArrayList<>();
    public ArrayList<String> contentKeys = new ArrayList<>();
    public String filterType = "NEW";
    public boolean ready = true;
    /**
     * Marked volatile because postDelayedRun runs work on a timer thread, and writes made on the
     * main thread must be visible there. release sets it to true and refresh sets it back to
     * false.
     */
    public volatile boolean released = false;
    public String categoryId;
    public String subtitle;
    public String title;
    public boolean useCache;
    public LibraryTabs.ItemListener listener;
    /**
     * When true, loadItems takes the paged effect request, whatever categoryId is.
     */
    public boolean forceRefresh;

    /**
     * Looks up each child view once, when the holder is made, so binding does not search the row
     * again.
     */
    public static class ItemViewHolder extends UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder {
        public final TextView caption;
        public final ImageView download;
        public final ImageView cancel;
        public final ProgressBar progressBar;
        public final ImageView frame;
        public final ImageView mask;
        public final ImageView warningIcon;
        public final ImageView newBadge;
        public final ImageView animate;
        public final ImageView lock;
        public final ImageView selectedIcon;

        public ItemViewHolder(View view) {
            super(view);
            this.caption = (TextView) view.findViewById(R.id.library_unit_caption);
            this.download = (ImageView) view.findViewById(R.id.library_unit_download);
            this.cancel = (ImageView) view.findViewById(R.id.library_unit_cancel);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_download);
            this.frame = (ImageView) view.findViewById(R.id.library_unit_frame);
            this.mask = (ImageView) view.findViewById(R.id.library_unit_mask);
            this.warningIcon = (ImageView) view.findViewById(R.id.library_unit_warning_icon);
            this.newBadge = (ImageView) view.findViewById(R.id.library_unit_new);
            this.animate = (ImageView) view.findViewById(R.id.library_unit_animate);
            this.lock = (ImageView) view.findViewById(R.id.library_unit_lock);
            this.selectedIcon = (ImageView) view.findViewById(R.id.library_unit_selected);
        }
    }

    /**
     * useCache is always false.
     */
    public LibraryAdapter4(BaseActivity baseActivity, String filterType, boolean forceRefresh, LibraryTabs.ItemListener itemListener, String categoryId, String subtitle, String title) {
        // The argument order differs from the full constructor: forceRefresh moves to the last
        // position and useCache is put in before it.
        this(baseActivity, filterType, itemListener, categoryId, subtitle, title, false, forceRefresh);
    }

    public LibraryAdapter4(BaseActivity baseActivity, String filterType, LibraryTabs.ItemListener itemListener, String categoryId, String subtitle, String title, boolean useCache, boolean forceRefresh) {
        super(baseActivity, R.layout.layout_library_item);
        this.filterType = filterType;
        this.listener = itemListener;
        this.categoryId = categoryId;
        this.title = title;
        this.subtitle = subtitle;
        this.useCache = useCache;
        this.forceRefresh = forceRefresh;
        // The request starts inside the constructor, before any caller can attach listeners. It
        // also installs the binder, so rows can be bound only after this line.
        loadItems(useCache, forceRefresh);
        // An empty categoryId means the top-level list. Opening it clears the stored "new folder"
        // flag; nested folders leave that flag untouched.
        if (baseActivity != null && StringUtils.isEmpty(categoryId)) {
            SettingsStore.setCloudStickerFolderNew(baseActivity, false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LockableItem lockableItem;
        // Passes null in place of convertView, so the recycled view is not handed to the base
        // adapter.
        View itemView = super.getView(position, null, parent);
        LibraryUnit item = getItem(position);
        long itemId = getItemId(position);
        // Only folder rows get the thumbnail task and the folder background; sticker rows are
        // returned as the base adapter built them.
        if ((item instanceof LockableItem) && (lockableItem = (LockableItem) item) != null) {
            ThumbnailUpdateTask thumbnailUpdateTask = new ThumbnailUpdateTask(this, itemId, position, itemView, lockableItem);
            ((ImageView) itemView.findViewById(R.id.library_unit_background)).setVisibility(View.INVISIBLE);
            ((ImageView) itemView.findViewById(R.id.library_unit_Folder_background)).setVisibility(View.VISIBLE);
            // Cancelling the earlier task keeps at most one pending thumbnail task per folder.
            // Without it, each re-render of the same row would queue another task.
            CancellableTask previousTask = lockableItem.getTask();
            if (previousTask != null) {
                previousTask.cancel();
            }
            lockableItem.setTask(thumbnailUpdateTask);
            if (lockableItem.getTask() != null) {
                // The task runs on the row view's message queue 3000 ms later, unless getView or
                // release cancels it first.
                itemView.postDelayed(lockableItem.getTask(), 3000L);
            }
        }
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Sticker rows use the base click handling; only folders take the path below.
        LibraryUnit item = getItem(position);
        if (!(item instanceof LockableItem)) {
            super.onItemClick(adapterView, view, position, id);
            return;
        }
        // The click does nothing while TextFitUtil reports a rapid click or no activity is attached.
        if (!TextFitUtil.isRapidClick() && this.context != null) {
            LockableItem lockableItem = (LockableItem) item;
            // The clicked flag is cleared, and the badge update is posted to the main thread
            // before the lock check, so it happens whichever branch follows.
            lockableItem.setClicked(false);
            postFolderClick(lockableItem, view);
            // An unlocked folder opens as a new tab
            if (lockableItem.isAvailable(this.context)) {
                LibraryTabs.ItemListener itemListener = this.listener;
                if (itemListener != null) {
                    // The nested adapter gets filter "NEW", forceRefresh false, the folder key as
                    // categoryId, the SKU as subtitle and the folder title. Its categoryId is
                    // non-null, so its loadItems takes the startPreviewDownload branch.
                    itemListener.onItemLoaded(new LibraryAdapter4(this.context, "NEW", false, itemListener, lockableItem.getKey(), lockableItem.getSku(), lockableItem.getTitle()));
                }
                return;
            }
            // Only the tag value "typeB" shows the confirm dialog. Any other value, or null, goes
            // to the preview dialog branch, because "typeB".equals(null) is false.
            if ("typeB".equals(TagContainerManager.getString("IAP_type"))) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitle(App.getAppString(R.string.app_name));
                confirmDialog.setOnCancelListener(new RemindPremiumDismissListener(this, lockableItem));
                confirmDialog.setButtons(new ConfirmClickListener(this, confirmDialog, lockableItem), null, null, null);
                confirmDialog.setContent(App.getAppString(R.string.remind_premium));
                confirmDialog.show(this.context.getFragmentManager(), null);
            } else if (this.previewDialog == null) {
                BaseActivity activity = this.context;
                if (activity == null) {
                    Log.e("CLStickerLib", "show mContentPackPreviewDialog fail, activity == null");
                    return;
                }
                // ready is set to true each time a new dialog is built; setReady lets the helper
                // objects change it later.
                this.ready = true;
                String packSubtitle = lockableItem.getSku();
                String packTitle = lockableItem.getTitle();
                // The helper objects below all hold this adapter. The confirm and cancel listeners
                // are shared between the dialog callback and the dialog itself, so the same
                // instances handle both.
                PurchaseTask refresher = new PurchaseTask(this, lockableItem, view, activity);
                SetFlagRunnable infoTask = new SetFlagRunnable(this, packSubtitle);
                UnlockCheckRunnable retryTask = new UnlockCheckRunnable(this, packSubtitle, refresher);
                StickerDialogClickListener confirmListener = new StickerDialogClickListener(this, activity, refresher, lockableItem, view);
                ContentDialogListener cancelListener = new ContentDialogListener(this, activity, lockableItem, view);
                PurchaseDialogRunnable dialogCallback = new PurchaseDialogRunnable(this, activity, lockableItem, confirmListener, cancelListener);
                this.previewDialog = buildOptionsDialog(activity, lockableItem, new DialogDismissListener2(this, activity, packTitle, packSubtitle, dialogCallback, infoTask, retryTask), cancelListener, confirmListener);
                this.previewDialog.show(activity.getFragmentManager(), null);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Folders return false, so the long click is not consumed and no haptic feedback is
        // played.
        if (getItem(position) instanceof LockableItem) {
            return false;
        }
        performHaptic(view);
        return super.onItemLongClick(adapterView, view, position, id);
    }

    @Override
    public void refresh() {
        // The list is emptied, so every item the reload brings is new again.
        clear();
        // contentKeys is emptied with the list, so keys from the earlier load are not counted
        // against the reload.
        this.contentKeys.clear();
        // Reset because a release before this refresh would have left it true.
        this.released = false;
        // Reuses the flags given to the constructor. forceRefresh still selects the paged request,
        // and page keeps its current value.
        loadItems(this.useCache, this.forceRefresh);
    }

    @Override
    public void release() {
        // Set before anything is cleared, so code that checks isReleased sees the release first.
        this.released = true;
        this.listener = null;
        this.binder = null;
        this.contentItems.clear();
        this.folderKeys.clear();
        // Each folder's pending thumbnail task is cancelled and detached, so a row posted earlier
        // does not run its task after release.
        for (String key : this.folderItems.keySet()) {
            LockableItem lockableItem = this.folderItems.get(key);
            if (lockableItem != null) {
                CancellableTask thumbnailUpdateTask = lockableItem.getTask();
                if (thumbnailUpdateTask != null) {
                    thumbnailUpdateTask.cancel();
                    lockableItem.setTask(null);
                }
            }
        }
        this.folderItems.clear();
        this.contentKeys.clear();
        // The static folderCache is cleared for every adapter. downloadTasks is left as it is, so
        // running downloads continue and can be reattached.
        folderCache.clear();
        super.release();
    }

    @Override
    public String getTitle() {
        // A null title becomes "", so callers never get null.
        String title = this.title;
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getFilterType() {
        return this.filterType;
    }

    /**
     * An inner class, so it reaches the adapter's state through LibraryAdapter4.this.
     */
    class ItemBinder extends UnitViewHelper.LabeledUnitAdapter<LibraryUnit> {
        public final LibraryAdapter4 outer = LibraryAdapter4.this;

        public ItemBinder() {
            super();
        }

        @Override
        public Object createViewHolder(View view) {
            return new LibraryAdapter4.ItemViewHolder(view);
        }

        @Override
        public void bindItem(app.library.ui.ItemBinder.ItemViewHolder<LibraryUnit> itemHolder) {
            super.bindItem(itemHolder);
            // On sticker rows the lock, new badge and animate icons are always hidden.
            if (!(itemHolder.item instanceof LockableItem)) {
                StickerItem stickerItem = (StickerItem) itemHolder.item;
                LibraryAdapter4.ItemViewHolder itemViewHolder = (LibraryAdapter4.ItemViewHolder) itemHolder.tag;
                itemViewHolder.lock.setVisibility(View.INVISIBLE);
                itemViewHolder.newBadge.setVisibility(View.INVISIBLE);
                itemViewHolder.animate.setVisibility(View.INVISIBLE);
                return;
            }
            LockableItem lockableItem = (LockableItem) itemHolder.item;
            LibraryAdapter4.ItemViewHolder itemViewHolder2 = (LibraryAdapter4.ItemViewHolder) itemHolder.tag;
            itemViewHolder2.animate.setVisibility(View.INVISIBLE);
            if (lockableItem.isNewBadgeVisible()) {
                itemViewHolder2.newBadge.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder2.newBadge.setVisibility(View.INVISIBLE);
            }
            // The lock icon is updated on the main thread through FolderViewRunnable rather than
            // here.
            LibraryAdapter4.this.postFolderView(lockableItem, itemViewHolder2.lock);
        }

        @Override
        public void setSelectedState(app.library.ui.ItemBinder.ViewHolder<LibraryUnit> holder, boolean selected) {
            app.library.ui.ItemBinder.ItemViewHolder<LibraryUnit> itemHolder = (app.library.ui.ItemBinder.ItemViewHolder<LibraryUnit>) holder;
            if (itemHolder.item instanceof LockableItem) {
                // Folders are always drawn as unselected, whatever selected says, and only their
                // new badge is updated.
                super.setSelectedState(holder, false);
                LibraryAdapter4.ItemViewHolder itemViewHolder = (LibraryAdapter4.ItemViewHolder) holder.tag;
                itemViewHolder.newBadge.setVisibility(((LockableItem) itemHolder.item).isNewBadgeVisible() ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            super.setSelectedState(holder, selected);
            StickerItem stickerItem = (StickerItem) itemHolder.item;
            LibraryAdapter4.ItemViewHolder itemViewHolder2 = (LibraryAdapter4.ItemViewHolder) holder.tag;
            // The holders are stored on the sticker so that download callbacks and cancelDownload
            // can update this row later. Until this runs, itemHolder stays unset and
            // cancelDownload does nothing.
            stickerItem.viewHolder = itemViewHolder2;
            stickerItem.itemHolder = itemHolder;
            // Runs before the checks below so that downloadTask is already set if a download for
            // this content id is still running.
            restoreDownload(stickerItem);
            itemViewHolder2.newBadge.setVisibility(View.INVISIBLE);
            // There are five looks. Downloaded and selected shows the check and the mask;
            // downloaded and unselected shows the caption only. Not downloaded with a running task
            // shows progress and cancel. Not downloaded, with no task, shows the caption when
            // unselected and adds the download button when selected.
            boolean downloaded = stickerItem.isStickerDownloaded();
            itemViewHolder2.frame.setBackground(App.getAppResources().getDrawable(downloaded ? R.drawable.icon_library_item_frame : R.drawable.icon_library_thin_item_frame));
            if (stickerItem.isStickerDownloaded()) {
                if (selected) {
                    itemViewHolder2.selectedIcon.setVisibility(View.VISIBLE);
                    itemViewHolder2.caption.setVisibility(View.VISIBLE);
                    itemViewHolder2.download.setVisibility(View.INVISIBLE);
                    itemViewHolder2.progressBar.setVisibility(View.INVISIBLE);
                    itemViewHolder2.mask.setVisibility(View.VISIBLE);
                    return;
                }
                itemViewHolder2.selectedIcon.setVisibility(View.INVISIBLE);
                itemViewHolder2.caption.setVisibility(View.VISIBLE);
                itemViewHolder2.download.setVisibility(View.INVISIBLE);
                itemViewHolder2.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder2.mask.setVisibility(View.INVISIBLE);
                return;
            }
            if (stickerItem.downloadTask != null) {
                itemViewHolder2.mask.setVisibility(View.INVISIBLE);
                itemViewHolder2.progressBar.setVisibility(View.VISIBLE);
                itemViewHolder2.cancel.setVisibility(View.VISIBLE);
                itemViewHolder2.download.setVisibility(View.INVISIBLE);
                itemViewHolder2.selectedIcon.setVisibility(View.INVISIBLE);
                return;
            }
            itemViewHolder2.mask.setVisibility(View.INVISIBLE);
            if (!selected) {
                itemViewHolder2.selectedIcon.setVisibility(View.INVISIBLE);
                itemViewHolder2.caption.setVisibility(View.VISIBLE);
                itemViewHolder2.download.setVisibility(View.INVISIBLE);
                return;
            }
            itemViewHolder2.selectedIcon.setVisibility(View.INVISIBLE);
            itemViewHolder2.caption.setVisibility(View.VISIBLE);
            itemViewHolder2.download.setVisibility(View.VISIBLE);
            // The download listener is attached only in this case, so the button can start a
            // download only on a selected row that is not yet downloaded.
            itemViewHolder2.download.setOnClickListener(new DownloadClickListener(this, stickerItem, itemViewHolder2));
        }

        public final DownloadTask.Callback createDownloadCallback(File file, StickerItem stickerItem, NetworkManager networkManager) {
            return new CloudStickerDownloadListener(this, stickerItem, file, networkManager);
        }

        // Reattaches a download that is still running for this item
        public final void restoreDownload(StickerItem stickerItem) {
            // Finds the task by content id, the same key bindDownloadButton uses when it stores
            // it.
            DownloadTask downloadTask = LibraryAdapter4.downloadTasks.get(stickerItem.getContentId());
            if (downloadTask != null) {
                stickerItem.downloadTask = downloadTask;
                // The task's callback is replaced with one bound to this item. The ".dzp" path is
                // built the same way as in bindDownloadButton, so both refer to the same archive.
                downloadTask.setCallback(createDownloadCallback(new File(stickerItem.getStickerDirectory() + ".dzp"), stickerItem, NetworkManager.getSecondaryInstance()));
                stickerItem.viewHolder.cancel.setOnClickListener(new StickerClickListener(this, stickerItem));
            }
        }

        public final void bindDownloadButton(StickerItem stickerItem, LibraryAdapter4.ItemViewHolder itemViewHolder) {
            // With no network, only a toast is shown and the row keeps its current look.
            if (!App.isNetworkAvailable()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
            // The row shows progress at 0 before the checks below. An item that is already
            // downloaded overrides this look just after.
            itemViewHolder.progressBar.setProgress(0);
            itemViewHolder.progressBar.setVisibility(View.VISIBLE);
            itemViewHolder.cancel.setVisibility(View.VISIBLE);
            itemViewHolder.download.setVisibility(View.INVISIBLE);
            itemViewHolder.cancel.setOnClickListener(new ItemClickListener2(this, stickerItem));
            // An item that is already downloaded switches to the selected, downloaded look, and no
            // request is made.
            if (stickerItem.isStickerDownloaded()) {
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.cancel.setVisibility(View.INVISIBLE);
                itemViewHolder.download.setVisibility(View.INVISIBLE);
                itemViewHolder.mask.setVisibility(View.VISIBLE);
                itemViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                itemViewHolder.frame.setBackground(App.getAppResources().getDrawable(R.drawable.icon_library_item_frame));
                return;
            }
            NetworkManager secondaryInstance = NetworkManager.getSecondaryInstance();
            File file = new File(stickerItem.getStickerDirectory() + ".dzp");
            if (file.exists()) {
                file.delete();
            }
            // Only spaces are encoded. URI.create throws IllegalArgumentException for any other
            // character that is not allowed in a URI.
            String downloadUrl = stickerItem.getDownloadUrl().replace(" ", "%20");
            // Only one task is kept per content id. A repeat click while a task is running adds no
            // new task and does not set stickerItem.downloadTask.
            if (!LibraryAdapter4.downloadTasks.containsKey(stickerItem.getContentId())) {
                DownloadTask downloadTask = new DownloadTask(secondaryInstance, URI.create(downloadUrl), file, createDownloadCallback(file, stickerItem, secondaryInstance));
                stickerItem.downloadTask = downloadTask;
                LibraryAdapter4.downloadTasks.put(stickerItem.getContentId(), downloadTask);
                secondaryInstance.addTask(downloadTask);
            }
            // The start event is posted on every call that gets past the two early returns,
            // including when a task was already running.
            AdStats.StatsEvent statsEvent = new AdStats.StatsEvent();
            statsEvent.type = AdStats.StatsEvent.EventType.CONTENT_START_DOWNLOAD;
            statsEvent.contentId = stickerItem.getContentId();
            AdStats.post(statsEvent);
            ArrayList<ContentItem.RelatedItem> relatedItems = stickerItem.getRelatedItems();
            // When related items exist, each of them is fetched, and the item's own preview key is
            // skipped.
            if (relatedItems != null && relatedItems.size() > 0) {
                downloadThumbnails(relatedItems);
            } else {
                loadPreviewImage(stickerItem);
            }
        }

        public final void downloadThumbnails(ArrayList<ContentItem.RelatedItem> arrayList) {
            if (arrayList == null) {
                return;
            }
            NetworkManager networkManager = NetworkManager.getInstance();
            NetworkManager secondaryInstance = NetworkManager.getSecondaryInstance();
            for (ContentItem.RelatedItem relatedItem : arrayList) {
                // The guid lookup runs on the primary manager. Its callback receives the secondary
                // manager, which bindDownloadButton also uses for the archive download.
                networkManager.addTask(new GuidTask(networkManager, relatedItem.refGuid, new StickerDownloadCallback(this, relatedItem, secondaryInstance)));
            }
        }

        public final void loadPreviewImage(StickerItem stickerItem) {
            String previewKey = stickerItem.getPreviewKey();
            if (previewKey == null) {
                return;
            }
            NetworkManager networkManager = NetworkManager.getInstance();
            NetworkManager secondaryInstance = NetworkManager.getSecondaryInstance();
            // Keys ending in "_9_16" are portrait previews
            String aspect = "16_9";
            // Works as a suffix test, but only the first occurrence counts. For "ab_9_16", indexOf
            // gives 2, which equals 7 - 5, so the aspect is "9_16". A key where "_9_16" also
            // appears earlier stays "16_9".
            if (previewKey.indexOf("_9_16") != -1 && previewKey.indexOf("_9_16") == previewKey.length() - "_9_16".length()) {
                aspect = "9_16";
            }
            networkManager.addTask(new GuidTask(networkManager, previewKey, new SimpleStickerDownloadCallback(this, aspect, secondaryInstance)));
        }

        public final void cancelDownload(StickerItem stickerItem) {
            // Does nothing unless setSelectedState has bound the item and a download is recorded
            // on it.
            if (stickerItem.itemHolder != null) {
                DownloadTask downloadTask = stickerItem.downloadTask;
                if (downloadTask != null) {
                    downloadTask.cancel();
                    stickerItem.downloadTask = null;
                    if (LibraryAdapter4.downloadTasks.containsKey(stickerItem.getContentId())) {
                        LibraryAdapter4.downloadTasks.remove(stickerItem.getContentId());
                    }
                    // An entry stored under the preview key is cancelled and removed too, so both
                    // downloads tied to the item stop.
                    if (stickerItem.getPreviewKey() != null && LibraryAdapter4.downloadTasks.containsKey(stickerItem.getPreviewKey())) {
                        LibraryAdapter4.downloadTasks.get(stickerItem.getPreviewKey()).cancel();
                        LibraryAdapter4.downloadTasks.remove(stickerItem.getPreviewKey());
                    }
                    app.library.ui.ItemBinder.ItemViewHolder<LibraryUnit> itemHolder = stickerItem.itemHolder;
                    // An unselected row is reset through resetDownload. A selected row shows the
                    // download button again, so the user can restart.
                    if (!itemHolder.selected) {
                        resetDownload(itemHolder);
                    } else {
                        stickerItem.viewHolder.cancel.setVisibility(View.INVISIBLE);
                        stickerItem.viewHolder.download.setVisibility(View.VISIBLE);
                        stickerItem.viewHolder.progressBar.setProgress(0);
                        stickerItem.viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public final void postToApp() {
        // The refresh runs on the main thread, so callers on any thread can use this method.
        App.runOnMainThread(new ListRefreshRunnable(this));
    }

    public final void startPreviewDownload() {
        NetworkManager networkManager = NetworkManager.getInstance();
        // Requests the contents of the folder named by categoryId and passes the result to
        // StickerListCallback2.
        networkManager.addTask(new FolderTask(networkManager, this.categoryId, new StickerListCallback2(this)));
    }

    public final void notifyFolderCache() {
        BaseActivity baseActivity;
        // Does nothing when the cache is empty or no activity is attached.
        if (folderCache.size() > 0 && (baseActivity = this.context) != null) {
            baseActivity.applyLockStates(folderCache);
        }
    }

    /**
     * A sticker from the content server's item: its guid names its folder, its name is the title.
     */
    public static StickerItem newStickerItem(ContentItem item, String category) {
        // The sticker starts with 0L, false and null for its remaining constructor arguments.
        // Download URL, preview key and mkId are set separately after it is built.
        StickerItem sticker = new StickerItem(MovieView.isPortrait(), item.thumbnailUrl, item.name, item.guid, category, item.relatedItems, item.name, 0L, false, item.iapItemId, null);
        sticker.downloadUrl = item.downloadUrl;
        sticker.previewKey = item.refGuid;
        sticker.mkId = item.mkId;
        return sticker;
    }

    public static void fillContentPack(StickerItem stickerItem) {
        // Delegates unchanged to fillStickerInfo.
        fillStickerInfo(stickerItem);
    }

    // Reads the downloaded template files into the sticker item
    public static void fillStickerInfo(StickerItem stickerItem) {
        // Items that are not downloaded are left untouched, since there are no template files to
        // read yet.
        if (stickerItem.isStickerDownloaded()) {
            TemplateParser templateParser = new TemplateParser(stickerItem.getStickerRootDirectory(), stickerItem.getContentId());
            try {
                // The flag is true only for square projects whose root directory does not end in
                // "1_1".
                templateParser.parseTemplateFiles(MovieView.isSquare() && !stickerItem.getStickerRootDirectory().endsWith("1_1"));
                stickerItem.setPipType(templateParser.getPipType());
                stickerItem.fileName = templateParser.getFileName();
                stickerItem.setOffset(templateParser.getCenterX(), templateParser.getCenterY());
                stickerItem.setDimensions(templateParser.getAspectRatioX(), templateParser.getAspectRatioY());
                stickerItem.setSize(templateParser.getWidth(), templateParser.getHeight());
                int imageCount = templateParser.getImageCount();
                // Image paths and the animation duration are read only when the template lists at
                // least one image; otherwise the duration is left as it was.
                if (imageCount > 0) {
                    for (int i = 0; i < imageCount; i++) {
                        stickerItem.addItem(templateParser.getImagePath(i));
                    }
                    stickerItem.setDuration(templateParser.getAnimationDuration());
                }
            } catch (NullPointerException e) {
                Log.e("CLStickerLib", e.toString());
            } catch (IOException e2) {
                Log.e("CLStickerLib", e2.toString());
            } catch (ParserConfigurationException e3) {
                Log.e("CLStickerLib", e3.toString());
            } catch (SAXException e4) {
                Log.e("CLStickerLib", e4.toString());
            }
        }
    }

    public final void loadItems(boolean useCache, boolean forceRefresh) {
        this.licensed = IapManager.getInstance().hasActiveSubscription();
        // There are three requests. forceRefresh takes the paged effect list. With no categoryId,
        // the top-level list is loaded from page 1. Otherwise the folder's contents are loaded.
        if (forceRefresh) {
            startFolderDownload(this.page, this.filterType);
        } else if (this.categoryId == null) {
            downloadItems(1, this.filterType, new LoadCallback2(this, useCache));
        } else {
            startPreviewDownload();
        }
        // The binder and holder factory are built again after the request is queued, so each load
        // replaces the binders of the previous one.
        this.binder = new ItemBinder();
        setHolderFactory(new DefaultHolderFactory(this.binder));
    }

    public final void downloadItems(int page, String filterType, LoadCallback loadCallback) {
        postDelayedTask(500L);
        NetworkManager networkManager = NetworkManager.getInstance();
        // Requests the "9_16" list for portrait projects and "16_9" for all others.
        networkManager.addTask(new EffectListTask(networkManager, page, filterType, MovieView.isPortrait() ? "9_16" : "16_9", new StickerListCallback(this, page, filterType, loadCallback)));
    }

    // For square projects, makes the 1:1 variant the main content and keeps the former one as a related item
    public final boolean updateAspectRatio(ContentItem contentItem) {
        // For example, take guid "g0", related items [16_9 "g1", 1_1 "g2"], in a landscape
        // project. The guid becomes "g2", and the related items become [16_9 "g1", 16_9 "g0"]. If
        // several 1_1 entries exist, the last one wins. A related item whose ratio is null throws
        // NullPointerException.
        String squareGuid = "";
        boolean found = false;
        if (MovieView.isSquare()) {
            int squareIndex = -1;
            for (int i = 0; i < contentItem.relatedItems.size(); i++) {
                ContentItem.RelatedItem relatedItem = contentItem.relatedItems.get(i);
                if (relatedItem.ratio.equals("1_1")) {
                    squareGuid = relatedItem.refGuid;
                    squareIndex = i;
                    found = true;
                }
            }
            if (found) {
                ContentItem.RelatedItem relatedItem2 = new ContentItem.RelatedItem();
                relatedItem2.ratio = MovieView.isPortrait() ? "9_16" : "16_9";
                relatedItem2.refGuid = contentItem.guid;
                contentItem.guid = squareGuid;
                contentItem.relatedItems.remove(squareIndex);
                contentItem.relatedItems.add(relatedItem2);
            }
        }
        // Returns false, and leaves the item unchanged, when the project is not square or has no
        // 1_1 variant.
        return found;
    }

    public final void postFolderClick(LockableItem lockableItem, View view) {
        App.runOnMainThread(new NewBadgeRunnable(this, view, lockableItem));
    }

    public final void postFolderView(LockableItem lockableItem, View view) {
        App.runOnMainThread(new FolderViewRunnable(this, view, lockableItem));
    }

    public final void releaseAndBind(LockableItem lockableItem, View view) {
        // The folder cache is pushed to the activity before the lock icon is refreshed, so the
        // refresh sees the updated states.
        notifyFolderCache();
        postFolderView(lockableItem, view);
    }

    public final void startFolderDownload(int page, String filterType) {
        NetworkManager networkManager = NetworkManager.getInstance();
        // Uses the "pip_9_16" list type for portrait projects and "pip" for all others.
        String type = MovieView.isPortrait() ? "pip_9_16" : "pip";
        networkManager.addTask(new PagedEffectTask(networkManager, page, filterType, type, new StickerLoadCallback(this, page, filterType)));
    }

    public final void postDelayedRun(Runnable runnable) {
        // Each call creates a new java.util.Timer, whose task runs 100 ms later on that timer's
        // own background thread rather than the main thread; the timer is cancelled after it.
        final Timer timer = new Timer();
        final DelayedTask3 task = new DelayedTask3(this, runnable);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Runs in finally, so the timer's thread is stopped even if the task throws.
                    timer.cancel();
                }
            }
        }, 100L);
    }

    /**
     * These static accessors take the adapter as an argument, so code outside the class can read
     * or set its fields.
     */
    public static HashMap<String, DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    public static HashMap<String, LockableItem.LockState> getFolderCache() {
        return folderCache;
    }

    public static BaseActivity getHost(LibraryAdapter4 adapter) {
        return adapter.context;
    }

    public static void setReady(LibraryAdapter4 adapter, boolean ready) {
        adapter.ready = ready;
    }

    public static boolean isReady(LibraryAdapter4 adapter) {
        return adapter.ready;
    }

    public static void setPreviewDialog(LibraryAdapter4 adapter, BaseOptionsDialog dialog) {
        adapter.previewDialog = dialog;
    }

    public static void postStickerItem(LibraryAdapter4 adapter, LockableItem item, View view) {
        adapter.releaseAndBind(item, view);
    }

    /**
     * Goes through postDelayedRun, so the runnable runs 100 ms later on a timer thread, not
     * through App.runOnMainThread.
     */
    public static void postOnUiThread(LibraryAdapter4 adapter, Runnable runnable) {
        adapter.postDelayedRun(runnable);
    }

    public boolean isReleased() {
        return this.released;
    }

    public LibraryTabs.ItemListener getPageListener() {
        return this.listener;
    }

    public Map<String, LockableItem> getFolderItems() {
        return this.folderItems;
    }

    public ArrayList<String> getFolderKeys() {
        return this.folderKeys;
    }

    public int getPage() {
        return this.page;
    }

    public void onLoadFinished() {
        // Clears the loading flag before scheduleHide is called.
        this.loading = false;
        scheduleHide();
    }
}
