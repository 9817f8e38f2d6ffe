/*
 * Runs the editor's library panel: it finds every tab view once, gives each a click listener, and
 * for a chosen tab builds a LibraryPageAdapter, shows it in the grid or the list AdapterView, and
 * sets which tabs are visible. Two tab levels are tracked apart: selectedTabId is the main tab set
 * by selectTab, and lastTabId is the sub-tab set by onTabClicked or setSelectedTab.
 * updateTabVisibilitiesForTab reads the first and updateTabVisibilities the second. Only one
 * adapter is live in currentItem, and setCurrentItem releases the old one before attaching a new
 * one. Adapters call back through the LibraryTabs.ItemListener methods (onItemLoaded,
 * setItemPosition, showEmpty, onBack), and the callback field gates loading and selection.
 */
package app.drive.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.core.ActionPreferences;
import app.editor.EventBus;
import app.editor.items.LibraryUnit;
import app.iap.DeviceCapabilityManager;
import app.iap.MediaQuery;
import app.library.ui.LibraryAdapter;
import app.library.ui.LibraryAdapter2;
import app.library.ui.LibraryAdapter3;
import app.library.ui.LibraryAdapter4;
import app.library.ui.LibraryListAdapter;
import app.library.ui.LibraryPageAdapter;
import app.library.ui.LibraryTabs;
import app.library.ui.CloudStickerLibrary;
import app.library.ui.FxLibraryAdapter;
import app.library.ui.MusicLibrary;
import app.library.ui.SoundClipLibraryFragment;
import app.library.ui.TitleLibrary;
import app.library.ui.TransitionAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryPanel implements LibraryTabs.ItemListener {
    public final EditorActivity activity;
    public final AdapterView<ListAdapter> gridView;
    public final AdapterView<ListAdapter> listView;
    public final View listContainer;
    public final View musicTitleView;
    public final TextView titleText;
    public final View sortButton;
    public final TextView emptyText;
    /**
     * Either gridView or listView, whichever holds currentItem; null after resetState until
     * showGridView or showListView runs again.
     */
    public AdapterView<ListAdapter> activeView;
    /**
     * The one adapter being shown; releaseCurrentItem calls its release and sets it to null.
     */
    public LibraryPageAdapter currentItem;
    /**
     * While this is null, selectTab and onItemLoaded return at once, so no tab can be opened.
     */
    public EditorActivity.EditorStage callback;
    /**
     * Main tab id, with 0 meaning none; updateTabVisibility and updateTabVisibilitiesForTab read
     * it.
     */
    public int selectedTabId;
    /**
     * Sub-tab id, with 0 meaning none; onTabClicked ignores a click on this tab, and
     * updateTabVisibilities switches on it.
     */
    public int lastTabId;
    /**
     * Every id here must exist under library_tabs_content, because initTabs and the loops in
     * selectTab and clearTabListeners call methods on the looked-up views without null checks.
     */
    public static final int[] tabIds = new int[]{
            R.id.tab_video
            , R.id.tab_photo
            , R.id.tab_audio
            , R.id.tab_effect
            , R.id.tab_title
            , R.id.tab_pip_video
            , R.id.tab_pip_photo
            , R.id.tab_sticker
            , R.id.tab_new
            , R.id.tab_top
            , R.id.tab_premium
            , R.id.tab_free
            , R.id.tab_transition
            , R.id.tab_color_preset
            , R.id.tab_color_preset_new
            , R.id.tab_color_preset_top
            , R.id.tab_color_preset_premium
            , R.id.tab_dz_sound_clip
            , R.id.tab_bgm_sound_clip
    };
    /**
     * These are the same nine ids that initTabs gives normalTabClickListener; onTabClicked and
     * setSelectedTab change the selected state only on them.
     */
    public static final int[] subTabIds = new int[]{
            R.id.tab_new
            , R.id.tab_top
            , R.id.tab_premium
            , R.id.tab_free
            , R.id.tab_color_preset_new
            , R.id.tab_color_preset_top
            , R.id.tab_color_preset_premium
            , R.id.tab_dz_sound_clip
            , R.id.tab_bgm_sound_clip
    };
    /**
     * Filled once by initTabs and keyed by resource id; the capacity is the number of ids it will
     * hold.
     */
    public final SparseArray<View> tabViews = new SparseArray<View>(tabIds.length);
    /**
     * Its stickerNew and soundNew values decide the NEW badges in updateTabVisibilitiesForTab.
     */
    public final ActionPreferences actionPrefs = new ActionPreferences();
    public final View.OnClickListener normalTabClickListener = new CommandClickListener(this);
    public final View.OnClickListener specialTabClickListener = new SelectClickListener(this);
    /**
     * setCurrentItem puts this on every adapter as its item click listener.
     */
    public final View.OnClickListener folderClickListener = new ConfirmClickListener(this);

    /**
     * All views are looked up under library_rooms, and the casts assume the layout types match.
     * initTabs runs last, once the listener fields exist.
     */
    public LibraryPanel(EditorActivity activity) {
        this.activity = activity;
        View container = activity.findViewById(R.id.library_rooms);

        gridView = (AdapterView<ListAdapter>) container.findViewById(R.id.library_gridview);
        listView = (AdapterView<ListAdapter>) container.findViewById(R.id.library_listview);
        listContainer = container.findViewById(R.id.library_listview_container);
        musicTitleView = container.findViewById(R.id.library_music_title);
        titleText = (TextView) container.findViewById(R.id.library_title_text);
        sortButton = container.findViewById(R.id.btn_sort);
        emptyText = (TextView) container.findViewById(R.id.library_empty_textView);

        View tabRoot = container.findViewById(R.id.library_tabs_content);
        initTabs(tabRoot);
    }

    public void setSelectedTab(int tabId) {
        // Marks only the sub-tabs. The adapter stays as it is, because unlike onTabClicked this
        // method does not rebuild it.
        for (int id : subTabIds) {
            tabViews.get(id).setSelected(tabId == id);
        }
        lastTabId = tabId;
        updateTabVisibilities();
    }

    /**
     * Shows the tab only when it is the main selected tab; for example, with selectedTabId equal
     * to tab_effect the effect tab is visible and tab_transition is gone.
     */
    public final void updateTabVisibility(int tabId) {
        tabViews.get(tabId).setVisibility(selectedTabId == tabId ? View.VISIBLE : View.GONE);
    }

    public void refreshOnUiThread() {
        // Posting lets callers on other threads ask for a reset, since the list must be touched on
        // the UI thread.
        activity.runOnUiThread(new ResetListRunnable(this));
    }

    public void enableAdapter() {
        // Re-enables only a view that is present and disabled, then posts the unselected hint if
        // the current page is loading.
        if (activeView != null && !activeView.isEnabled()) {
            activeView.setEnabled(true);
        }
        showUnselectedHint();
    }

    /**
     * Stops any playback or preview running in the current library.
     */
    public void performItemAction() {
        // Only the first matching type is stopped; a page of any other type is left alone.
        if (currentItem instanceof MusicLibrary) {
            MusicLibrary music = (MusicLibrary) currentItem;
            music.stopPlayback();
        } else if (currentItem instanceof LibraryListAdapter) {
            LibraryListAdapter folder = (LibraryListAdapter) currentItem;
            folder.stopPlayback();
        } else if (currentItem instanceof SoundClipLibraryFragment) {
            SoundClipLibraryFragment sound = (SoundClipLibraryFragment) currentItem;
            sound.stopPreview();
        }
    }

    public void toggleFolderView() {
        if (currentItem instanceof LibraryListAdapter) {
            LibraryListAdapter folder = (LibraryListAdapter) currentItem;
            // In FOLDER mode this calls loadFolderView, and in any other mode loadFolderContents;
            // pages that are not LibraryListAdapter are ignored.
            if (folder.getMode() == LibraryListAdapter.ViewMode.FOLDER) {
                folder.loadFolderView();
            } else {
                folder.loadFolderContents();
            }
        }
    }

    public void refreshCurrent() {
        if (currentItem != null) {
            currentItem.refresh();
        }
    }

    public void reset() {
        // Listeners come off first so that no tab click can arrive while the state is being
        // cleared.
        clearTabListeners();
        resetState();
    }

    public final void releaseCurrentItem() {
        // Listeners are detached before release so the old adapter gets no more item events. The
        // hint goes out before release because showUnselectedHint reads currentItem.isLoading.
        bindListeners(activeView, null);
        if (currentItem != null) {
            showUnselectedHint();
            currentItem.release();
            currentItem = null;
        }
        // The empty message is hidden even when no item was shown.
        emptyText.setVisibility(View.INVISIBLE);
    }

    public final void clearTabListeners() {
        for (int id : tabIds) {
            // Tabs stay unresponsive after this until initTabs sets listeners again.
            tabViews.get(id).setOnClickListener(null);
        }
    }

    public void reloadTab() {
        // Saved because resetState sets selectedTabId to 0; that also stops selectTab's same-tab
        // early return from firing. A saved 0 has no tab view, so selectTab returns without doing
        // anything.
        int lastSelectedTabId = selectedTabId;
        resetState();
        selectTab(lastSelectedTabId);
    }

    public void resetState() {
        // Release has to come first, because it unbinds listeners from activeView, which is
        // cleared just below.
        releaseCurrentItem();
        selectedTabId = 0;
        lastTabId = 0;

        if (activeView != null) {
            activeView.setAdapter(null);
            activeView = null;
        }
    }

    public final void updateTabVisibilities() {
        // In sub-tab mode the main media, title, PiP and sticker tabs and the sort button are
        // always hidden. Only the sub-tab rows below change.
        tabViews.get(R.id.tab_video).setVisibility(View.GONE);
        tabViews.get(R.id.tab_photo).setVisibility(View.GONE);
        tabViews.get(R.id.tab_audio).setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        tabViews.get(R.id.tab_title).setVisibility(View.GONE);
        if (DeviceCapabilityManager.isPipAvailable()) {
            tabViews.get(R.id.tab_pip_video).setVisibility(View.GONE);
        } else {
            tabViews.get(R.id.tab_pip_video).setVisibility(View.GONE);
        }
        tabViews.get(R.id.tab_pip_photo).setVisibility(View.GONE);
        tabViews.get(R.id.tab_sticker).setVisibility(View.GONE);

        // hiddenMedia drives new/top/free, hiddenPremium drives color_preset_new, and
        // hiddenQuickTab drives the two sound clip tabs; all start GONE.
        int hiddenMedia = View.GONE;
        int hiddenPremium = View.GONE;
        int hiddenQuickTab = View.GONE;
        // Example: with lastTabId set to tab_bgm_sound_clip, only hiddenQuickTab becomes VISIBLE,
        // so the two sound clip tabs show and new/top/free stay gone. Any other id, 0 included,
        // leaves all three GONE and skips setupTitleViews.
        switch (lastTabId) {
            case R.id.tab_color_preset_new:
            case R.id.tab_color_preset_premium:
            case R.id.tab_color_preset_top:
                setupTitleViews();
                hiddenMedia = View.GONE;
                hiddenPremium = View.VISIBLE;
                hiddenQuickTab = View.GONE;
                break;
            case R.id.tab_dz_sound_clip:
            case R.id.tab_bgm_sound_clip:
                setupTitleViews();
                hiddenMedia = View.GONE;
                hiddenPremium = View.GONE;
                hiddenQuickTab = View.VISIBLE;
                break;
            case R.id.tab_new:
            case R.id.tab_top:
            case R.id.tab_premium:
            case R.id.tab_free:
                setupTitleViews();
                hiddenMedia = View.VISIBLE;
                hiddenPremium = View.GONE;
                hiddenQuickTab = View.GONE;
            // The new/top/premium/free group reaches default, which only breaks, so its values
            // stand.
            default:
                break;
        }

        // tab_premium is not set here, and the color preset top and premium tabs are always GONE
        // in this method.
        tabViews.get(R.id.tab_new).setVisibility(hiddenMedia);
        tabViews.get(R.id.tab_top).setVisibility(hiddenMedia);
        tabViews.get(R.id.tab_free).setVisibility(hiddenMedia);
        tabViews.get(R.id.tab_color_preset_new).setVisibility(hiddenPremium);
        tabViews.get(R.id.tab_color_preset_top).setVisibility(View.GONE);
        tabViews.get(R.id.tab_color_preset_premium).setVisibility(View.GONE);
        tabViews.get(R.id.tab_dz_sound_clip).setVisibility(hiddenQuickTab);
        tabViews.get(R.id.tab_bgm_sound_clip).setVisibility(hiddenQuickTab);

        // The effect and transition tabs follow the main selectedTabId, not lastTabId.
        updateTabVisibility(R.id.tab_effect);
        updateTabVisibility(R.id.tab_transition);
    }

    public final void updateTabVisibilitiesForTab() {
        // The same kind of visibility pass, driven by the main tab. Here hiddenQuickTab drives
        // new/top/free and hiddenPipPhotoVideo drives the two sound clip tabs.
        int hiddenMedia = View.GONE;
        int hiddenPremium = View.GONE;
        int hiddenQuickTab = View.GONE;
        int hiddenPipPhotoVideo = View.GONE;
        int hiddenTextSticker = View.GONE;

        // Example: selectedTabId tab_photo sets hiddenMedia to VISIBLE, so video, photo and audio
        // show and all other rows stay GONE. selectedTabId tab_title shows the title, PiP and
        // sticker tabs instead.
        switch (selectedTabId) {
            case R.id.tab_color_preset_new:
            case R.id.tab_color_preset_premium:
            case R.id.tab_color_preset_top:
                hiddenMedia = View.GONE;
                hiddenPremium = View.VISIBLE;
                hiddenQuickTab = View.GONE;
                break;
            case R.id.tab_audio:
                hiddenMedia = View.VISIBLE;
                hiddenPremium = View.GONE;
                hiddenQuickTab = View.GONE;
                hiddenTextSticker = View.GONE;
                break;
            case R.id.tab_bgm_sound_clip:
            case R.id.tab_dz_sound_clip:
                hiddenMedia = View.GONE;
                hiddenPremium = View.GONE;
                hiddenQuickTab = View.GONE;
                hiddenPipPhotoVideo = View.VISIBLE;
                hiddenTextSticker = View.GONE;
                break;
            case R.id.tab_free:
            case R.id.tab_new:
            case R.id.tab_top:
            case R.id.tab_premium:
                hiddenMedia = View.GONE;
                hiddenPremium = View.GONE;
                hiddenQuickTab = View.VISIBLE;
                hiddenTextSticker = View.GONE;
                break;
            case R.id.tab_title:
            case R.id.tab_sticker:
                hiddenTextSticker = View.VISIBLE;
                break;
            case R.id.tab_photo:
            case R.id.tab_video:
                hiddenMedia = View.VISIBLE;
                break;
            case R.id.tab_pip_photo:
            case R.id.tab_pip_video:
                hiddenTextSticker = View.VISIBLE;
                break;
            default:
                break;
        }

        tabViews.get(R.id.tab_video).setVisibility(hiddenMedia);
        tabViews.get(R.id.tab_photo).setVisibility(hiddenMedia);
        tabViews.get(R.id.tab_audio).setVisibility(hiddenMedia);
        sortButton.setVisibility(View.GONE);

        tabViews.get(R.id.tab_title).setVisibility(hiddenTextSticker);
        // The PiP video tab appears only when the device reports PiP support, whatever the
        // selected tab.
        if (DeviceCapabilityManager.isPipAvailable()) {
            tabViews.get(R.id.tab_pip_video).setVisibility(hiddenTextSticker);
        } else {
            tabViews.get(R.id.tab_pip_video).setVisibility(View.GONE);
        }
        tabViews.get(R.id.tab_pip_photo).setVisibility(hiddenTextSticker);
        tabViews.get(R.id.tab_sticker).setVisibility(hiddenTextSticker);

        tabViews.get(R.id.tab_new).setVisibility(hiddenQuickTab);
        tabViews.get(R.id.tab_top).setVisibility(hiddenQuickTab);
        tabViews.get(R.id.tab_free).setVisibility(hiddenQuickTab);
        tabViews.get(R.id.tab_color_preset_new).setVisibility(hiddenPremium);
        tabViews.get(R.id.tab_color_preset_top).setVisibility(View.GONE);
        tabViews.get(R.id.tab_color_preset_premium).setVisibility(View.GONE);
        tabViews.get(R.id.tab_dz_sound_clip).setVisibility(hiddenPipPhotoVideo);
        tabViews.get(R.id.tab_bgm_sound_clip).setVisibility(hiddenPipPhotoVideo);

        updateTabVisibility(R.id.tab_effect);
        updateTabVisibility(R.id.tab_transition);

        // Turns the NEW badge inside the sticker and audio tabs on or off from the stored
        // preferences.
        setChildVisible(R.id.tab_sticker, R.id.tab_sticker_new, actionPrefs.stickerNew.get());
        setChildVisible(R.id.tab_audio, R.id.tab_audio_new, actionPrefs.soundNew.get());
    }

    public final void setupTitleViews() {
        // The text views are looked up again on each call, and each gets a TextShrinkRunnable
        // posted to run later on its own message queue.
        View container = activity.findViewById(R.id.library_rooms);
        TextView textView;
        textView = (TextView) container.findViewById(R.id.tab_new_text);
        postText(textView);
        textView = (TextView) container.findViewById(R.id.tab_top_text);
        postText(textView);
        textView = (TextView) container.findViewById(R.id.tab_premium_text);
        postText(textView);
        textView = (TextView) container.findViewById(R.id.tab_free_text);
        postText(textView);

        textView = (TextView) container.findViewById(R.id.tab_new_color_preset_text);
        postText(textView);
        textView = (TextView) container.findViewById(R.id.tab_top_color_preset_text);
        postText(textView);
        textView = (TextView) container.findViewById(R.id.tab_premium_color_preset_text);
        postText(textView);

        // The two sound clip labels share one post, on the first label only. AutoSizeRunnable is
        // passed as its follow-up action and receives both labels.
        textView = (TextView) container.findViewById(R.id.tab_dz_sound_clip_text);
        TextView textView2 = (TextView) container.findViewById(R.id.tab_bgm_sound_clip_text);
        Runnable runnable = new AutoSizeRunnable(this, textView, textView2);
        postTextWithAction(textView, runnable);
    }

    public final void showGridView() {
        // The grid hides the music header and list container, and the composer parts are hidden
        // with them.
        activeView = gridView;
        activeView.setVisibility(View.VISIBLE);
        musicTitleView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        setComposerVisible(false);
    }

    public void refreshFolder() {
        // Kept before releaseCurrentItem, because that sets currentItem to null.
        LibraryPageAdapter item = currentItem;
        releaseCurrentItem();
        if (activeView != null) {
            activeView.setAdapter(null);
            activeView = null;
        }
        showGridView();
        // activeView is gridView here, so this call is never on null.
        activeView.invalidate();

        if (item instanceof SoundClipLibraryFragment) {
            SoundClipLibraryFragment sound = (SoundClipLibraryFragment) item;
            SoundClipLibraryFragment target;
            // A sound effect page is rebuilt with type 1 and a BGM page with type 0, the same
            // arguments createTab uses for tab_dz_sound_clip and tab_bgm_sound_clip. The sub-tab
            // is marked from the new page's root flags.
            if (sound.isSoundEffect()) {
                target = new SoundClipLibraryFragment(activity, 1, false, this);
                if (target.isRootSoundEffect()) {
                    setSelectedTab(R.id.tab_dz_sound_clip);
                } else if (target.isRootBgm()) {
                    setSelectedTab(R.id.tab_bgm_sound_clip);
                }
            } else if (sound.isBgm()) {
                target = new SoundClipLibraryFragment(activity, 0, false, this);
                if (target.isRootSoundEffect()) {
                    setSelectedTab(R.id.tab_dz_sound_clip);
                } else if (target.isRootBgm()) {
                    setSelectedTab(R.id.tab_bgm_sound_clip);
                }
            } else {
                // A sound clip page that is neither kind leaves the grid empty, with no current
                // item.
                return;
            }
            setCurrentItem(target);
            return;
        }

        // For other pages the type comes from the activity's current item, not from the one just
        // released.
        LibraryPageAdapter libraryTitleOrFx = activity.getCurrentItem();
        if (libraryTitleOrFx != null && libraryTitleOrFx instanceof LibraryListAdapter) {
            LibraryListAdapter folder = (LibraryListAdapter) libraryTitleOrFx;
            if (folder != null) {
                // The folder adapter instance is reused and sent back to its folder view; the
                // other types get a new instance.
                setCurrentItem(folder);
                folder.loadFolderView();
            }
        } else if (libraryTitleOrFx != null && libraryTitleOrFx instanceof LibraryAdapter4) {
            LibraryAdapter4 theme = (LibraryAdapter4) libraryTitleOrFx;
            setCurrentItem(new LibraryAdapter4(
                    activity
                    , theme.getFilterType()
                    , false
                    , this
                    , null
                    , null
                    , null));
        } else if (libraryTitleOrFx != null && libraryTitleOrFx instanceof TitleLibrary) {
            setCurrentItem(new TitleLibrary(activity, "AbsEffectGetMoreFolder", this));
        } else if (libraryTitleOrFx != null && libraryTitleOrFx instanceof FxLibraryAdapter) {
            setCurrentItem(new FxLibraryAdapter(activity, "AbsEffectGetMoreFolder", this));
        } else if (libraryTitleOrFx != null && libraryTitleOrFx instanceof TransitionAdapter) {
            setCurrentItem(new TransitionAdapter(activity, "AbsEffectGetMoreFolder", this));
        }
    }

    public final void setCurrentItem(LibraryPageAdapter item) {
        // Setting the same instance again is a no-op; otherwise releaseCurrentItem would release
        // the item being installed.
        if (currentItem == item) {
            return;
        }
        releaseCurrentItem();

        ((LibraryAdapter) item).setItemClickListener(folderClickListener);
        currentItem = item;
        titleText.setText(currentItem.getTitle());
        View.OnClickListener clickListener = currentItem.getClickListener();
        if (clickListener != null) {
            titleText.setClickable(true);
            titleText.setOnClickListener(clickListener);
        } else {
            titleText.setClickable(false);
        }
        // Needs activeView set beforehand, so callers first call showGridView or showListView. The
        // page attaches before it becomes the adapter, and item listeners are bound last.
        currentItem.attachTo(activeView);
        activeView.setAdapter(currentItem);
        bindListeners(activeView, currentItem);
    }

    public void onTabClicked(int tabId) {
        if (tabViews.get(tabId) == null) {
            return;
        }

        // Clicking the sub-tab already open does nothing.
        if (tabId == lastTabId) {
            return;
        }

        // A sound clip tab opens offline only when its cache exists, external for the sound effect
        // tab and internal for the BGM tab; otherwise a toast is shown and nothing changes.
        if (R.id.tab_dz_sound_clip == tabId) {
            if (!App.isNetworkAvailable() && !SoundClipLibraryFragment.hasExternalCache()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
        } else if (R.id.tab_bgm_sound_clip == tabId) {
            if (!App.isNetworkAvailable() && !SoundClipLibraryFragment.hasInternalCache()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
        }

        for (int id : subTabIds) {
            tabViews.get(id).setSelected(tabId == id);
        }

        // resetState sets selectedTabId to 0, so the main tab is saved and put back after the
        // sub-tab page is built, and the main-tab context survives.
        int lastSelectedTabId = selectedTabId;
        resetState();
        showGridView();
        setCurrentItem(createTab(tabId));
        lastTabId = tabId;
        selectedTabId = lastSelectedTabId;
        scrollToPosition(0);
        // Visibility is computed from the new lastTabId.
        updateTabVisibilities();
    }

    public void selectTab(int tabId) {
        if (tabViews.get(tabId) == null) {
            return;
        }

        EditorActivity.EditorStage target = callback;
        if (target == null) {
            return;
        }
        // The stage is consulted with the outgoing page before the same-tab check, and its result
        // is not used here.
        target.canSelect(currentItem);
        if (tabId == selectedTabId) {
            return;
        }

        // Unlike onTabClicked, the selected state is set on every tab, main and sub alike.
        for (int id : tabIds) {
            tabViews.get(id).setSelected(tabId == id);
        }

        resetState();
        showGridView();
        LibraryPageAdapter item = createTab(tabId);
        setCurrentItem(item);
        // Set only after the adapter is installed. lastTabId stays 0 from resetState, so the
        // sub-tab context is dropped.
        selectedTabId = tabId;
        scrollToPosition(0);
        updateTabVisibilitiesForTab();
        // Only the color preset page gets addNewItem, after it is installed.
        if (item instanceof LibraryAdapter2) {
            ((LibraryAdapter2) item).addNewItem();
        }
    }

    public String getCurrentTitle() {
        // With no page shown, the result is the string form of the NAME sort key.
        return currentItem != null ? currentItem.getCategory() : MediaQuery.SortKey.NAME.toString();
    }

    public void setCallback(EditorActivity.EditorStage callback) {
        this.callback = callback;
    }

    /**
     * The adapter acts as all three listeners; passing null detaches them.
     */
    public static void bindListeners(AdapterView<?> adapterView, LibraryPageAdapter adapter) {
        if (adapterView != null) {
            adapterView.setOnItemClickListener(adapter);
            adapterView.setOnItemLongClickListener(adapter);
            adapterView.setOnItemSelectedListener(adapter);
        }
    }

    public int getGridScrollX() {
        // gridView must be a LibraryGridView, or this cast throws.
        return ((LibraryGridView) gridView).getScrollerCurrX();
    }

    public final void initTabs(View container) {
        for (int id : tabIds) {
            // Each id must resolve under the container, or setOnClickListener below throws.
            View tab = container.findViewById(id);
            if (id == R.id.tab_new || id == R.id.tab_top || id == R.id.tab_premium || id == R.id.tab_free
                    || id == R.id.tab_color_preset_new || id == R.id.tab_color_preset_top || id == R.id.tab_color_preset_premium
                    || id == R.id.tab_dz_sound_clip || id == R.id.tab_bgm_sound_clip) {
                tab.setOnClickListener(normalTabClickListener);
            } else {
                tab.setOnClickListener(specialTabClickListener);
            }
            tabViews.put(id, tab);
        }
    }

    /**
     * NEW標記
     *
     * @param parent  父Tab
     * @param showNew 是否有NEW
     */
    public final void setChildVisible(int parent, int child, boolean showNew) {
        // Does nothing when the parent tab or its badge child is missing.
        View parentTab = tabViews.get(parent);
        if (parentTab == null) {
            return;
        }
        View newView = parentTab.findViewById(child);
        if (newView == null) {
            return;
        }
        newView.setVisibility(showNew ? View.VISIBLE : View.GONE);
    }

    public final void showListView(boolean composerVisible) {
        // The list view shows the music header and container; the composer parts show only when
        // asked.
        activeView = listView;
        gridView.setVisibility(View.GONE);
        musicTitleView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);

        setComposerVisible(composerVisible);
    }

    public final void postText(final TextView textView) {
        postTextWithAction(textView, null);
    }

    public final void postTextWithAction(final TextView textView, Runnable postAction) {
        // The follow-up action may be null, as postText passes it.
        Runnable runnable = new TextShrinkRunnable(this, textView, postAction);
        textView.post(runnable);
    }

    public void selectTabByName(int tabId, String name) {
        // If selectTab returns early, the lookup below runs on whatever page was already current.
        selectTab(tabId);
        if (currentItem instanceof LibraryTabs) {
            LibraryTabs library = (LibraryTabs) currentItem;
            library.selectByName(name);
        } else if (currentItem instanceof LibraryAdapter) {
            LibraryAdapter library = (LibraryAdapter) currentItem;
            // A result of -1 means no match, and the selection is left unchanged.
            int position = library.findPositionOf(0, name);
            if (position != -1) {
                activeView.setSelection(position);
            }
        }
    }

    public final void showUnselectedHint() {
        // The event is posted only while the current page is still loading.
        if (currentItem != null && currentItem.isLoading()) {
            EventBus.postEvent(EventBus.EventType.LIBRARY_UNIT_UN_SELECTED);
        }
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    @Override
    public void onBack() {
        // A media tab page shows its action UI with a SignOutClickListener bound to this panel. A
        // folder page in ITEM mode loads folder contents, and in any other mode its folder view.
        if (currentItem instanceof LibraryTabs) {
            LibraryTabs libraryTabs = (LibraryTabs) currentItem;
            libraryTabs.showAction(activity, new SignOutClickListener(this));
        } else if (currentItem instanceof LibraryListAdapter) {
            LibraryListAdapter libraryAdapter = (LibraryListAdapter) currentItem;
            if (libraryAdapter.getMode() == LibraryListAdapter.ViewMode.ITEM) {
                libraryAdapter.loadFolderContents();
            } else {
                libraryAdapter.loadFolderView();
            }
        }
    }

    public final LibraryPageAdapter createTab(int tabId) {

        LibraryPageAdapter fragment;
        // Each id in tabIds has a case here; any other id throws AssertionError. Example: tab_top
        // yields LibraryAdapter4 with "TOP".
        switch (tabId) {
            case R.id.tab_video:
                fragment = new LibraryTabs(activity, LibraryTabs.MediaType.VIDEO, this);
                break;
            case R.id.tab_photo:
                fragment = new LibraryTabs(activity, LibraryTabs.MediaType.PHOTO, this);
                break;
            case R.id.tab_audio:
                fragment = new LibraryTabs(activity, LibraryTabs.MediaType.MUSIC, this);
                break;
            case R.id.tab_title:
                fragment = new TitleLibrary(activity, null, this);
                break;
            case R.id.tab_sticker:
                fragment = new CloudStickerLibrary(activity, true, this);
                break;
            case R.id.tab_effect:
                fragment = new FxLibraryAdapter(activity, null, this);
                break;
            case R.id.tab_transition:
                fragment = new TransitionAdapter(activity, null, this);
                break;
            case R.id.tab_pip_video:
                fragment = new LibraryTabs(activity, LibraryTabs.MediaType.PIP_VIDEO, this);
                break;
            case R.id.tab_pip_photo:
                fragment = new LibraryTabs(activity, LibraryTabs.MediaType.PIP_PHOTO, this);
                break;
            case R.id.tab_color_preset:
                fragment = new LibraryAdapter2(activity, true, this);
                break;
            case R.id.tab_color_preset_new:
                fragment = new LibraryAdapter3(activity, "NEW", this);
                break;
            case R.id.tab_color_preset_top:
                fragment = new LibraryAdapter3(activity, "TOP", this);
                break;
            case R.id.tab_color_preset_premium:
                fragment = new LibraryAdapter3(activity, "NEW", this);
                break;
            case R.id.tab_dz_sound_clip:
                fragment = new SoundClipLibraryFragment(activity, 1, false, this);
                break;
            case R.id.tab_bgm_sound_clip:
                fragment = new SoundClipLibraryFragment(activity, 0, false, this);
                break;
            case R.id.tab_new:
                fragment = new LibraryAdapter4(activity, "NEW", false, this, null, null, null);
                break;
            case R.id.tab_top:
                fragment = new LibraryAdapter4(activity, "TOP", false, this, null, null, null);
                break;
            case R.id.tab_premium:
                fragment = new LibraryAdapter4(activity, "NEW", false, this, null, null, null);
                break;
            case R.id.tab_free:
                // This tab uses a different LibraryAdapter4 constructor from the other three
                // sub-tabs.
                fragment = new LibraryAdapter4(activity, "NEW", this, null, null, null, false, true);
                break;
            default:
                throw new AssertionError("Must not be here. tabId:" + tabId);
        }

        return fragment;
    }

    public void scrollToPosition(int x) {
        ((LibraryGridView) gridView).scrollHorizontally(x);
    }

    public final void updateVisibilityForItem(int tabId, LibraryPageAdapter item) {
        boolean isLibraryFolder = item instanceof LibraryListAdapter;
        boolean isSoundClipFolder = item instanceof SoundClipLibraryFragment;
        boolean rootSoundEffect = isSoundClipFolder && ((SoundClipLibraryFragment) item).isRootSoundEffect();
        boolean rootBgm = isSoundClipFolder && ((SoundClipLibraryFragment) item).isRootBgm();
        boolean extraFolder = isLibraryFolder && ((LibraryListAdapter) item).getMode() != LibraryListAdapter.ViewMode.FOLDER;
        // The audio tab shows a list unless a folder overview or a sound clip root is displayed
        if (tabId == R.id.tab_audio && (!isLibraryFolder && !rootSoundEffect && !rootBgm || extraFolder)) {
            boolean showComposer;
            if (item instanceof SoundClipLibraryFragment
                    && ((SoundClipLibraryFragment) item).isBgm()
                    && !((SoundClipLibraryFragment) item).isRootBgm()) {
                showComposer = true;
            } else {
                showComposer = false;
            }
            showListView(showComposer);
        } else {
            showGridView();
        }
    }

    public final void setComposerVisible(boolean show) {
        // Each of the four header parts is toggled only if the layout has it.
        int visibility = show ? View.VISIBLE : View.GONE;
        View composer = musicTitleView.findViewById(R.id.music_composer);
        if (composer != null) {
            composer.setVisibility(visibility);
        }
        View divider = musicTitleView.findViewById(R.id.divider_composer);
        if (divider != null) {
            divider.setVisibility(visibility);
        }
        View label = musicTitleView.findViewById(R.id.music_label);
        if (label != null) {
            label.setVisibility(visibility);
        }
        divider = musicTitleView.findViewById(R.id.divider_label);
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    @Override
    public void onItemLoaded(LibraryPageAdapter item) {
        // Without a callback a loaded page is dropped and not shown.
        EditorActivity.EditorStage target = callback;
        if (target == null) {
            return;
        }

        // The view is chosen first so setCurrentItem attaches the page to the matching activeView.
        updateVisibilityForItem(selectedTabId, item);
        if (item instanceof LibraryListAdapter) {
            // Folder pages redraw the view before being installed.
            activeView.invalidate();
        }
        // If this page is already current, setCurrentItem does nothing, but the stage still
        // receives it through addItem.
        setCurrentItem(item);
        target.addItem(item);
    }

    @Override
    public void setItemPosition(LibraryPageAdapter item, int position) {
        // Position updates from a page that is no longer current are ignored.
        if (currentItem != item) {
            return;
        }

        activeView.setSelection(position);
    }

    @Override
    public void showEmpty() {
        // Stays visible until the next releaseCurrentItem hides it.
        emptyText.setVisibility(View.VISIBLE);
    }

    public void onSearch(String query) {
        // Only when the current page contains the name is it set on the view again and a list
        // reset posted to the UI thread.
        if (currentItem != null && currentItem.containsName(query)) {
            if (activeView != null) {
                activeView.setAdapter(currentItem);
            }
            refreshOnUiThread();
        }
    }

    public void removeItem(LibraryUnit unit) {
        // Only a sticker page removes units; on other pages the call does nothing.
        if (currentItem instanceof CloudStickerLibrary) {
            ((CloudStickerLibrary) currentItem).remove(unit);
        }
    }
}
