package com.torletro.powerdirector;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ViewSwitcher;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.ConsumeTouchListener;
import app.editor.EditorDismissListener;
import app.editor.EditorIntRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.RunAfterCloseRunnable;
import app.effect.model.ColorPresetItem;
import app.studio.editor.dialog.DialogManager;
import app.drive.ui.LibraryPanel;
import app.library.ui.LibraryAdapter;
import app.library.ui.LibraryListAdapter2;
import app.library.ui.MusicLibrary;
import app.library.ui.PhotoLibraryLoader;
import app.library.ui.VideoLibraryLoader;
import app.studio.editor.project.ProjectController;
import app.iap.VoiceRecorder;
import app.editor.preview2.EffectAdjustPanel;
import app.editor.preview2.TimelineController;
import app.clip.fx.PipTimelineController;
import app.core.EditorToolbarController;
import app.ui.dialog.AudioMixingDialog;
import app.studio.editor.ui.FragmentCallback;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;
import app.timeline.Transition;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;
import java.util.Deque;

public class EditorActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, SpeedControlFragment.SpeedControlHost, EffectFragment.EffectHost, BlendingFragment.BlendingHost, EffectAdjustFragment.ProviderHost, AudioMixingDialog.VolumeListenerProvider, VolumeDialog.VolumeHost, KenBurnsDialog.ListenerProvider, KenBurnsFragment.RoiListenerProvider {
    public LibraryPanel panelManager;
    public TimelineController editorPanel;
    public EditorToolbarController clipEditor;
    public View contentView;

    public long lastTouchTime = 0;
    public long clipLimit = 0;
    public long clipEnd = 0;

    public abstract class BaseModeState extends BaseTab {
        public final LibraryAdapter clipBase;
        public BaseModeState(final LibraryAdapter item) {
            clipBase = item;
        }

        public LibraryAdapter getClipBase() {
            return clipBase;
        }
    }

    public abstract class EffectItemTab extends BaseTab {
        public final LibraryAdapter item;

        public EffectItemTab(final LibraryAdapter libraryAdapter) {
            item = libraryAdapter;
        }

        public LibraryAdapter getItem() {
            return item;
        }
    }

    public abstract class LibraryItemTab extends BaseTab {
        public final LibraryAdapter item;

        public LibraryItemTab(final LibraryAdapter libraryAdapter) {
            item = libraryAdapter;
        }

        public LibraryAdapter getItem() {
            return item;
        }
    }

    /**
     * The constructor starts colour-effect editing; execute resets the PiP track and ignores the
     * Runnable. Both steps do nothing without a timeline controller.
     */
    private class HideAction implements PendingAction {
        public HideAction(final View params2) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).editColorEffect(params2);
            }
        }

        @Override
        public void execute(final Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetPipTrack();
            }
        }
    }

    private class TabSwitchTask extends BaseTab {
        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        /**
         * Returning to the tab that was already current restores its saved scroll position.
         * Switching from another tab records this tab as last selected and resets the saved value
         * to 0.
         */
        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_title);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_title) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_title);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    /**
     * onLevel and onFileReady are moved to the main thread. onStatus is posted asynchronously as a
     * recording error event, and elapsed time is ignored.
     */
    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        @Override
        public void onElapsed(long elapsed) {
        }

        @Override
        public void onLevel(int decibels) {
            App.runOnMainThread(new EditorIntRunnable(this, decibels));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String file) {
            App.runOnMainThread(new EditorStringRunnable(this, file));
        }
    }

    public class EffectTab extends BaseTab {
        /**
         * The effect panel is hidden on leaving and shown again at the end of start, after
         * showPanel.
         */
        @Override
        public void execute(Runnable paramRunnable) {
            setEffectPanelVisible(EditorActivity.this, false);
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_effect);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_effect) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_effect);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
            setEffectPanelVisible(EditorActivity.this, true);
        }
    }

    /**
     * Pairs two views that share one height and visibility. Visibility is read from the first view
     * only.
     */
    private class TrackPair {
        public final View firstView;
        public final View secondView;
        public int height;

        /**
         * Views are resolved once, at construction; an id not found in the current layout yields a
         * null view.
         */
        public TrackPair(final int first, final int second) {
            this(findViewById(first), findViewById(second));
        }

        public TrackPair(final View paramView1, final View paramView2) {
            firstView = paramView1;
            secondView = paramView2;
        }

        public View getFirstView() {
            return firstView;
        }

        public int getHeight2() {
            return height;
        }

        public View getSecondView() {
            return secondView;
        }

        public int getVisibility() {
            return firstView.getVisibility();
        }

        public void requestLayoutAll() {
            if (firstView != null) {
                firstView.requestLayout();
            }
            if (secondView != null) {
                secondView.requestLayout();
            }
        }

        /**
         * Both views must be non-null here and in setVisibility3; only requestLayoutAll tolerates
         * null. The new height is applied at the next layout pass, which requestLayoutAll
         * requests.
         */
        public void setHeight(final int paramInt) {
            height = paramInt;
            firstView.getLayoutParams().height = paramInt;
            secondView.getLayoutParams().height = paramInt;
        }

        public void setVisibility3(final int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }
    }

    private class TransitionTab extends BaseTab {
        public Transition transitionOption;

        public TransitionTab(final Transition transition) {
            transitionOption = transition;
        }

        /**
         * Before delegating, the selected tab id and the grid's horizontal scroll are stored, so
         * start can restore the position when this tab is current again.
         */
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_transition);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_transition) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_transition);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 8, 8);
            // Duration editing is disabled for distorted, whip or glitch transitions.
            setTransitionDurationEnabled(!transitionOption.isDistortedOrWhipOrGlitch());
            // The duration button is shown while this tab is active and hidden again in execute.
            findViewById(R.id.btn_show_transition_duration).setVisibility(View.VISIBLE);
        }

        /**
         * Every tab's execute scrolls the panel back to position 0 before delegating to BaseTab.
         */
        @Override
        public void execute(Runnable paramRunnable) {
            findViewById(R.id.btn_show_transition_duration).setVisibility(View.GONE);
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }
    }

    public abstract class AbstractTab extends BaseTab {
        public AbstractTab() {
        }
    }

    public class ColorPresetTab extends BaseTab {
        /**
         * Unlike the other tabs, this does not call super.addItem; it refreshes the panel and
         * selects tab_color_preset_new itself.
         */
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            boolean paramBoolean = false;
            // The sort button is shown only for video, photo or music library items; a null item
            // hides it.
            if (item != null && (item instanceof VideoLibraryLoader || (item instanceof PhotoLibraryLoader) || (item instanceof MusicLibrary))) {
                paramBoolean = true;
            }
            findViewById(R.id.btn_sort).setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
            refreshLibraryPanel(EditorActivity.this);
            getPanelManager(EditorActivity.this).setSelectedTab(R.id.tab_color_preset_new);
        }

        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            setReady(EditorActivity.this, true);
            super.execute(paramRunnable);
        }

        /**
         * Items can be selected only while the task stack holds at least one action.
         */
        @Override
        public boolean canSelect(LibraryListAdapter2 item) {
            return getTaskStack(EditorActivity.this).size() != 0;
        }

        /**
         * This checks the current tab before selecting it and selects tab_color_preset only after
         * showPanel, the reverse of the other tabs.
         */
        @Override
        public void start() {
            super.start();
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_color_preset) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_color_preset);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_color_preset);
        }
    }

    private class ControlPanelSetup implements PendingAction {
        @Override
        public void execute(Runnable runnable) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetVideoTrack();
            }
        }

        /**
         * The constructor opens the editing state by attaching the PiP view; execute only resets
         * the video track and ignores the Runnable.
         */
        public ControlPanelSetup(final View view, final PipTimelineController cb) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).attachPipView(view, cb);
            }
        }
    }

    /**
     * Unlike the other actions, the constructor needs the clip editor and the back button to
     * exist. The cropping panel is shown before cropping starts.
     */
    public class CropSession implements PendingAction {
        public CropSession(final View preview, final TrackClip clip) {
            getClipEditor(EditorActivity.this).showCroppingPanel();
            findViewById(R.id.video_cropping_session_btn_back).setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            startCropping(EditorActivity.this, preview, clip, true);
        }

        /**
         * The command is not run here; it is wrapped and handed to postPanelTask, so it runs
         * later.
         */
        @Override
        public void execute(final Runnable cmd) {
            postPanelTask(new RunAfterCloseRunnable(this, cmd));
        }
    }

    private class LibraryTask implements PendingAction {
        public LibraryTask() {
            if (getTimelineController(EditorActivity.this) != null) {
                // The effect index is read from findClipTrackIndex after the edit dialog is shown.
                getTimelineController(EditorActivity.this).showEditDialog();
                setEffectByIndex(getTimelineController(EditorActivity.this).findClipTrackIndex());
            }
        }

        @Override
        public void execute(Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).refreshTrackList();
            }
        }
    }

    private class PipPhotoTab extends BaseTab {
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_pip_photo);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_pip_photo) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_pip_photo);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    private class PipVideoTab extends BaseTab {
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_pip_video);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_pip_video) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_pip_video);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    private class MaskPanel implements PendingAction {
        @Override
        public void execute(Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetOverlayTrack();
            }
        }

        public MaskPanel(final View src) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).editLayerEffect(src);
            }
        }
    }

    private class StickerTab extends BaseTab {
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_sticker);
            if (getCurrentTabId(EditorActivity.this) == R.id.tab_sticker) {
                getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            } else {
                setLastSelectedTab(EditorActivity.this, R.id.tab_sticker);
                setSavedHeight(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    public class EffectCallback implements PendingAction {
        public EffectAdjustPanel.EffectType mode;

        /**
         * mode is set only when a timeline controller exists; otherwise it stays null and
         * isColorAdjust returns false.
         */
        public EffectCallback(View transition, EffectAdjustPanel.EffectType mode, String uid) {
            if (getTimelineController(EditorActivity.this) != null) {
                this.mode = mode;
                // The dialog mode is switched only for colour adjustment, and before the effect is
                // shown.
                if (this.mode == EffectAdjustPanel.EffectType.ColorAdj) {
                    setDialogMode(EditorActivity.this, DialogManager.Mode.COLOR_ADJUST);
                }
                getTimelineController(EditorActivity.this).showEffectOn(transition, this.mode, uid);
            }
        }

        public boolean isColorAdjust() {
            return mode == EffectAdjustPanel.EffectType.ColorAdj;
        }

        @Override
        public void execute(Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetEffectTrack();
            }
        }
    }

    public class MediaTab extends BaseTab {
        @Override
        public void addItem(LibraryListAdapter2 item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable paramRunnable) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(paramRunnable);
        }

        /**
         * Only the photo, video and audio tabs are kept as the current tab. Any other id falls
         * back to the default tab with the saved value reset to 0. The saved scroll position is
         * restored in every case.
         */
        @Override
        public void start() {
            super.start();
            if ((getCurrentTabId(EditorActivity.this) != R.id.tab_photo) && (getCurrentTabId(EditorActivity.this) != R.id.tab_video) && (getCurrentTabId(EditorActivity.this) != R.id.tab_audio)) {
                setLastSelectedTab(EditorActivity.this, getDefaultTabId());
                setSavedHeight(EditorActivity.this, 0);
            }
            getPanelManager(EditorActivity.this).selectTab(getCurrentTabId(EditorActivity.this));
            getPanelManager(EditorActivity.this).scrollToPosition(getTabScrollPosition(EditorActivity.this));
            showPanel(EditorActivity.this, 0, 8, 0);
        }
    }

    /**
     * An editor stage receives library items, decides whether they can be selected, and has start
     * and finish steps on top of execute.
     */
    public interface EditorStage extends PendingAction {
        public void addItem(LibraryListAdapter2 item);
        boolean canSelect(LibraryListAdapter2 item);

        void finish();
        void start();
    }

    /**
     * The constructors of implementing actions enter an editing state; execute leaves it.
     */
    public interface PendingAction {
        void execute(Runnable cmd);
    }

    public View contentViewSwitcherAnchor;
    public ViewSwitcher viewSwitcher;
    public Handler handler;
    public VoiceRecorder voiceRecorder;

    public boolean isTabSwitching;

    public boolean ready;

    public String pendingName = null;
    /**
     * volatile, so a write on one thread is seen by reads on others.
     */
    public volatile boolean busyFlag = false;
    public volatile boolean stopped = false;
    public MediaScannerConnection mediaScanner;
    public DialogManager dialogManager;
    public ProjectController projectController;

    public final FragmentCallback fragmentCallback;
    public final EventBus.Subscriber MEDIA_SCAN_CALLBACK;
    public final EventBus.Subscriber PIP_PROPERTY_PANEL_CALLBACK;
    public final EventBus.Subscriber PROJECT_CLIP_CHANGED_CALLBACK;
    public final Deque<PendingAction> taskStack;
    public final View.OnTouchListener touchListener;

    /**
     * height is a dimension resource id, converted to pixels before use. A missing panel makes
     * this a no-op.
     */
    public final void setTabHeight(final int id, final int height) {
        if (isSecondaryPanelMissing(id)) {
            return;
        }
        getSecondaryPanel(id).setHeight(getResources().getDimensionPixelSize(height));
        getSecondaryPanel(id).requestLayoutAll();
    }

    /**
     * Does nothing until contentView has been set.
     */
    public final void setTouchListener(View.OnTouchListener listener) {
        if (contentView != null) {
            contentView.setOnTouchListener(listener);
        }
    }

    public void showEffect(View view, EffectAdjustPanel.EffectType Effectitem, String targetId) {
        // The content view's touch listener is replaced only for ChromaKey in portrait; every
        // other type or orientation leaves it unchanged.
        if (Effectitem == EffectAdjustPanel.EffectType.ChromaKey && MovieView.isPortrait()) {
            setTouchListener(new ConsumeTouchListener(this));
        }
        dismissToolbarIfShown();
        // peekLast returns null on an empty stack, and null is never an instance of
        // EffectCallback, so an empty stack always gets a new session. A second call while an
        // effect session is already on top is ignored rather than stacked.
        if (!(taskStack.peekLast() instanceof EffectCallback)) {
            pushTask(new EffectCallback(view, Effectitem, targetId));
        }
    }
    public KenBurnsDialog activeDialog2;

    /**
     * Order matters: the toolbar is dismissed and one task popped before the readiness check. A
     * false return therefore still leaves both done, but no dialog is created or shown.
     */
    public boolean showDialog(RoiSetting roiSetting, boolean paramBoolean) {
        dismissToolbarIfShown();
        popBTask();
        if (!isEditorReady()) {
            return false;
        }
        // The new dialog is kept in activeDialog2 and shown under its class name as the fragment
        // tag.
        activeDialog2 = KenBurnsDialog.newInstance(roiSetting);
        activeDialog2.setLocked(paramBoolean);
        activeDialog2.setDismissListener(new EditorDismissListener(this));
        activeDialog2.show(getFragmentManager(), KenBurnsDialog.class.getName());
        return true;
    }

    /**
     * editorPanel must be set before any event arrives, or this throws.
     */
    public void onEditorEvent(ColorPresetItem event) {
        editorPanel.applyColorPreset(event);
    }

    /**
     * Returns null when no secondary panel exists for the id; otherwise it returns the second view
     * of the pair.
     */
    public View getTabView(final int id) {
        TrackPair secondaryPanel = getSecondaryPanel(id);
        if (secondaryPanel == null) {
            return null;
        }
        return secondaryPanel.getSecondView();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Without a handler the task is silently dropped.
     */
    public final void postDelayedTask(Runnable task, long delay) {
        if (handler != null) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Without a handler the message is silently dropped.
     */
    public final void sendMessageDelayed(int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public final void onStatus(String file) {
    }
}
