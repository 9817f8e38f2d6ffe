/*
 * Lists color preset items in the library grid. It loads them over the network, reads details from
 * downloaded template files, and drives per-item downloads and lock or purchase dialogs. The
 * constructor and refresh() both go through initLoader, which builds a new DownloadLoader,
 * installs it as the holder factory and queues a ColorPresetRequest. Download tasks and lock
 * states sit in static maps shared by every instance. Download tasks are keyed by preset name, so
 * a row that is rebound picks up a running download through restoreDownload. A click passes
 * through free, available, IAP-type and content-pack checks before selectItemAt continues the base
 * click handling.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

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

import app.download.task.DownloadTask;
import app.editor.BaseActivity;
import app.editor.items.ColorPresetItem;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.iap.CancellableTask;
import app.iap.ContentInfo;
import app.iap.TemplateParser;
import app.iap.TextFitUtil;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.ContentRequest;
import app.net.fonts.TidListTask;
import app.network.NetworkManager;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.PresetDialog;
import app.ui.dialog.ProgressHud;
import app.util.SettingsStore;

public class LibraryAdapter3 extends LibraryAdapter<LibraryUnit> {
    /**
     * Dialog for a free preset whose file is not yet in the temp dir. It is replaced on each such
     * click and can be set from outside through setPresetDialog.
     */
    PresetDialog dialog;
    /**
     * A content pack dialog is built only while this is null, so a click while one is held opens
     * nothing. It is reset through setDialog.
     */
    BaseOptionsDialog contentPackDialog;
    DownloadLoader loader;
    /**
     * Static, so running downloads outlive any one adapter. startDownload adds an entry under the
     * preset name and cancelDownload removes it. release() leaves this map as is.
     */
    private static HashMap<String, DownloadTask> downloadTasks = new HashMap();
    /**
     * Static and shared by every instance. flushPending hands it to the activity, and release()
     * empties it for all adapters.
     */
    private static HashMap<String, LockableItem.LockState> lockStates = new HashMap();
    LibraryTabs.ItemListener listener;
    /**
     * Reported by isPending. finishLoading sets it back to false.
     */
    boolean refreshing = false;
    /**
     * postDelayedRunnable waits while this map is empty. release() cancels each item's task before
     * clearing it.
     */
    Map<String, ColorPresetItem> itemsByKey = new HashMap();
    ArrayList<String> keys = new ArrayList();
    private String sortMode = "NEW";
    /**
     * Volatile because the Timer thread in postDelayedRunnable reads it, while release() and
     * refresh() write it on the caller's thread.
     */
    volatile boolean released = false;
    /**
     * Set back to true before each new content pack dialog and read through isVisibleFlag.
     */
    boolean dialogEnabled = true;

    public LibraryAdapter3(BaseActivity context, String sortMode, LibraryTabs.ItemListener listener) {
        super(context, R.layout.layout_library_item);
        this.sortMode = sortMode;
        this.listener = listener;
        initLoader();
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * A new DownloadLoader is made on each call. This matters because release() nulls the loader
     * and refresh() comes back through here.
     */
    private void initLoader() {
        this.loader = new DownloadLoader();
        setHolderFactory(new DefaultHolderFactory(this.loader));
        loadItems(new ReloadCallback(this));
    }

    /**
     * Returns the shared lock-state map, the same object getLockStates returns.
     */
    static HashMap getPendingTasks() {
        return lockStates;
    }

    static HashMap getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * Applies pending lock states only when there are some and an activity is attached. The map is
     * not cleared here.
     */
    public void flushPending() {
        if (lockStates.size() > 0 && this.context != null) {
            this.context.applyLockStates(lockStates);
        }
    }

    /**
     * Static, so it needs no adapter. It stores false for the cloud color preset setting through
     * the app context.
     */
    public static void setupDefaults() {
        SettingsStore.setCloudColorPresetNew(App.getAppContext(), false);
    }

    void postRefresh() {
        App.runOnMainThread(new NotifyRunnable(this));
    }

    /**
     * Each attempt uses its own Timer, which fires once after 100 ms. If the adapter is released
     * the runnable is dropped. If no items are loaded yet or there is no activity, a fresh 100 ms
     * attempt is scheduled, so the runnable waits until both exist. For example, if items arrive
     * at 350 ms, the fourth check, at about 400 ms, posts it to the UI thread.
     */
    public void postDelayedRunnable(final Runnable runnable) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Each Timer carries only this one task, so cancelling it ends its thread
                // whichever branch follows.
                timer.cancel();
                if (LibraryAdapter3.this.released) {
                    return;
                }
                if (LibraryAdapter3.this.itemsByKey.isEmpty() || LibraryAdapter3.this.context == null) {
                    LibraryAdapter3.this.postDelayedRunnable(runnable);
                    return;
                }
                LibraryAdapter3.this.context.runOnUiThread(runnable);
            }
        }, 100);
    }

    static void checkItemState(ColorPresetItem data) {
        loadItemInfo(data);
    }

    /**
     * Only a downloaded preset is read. Its template files are parsed from the temp dir, and slot,
     * file name, center, aspect ratio and size are copied onto the item.
     */
    static void loadItemInfo(ColorPresetItem data) {
        if (data.isPresetDownloaded()) {
            TemplateParser parser = new TemplateParser(TemplateParser.getTempDir(), data.getPresetPath());
            try {
                parser.parseTemplateFiles(false);
                data.setSlot(parser.getPipType());
                data.setDownloadPath(parser.getFileName());
                data.setPosition(parser.getCenterX(), parser.getCenterY());
                data.setPixelSize(parser.getAspectRatioX(), parser.getAspectRatioY());
                data.setSize(parser.getWidth(), parser.getHeight());
                int imageCnt = parser.getImageCount();
                // Image paths and animation duration are copied only when the template has at
                // least one image. With zero images, the item keeps its earlier timestamp.
                if (imageCnt > 0) {
                    for (int i = 0; i < imageCnt; i++) {
                        data.addName(parser.getImagePath(i));
                    }
                    data.setTimestamp(parser.getAnimationDuration());
                }
            } catch (NullPointerException e) {
                Log.e("CLColorPresetLib", e.toString());
            } catch (IOException e2) {
                Log.e("CLColorPresetLib", e2.toString());
            } catch (ParserConfigurationException e3) {
                Log.e("CLColorPresetLib", e3.toString());
            } catch (SAXException e4) {
                Log.e("CLColorPresetLib", e4.toString());
            }
        }
    }

    void loadItems(final LoadCallback callback) {
        postDelayedTask(500L);
        NetworkManager manager = NetworkManager.getInstance();
        // The listener carries the caller's callback, so the result of this request reaches it.
        manager.addTask(new ColorPresetRequest(manager, new ColorPresetListener(this, callback)));
    }

    /**
     * Pending lock states are applied before the item details are updated.
     */
    void flushAndShowDetails(ColorPresetItem item, View view) {
        flushPending();
        showItemDetails(item, view);
    }

    /**
     * The lock icon update is posted to the main thread. setSelectedState calls this for non-free
     * items, with the lock icon as the view.
     */
    void showItemDetails(ColorPresetItem item, View view) {
        App.runOnMainThread(new LockIconUpdater(this, view, item));
    }

    /**
     * Posts the new-badge update for the clicked row to the main thread.
     */
    private void openItem(ColorPresetItem item, View view) {
        App.runOnMainThread(new NewBadgeUpdater(this, view, item));
    }

    /**
     * Passes null as convertView, so super.getView builds a fresh row instead of reusing the
     * recycled one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, null, parent);
        Object item = getItem(position);
        long id = getItemId(position);
        ThumbnailTask task = new ThumbnailTask(this, id, position, itemView, (ColorPresetItem) item);
        ((ImageView) itemView.findViewById(R.id.library_unit_background)).setVisibility(View.INVISIBLE);
        ((ImageView) itemView.findViewById(R.id.library_unit_Folder_background)).setVisibility(View.VISIBLE);
        // Any earlier thumbnail task on the item is cancelled before the new one is attached, so
        // one item never drives two rows.
        CancellableTask taskToCancel = ((ColorPresetItem) item).getTask();
        if (taskToCancel != null) {
            taskToCancel.cancel();
        }
        ((ColorPresetItem) item).setTask(task);
        if (((ColorPresetItem) item).getTask() != null) {
            // The task first runs 3000 ms after the row is built.
            itemView.postDelayed(((ColorPresetItem) item).getTask(), 3000);
        }
        return itemView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Rapid repeat clicks and clicks without an activity are ignored.
        if (!TextFitUtil.isRapidClick() && this.context != null) {
            final ColorPresetItem item = (ColorPresetItem) getItem(position);
            item.setClicked(false);
            openItem(item, view);
            // A free preset whose file is missing from the temp dir gets the download dialog. Once
            // the file exists, the click goes straight to the base handler.
            if (item.isFreePreset()) {
                String path = TemplateParser.getTempDir() + File.separator + item.getPresetPath();
                File presetFile = new File(path);
                if (!presetFile.exists()) {
                    final BaseActivity _activity = this.context;
                    this.dialog = createPresetDialog(this.context, item, new ItemDismissListener(this, parent, view, position, id), new DownloadDialogListener(this, parent, view, position, id, _activity, item));
                    this.dialog.show(_activity.getFragmentManager(), null);
                    return;
                }
                super.onItemClick(parent, view, position, id);
            } else if (item.isAvailable(this.context)) {
                super.onItemClick(parent, view, position, id);
            } else if ("typeB".equals(TagContainerManager.getString("IAP_type"))) {
                ConfirmDialog dialog2 = new ConfirmDialog();
                dialog2.setTitle(App.getStringRes(R.string.app_name));
                dialog2.setOnCancelListener(new DismissCancelListener(this, parent, view, position, id));
                dialog2.setButtons(new DialogClickListener(this, dialog2, parent, view, position, id), null, null, null);
                dialog2.setContent(App.getStringRes(R.string.remind_premium));
                dialog2.show(this.context.getFragmentManager(), null);
            } else if (this.contentPackDialog == null) {
                if (this.context == null) {
                    Log.e("CLColorPresetLib", "show mContentPackPreviewDialog fail, activity == null");
                    return;
                }
                this.dialogEnabled = true;
                final BaseActivity _activity2 = this.context;
                String sku = item.getSku();
                String name = item.getTitle();
                // The callback, open task and refresh task are all tied to this item's SKU. The
                // dismiss listener receives the name, the SKU and the purchase, open and refresh
                // tasks. The click and preset listeners are shared by the dialog and the upgrade
                // task.
                final ItemSelectCallback callback = new ItemSelectCallback(this, item, view, parent, position, id);
                final OpenPathTask openTask = new OpenPathTask(this, sku);
                final RefreshTask refreshTask = new RefreshTask(this, sku, callback);
                PresetDialogClickListener clickListener = new PresetDialogClickListener(this, _activity2, callback, item, view);
                ColorPresetDialogListener presetListener = new ColorPresetDialogListener(this, _activity2, item, view);
                UpgradeDialogTask purchaseTask = new UpgradeDialogTask(this, _activity2, item, clickListener, presetListener);
                this.contentPackDialog = buildOptionsDialog(_activity2, item, new DialogDismissListener(this, _activity2, name, sku, purchaseTask, openTask, refreshTask), presetListener, clickListener);
                this.contentPackDialog.show(_activity2.getFragmentManager(), null);
            }
        }
    }

    /**
     * A lockable item returns false, so its long press is not consumed and there is no haptic
     * feedback. Other items get haptics and then the base handling.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (getItem(position) instanceof LockableItem) {
            return false;
        }
        performHaptic(view);
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * released is reset before initLoader, so postDelayedRunnable calls made after the refresh run
     * again instead of being dropped.
     */
    public void refresh() {
        clear();
        this.released = false;
        initLoader();
    }

    /**
     * The description is always empty. A progress HUD from ProgressHud.showHud is attached to the
     * dialog before it is shown.
     */
    private PresetDialog createPresetDialog(BaseActivity activity, LibraryUnit rawItem, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener onInstalledListener) {
        PresetDialog pipDialog = new PresetDialog();
        ColorPresetItem item = (ColorPresetItem) rawItem;
        pipDialog.setPresetSet(item);
        pipDialog.setPresetTitle(item.getPresetName());
        pipDialog.setDialogTitle(item.getTitle());
        pipDialog.setDescription("");
        pipDialog.setOnDismissListener(dismissListener);
        pipDialog.setButtonListener(onInstalledListener);
        pipDialog.setProgressHud(ProgressHud.showHud(activity, null, false, 0, null));
        return pipDialog;
    }

    /**
     * released is set first, so pending postDelayedRunnable timers drop their runnables. Listener
     * and loader become null, so getListener and getLoader return null afterwards. Only thumbnail
     * tasks are cancelled here. Registered downloads stay in downloadTasks.
     */
    public void release() {
        this.released = true;
        this.listener = null;
        this.loader = null;
        for (String key : this.itemsByKey.keySet()) {
            ColorPresetItem item = this.itemsByKey.get(key);
            if (item != null) {
                CancellableTask task = item.getTask();
                if (task != null) {
                    task.cancel();
                    item.setTask(null);
                }
            }
        }
        this.itemsByKey.clear();
        this.keys.clear();
        lockStates.clear();
        super.release();
    }

    /**
     * Queues a TidListTask on the primary network manager for the given ids. Its listener passes
     * the result to the callback.
     */
    void addItemsByIds(ArrayList<Long> tids, final LoadCallback callback) {
        NetworkManager manager = NetworkManager.getInstance();
        manager.addTask(new TidListTask(manager, tids, new ItemListListener(this, callback)));
    }

    /**
     * Binds grid rows for color preset items and starts, cancels and reattaches their downloads.
     * Each item keeps its view holder, item holder and task, so these methods can reach the row.
     */
    public class DownloadLoader extends UnitViewHelper.LabeledUnitAdapter<LibraryUnit> {
        private DownloadLoader() {
        }

        public void rebindItem(ColorPresetItem item) {
            // Does nothing until setSelectedState has stored a view holder on the item.
            LibraryAdapter3.ItemViewHolder holder = item.viewHolder;
            if (holder != null) {
                startDownload(item, holder);
            }
        }

        void cancelDownload(ColorPresetItem item) {
            // Runs only when the item has both a bound holder and a running task. Otherwise the
            // click does nothing.
            if (!(item.itemHolder == null || item.downloadTask == null)) {
                item.downloadTask.cancel();
                item.downloadTask = null;
                LibraryAdapter3.getDownloadTasks().remove(item.getPresetName());
                // An unselected row is reset through resetDownload. A selected row is switched
                // back to its download button here, with progress at zero.
                if (!item.itemHolder.selected) {
                    resetDownload(item.itemHolder);
                    return;
                }
                item.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
                item.viewHolder.downloadButton.setVisibility(View.VISIBLE);
                item.viewHolder.progressBar.setProgress(0);
                item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        public LibraryAdapter3.ItemViewHolder createViewHolder(View rowView) {
            return new LibraryAdapter3.ItemViewHolder(rowView);
        }

        private DownloadTask.Callback createDownloadCallback(File file, ColorPresetItem item, NetworkManager manager) {
            return new ColorPresetDownloadListener(this, item, file, manager);
        }

        /**
         * When a download for this preset name is still registered, it is attached to the item
         * with a new callback bound to this item. The cancel button is wired to it, so progress
         * and cancel reach the row that is bound now.
         */
        private void restoreDownload(ColorPresetItem item) {
            DownloadTask task = (DownloadTask) LibraryAdapter3.getDownloadTasks().get(item.getPresetName());
            if (task != null) {
                item.downloadTask = task;
                item.downloadTask.setCallback(createDownloadCallback(new File(TemplateParser.getTempDir() + File.separator + item.getPresetPath() + ".dzp"), item, NetworkManager.getSecondaryInstance()));
                item.viewHolder.cancelButton.setOnClickListener(new DownloadClickListener3(this, item));
            }
        }

        void startDownload(ColorPresetItem item, LibraryAdapter3.ItemViewHolder holder) {
            // Without a network, only a toast is shown. The row and maps stay unchanged.
            if (!App.isNetworkAvailable()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setOnClickListener(new DownloadClickListener3(this, item));
            NetworkManager manager = NetworkManager.getSecondaryInstance();
            File file = new File(TemplateParser.getTempDir() + File.separator + item.getPresetPath() + ".dzp");
            // Any existing .dzp file at the target path is deleted before the new download starts.
            if (file.exists()) {
                file.delete();
            }
            // URI.create throws on a space, so spaces are escaped first. For example, "a b"
            // becomes "a%20b". Other illegal characters make it throw, and the row is reset.
            URI uri;
            try {
                uri = URI.create(item.getPresetName().replace(" ", "%20"));
            } catch (IllegalArgumentException e) {
                Log.e("CLColorPresetLib", e.toString());
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                return;
            }
            item.downloadTask = new DownloadTask(manager, uri, file, createDownloadCallback(file, item, manager));
            // The task is registered under the preset name before it is queued, so a row rebound
            // while it runs can find it in restoreDownload.
            LibraryAdapter3.getDownloadTasks().put(item.getPresetName(), item.downloadTask);
            manager.addTask(item.downloadTask);
            // The download goes on the secondary manager. This content request goes on the primary
            // manager, with a ColorPresetCallback.
            NetworkManager manager2 = NetworkManager.getInstance();
            manager2.addTask(new ContentRequest(manager2, new ColorPresetCallback(this)));
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<LibraryUnit> binding, boolean selected) {
            super.setSelectedState(binding, selected);
            ItemBinder.ItemViewHolder<LibraryUnit> holder = (ItemBinder.ItemViewHolder<LibraryUnit>) binding;
            ColorPresetItem item = (ColorPresetItem) holder.item;
            LibraryAdapter3.ItemViewHolder viewHolder = (LibraryAdapter3.ItemViewHolder) binding.tag;
            // cancelDownload and rebindItem reach the row through these two references, so they
            // must be set here before any download action.
            item.viewHolder = viewHolder;
            item.itemHolder = holder;
            restoreDownload(item);
            if (item.isFreePreset()) {
                // Hidden icons are INVISIBLE rather than GONE, so they keep their layout space.
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
            } else {
                LibraryAdapter3.this.showItemDetails(item, viewHolder.lockIcon);
            }
            if (item.isNewBadgeVisible()) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.INVISIBLE);
            }
            viewHolder.animateIcon.setVisibility(View.INVISIBLE);
            if (item.isPresetApplied()) {
                viewHolder.animateIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.animateIcon.setVisibility(View.INVISIBLE);
            }
            viewHolder.frame.setBackground(App.getAppResources().getDrawable(R.drawable.icon_library_thin_item_frame));
            if (item.isPresetDownloaded()) {
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                viewHolder.caption2.setVisibility(View.VISIBLE);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                // For a downloaded preset, the check icon follows the selection.
                if (selected) {
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                }
            } else if (item.downloadTask != null) {
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                if (selected) {
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                    viewHolder.caption2.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setOnClickListener(new DownloadClickListener4(this, item, viewHolder));
                    return;
                }
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                viewHolder.caption2.setVisibility(View.VISIBLE);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Looks up each row subview once by id and keeps it for the row's lifetime.
     */
    public static class ItemViewHolder extends UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder {
        public final TextView caption2;
        public final ImageView downloadButton;
        public final ImageView cancelButton;
        public final ProgressBar progressBar;
        public final ImageView frame;
        public final ImageView mask;
        public final ImageView warningIcon;
        public final ImageView newBadge;
        public final ImageView animateIcon;
        public final ImageView lockIcon;
        public final ImageView checkIcon;
        public final ImageView statusIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.caption2 = (TextView) itemView.findViewById(R.id.library_unit_caption);
            this.downloadButton = (ImageView) itemView.findViewById(R.id.library_unit_download);
            this.cancelButton = (ImageView) itemView.findViewById(R.id.library_unit_cancel);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_download);
            this.frame = (ImageView) itemView.findViewById(R.id.library_unit_frame);
            this.mask = (ImageView) itemView.findViewById(R.id.library_unit_mask);
            this.warningIcon = (ImageView) itemView.findViewById(R.id.library_unit_warning_icon);
            this.newBadge = (ImageView) itemView.findViewById(R.id.library_unit_new);
            this.animateIcon = (ImageView) itemView.findViewById(R.id.library_unit_animate);
            this.lockIcon = (ImageView) itemView.findViewById(R.id.library_unit_lock);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.library_unit_selected);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.library_unit_unselected);
        }
    }

    public boolean isReleased() {
        return this.released;
    }

    public boolean isPending() {
        return this.refreshing;
    }

    /**
     * Clears the pending flag reported by isPending before scheduleHide.
     */
    public void finishLoading() {
        this.refreshing = false;
        scheduleHide();
    }

    public void requestItems(ArrayList<Long> tids, LoadCallback callback) {
        addItemsByIds(tids, callback);
    }

    /**
     * Returns the live list, not a copy. Changes made by a caller change the adapter's list.
     */
    public ArrayList<String> getKeys() {
        return this.keys;
    }

    /**
     * Returns the live map. postDelayedRunnable checks its emptiness and release() clears it.
     */
    public Map<String, ColorPresetItem> getItemsByKey() {
        return this.itemsByKey;
    }

    public DownloadLoader getLoader() {
        return this.loader;
    }

    public void postRefreshDelayed() {
        postDelayedRunnable(new NotifyRunnable(this));
    }

    /** Goes on with a click that the lock or download checks held back. */
    void selectItemAt(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    /**
     * Returns the same static map as getPendingTasks.
     */
    static HashMap<String, LockableItem.LockState> getLockStates() {
        return lockStates;
    }

    static LibraryTabs.ItemListener getListener(LibraryAdapter3 adapter) {
        return adapter.listener;
    }

    static void setDialogEnabled(LibraryAdapter3 adapter, boolean enabled) {
        adapter.dialogEnabled = enabled;
    }

    static boolean isVisibleFlag(LibraryAdapter3 adapter) {
        return adapter.dialogEnabled;
    }

    static void setDialog(LibraryAdapter3 adapter, BaseOptionsDialog dialog) {
        adapter.contentPackDialog = dialog;
    }

    static void setPresetDialog(LibraryAdapter3 adapter, PresetDialog dialog) {
        adapter.dialog = dialog;
    }

    /**
     * Returns the current DownloadLoader, which is null after release().
     */
    static DownloadLoader getAdView(LibraryAdapter3 adapter) {
        return adapter.loader;
    }

    /**
     * showItemDetailsOf, applyColorPreset and bindItem all do the same thing: flush the pending
     * lock states, then post the lock icon update.
     */
    static void showItemDetailsOf(LibraryAdapter3 adapter, ColorPresetItem item, View view) {
        adapter.flushAndShowDetails(item, view);
    }

    static void applyColorPreset(LibraryAdapter3 adapter, ColorPresetItem item, View view) {
        adapter.flushAndShowDetails(item, view);
    }

    static void bindItem(LibraryAdapter3 adapter, ColorPresetItem item, View view) {
        adapter.flushAndShowDetails(item, view);
    }

    /**
     * postRunnable and postDelayedRunnableOf both go to postDelayedRunnable, with its 100 ms
     * polling.
     */
    static void postRunnable(LibraryAdapter3 adapter, Runnable runnable) {
        adapter.postDelayedRunnable(runnable);
    }

    static void postDelayedRunnableOf(LibraryAdapter3 adapter, Runnable runnable) {
        adapter.postDelayedRunnable(runnable);
    }

    /**
     * applySelection, restoreSelection, handleItemAction, handleItemClick and openItemAt each go
     * on with the base click through selectItemAt.
     */
    static void applySelection(LibraryAdapter3 adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItemAt(parent, view, position, id);
    }

    static void restoreSelection(LibraryAdapter3 adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItemAt(parent, view, position, id);
    }

    static void handleItemAction(LibraryAdapter3 adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItemAt(parent, view, position, id);
    }

    static void handleItemClick(LibraryAdapter3 adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItemAt(parent, view, position, id);
    }

    static void openItemAt(LibraryAdapter3 adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItemAt(parent, view, position, id);
    }
}
