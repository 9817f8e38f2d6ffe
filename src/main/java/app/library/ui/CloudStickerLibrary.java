/*
 * Builds the sticker list adapter. The constructor adds the shared "get more" entry before
 * anything else, unpacks bundled raw zip resources for the current aspect into the template
 * directory, then scans that directory on a single-thread executor. The static pip and wide keys
 * cache server results. ensurePipReady and ensureWideReady either reuse those keys or queue
 * network tasks, and applyPipSelection and applyWideSelection record them as visited and clear the
 * new-content flags. StickerItemBinder draws the new badge and selection icon for each item type,
 * and the click handlers treat position 0 as the "get more" entry.
 */
package app.library.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import app.core.ActionPreferences;
import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.StickerItem2;
import app.iap.Analytics;
import app.iap.TemplateParser;
import app.net.fonts.EffectListTask;
import app.net.fonts.PagedEffectTask;
import app.network.NetworkManager;
import app.util.SettingsStore;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Cloud Sticker Library
 */

public class CloudStickerLibrary extends LibraryAdapter<LibraryUnit> {

    /**
     * Shows the new badge and selected icon according to item type. The "get more" entry is never
     * drawn as selected.
     */
    static class StickerItemBinder extends UnitViewHelper.LabeledUnitAdapter<LibraryUnit>{
        @Override
        public Object createViewHolder(View view) {
            return new LibraryAdapter4.ItemViewHolder(view);
        }

        /**
         * The badge checks run in order, so when an item matches more than one type, the last
         * matching check decides. The selected icon always starts hidden here, and only
         * setSelectedState reveals it.
         */
        @Override
        public void bindItem(ItemBinder.ItemViewHolder<LibraryUnit> itemView) {
            super.bindItem(itemView);

            boolean showNewIcon = false;
            if (itemView.item instanceof StickerItem2) {
                StickerItem2 item = (StickerItem2) itemView.item;
                showNewIcon = item.isMissing();
                item.getItemCount();
            }
            if (itemView.item instanceof StickerItem2.GetMoreStickerItem) {
                showNewIcon = ((StickerItem2.GetMoreStickerItem) itemView.item).isStoreAvailable();
            }
            if (itemView.item instanceof ParticleUnit) {
                showNewIcon = ((ParticleUnit) itemView.item).needsCheck();
            }

            // The tag holds the LibraryAdapter4.ItemViewHolder built by createViewHolder, so every
            // bound view is expected to come from this binder.
            LibraryAdapter4.ItemViewHolder view = (LibraryAdapter4.ItemViewHolder) itemView.tag;
            view.selectedIcon.setVisibility(View.INVISIBLE);
            if (showNewIcon) {
                view.newBadge.setVisibility(View.VISIBLE);
            } else {
                view.newBadge.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * There are three branches. The "get more" entry is always drawn unselected, and selecting
         * it marks both the pip and wide content as visited. A ParticleUnit or sticker shows the
         * selected icon and hides its badge when selected, and its new flag is cleared so the
         * badge stays off after deselection. Deselecting shows the badge again only while the flag
         * is still set.
         */
        @Override
        public void setSelectedState(ItemBinder.ViewHolder<LibraryUnit> itemView, boolean selected) {
            ItemBinder.ItemViewHolder holder = (ItemBinder.ItemViewHolder) itemView;
            // The comparison is by identity, so this branch matches only the shared instance
            // returned by getMoreItem.
            if (holder.item == StickerItem2.getMoreItem()) {
                super.setSelectedState(itemView, false);
                LibraryAdapter4.ItemViewHolder view = (LibraryAdapter4.ItemViewHolder) itemView.tag;
                view.newBadge.setVisibility(View.INVISIBLE);
                view.selectedIcon.setVisibility(View.INVISIBLE);
                view.caption.setVisibility(View.VISIBLE);
                if (selected) {
                    // Both the pip and the wide visited ids are updated, whichever one the entry
                    // stands for.
                    applyPipSelection();
                    applyWideSelection();
                }
            } else if (holder.item instanceof ParticleUnit) {
                super.setSelectedState(itemView, selected);
                ParticleUnit item2 = (ParticleUnit) holder.item;
                LibraryAdapter4.ItemViewHolder view = (LibraryAdapter4.ItemViewHolder) itemView.tag;
                view.newBadge.setVisibility(View.VISIBLE);
                if (selected) {
                    view.selectedIcon.setVisibility(View.VISIBLE);
                    view.caption.setVisibility(View.VISIBLE);
                    view.newBadge.setVisibility(View.INVISIBLE);
                    if (item2.needsCheck()) {
                        item2.setChecked(false);
                    }
                } else {
                    if (item2.needsCheck()) {
                        view.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        view.newBadge.setVisibility(View.INVISIBLE);
                    }
                    view.selectedIcon.setVisibility(View.INVISIBLE);
                    view.caption.setVisibility(View.VISIBLE);
                }
            } else {
                super.setSelectedState(itemView, selected);
                StickerItem2 item2 = (StickerItem2) holder.item;
                LibraryAdapter4.ItemViewHolder view = (LibraryAdapter4.ItemViewHolder) itemView.tag;
                view.newBadge.setVisibility(View.VISIBLE);
                if (selected) {
                    view.selectedIcon.setVisibility(View.VISIBLE);
                    view.caption.setVisibility(View.VISIBLE);
                    view.newBadge.setVisibility(View.INVISIBLE);
                    if (item2.isMissing()) {
                        item2.setCheckedFlag(false);
                    }
                } else {
                    if (item2.isMissing()) {
                        view.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        view.newBadge.setVisibility(View.INVISIBLE);
                    }
                    view.selectedIcon.setVisibility(View.INVISIBLE);
                    view.caption.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Pairs a target name under the template directory with the raw resource id of a zip that is
     * unpacked to that name.
     */
    private static class RawEntry {
        public final String key;
        public final int resId;
        public RawEntry(String key, int resId) {
            this.key = key;
            this.resId = resId;
        }
    }

    public static final String TAG = "Pc";

    /**
     * Fixed names exposed through getBuiltinNameList. Nothing else in this class reads them.
     */
    public static final String[] builtinNames = {
            "pdra_mangaline_1",
            "pdra_mangaline_2",
            "pdra_mangaline_3",
            "pdra_mangaline_4",
            "pdra_mangaline_5",
            "pdra_mangaline_6",
            "pdra_mangaline_7",

            "Photoframe 12",
            "Photoframe 13",
            "Photoframe 14",
            "Photoframe 15",
            "Photoframe 17",
            "Photoframe 18",
            "Photoframe 19",
            "Photoframe 21",
    };

    /**
     * Arrays.asList returns a fixed-size list backed by builtinNames, so add and remove calls on
     * it throw.
     */
    public static final List<String> builtinNameList = Arrays.asList(builtinNames);

    /**
     * Bundled zips for the landscape aspect, which getItems uses when the movie is neither square
     * nor portrait.
     */
    public static final HashMap<String, RawEntry> defaultResources = new HashMap<>();

    /**
     * Bundled zips for portrait. The keys match the landscape map, but each key points to a 9:16
     * resource.
     */
    public static final HashMap<String, RawEntry> resources9x16 = new HashMap<>();

    /**
     * Bundled zips for square. Two keys carry a _1_1 suffix, and prepareFiles removes the
     * unsuffixed pair in square mode and the suffixed pair in landscape mode, so only one variant
     * of each is listed.
     */
    public static final HashMap<String, RawEntry> resources1x1 = new HashMap<>();

    static {
        // All three maps receive five entries in the same order. A map's key is both the unzip
        // target and the name checked for existence.
        RawEntry rawEntry = new RawEntry("camera_focus", R.raw.camera_focus);
        defaultResources.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("like_default_anime", R.raw.like);
        defaultResources.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("photoframe_05", R.raw.photoframe_05);
        defaultResources.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("road_trip", R.raw.road_trip);
        defaultResources.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("tropical_island", R.raw.tropical_island);
        defaultResources.put(rawEntry.key, rawEntry);

        // 9x16 definition
        rawEntry = new RawEntry("camera_focus", R.raw.camera_focus_9_16);
        resources9x16.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("like_default_anime", R.raw.like_9_16);
        resources9x16.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("photoframe_05", R.raw.photoframe_05_9_16);
        resources9x16.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("road_trip", R.raw.road_trip_9_16);
        resources9x16.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("tropical_island", R.raw.tropical_island_9_16);
        resources9x16.put(rawEntry.key, rawEntry);

        // 1x1 definition
        rawEntry = new RawEntry("camera_focus", R.raw.camera_focus);
        resources1x1.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("like_default_anime", R.raw.like);
        resources1x1.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("photoframe_05_1_1", R.raw.photoframe_05_1_1);
        resources1x1.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("road_trip_1_1", R.raw.road_trip_1_1);
        resources1x1.put(rawEntry.key, rawEntry);

        rawEntry = new RawEntry("tropical_island", R.raw.tropical_island);
        resources1x1.put(rawEntry.key, rawEntry);
    }

    /**
     * One single-thread pool is shared by every instance, so directory scans run one at a time in
     * the order they are submitted.
     */
    public static Executor downloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * prepareFiles submits its scan through this field, which defaults to the shared pool.
     */
    public Executor executor = downloadExecutor;
    /**
     * Holds the last DirectoryScanTask submitted. It stays unset when the listing is missing or
     * empty.
     */
    public Runnable fileLoadTask;
    /**
     * Set by release(). Being volatile, the write is seen by other threads without locking.
     */
    public volatile boolean released = false;
    public LibraryTabs.ItemListener listener;
    /**
     * The wide and pip keys are static, so all instances share them. A null or empty key makes
     * ensureWideReady or ensurePipReady go to the network.
     */
    public static String wideKey = null;
    public static String pipKey = null;

    /**
     * The order matters. The binder is created before the holder factory that wraps it, the "get
     * more" entry is added before the scan so it sits at position 0, and the pip check starts
     * last.
     */
    public CloudStickerLibrary(BaseActivity activity, boolean addMoreItem, LibraryTabs.ItemListener listener) {
        super(activity, R.layout.layout_library_item);

        this.listener = listener;
        binder = new StickerItemBinder();
        setHolderFactory(new DefaultHolderFactory(binder));

        StickerItem2.GetMoreStickerItem moreItem = StickerItem2.getMoreItem();
        // getMoreItem is compared by identity elsewhere, so this flag is set on the one shared
        // object.
        moreItem.setAnimated(false);
        add(moreItem);
        if (moreItem.hasAnimationIcon()) {
            Analytics.logEvent("GetMoreIcon", "CloudStickerLibrary", "onShow", moreItem.isAnimationEnabled() ? "animation_icon" : "stable_icon");
        }
        prepareFiles(activity, addMoreItem);
        initLibrary(activity);
    }

    /**
     * The method has two steps. First it unpacks any zip of the current aspect whose target path
     * is missing. Then it lists the template directory, filters it by aspect, sorts it, and queues
     * a DirectoryScanTask with isCategory passed through. A target that already exists, even from
     * an earlier partial unzip, is left as it is.
     */
    public final void prepareFiles(Context context, boolean isCategory) {
        for (RawEntry entry : getItems()) {
            String dest = TemplateParser.getAspectSuffixDir() + File.separator;
            File file = new File(dest + entry.key);

            if (!file.exists()) {
                InputStream is = context.getResources().openRawResource(entry.resId);
                TemplateParser.unzipFile(file, is);
                IoUtils.close(is);
            }
        }

        // The directory is listed after the unpack loop, so newly unzipped entries are included.
        File templateRoot = new File(TemplateParser.getAspectSuffixDir());
        if (templateRoot.exists()) {
            File[] files;
            // In square mode the landscape photoframe_05 and road_trip folders are dropped, and
            // the contents of the _1_1 directory are appended. For example, a listing of
            // camera_focus, photoframe_05 and photoframe_05_1_1 becomes camera_focus and
            // photoframe_05_1_1, followed by the _1_1 files.
            if (MovieView.isSquare()) {
                File[] originFiles = templateRoot.listFiles();
                List<File> resultFiles = new ArrayList<>();
                for (int i = 0; i < originFiles.length; i++) {
                    if("photoframe_05".equals(originFiles[i].getName()) || "road_trip".equals(originFiles[i].getName())) {
                        continue;
                    }else resultFiles.add(originFiles[i]);
                }
                // A new array is built only when something was removed. Otherwise the listing is
                // kept as it is.
                if (resultFiles.size() != originFiles.length) {
                    originFiles = resultFiles.toArray(new File[resultFiles.size()]);
                }

                File customResFile = new File(TemplateParser.getOrCreateDir("_1_1"));
                File[] customRes = customResFile.listFiles();
                files = Arrays.copyOf(originFiles, originFiles.length + customRes.length);
                System.arraycopy(customRes, 0, files, originFiles.length, customRes.length);
            } else {
                files = templateRoot.listFiles();
                // Landscape drops the square-only _1_1 folders. Portrait uses the listing
                // unchanged.
                if (!MovieView.isPortrait()){   // landscape
                    List<File> resultFiles = new ArrayList<>();
                    for (int i = 0; i < files.length; i++) {
                        if ("photoframe_05_1_1".equals(files[i].getName()) || "road_trip_1_1".equals(files[i].getName())) {
                            continue;
                        } else resultFiles.add(files[i]);
                    }
                    if (resultFiles.size() != files.length) {
                        files = resultFiles.toArray(new File[resultFiles.size()]);
                    }
                }
            }
            // With nothing to scan, no task is created and fileLoadTask keeps its previous value.
            if (files == null || files.length <= 0)
                return;
            // The files are sorted before the scan, so the task receives them already in order.
            Arrays.sort(files, new FileNameComparator(this));
            fileLoadTask = new DirectoryScanTask(this, files, isCategory);
            executor.execute(fileLoadTask);
        }
    }

    /**
     * Square is checked first, so it wins even when isPortrait would also report true.
     * getDownloadedFiles makes the same choice.
     */
    public Collection<RawEntry> getItems() {
        if (MovieView.isSquare()) {
            return resources1x1.values();
        } else
            return (MovieView.isPortrait() ? resources9x16 : defaultResources).values();
    }

    /**
     * Refreshing does nothing here. The list content comes from the constructor's prepareFiles and
     * initLibrary calls.
     */
    @Override
    public void refresh() {

    }

    /**
     * Starts the pip check. Its SyncCheckCallback carries a SyncCallback for the step that
     * follows.
     */
    public final void initLibrary(final BaseActivity activity) {
        final SyncCallback preAction = new SyncCallback(this);
        ensurePipReady(activity, new SyncCheckCallback(this, activity, preAction));
    }

    /**
     * Uses the cached pip key when present, otherwise requests it from the server.
     *
     * @param context Android context
     * @param action  Next action to perform, may be null
     */
    public static void ensurePipReady(final Context context, final ResultCallback2 action) {
        if (!StringUtils.isEmpty(pipKey)) {
            // When the cached key differs from the stored visited ids, the new-sticker flag is
            // raised before the result is reported. With a cached key, the action runs at once on
            // the caller's thread, and a null action is skipped.
            if (!SettingsStore.getVisitedStickerIds(context).equals(pipKey)) {
                SettingsStore.setCloudSticker(context, true);
            }
            if (action != null) {
                action.onResult(true, pipKey);
            }
            return;
        }
        final NetworkManager nm = NetworkManager.getInstance();
        // Without a cached key, page 0 of the "NEW" "pip" list is requested, and
        // CategorySyncCallback receives the action, null or not.
        nm.addTask(new PagedEffectTask(nm, 0, "NEW", "pip", new CategorySyncCallback(context, action)));
    }

    /**
     * Works like ensurePipReady, using the wide key, the visited folder ids and the folder-new
     * flag. Without a cached key it requests the "NEW" "16_9" effect list.
     */
    public static void ensureWideReady(final Context context, final ResultCallback2 action) {
        if (!StringUtils.isEmpty(wideKey)) {
            if (!SettingsStore.getVisitedStickerFolderIds(context).equals(wideKey)) {
                SettingsStore.setCloudStickerFolderNew(context, true);
            }
            if (action != null) {
                action.onResult(true, wideKey);
            }
            return;
        }
        final NetworkManager nm = NetworkManager.getInstance();
        nm.addTask(new EffectListTask(nm, 1, "NEW", "16_9", new ProductSyncCallback(context, action)));
    }
    /**
     * Set in the constructor and cleared by release().
     */
    public StickerItemBinder binder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView is passed, so the superclass never receives a recycled view.
        View view = super.getView(position, null, parent);
        LibraryUnit item = getItem(position);

        if (item == StickerItem2.getMoreItem()) {
            ImageView thumbnail = (ImageView) view.findViewById(R.id.library_unit_thumbnail);
            if (thumbnail.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) thumbnail.getDrawable();
                // AnimationDrawable.start has no effect while the animation is running, so
                // stopping first makes the thumbnail replay from its first frame.
                animation.stop();
                animation.start();
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Position 0 is the "get more" entry. Offline, only a toast appears. Online, a
        // LibraryAdapter4 for the "NEW" category is handed to the listener.
        if (position == 0) {
            if (!App.isNetworkAvailable()) {
                App.showShortToast(R.string.network_not_available);
            } else {
                listener.onItemLoaded(new LibraryAdapter4(context, "NEW", false, listener, null, null, null));
                StickerItem2.GetMoreStickerItem moreItem = StickerItem2.getMoreItem();
                if (moreItem.hasAnimationIcon()) {
                    Analytics.logEvent("GetMoreIcon", "CloudStickerLibrary", "onClick", moreItem.isAnimationEnabled() ? "animation_icon" : "stable_icon");
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed and skips the haptic feedback and the
        // superclass handler.
        if (position == 0)
            return false;
        performHaptic(view);
        clearNewMark(view, position);
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * Clears the new flag of a sticker or particle and hides its badge view. Other item types and
     * null items are left untouched, and a missing badge view is skipped.
     */
    public final void clearNewMark(View itemView, int position) {
        LibraryUnit item = getItem(position);

        if (item == null) {
            return;
        }

        if (item instanceof StickerItem2) {
            StickerItem2 item2 = (StickerItem2) item;
            if (item2.isMissing()) {
                item2.setCheckedFlag(false);
                ImageView badgeView = (ImageView) itemView.findViewById(R.id.library_unit_new);
                if (badgeView != null) {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (item instanceof ParticleUnit) {
            ParticleUnit particle = (ParticleUnit) item;
            if (particle.needsCheck()) {
                particle.setChecked(false);
                ImageView badgeView = (ImageView) itemView.findViewById(R.id.library_unit_new);
                if (badgeView != null) {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * released is set before the binder is dropped and the superclass releases its state.
     */
    @Override
    public void release() {
        released = true;
        binder = null;
        super.release();
    }

    /**
     * Returns the live static map, so changes made by callers affect every adapter.
     */
    public static HashMap getDefaultResources() {
        return defaultResources;
    }

    /**
     * Picks the resource map for the current aspect, with the same precedence as getItems.
     */
    public static HashMap<String, RawEntry> getDownloadedFiles(){
        if (MovieView.isSquare()) {
            return resources1x1;
        } else
            return MovieView.isPortrait() ? resources9x16 : defaultResources;
    }

    public static HashMap get1x1Resources(){
        return resources1x1;
    }

    public static String getTag() {
        return TAG;
    }

    public static List getBuiltinNameList() {
        return builtinNameList;
    }

    public static String getWideKey() {
        return wideKey;
    }

    public static String getPipKey() {
        return pipKey;
    }

    /**
     * Returns the value just stored.
     */
    public static String setPipKey(String key) {
        pipKey = key;
        return pipKey;
    }

    public static String setWideKey(String key) {
        wideKey = key;
        return wideKey;
    }

    /**
     * Always queues a network request for one "NEW" "16_9" entry, without checking the cached wide
     * key. VersionCheckCallback receives fresh ActionPreferences and no follow-up action.
     */
    public static void queueNewTask() {
        ActionPreferences prefs = new ActionPreferences();
        final NetworkManager nm = NetworkManager.getInstance();
        EffectListTask wide = new EffectListTask(nm, 1, "NEW", "16_9", new VersionCheckCallback(prefs, null));
        wide.setCount(1);
        nm.addTask(wide);
    }

    /**
     * The new flag is always cleared, but the visited ids are stored only when the device is
     * online and a pip key exists. If the device is offline, the next ensurePipReady with a cached
     * key finds the ids still differ and raises the flag again.
     */
    public static void applyPipSelection() {
        // update visited ids
        SettingsStore.setCloudSticker(App.getAppContext(), false);
        if (App.isNetworkAvailable() && !StringUtils.isEmpty(pipKey)) {
            SettingsStore.setVisitedStickerIds(App.getAppContext(), pipKey);
        }
    }

    /**
     * Works like applyPipSelection, for the wide key and the folder flag and ids.
     */
    public static void applyWideSelection() {
        // update visited ids
        SettingsStore.setCloudStickerFolderNew(App.getAppContext(), false);
        if (App.isNetworkAvailable() && !StringUtils.isEmpty(wideKey)) {
            SettingsStore.setVisitedStickerFolderIds(App.getAppContext(), wideKey);
        }
    }

    /**
     * Receives a success flag and a key. In this class it is called with true and the cached key.
     */
    public interface ResultCallback2 {
        void onResult(boolean success, String data);
    }
}
