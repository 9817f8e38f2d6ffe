/*
 * Runs the editor toolbar and its shared floating popup menu. It binds the toolbar buttons from
 * the activity layout, attaches click listeners and registers six EventBus subscribers for
 * selection events and undo, split and edit enable events. The current selection lives in
 * selectedClip; the update methods show, hide or enable buttons and "new" badges for it, and
 * showEditMenu picks which item list the popup shows. Visibility changes fade through
 * animateVisibility, which tracks running fade-outs and delayed fade-ins per view so a later call
 * can cut them short. release() unregisters the subscribers and clears the weak references, after
 * which the paths that read presenterRef return early.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.cloud.api.util.DeviceIdUtil;
import app.clip.fx.TimelineTrack;
import app.editor.EventBus;
import app.editor.preview2.EditorPanel;
import app.editor.preview2.EffectAdjustPanel;
import app.iap.FlurryAnalytics;
import app.iap.DeviceCapabilityManager;
import app.iap.ItemBase;
import app.iap.ProUtil;
import app.timeline.CutConfig;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.SpeedConfig;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.Transition;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditorToolbarController {

    // listeners
    public EventBus.Subscriber splitListener;
    public EventBus.Subscriber editListener;
    public View effectFxNewButton;
    public View videoPhotoAudioNewButton;
    public View layerNewButton;
    public View editNewButton;
    public View undoButton;
    public View editButton;
    public View splitButton;
    public View deleteButton;
    public View deleteFxButton;
    public View deleteSpeedButton;
    public View deleteStabilizeButton;
    public View deleteSkinSmoothButton;
    public View videoPhotoAudioButton;
    public View layerButton;
    public View effectFxButton;
    public View audioRecordedButton;
    public View controlPanelLeft;
    public View controlPanelRight;
    public View audioRecordedPanelLeft;
    public View audioRecordedPanelRight;
    public View croppingPanelLeft;
    public View kenBurnsPanel;
    /**
     * The six subscriber fields keep the exact instances registered in createTimelineListeners, so
     * releaseListeners can unregister those same objects before nulling the fields.
     */
    public EventBus.Subscriber unitSelectedListener;
    public EventBus.Subscriber unitUnselectedListener;
    public EventBus.Subscriber timelineUnitListener;
    public EventBus.Subscriber undoEnabledListener;
    /**
     * Current selection, stored through the static setSelectedClip. Null means nothing is
     * selected: showEditMenu then dismisses the popup, and the edit badge stays hidden because
     * every clip predicate returns false for null.
     */
    public ItemBase selectedClip = null;
    public final ActionPreferences toolbarState = new ActionPreferences();
    // menu items for the audio recording feature
    public FloatingMenu.MenuItem saveItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_audio_recorded_save,
            R.string.menu_audio_recorded_save, createAudioSaveListener());
    /**
     * Audio-recording items. showAudioRecordedMenu lists save, discard, either play or stop, and
     * retake, in that order. Their listeners are built during field initialisation, before the
     * constructor body runs.
     */
    public FloatingMenu.MenuItem discardItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_audio_recorded_discard,
            R.string.menu_audio_recorded_discard, createDiscardListener());
    public FloatingMenu.MenuItem playItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_audio_recorded_play,
            R.string.menu_audio_recorded_play, createPlayListener());
    public FloatingMenu.MenuItem stopItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_audio_recorded_stop,
            R.string.menu_audio_recorded_stop, createPlayListener());
    public FloatingMenu.MenuItem retakeItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_audio_recorded_retake,
            R.string.menu_audio_recorded_retake, createRetakeListener());
    /**
     * Set as the popup's listener at the end of the constructor. It is created in a field
     * initialiser, so it receives this controller before bindViews has run.
     */
    public FloatingMenu.Callback menuCallback = new ReadyCallback(this);
    /**
     * Fade-outs currently running, keyed by view. animateVisibility and setViewVisibility cancel
     * and remove an entry when a newer request for the same view arrives, so each view has at most
     * one entry.
     */
    public HashMap<View, Animation> animations = new HashMap<>();
    /**
     * Fade-in tasks posted with a 300 ms delay that have not run yet, keyed by view. A later
     * request for the same view removes the task from both this map and the view's message queue.
     */
    public HashMap<View, Runnable> pendingRunnables = new HashMap<>();
    public FloatingMenu.MenuItem volumeItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_volume,
            R.string.menu_volume, new VolumeClickListener(this));
    public FloatingMenu.MenuItem speedControlItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_speed_ctrl,
            R.string.menu_speed_control, new SpeedClickListener(this));
    public FloatingMenu.MenuItem cropItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_crop,
            R.string.menu_crop, new CropClickListener(this));
    public FloatingMenu.MenuItem kenBurnsItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_ken_burns,
            R.string.menu_ken_burns, new PanZoomClickListener(this));
    public FloatingMenu.MenuItem rotateItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_rotate,
            R.string.menu_rotate, new RotateClickListener(this));
    public FloatingMenu.MenuItem flipItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_flip,
            R.string.menu_flip, new FlipClickListener(this));
    public FloatingMenu.MenuItem duplicateItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_duplicate,
            R.string.menu_duplicate, new DuplicateClickListener(this));
    /**
     * Built as a PopupMenuShower, and stickerItem as a PopupMenuCheckShower, instead of a plain
     * MenuItem. Both still go into the item lists as FloatingMenu.MenuItem.
     */
    public FloatingMenu.MenuItem colorAdjustItem = new PopupMenuShower(this, R.drawable.pop_icon_color_adjustment,
            R.string.menu_color_adj, new ColorAdjustClickListener(this));
    public FloatingMenu.MenuItem sharpnessItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_sharpness,
            R.string.menu_sharpness, new SharpnessClickListener(this));
    public FloatingMenu.MenuItem skinSmoothItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_skin_smooth,
            R.string.menu_skin_smooth, new SkinSmoothClickListener(this));
    public FloatingMenu.MenuItem chromaKeyItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_chroma_key,
            R.string.menu_chroma_key, new ChromaKeyClickListener(this));
    public FloatingMenu.MenuItem helpItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_helps,
            R.string.helps_icon, new HelpClickListener(this));
    public FloatingMenu.MenuItem durationItem = new FloatingMenu.MenuItem(R.drawable.icon_btn_time,
            R.string.menu_duration, new DurationClickListener(this));
    public FloatingMenu.MenuItem fadeItem = new FloatingMenu.MenuItem(R.drawable.icon_btn_fade,
            R.string.menu_fade, new FadeClickListener(this));
    public FloatingMenu.MenuItem reverseItem = new FloatingMenu.MenuItem(R.drawable.icon_btn_reverse,
            R.string.menu_reverse, new ReverseClickListener(this));
    public FloatingMenu.MenuItem stabilizerItem = new FloatingMenu.MenuItem(R.drawable.icon_btn_stabilizer,
            R.string.menu_stabilizer, new StabilizerClickListener(this));
    public FloatingMenu.MenuItem opacityItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_opacity,
            R.string.menu_opacity, new OpacityClickListener(this));
    public FloatingMenu.MenuItem blendingItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_blending,
            R.string.menu_blending, new BlendingClickListener(this));
    public FloatingMenu.MenuItem colorDesignItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_color,
            R.string.menu_color_design, new ApplyClickListener(this));
    public FloatingMenu.MenuItem titleDesignItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_title,
            R.string.menu_title_design, new EditorActionClickListener(this));
    public FloatingMenu.MenuItem titleItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_title,
            R.string.menu_title, new TitleClickListener(this));
    /**
     * Offered only by showLayerMenu, and there only when the PiP capability check and one of the
     * two pro checks pass.
     */
    public FloatingMenu.MenuItem pipVideoItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_pip_video,
            R.string.menu_pip_video, new ChipsetCheckClickListener(this));
    public FloatingMenu.MenuItem pipImageItem = new FloatingMenu.MenuItem(R.drawable.pop_icon_pip_image,
            R.string.menu_pip_image, new PipImageClickListener(this));
    public FloatingMenu.MenuItem stickerItem = new PopupMenuCheckShower(this, R.drawable.pop_icon_sticker_n,
            R.string.menu_sticker, new StickerClickListener(this));
    /**
     * A strong reference that release() does not clear, unlike presenterRef below. getProjectId
     * reads this field, while the menu-mode, menu-action and effect-panel paths read presenterRef
     * and stop once it is cleared.
     */
    public EditorActivity activity;
    public final WeakReference<EditorActivity> presenterRef;
    public final WeakReference<EditorPanel> presenterRefHolder;
    // menu controller
    public final FloatingMenu popupMenu;

    /**
     * A null activity throws at once, because bindViews and the popup's root lookup both need it.
     * The order matters: subscribers are registered first, then views are bound, then the badges
     * are set for no selection (all three hidden or shown by toolbarState, edit badge hidden). The
     * popup is created last from the resized-screen root.
     */
    public EditorToolbarController(EditorActivity activity, EditorPanel panel) {
        if (activity == null) {
            throw new IllegalArgumentException("Without necessary view!");
        }
        this.activity = activity;
        presenterRef = new WeakReference<>(activity);
        presenterRefHolder = new WeakReference<>(panel);
        createTimelineListeners();
        bindViews(activity);
        updateNewBadges(null);
        // The root view is cast to ViewGroup, so the layout must give R.id.root_resized_screen a
        // ViewGroup type or the constructor throws ClassCastException.
        popupMenu = new FloatingMenu((ViewGroup) activity.findViewById(R.id.root_resized_screen));
        popupMenu.setListener(menuCallback);
    }

    /**
     * The static methods from here through addAnalyticsParams take the controller as their first
     * argument and only read a field, write selectedClip, or forward to the instance method of the
     * same name.
     */
    public static WeakReference getPanelRef(EditorToolbarController toolbar) {
        return toolbar.presenterRefHolder;
    }

    public static View getUndoButton(EditorToolbarController toolbar) {
        return toolbar.undoButton;
    }

    public static View getLayerButton(EditorToolbarController toolbar) {
        return toolbar.layerButton;
    }

    public static void showLayerMenu(EditorToolbarController toolbar) {
        toolbar.showLayerMenu();
    }

    public static HashMap getAnimations(EditorToolbarController toolbar) {
        return toolbar.animations;
    }

    public static HashMap getPendingRunnables(EditorToolbarController toolbar) {
        return toolbar.pendingRunnables;
    }

    public static View getVideoPhotoAudioButton(EditorToolbarController toolbar) {
        return toolbar.videoPhotoAudioButton;
    }

    public static View getSplitButton(EditorToolbarController toolbar) {
        return toolbar.splitButton;
    }

    public static WeakReference getActivityRef(EditorToolbarController toolbar) {
        return toolbar.presenterRef;
    }

    public static View getEffectFxButton(EditorToolbarController toolbar) {
        return toolbar.effectFxButton;
    }

    public static View getDeleteButton(EditorToolbarController toolbar) {
        return toolbar.deleteButton;
    }

    public static View getDeleteFxButton(EditorToolbarController toolbar) {
        return toolbar.deleteFxButton;
    }

    public static View getDeleteSpeedButton(EditorToolbarController toolbar) {
        return toolbar.deleteSpeedButton;
    }

    public static View getDeleteStabilizeButton(EditorToolbarController toolbar) {
        return toolbar.deleteStabilizeButton;
    }

    public static View getEditButton(EditorToolbarController toolbar) {
        return toolbar.editButton;
    }

    public static View getDeleteSkinSmoothButton(EditorToolbarController toolbar) {
        return toolbar.deleteSkinSmoothButton;
    }

    public static void leaveMenuMode(EditorToolbarController toolbar) {
        toolbar.leaveMenuMode();
    }

    public static ActionPreferences getToolbarState(EditorToolbarController toolbar) {
        return toolbar.toolbarState;
    }

    public static EditorActivity getActivity(EditorToolbarController toolbar) {
        return toolbar.activity;
    }

    public static ItemBase getSelectedClip(EditorToolbarController toolbar) {
        return toolbar.selectedClip;
    }

    public static FloatingMenu getPopupMenu(EditorToolbarController toolbar) {
        return toolbar.popupMenu;
    }

    public static void enterMenuMode(EditorToolbarController toolbar) {
        toolbar.enterMenuMode();
    }

    public static void showEditMenu(EditorToolbarController toolbar) {
        toolbar.showEditMenu();
    }

    public static void animateVisibility(EditorToolbarController toolbar, View view, boolean visible) {
        toolbar.animateVisibility(view, visible);
    }

    public static void updateEffectFxButton(EditorToolbarController toolbar, ItemBase item) {
        toolbar.updateEffectFxButton(item);
    }

    public static void updateDeleteButtons(EditorToolbarController toolbar, ItemBase item) {
        toolbar.updateDeleteButtons(item);
    }

    public static void updateEditButton(EditorToolbarController toolbar, ItemBase item) {
        toolbar.updateEditButton(item);
    }

    public static void updateSplitButton(EditorToolbarController toolbar, ItemBase item) {
        toolbar.updateSplitButton(item);
    }

    public static void updateNewBadges(EditorToolbarController toolbar, ItemBase item) {
        toolbar.updateNewBadges(item);
    }

    public static boolean isMenuAllowed(EditorToolbarController toolbar, ItemBase item) {
        return toolbar.isMenuAllowed(item);
    }

    /**
     * Returns the stored item so a caller can assign the selection and use it in one expression.
     */
    public static ItemBase setSelectedClip(EditorToolbarController toolbar, ItemBase item) {
        toolbar.selectedClip = item;
        return item;
    }

    public static void openEffectPanel(EditorToolbarController toolbar, ItemBase item) {
        toolbar.openEffectPanel(item);
    }

    public static void hideLayerPanel(EditorToolbarController toolbar, ItemBase item) {
        toolbar.hideLayerPanel(item);
    }

    public static void setViewVisibility(EditorToolbarController toolbar, View view, boolean visible) {
        toolbar.setViewVisibility(view, visible);
    }

    public static void onMenuAction(EditorToolbarController toolbar, String action) {
        toolbar.onMenuAction(action);
    }

    public static void addAnalyticsParams(EditorToolbarController toolbar, Map map) {
        toolbar.addAnalyticsParams(map);
    }

    /**
     * Each subscriber is unregistered before its field is cleared. Clearing the field after
     * unregistering is what lets createTimelineListeners register fresh instances later without
     * leaving old ones on the bus.
     */
    public final void releaseListeners() {
        EventBus.unregister(unitSelectedListener);
        unitSelectedListener = null;
        EventBus.unregister(unitUnselectedListener);
        unitUnselectedListener = null;
        EventBus.unregister(timelineUnitListener);
        timelineUnitListener = null;
        EventBus.unregister(undoEnabledListener);
        undoEnabledListener = null;
        EventBus.unregister(splitListener);
        splitListener = null;
        EventBus.unregister(editListener);
        editListener = null;
    }

    /**
     * Both post methods hand their task to App.runOnMainThread, so the view changes the tasks make
     * happen on the main thread whichever thread posts them.
     */
    public void postPanelRefresh() {
        App.runOnMainThread(new EditorResetTask(this));
    }

    public void postToolbarUpdate(ItemBase item) {
        App.runOnMainThread(new EditorRefreshTask(this, item));
    }

    /**
     * Registers one subscriber per event type: unit selected, unit unselected, timeline unit
     * unselected, and undo, split and edit enabling. Each instance is kept in its field for
     * releaseListeners.
     */
    public final void createTimelineListeners() {
        this.unitSelectedListener = new ClipChangedSubscriber(this, EventBus.EventType.UNIT_SELECTED);
        EventBus.register(this.unitSelectedListener);
        this.unitUnselectedListener = new PanelUpdateCallback(this, EventBus.EventType.UNIT_UN_SELECTED);
        EventBus.register(this.unitUnselectedListener);
        this.timelineUnitListener = new PanelCheckCallback(this, EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
        EventBus.register(this.timelineUnitListener);
        this.undoEnabledListener = new ButtonEnableCallback(this, EventBus.EventType.ACTION_ENABLE_UNDO);
        EventBus.register(this.undoEnabledListener);
        this.splitListener = new ButtonEnableDeferral(this, EventBus.EventType.ACTION_ENABLE_SPLIT);
        EventBus.register(this.splitListener);
        this.editListener = new PostingActionCallback(this, EventBus.EventType.ACTION_ENABLE_EDIT);
        EventBus.register(this.editListener);
    }

    public final void showLayerMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.titleItem);
        // PiP video is added only if the device supports PiP and the user is premium or may use
        // pro features. The other three items are always listed, and list order is the menu's
        // display order.
        if (DeviceCapabilityManager.isPipAvailable() && (ProUtil.isPremium() || ProUtil.canUseProFeatures())) {
            items.add(this.pipVideoItem);
        }
        items.add(this.pipImageItem);
        items.add(this.stickerItem);
        this.popupMenu.show(this.layerButton, items);
    }

    public final View.OnClickListener createSplitListener() {
        return new ProcessClickListener(this);
    }

    public final View.OnClickListener createEditListener() {
        return new EditClickListener(this);
    }

    /**
     * Each menu builder makes a new list, anchors the popup on editButton, and lists items in
     * display order. This one, reached when isVolumeOrSpeedClip holds, is the longest, with twelve
     * items.
     */
    public final void showFullVideoMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.volumeItem);
        items.add(this.speedControlItem);
        items.add(this.kenBurnsItem);
        items.add(this.cropItem);
        items.add(this.rotateItem);
        items.add(this.flipItem);
        items.add(this.duplicateItem);
        items.add(this.colorAdjustItem);
        items.add(this.sharpnessItem);
        items.add(this.skinSmoothItem);
        items.add(this.reverseItem);
        items.add(this.stabilizerItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isAudioClip accepts.
     */
    public final void showVolumeMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.volumeItem);
        items.add(this.duplicateItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isFlipClip accepts, meaning
     * MediaTypeChecks.isPipImage is true.
     */
    public final void showPhotoMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.opacityItem);
        items.add(this.blendingItem);
        items.add(this.skinSmoothItem);
        items.add(this.chromaKeyItem);
        items.add(this.flipItem);
        items.add(this.duplicateItem);
        items.add(this.colorAdjustItem);
        items.add(this.sharpnessItem);
        items.add(this.durationItem);
        items.add(this.fadeItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isDuplicateClip accepts, meaning
     * MediaTypeChecks.isPipVideo is true.
     */
    public final void showPipVideoMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.volumeItem);
        items.add(this.opacityItem);
        items.add(this.blendingItem);
        items.add(this.skinSmoothItem);
        items.add(this.chromaKeyItem);
        items.add(this.flipItem);
        items.add(this.duplicateItem);
        items.add(this.colorAdjustItem);
        items.add(this.sharpnessItem);
        items.add(this.fadeItem);
        items.add(this.reverseItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isImageClip accepts, meaning
     * MediaTypeChecks.isPipColor is true.
     */
    public final void showImageMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.opacityItem);
        items.add(this.blendingItem);
        items.add(this.colorDesignItem);
        items.add(this.duplicateItem);
        items.add(this.fadeItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isRotateClip accepts, meaning
     * MediaTypeChecks.isSticker is true.
     */
    public final void showAudioMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.opacityItem);
        items.add(this.blendingItem);
        items.add(this.flipItem);
        items.add(this.duplicateItem);
        items.add(this.fadeItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * showEditMenu reaches this menu for clips that isVolumeClip accepts, and only when
     * isVolumeOrSpeedClip was false.
     */
    public final void showVideoMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.kenBurnsItem);
        items.add(this.cropItem);
        items.add(this.rotateItem);
        items.add(this.flipItem);
        items.add(this.duplicateItem);
        items.add(this.colorAdjustItem);
        items.add(this.sharpnessItem);
        items.add(this.skinSmoothItem);
        items.add(this.durationItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * Reached for clips that isColorDesignClip accepts, which excludes gradient clips.
     */
    public final void showColorDesignMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.colorDesignItem);
        items.add(this.duplicateItem);
        this.popupMenu.show(this.editButton, items);
    }

    /**
     * Reached for clips that isSpeedControlClip accepts, meaning MediaTypeChecks.isTitle is true.
     */
    public final void showTitleMenu() {
        ArrayList<FloatingMenu.MenuItem> items = new ArrayList<>();
        items.add(this.titleDesignItem);
        items.add(this.duplicateItem);
        this.popupMenu.show(this.editButton, items);
    }

    // Picks the edit menu that fits the type of the selected clip
    public final void showEditMenu() {
        // The first matching check wins, so the order decides overlapping cases. For example, a
        // clip that passes both isClipVideo and the isVolumeClip checks gets the full twelve-item
        // menu, not the nine-item one.
        if (isVolumeOrSpeedClip(selectedClip)) {
            showFullVideoMenu();
        } else if (isVolumeClip(selectedClip)) {
            showVideoMenu();
        } else if (isColorDesignClip(selectedClip)) {
            showColorDesignMenu();
        } else if (isSpeedControlClip(selectedClip)) {
            showTitleMenu();
        } else if (isRotateClip(selectedClip)) {
            showAudioMenu();
        } else if (isFlipClip(selectedClip)) {
            showPhotoMenu();
        } else if (isDuplicateClip(selectedClip)) {
            showPipVideoMenu();
        } else if (isImageClip(selectedClip)) {
            showImageMenu();
        } else if (isAudioClip(selectedClip)) {
            showVolumeMenu();
        } else {
            // Covers a null selection, non-TrackClip data such as effects or transitions, and
            // clips no check accepts. It clears the edit button's selected state and closes any
            // open popup.
            editButton.setSelected(false);
            popupMenu.dismiss();
        }
    }

    /**
     * Dismisses the popup only when an item is given and the layer button is selected. The layer
     * button fades out in every case.
     */
    public final void hideLayerPanel(ItemBase item) {
        if (item != null && this.layerButton.isSelected()) {
            this.popupMenu.dismiss();
        }
        animateVisibility(this.layerButton, false);
    }

    /**
     * isPlaying picks the stop item instead of play, so the third slot toggles with playback.
     * isFlashBacked is passed straight to the popup.
     */
    public void showAudioRecordedMenu(boolean isPlaying, boolean isFlashBacked) {
        if (this.audioRecordedButton != null) {
            this.audioRecordedButton.setSelected(true);
        }
        ArrayList<FloatingMenu.MenuItem> list = new ArrayList<>();
        list.add(this.saveItem);
        list.add(this.discardItem);
        list.add(isPlaying ? this.stopItem : this.playItem);
        list.add(this.retakeItem);
        this.popupMenu.show(this.audioRecordedButton, list, isFlashBacked);
    }

    /**
     * Binds the recording panels, then disables the six recording controls that exist in the
     * layout. The null checks let layouts without a given control still bind.
     */
    public final void bindAudioRecordedViews(Activity activity) {
        audioRecordedButton = activity.findViewById(R.id.btn_audio_recorded_videoPhotoAudio);
        controlPanelLeft = activity.findViewById(R.id.editor_control_panel_left);
        controlPanelRight = activity.findViewById(R.id.editor_control_panel_right);
        audioRecordedPanelLeft = activity.findViewById(R.id.editor_audio_recorded_control_panel_left);
        audioRecordedPanelRight = activity.findViewById(R.id.editor_audio_recorded_control_panel_right);
        View saveMenuButton = activity.findViewById(R.id.btn_audio_recorded_save_menu);
        if (saveMenuButton != null)
            saveMenuButton.setEnabled(false);
        View settingButton = activity.findViewById(R.id.btn_audio_recorded_setting);
        if (settingButton != null)
            settingButton.setEnabled(false);
        View iconNewAudioRecordingButton = activity.findViewById(R.id.icon_audio_recorded_new_notice);
        if (iconNewAudioRecordingButton != null)
            iconNewAudioRecordingButton.setEnabled(false);
        View undoRecordedButton = activity.findViewById(R.id.btn_audio_recorded_undo);
        if (undoRecordedButton != null)
            undoRecordedButton.setEnabled(false);
        View fullButton = activity.findViewById(R.id.btn_audio_recorded_fullScreen);
        if (fullButton != null)
            fullButton.setEnabled(false);
        View playButton = activity.findViewById(R.id.btn_audio_recorded_play);
        if (playButton != null)
            playButton.setEnabled(false);
    }

    /**
     * Swaps back from recording mode: both recording panels go GONE and both normal panels become
     * VISIBLE. It then closes the popup and clears the recording button's selection through
     * setMenuVisible(false).
     */
    public void hideEditorPanel() {
        if (this.audioRecordedPanelLeft != null)
            this.audioRecordedPanelLeft.setVisibility(View.GONE);
        if (this.audioRecordedPanelRight != null)
            this.audioRecordedPanelRight.setVisibility(View.GONE);
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.VISIBLE);
        if (this.controlPanelRight != null)
            this.controlPanelRight.setVisibility(View.VISIBLE);
        setMenuVisible(false);
    }

    /**
     * The left normal panel always hides and the left recording panel always shows. The right side
     * follows showRight: when true the recording panel replaces the normal one; when false the
     * normal right panel stays and the recording one is hidden.
     */
    public void showAudioRecordedPanels(boolean showRight) {
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.GONE);
        if (this.controlPanelRight != null)
            this.controlPanelRight.setVisibility(showRight ? View.GONE : View.VISIBLE);
        if (this.audioRecordedPanelLeft != null)
            this.audioRecordedPanelLeft.setVisibility(View.VISIBLE);
        if (this.audioRecordedPanelRight != null)
            this.audioRecordedPanelRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes its argument to popupMenu.hide, the same call hideMenu makes with its animate flag,
     * then clears the recording button's selected state.
     */
    public void setMenuVisible(boolean visiable) {
        this.popupMenu.hide(visiable);
        if (this.audioRecordedButton != null)
            this.audioRecordedButton.setSelected(false);
    }

    public boolean hideMenu(boolean animate) {
        return this.popupMenu.hide(animate);
    }

    /** The names EditorActivity and its runnables call. */
    public void applyAudioRecordedLayout(boolean showRight) {
        showAudioRecordedPanels(showRight);
    }

    /**
     * Reports the recording panel's visibility, not the normal toolbar's.
     */
    public boolean isEditorVisible() {
        return isAudioRecordedPanelVisible();
    }

    public boolean setPopupVisible(boolean animate) {
        return hideMenu(animate);
    }

    /**
     * resetPanels and reload both post the same refresh task to the main thread.
     */
    public void resetPanels() {
        postPanelRefresh();
    }

    public void reload() {
        postPanelRefresh();
    }

    public void refresh() {
        refreshMenu();
    }

    public boolean isAudioRecordedButtonSelected() {
        return this.audioRecordedButton != null && this.audioRecordedButton.isSelected();
    }

    /**
     * Checks the left recording panel only, and expects bindAudioRecordedViews to have found it.
     * Unlike the other panel methods, there is no null check.
     */
    public boolean isAudioRecordedPanelVisible() {
        return this.audioRecordedPanelLeft.getVisibility() == View.VISIBLE;
    }

    /**
     * The normal left panel becomes INVISIBLE rather than GONE, so it keeps its layout space while
     * the cropping panel covers it. hideCroppingPanel restores it to VISIBLE.
     */
    public void showCroppingPanel() {
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.INVISIBLE);
        if (this.croppingPanelLeft != null)
            this.croppingPanelLeft.setVisibility(View.VISIBLE);
    }

    public void hideCroppingPanel() {
        if (this.croppingPanelLeft != null)
            this.croppingPanelLeft.setVisibility(View.GONE);
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the cropping pair: the normal left panel keeps its space while the Ken Burns panel
     * is shown.
     */
    public void showKenBurnsPanel() {
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.INVISIBLE);
        if (this.kenBurnsPanel != null)
            this.kenBurnsPanel.setVisibility(View.VISIBLE);
    }

    public void hideKenBurnsPanel() {
        if (this.kenBurnsPanel != null)
            this.kenBurnsPanel.setVisibility(View.GONE);
        if (this.controlPanelLeft != null)
            this.controlPanelLeft.setVisibility(View.VISIBLE);
    }

    /**
     * These four factories are called from field initialisers, and each call returns a new
     * listener bound to this controller. As a result playItem and stopItem hold separate
     * ReplayVoiceClickListener instances.
     */
    public final View.OnClickListener createAudioSaveListener() {
        return new ApplyVoiceClickListener(this);
    }

    public final View.OnClickListener createDiscardListener() {
        return new DiscardVoiceClickListener(this);
    }

    public final View.OnClickListener createPlayListener() {
        return new ReplayVoiceClickListener(this);
    }

    public final View.OnClickListener createRetakeListener() {
        return new RetakeVoiceClickListener(this);
    }

    /**
     * Missing buttons are tolerated by null checks and left without listeners.
     */
    public final void bindViews(Activity activity) {
        this.videoPhotoAudioButton = activity.findViewById(R.id.btn_videoPhotoAudio);
        this.layerButton = activity.findViewById(R.id.btn_layer);
        if (this.layerButton != null)
            this.layerButton.setOnClickListener(createLayerListener());
        // The badge views are looked up through the field rather than the parameter. The
        // constructor sets the field to the same activity before calling this, so both lookups hit
        // one layout.
        this.videoPhotoAudioNewButton = this.activity.findViewById(R.id.btn_videoPhotoAudio_new);
        this.layerNewButton = this.activity.findViewById(R.id.btn_layer_new);
        this.editNewButton = this.activity.findViewById(R.id.btn_edit_new);
        this.effectFxNewButton = this.activity.findViewById(R.id.btn_effectFx_new);
        this.effectFxButton = activity.findViewById(R.id.btn_effectFx);
        this.undoButton = activity.findViewById(R.id.btn_undo);
        // Undo starts disabled. A separate subscriber, undoEnabledListener, listens for
        // ACTION_ENABLE_UNDO.
        if (this.undoButton != null) {
            this.undoButton.setEnabled(false);
            this.undoButton.setOnClickListener(createUndoListener());
        }
        this.editButton = activity.findViewById(R.id.btn_edit);
        if (this.editButton != null)
            this.editButton.setOnClickListener(createEditListener());
        this.splitButton = activity.findViewById(R.id.btn_split);
        if (this.splitButton != null)
            this.splitButton.setOnClickListener(createSplitListener());
        // Each of the five delete buttons gets its own listener instance of the same type.
        // updateDeleteButtons decides which of them is visible.
        this.deleteButton = activity.findViewById(R.id.btn_delete);
        if (this.deleteButton != null)
            this.deleteButton.setOnClickListener(createDeleteListener());
        this.deleteFxButton = activity.findViewById(R.id.btn_delete_fx_effect);
        if (this.deleteFxButton != null)
            this.deleteFxButton.setOnClickListener(createDeleteListener());
        this.deleteSpeedButton = activity.findViewById(R.id.btn_delete_speed_effect);
        if (this.deleteSpeedButton != null)
            this.deleteSpeedButton.setOnClickListener(createDeleteListener());
        this.deleteStabilizeButton = activity.findViewById(R.id.btn_delete_stabilize_effect);
        if (this.deleteStabilizeButton != null)
            this.deleteStabilizeButton.setOnClickListener(createDeleteListener());
        this.deleteSkinSmoothButton = activity.findViewById(R.id.btn_delete_skin_smooth_effect);
        if (this.deleteSkinSmoothButton != null)
            this.deleteSkinSmoothButton.setOnClickListener(createDeleteListener());
        View saveButton = activity.findViewById(R.id.btn_save);
        if (saveButton != null)
            saveButton.setOnClickListener(createSaveListener());
        View produceButton = activity.findViewById(R.id.btn_produce);
        if (produceButton != null)
            produceButton.setOnClickListener(createProduceListener());
        // The cropping and Ken Burns panels are bound before the recording views. Each bind method
        // only looks up its own views.
        bindCroppingPanels(activity);
        bindAudioRecordedViews(activity);
    }

    public final View.OnClickListener createLayerListener() {
        return new ToggleClickListener(this);
    }

    public final View.OnClickListener createUndoListener() {
        return new UndoClickListener(this);
    }

    public final View.OnClickListener createDeleteListener() {
        return new PreviewClickListener(this);
    }

    public final View.OnClickListener createSaveListener() {
        return new SaveProjectClickListener(this);
    }

    public final View.OnClickListener createProduceListener() {
        return new ProduceProjectClickListener(this);
    }

    public final void bindCroppingPanels(Activity activity) {
        this.croppingPanelLeft = activity.findViewById(R.id.editor_video_cropping_control_panel_left);
        this.kenBurnsPanel = activity.findViewById(R.id.editor_custom_kenburns_control_panel);
    }

    /**
     * Recomputes all three badges for the current selection.
     */
    public void refreshMenu() {
        updateNewBadges(this.selectedClip);
    }

    /**
     * Entering is unconditional, but leaving calls setMenuMode(false) only when the activity
     * reports it is in menu mode. Both do nothing once presenterRef is cleared.
     */
    public final void enterMenuMode() {
        EditorActivity editorActivity = presenterRef.get();
        if (editorActivity != null) {
            editorActivity.setMenuMode(true);
        }
    }

    public final void leaveMenuMode() {
        EditorActivity editorActivity = presenterRef.get();
        if (editorActivity != null && editorActivity.isInMenuMode()) {
            editorActivity.setMenuMode(false);
        }
    }

    /**
     * Unregisters subscribers first, then clears both weak references and resets the popup.
     * Afterwards onMenuAction, openEffectPanel and the menu-mode methods return without effect.
     */
    public void release() {
        releaseListeners();
        presenterRef.clear();
        presenterRefHolder.clear();
        popupMenu.reset();
    }

    /**
     * Concatenates the device id and the project name into a single-element array and passes it to
     * DeviceIdUtil.buildToken. Returns null when there is no activity or no timeline editor.
     */
    public final String getProjectId() {
        EditorActivity editorActivity = this.activity;
        if (editorActivity != null) {
            String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
            TimelineEditor timelineEditor = editorActivity.getTimelineEditor();
            if (timelineEditor != null)
                return DeviceIdUtil.buildToken(new String[]{deviceId + timelineEditor.getProjectName()});
        }
        return null;
    }

    public final void addAnalyticsParams(Map<String, String> map) {
        String projectId = getProjectId();
        // The "" + conversion just copies the non-null id as a String. The key is left out
        // entirely when there is no project id.
        if (projectId != null)
            map.put("projectId", "" + projectId);
        // Square is tested before portrait, so a movie that passes both checks is logged as
        // "square". Landscape is the fallback when neither passes.
        if (MovieView.isSquare())
            map.put("movieMode", "square");
        else if (MovieView.isPortrait())
            map.put("movieMode", "portrait");
        else
            map.put("movieMode", "landscape");
    }

    // Closes the menu, then logs the chosen action with the project parameters
    public final void onMenuAction(String action) {
        // Returns without closing the menu or logging once the activity reference is gone, for
        // example after release().
        EditorActivity editorActivity = presenterRef.get();
        if (editorActivity == null) {
            return;
        }
        // The popup is hidden without animation before menu mode is entered and the selected clip
        // is opened. The action is logged last, with projectId and movieMode added by
        // addAnalyticsParams.
        popupMenu.hide(false);
        enterMenuMode();
        editorActivity.tryEditSelectedClip();
        HashMap<String, String> params = new HashMap<>();
        addAnalyticsParams(params);
        FlurryAnalytics.logEventWithParams(action, params);
    }

    // A clip whose source file is missing cannot be edited
    public final boolean isClipFileAvailable(TimelineTrack.TrimState trimState) {
        // getData() must return a TrackClip or null here, or this cast throws ClassCastException.
        TrackClip trackClip = (TrackClip) trimState.getData();
        // Only a MediaItem can fail this check. Any other data, null data or another clip type
        // counts as available.
        if (trackClip != null && trackClip.getTimelineClip() instanceof MediaItem) {
            MediaClip mediaClip = trackClip.getTimelineClip();
            if (mediaClip instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) mediaClip;
                // OTHER-type items and items without a path are not checked on disk. For the rest,
                // availability is simply whether the file exists right now, so a deleted source
                // file disables edit and split.
                if (mediaItem.getType() != MediaItem.MediaType.OTHER && mediaItem.getPath() != null) {
                    return new File(mediaItem.getPath()).exists();
                }
            }
        }
        return true;
    }

    /**
     * The badge methods set visibility directly through setViewVisibility, with no fade. Each
     * reads its flag from toolbarState.
     */
    public final void updateVideoPhotoAudioNew() {
        setViewVisibility(this.videoPhotoAudioNewButton, this.toolbarState.soundNew.get());
    }

    public final void updateLayerNew() {
        setViewVisibility(this.layerNewButton, this.toolbarState.stickerNew.get());
    }

    /**
     * The edit badge needs both the preset flag and an item isMenuAllowed accepts. With presetNew
     * true but a title clip selected, the badge stays hidden.
     */
    public final void updateEditNew(ItemBase item) {
        setViewVisibility(this.editNewButton, this.toolbarState.presetNew.get() && isMenuAllowed(item));
    }

    public final void updateNewBadges(ItemBase item) {
        updateVideoPhotoAudioNew();
        updateLayerNew();
        updateEditNew(item);
    }

    /**
     * Example: a clip passing isPipImage but not isTitle or isSticker gives still true and overlay
     * false, so the result is true. A clip that passes isClipVideo and also isSticker gives false.
     * A null item gives false.
     */
    public final boolean isMenuAllowed(ItemBase item) {
        boolean still = isVolumeClip(item) || isFlipClip(item);
        boolean motion = isVolumeOrSpeedClip(item) || isDuplicateClip(item);
        boolean overlay = isSpeedControlClip(item) || isRotateClip(item);
        return (still || motion) && !overlay;
    }

    /**
     * The item must not be null. An editable TrimState shows the button, enabled only if
     * isClipFileAvailable holds. Any other item only sets visibility from canEdit and leaves the
     * enabled state unchanged.
     */
    public final void updateEditButton(ItemBase item) {
        if (item.canEdit() && item instanceof TimelineTrack.TrimState) {
            animateVisibility(editButton, true);
            editButton.setEnabled(isClipFileAvailable((TimelineTrack.TrimState) item));
        } else {
            animateVisibility(editButton, item.canEdit());
        }
    }

    /**
     * Same rule as updateEditButton, applied to the split button through canSplit.
     */
    public final void updateSplitButton(ItemBase item) {
        if (item.canSplit() && item instanceof TimelineTrack.TrimState) {
            animateVisibility(splitButton, true);
            splitButton.setEnabled(isClipFileAvailable((TimelineTrack.TrimState) item));
        } else {
            animateVisibility(splitButton, item.canSplit());
        }
    }

    /**
     * Skin-smooth data is also an EffectWrapper, so it is tested first to keep the effect button
     * hidden for it. A null item hides the button.
     */
    public final void updateEffectFxButton(ItemBase item) {
        if (isSkinSmoothEffect(item)) {
            animateVisibility(effectFxButton, false);
        } else {
            animateVisibility(effectFxButton, isFxEffect(item));
        }
    }

    // Only the delete button matching the selected effect kind is shown
    public final void updateDeleteButtons(ItemBase item) {
        // The item must not be null. Mapping: skin-smooth EffectWrapper goes to
        // deleteSkinSmoothButton, any other EffectWrapper to deleteFxButton, SpeedConfig to
        // deleteSpeedButton, CutConfig to deleteStabilizeButton, and all other data to
        // deleteButton. At most one button shows, and only if canDelete is true.
        boolean deletable = item.canDelete();
        if (item.getData() instanceof EffectWrapper) {
            if (((EffectWrapper) item.getData()).isPrivateSkinSmooth()) {
                animateVisibility(deleteButton, false);
                animateVisibility(deleteFxButton, false);
                animateVisibility(deleteSpeedButton, false);
                animateVisibility(deleteStabilizeButton, false);
                animateVisibility(deleteSkinSmoothButton, deletable);
            } else {
                animateVisibility(deleteButton, false);
                animateVisibility(deleteFxButton, deletable);
                animateVisibility(deleteSpeedButton, false);
                animateVisibility(deleteStabilizeButton, false);
                animateVisibility(deleteSkinSmoothButton, false);
            }
        } else if (item.getData() instanceof SpeedConfig) {
            animateVisibility(deleteButton, false);
            animateVisibility(deleteFxButton, false);
            animateVisibility(deleteSpeedButton, deletable);
            animateVisibility(deleteStabilizeButton, false);
            animateVisibility(deleteSkinSmoothButton, false);
        } else if (item.getData() instanceof CutConfig) {
            animateVisibility(deleteButton, false);
            animateVisibility(deleteFxButton, false);
            animateVisibility(deleteSpeedButton, false);
            animateVisibility(deleteStabilizeButton, deletable);
            animateVisibility(deleteSkinSmoothButton, false);
        } else {
            animateVisibility(deleteButton, deletable);
            animateVisibility(deleteFxButton, false);
            animateVisibility(deleteSpeedButton, false);
            animateVisibility(deleteStabilizeButton, false);
            animateVisibility(deleteSkinSmoothButton, false);
        }
    }

    /**
     * Does nothing for a non-effect item or once the activity reference is cleared. The item
     * itself must not be null.
     */
    public final void openEffectPanel(ItemBase item) {
        EditorActivity editorActivity = presenterRef.get();
        if (editorActivity == null) {
            return;
        }
        View parent;
        // The panel is anchored on the parent of the item's view. It gets null when the view or
        // its parent is missing.
        if (item.getView() != null && item.getView().getParent() != null) {
            parent = (View) item.getView().getParent();
        } else {
            parent = null;
        }
        // Skin smooth is checked before Fx because a skin-smooth item is also an EffectWrapper and
        // would otherwise open the Fx panel.
        if (isSpeedEffect(item)) {
            editorActivity.showSpeedControlPanel(parent);
        } else if (isStabilizerEffect(item)) {
            editorActivity.stabilizeClip(parent);
        } else if (isSkinSmoothEffect(item)) {
            editorActivity.showEffect(parent, EffectAdjustPanel.EffectType.SkinSmooth, null);
        } else if (isFxEffect(item)) {
            editorActivity.showEffect(parent, EffectAdjustPanel.EffectType.Fx, null);
        }
    }

    public final void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            // A fade still waiting or running for the view is cut short, as animateVisibility does: its end would undo
            // this state (a selection that an unselect follows inside the fade, as Redo of a move gives).
            view.removeCallbacks(pendingRunnables.remove(view));
            Animation running = animations.remove(view);
            if (running != null) {
                running.setAnimationListener(null);
                running.cancel();
            }
            // Unlike animateVisibility, the change is immediate even when no fade was pending.
            // Hidden means GONE, not INVISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Fades a view in or out; an animation still running for the view is cut short instead
    public final void animateVisibility(View view, boolean visible) {
        // A null view is ignored, so optional views can be passed without checks.
        if (view == null) {
            return;
        }
        boolean interrupted = false;
        Animation running = animations.get(view);
        // Cutting short a running fade jumps straight to the requested state and starts no new
        // animation. A quick show-then-hide therefore lands on the final state without replaying
        // fades.
        if (running != null) {
            running.setAnimationListener(null);
            running.cancel();
            animations.remove(view);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            interrupted = true;
        }
        Runnable pending = pendingRunnables.get(view);
        // A delayed fade-in that has not started is dropped the same way. For example: the view is
        // GONE, show posts the task, hide arrives within 300 ms, the task is removed and the view
        // stays GONE.
        if (pending != null) {
            view.removeCallbacks(pending);
            pendingRunnables.remove(view);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            interrupted = true;
        }
        if (interrupted) {
            return;
        }
        // Already at the target state means no animation. A view that is INVISIBLE counts as not
        // hidden here, so hiding it still fades it out to GONE.
        if (view.getVisibility() == (visible ? View.VISIBLE : View.GONE)) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(),
                visible ? R.anim.toolbar_fade_in
                : R.anim.toolbar_fade_out);
        animation.setAnimationListener(new AnimationEndListener(this, visible, view));
        // A fade-in is deferred by 300 ms through a posted task kept in pendingRunnables. A
        // fade-out starts at once and is kept in animations, so each path leaves exactly one
        // tracked entry for the view.
        if (visible) {
            VisibilityAnimationTask runnable = new VisibilityAnimationTask(this, view, visible, animation);
            pendingRunnables.put(view, runnable);
            view.postDelayed(runnable, 300L);
        } else {
            view.startAnimation(animation);
            animations.put(view, animation);
        }
    }

    /**
     * Every predicate below returns false for a null item or for data of another type, so callers
     * may pass a missing selection. The clip checks look only at the TrackClip's timeline clip
     * through MediaTypeChecks.
     */
    public static boolean isSkinSmoothEffect(ItemBase item) {
        return item != null && item.getData() instanceof EffectWrapper && ((EffectWrapper) item.getData()).isPrivateSkinSmooth();
    }

    /**
     * Requires MediaTypeChecks.isColor and excludes anything MediaTypeChecks.isGradient accepts,
     * so gradient clips fall through to later checks.
     */
    public static boolean isColorDesignClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && !MediaTypeChecks.isGradient(((TrackClip) item.getData()).getTimelineClip())
                && MediaTypeChecks.isColor(((TrackClip) item.getData()).getTimelineClip());
    }

    /**
     * Covers the three data types with their own delete buttons: EffectWrapper, which includes
     * skin smooth, SpeedConfig and CutConfig.
     */
    public static boolean isEffectClip(ItemBase item) {
        return item != null
                && (item.getData() instanceof EffectWrapper || item.getData() instanceof SpeedConfig
                || item.getData() instanceof CutConfig);
    }

    public static boolean isTransitionClip(ItemBase item) {
        return item != null && item.getData() instanceof Transition;
    }

    public static boolean isFxEffect(ItemBase item) {
        return item != null && item.getData() instanceof EffectWrapper;
    }

    /**
     * True only when MediaTypeChecks.isVideoClip and MediaTypeChecks.isPhoto both accept the
     * timeline clip.
     */
    public static boolean isVolumeClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isVideoClip(((TrackClip) item.getData()).getTimelineClip())
                && MediaTypeChecks.isPhoto(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isGradientClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isGradient(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isImageClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isPipColor(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isFlipClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isPipImage(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isRotateClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isSticker(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isDuplicateClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isPipVideo(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isSpeedEffect(ItemBase item) {
        return item != null && item.getData() instanceof SpeedConfig;
    }

    /**
     * isGradientItem and isEffectItem only forward to isGradientClip and isEffectClip.
     */
    public static boolean isGradientItem(ItemBase item) {
        return isGradientClip(item);
    }

    public static boolean isEffectItem(ItemBase item) {
        return isEffectClip(item);
    }

    public static boolean isAudioClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isAudio(((TrackClip) item.getData()).getTimelineClip());
    }

    public static boolean isStabilizerEffect(ItemBase item) {
        return item != null && item.getData() instanceof CutConfig;
    }

    public static boolean isSpeedControlClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isTitle(((TrackClip) item.getData()).getTimelineClip());
    }

    /**
     * Tested first in showEditMenu and counted as motion in isMenuAllowed. It relies on
     * MediaTypeChecks.isClipVideo, not isVideoClip.
     */
    public static boolean isVolumeOrSpeedClip(ItemBase item) {
        return item != null && item.getData() instanceof TrackClip
                && MediaTypeChecks.isClipVideo(((TrackClip) item.getData()).getTimelineClip());
    }
}
