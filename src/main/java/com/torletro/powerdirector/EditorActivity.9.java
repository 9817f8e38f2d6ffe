package com.torletro.powerdirector;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;
import app.editor.AnimationStateListener;
import app.editor.BackButtonHandler;
import app.editor.BaseActivity;
import app.editor.EditorExportListener;
import app.editor.EditorFutureProvider;
import app.editor.EditorIntRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.ExportEventHandler;
import app.editor.FullscreenHideRunner;
import app.editor.FullscreenShowRunner;
import app.editor.PanelAnimationListener;
import app.editor.PopAndResetAction;
import app.editor.PopAndResetSimple;
import app.editor.PopAndResetUndo;
import app.editor.PopUndoAction;
import app.editor.RefreshButtonState;
import app.editor.RunAfterCloseRunnable;
import app.editor.TouchHandler;
import app.editor.TouchUpListener;
import app.editor.preview.KenBurnsController;
import app.clip.fx.PipTimelineController;
import app.project.ui.ClipInfo;
import app.editor.model.AlbumItem;
import app.editor.model.ClipBase;
import app.editor.model.FileListItem;
import app.editor.model.FolderItem;
import app.editor.model.LibraryItem;
import app.editor.model.PreviewItem;
import app.editor.model.SoundClipItem;
import app.editor.model.TemplateItem;
import app.editor.model.ThemeItem;
import app.editor.preview.TrimController;
import app.editor.track.TrackItem;
import app.ui.dialog.AudioMixingDialog;
import app.editor.ui.EditorPanelHelper;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.editor.util.ViewSizeUtil;
import app.iap.VoiceRecorder;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.InspectorRoom;
import java.util.ArrayList;

/**
 * Editor screen. Each PendingAction applies its UI change when it is constructed and reverts it in
 * execute, so every step pushed must be able to undo what its constructor did.
 */
public class EditorActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        SpeedControlFragment.SpeedControlHost, EffectFragment.EffectHost, BlendingFragment.BlendingHost,
        EffectAdjustFragment.ProviderHost, AudioMixingDialog.VolumeListenerProvider, VolumeDialog.VolumeHost,
        KenBurnsDialog.ListenerProvider, KenBurnsFragment.RoiListenerProvider {
    public TrimController clipPanel;
    public VoiceRecorder voiceRecorder;
    public Uri cameraUri;
    public ClipInfo projectInfo;
    public MediaScannerConnection mediaScanner;
    public InspectorRoom inspectorRoom;
    public View contentView2;
    public ViewSwitcher viewSwitcher;
    public ArrayList<TrackPair> audioTracks;
    public PipTimelineController clipEditor;
    public boolean autoPlayEnabled = true;
    /**
     * Volatile so that a write on one thread is seen by reads on other threads.
     */
    public volatile boolean busyFlag = false;
    public volatile boolean readyFlag = false;
    public long lastTouchTime = 0L;
    public final View.OnTouchListener touchListener;
    public final EditorPanelHelper panelHelper;
    public final EventBus.Subscriber hideControlsCallback;
    public final EventBus.Subscriber recordListener;
    public EventBus.Subscriber panListener;
    public final EventBus.Subscriber finishCallback;
    public final EventBus.Subscriber exportCallback;
    public final EventBus.Subscriber showControlsCallback;

    /**
     * The constructor attaches the view to the editor panel and execute clears it again. Both do
     * nothing when there is no editor panel. The runnable is not run here.
     */
    private class ControlPanelSetup implements PendingAction {
        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).clearPanel();
            }
        }

        public ControlPanelSetup(final View view, final TrackItem source) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).attachView(view, source);
            }
        }
    }

    private class LibraryTask implements PendingAction {
        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).resetPanel();
            }
        }

        /**
         * Status is reported right after prepare, so it reflects the prepared panel.
         */
        public LibraryTask() {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).prepare();
                EditorActivity.this.onStatus(EditorActivity.getEditorPanel(EditorActivity.this).getStatus());
            }
        }
    }

    /**
     * Binds in the constructor and clears in execute. The runnable passed to execute is not run.
     */
    private class HideAction implements PendingAction {
        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).clearState();
            }
        }

        public HideAction(final View view) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).bindView(view);
            }
        }
    }

    /** Two views that always share one height and one visibility. */
    private class TrackPair {
        /**
         * Holds the last value given to setHeight, not a size measured from the views.
         */
        public int height;
        public final View view2;
        public final View view3;

        /**
         * findViewById may return null. requestLayoutAll tolerates a missing view, but setHeight
         * and setVisibility3 need both views present.
         */
        public TrackPair(final int n, final int n2) {
            this(EditorActivity.this.findViewById(n), EditorActivity.this.findViewById(n2));
        }

        /**
         * Only the layout params are changed here. Call requestLayoutAll afterwards for the new
         * height to take effect.
         */
        public void setHeight(final int height) {
            this.height = height;
            this.view2.getLayoutParams().height = height;
            this.view3.getLayoutParams().height = height;
        }

        public void setVisibility3(final int visibility) {
            this.view2.setVisibility(visibility);
            this.view3.setVisibility(visibility);
        }

        public View getFirstView() {
            return view2;
        }

        /**
         * Reports the first view only. This relies on setVisibility3 keeping both views in step.
         */
        public int getVisibility() {
            return this.view2.getVisibility();
        }

        public void requestLayoutAll() {
            if (this.view2 != null) {
                this.view2.requestLayout();
            }
            if (this.view3 != null) {
                this.view3.requestLayout();
            }
        }

        public TrackPair(final View view2, final View view3) {
            this.view2 = view2;
            this.view3 = view3;
        }

        public int getHeight2() {
            return this.height;
        }

        public View getSecondView() {
            return this.view3;
        }
    }

    public abstract class BaseModeState extends BaseTab {
        public final ClipBase clipBase;

        public BaseModeState(final ClipBase clipBase) {
            super();
            this.clipBase = clipBase;
        }

        public ClipBase getClipBase() {
            return this.clipBase;
        }
    }

    public abstract class AssetItemTab extends BaseTab {
        public final ClipBase clipBase;

        public AssetItemTab(final ClipBase clipBase) {
            super();
            this.clipBase = clipBase;
        }

        public ClipBase getClipBase() {
            return this.clipBase;
        }
    }

    public abstract class AbstractTab extends BaseTab {
        public AbstractTab() {
            super();
        }
    }

    public interface EditorStage extends PendingAction {
        void finish();

        void addItem(final LibraryItem p0);

        boolean canSelect(final LibraryItem p0);

        void start();
    }

    /**
     * The runnable, where one is given, is a continuation to run once the step has reverted.
     * Callers may pass null.
     */
    public interface PendingAction {
        void execute(final Runnable p0);
    }

    /**
     * Level and file-ready callbacks are moved onto the main thread. Status errors go out through
     * the event bus asynchronously. Elapsed time is ignored.
     */
    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        public VoiceRecordListener() {}

        @Override
        public void onLevel(final int n) {
            App.runOnMainThread(new EditorIntRunnable(this, n));
        }

        @Override
        public void onStatus(final VoiceRecorder.RecordingStatus recordingStatus) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, recordingStatus);
        }

        @Override
        public void onFileReady(final String s) {
            App.runOnMainThread(new EditorStringRunnable(this, s));
        }

        @Override
        public void onElapsed(final long n) {}
    }

    public abstract class BaseTab implements EditorStage {
        public BaseTab() {}

        /**
         * If a pending task already exists, nothing happens. Otherwise the fullscreen state is
         * entered.
         */
        @Override
        public void finish() {
            if (EditorActivity.getPendingTask(EditorActivity.this) != null) {
                return;
            }
            EditorActivity activity = EditorActivity.this;
            EditorActivity.pushTaskStep(activity, activity.new FullscreenEnterStep());
        }

        public boolean hasPendingItems() {
            return EditorActivity.getTaskStack(EditorActivity.this).size() != 0;
        }

        @Override
        public void start() {
            EditorActivity.getLibraryPanel(EditorActivity.this).setCallback(this);
            EditorActivity.getTrimController(EditorActivity.this).hideTimelinePanel();
        }

        /**
         * True only while the task stack is non-empty, the same test as hasPendingItems. The item
         * itself is not consulted.
         */
        @Override
        public boolean canSelect(final LibraryItem wb) {
            return EditorActivity.getTaskStack(EditorActivity.this).size() != 0;
        }

        @Override
        public void execute(final Runnable runnable) {
            // 8 is GONE and 0 is VISIBLE. This swaps the editor for the fullscreen container,
            // drops the current task and detaches this tab from the library panel.
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(8);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(0);
            EditorActivity.showPanel(EditorActivity.this, 0, 0, 0);
            EditorActivity.setCurrentTask(EditorActivity.this, null);
            EditorActivity.getLibraryPanel(EditorActivity.this).resetState();
            EditorActivity.getLibraryPanel(EditorActivity.this).setCallback((EditorStage) null);
            EditorActivity.clearSecondaryFlag(EditorActivity.this);
        }

        @Override
        public void addItem(final LibraryItem wb) {
            // The sort button is shown only for folder, album and file-list items.
            final boolean b = wb instanceof FolderItem || wb instanceof AlbumItem || wb instanceof FileListItem;
            EditorActivity.this.findViewById(R.id.btn_sort).setVisibility(b ? 0 : 8);
            final boolean b2 = wb instanceof TemplateItem;
            // A template without a source opens the "new" tab. Dz and BGM sound clips open their
            // own tabs. A sound clip that is neither leaves both flags as they were.
            if (b2 && ((TemplateItem) wb).getSource() == null) {
                EditorActivity.setSecondaryFlag(EditorActivity.this);
                EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_new);
            } else if (wb instanceof SoundClipItem) {
                final SoundClipItem ac = (SoundClipItem) wb;
                if (ac.isDzSoundClip()) {
                    EditorActivity.setSecondaryFlag(EditorActivity.this);
                    EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_dz_sound_clip);
                } else if (ac.isBgmSoundClip()) {
                    EditorActivity.setSecondaryFlag(EditorActivity.this);
                    EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_bgm_sound_clip);
                }
            } else {
                EditorActivity.clearPanelFlag(EditorActivity.this);
            }
            // PreviewItem is tested first, so it takes precedence if an item matches more than one
            // kind. Its step is started before it is pushed.
            if (wb instanceof PreviewItem) {
                final RefreshButtonState push = new RefreshButtonState(this, (PreviewItem) wb);
                push.start();
                EditorActivity.getTaskStack(EditorActivity.this).push(push);
            } else if (b2) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopUndoAction(this, (TemplateItem) wb));
            } else if (wb instanceof ThemeItem) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetAction(this, (ThemeItem) wb));
            } else if (wb instanceof SoundClipItem) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetUndo(this, (SoundClipItem) wb));
            } else {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetSimple(this));
            }
            // peek returns the step just pushed above, so that step becomes the active task step.
            EditorActivity activity = EditorActivity.this;
            EditorActivity.pushTaskStep(activity, (PendingAction) EditorActivity.getTaskStack(activity).peek());
        }
    }

    public class EffectApplyStep implements PendingAction {
        public EffectApplyStep(View template, TrackClip param, RoiSetting xPos) {
            EditorActivity.getEditorPanel(EditorActivity.this).attachRoiView(template, xPos);
            EditorActivity.setKenBurnsController(EditorActivity.this,
                    new KenBurnsController(EditorActivity.this, EditorActivity.getTimelineEditor(EditorActivity.this)));
            EditorActivity.this.refreshPanels();
            // True only when the clip's timeline clip is a Clip that is a video. A null clip gives
            // false.
            boolean hasTracks = false;
            if (param != null) {
                MediaClip track = param.getTimelineClip();
                if (track instanceof Clip) {
                    hasTracks = ((Clip) track).isVideo();
                }
            }
            // The controller must be set before openPanel, because execute reads it back to post a
            // refresh and clear it.
            EditorActivity.getKenBurnsController(EditorActivity.this).openPanel(template, param, xPos,
                    new EditorFutureProvider(this, EditorActivity.this),
                    new EditorExportListener(this, EditorActivity.this, template, param, hasTracks));
        }

        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.getKenBurnsController(EditorActivity.this) != null) {
                EditorActivity.getKenBurnsController(EditorActivity.this).postRefresh();
                EditorActivity.setKenBurnsController(EditorActivity.this, null);
            }
            // The continuation runs only after the Ken Burns controller has been cleared.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public class CropSession implements PendingAction {
        public CropSession(final View view, final TrackClip trackClip) {
            EditorActivity.getTimelineEditor(EditorActivity.this).resetTimeline();
            EditorActivity.this.findViewById(R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new BackButtonHandler(this, EditorActivity.this));
            EditorActivity.selectClipView(EditorActivity.this, view, trackClip, true);
        }

        @Override
        public void execute(final Runnable runnable) {
            // Reverting is deferred to the panel, and the continuation is wrapped to run after the
            // close.
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, runnable));
        }
    }

    public class DeferredEditAction implements PendingAction {
        public DeferredEditAction() {
            EditorActivity.startDeferredEdit(EditorActivity.this);
        }

        @Override
        public void execute(final Runnable runnable) {
            EditorActivity.finishDeferredEdit(EditorActivity.this);
        }
    }

    private class FullscreenEnterStep extends FullscreenStep {
        /**
         * By this point the FullscreenStep constructor has already switched the layout to
         * fullscreen.
         */
        public FullscreenEnterStep() {
            super();
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(8);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(0);
            EditorActivity.getTrimController(EditorActivity.this).playTimeline();
            EditorActivity.getTrimController(EditorActivity.this).showTimelineHud();
            int selectedTabId = EditorActivity.getLibraryPanel(EditorActivity.this).getSelectedTabId();
            // The playback bar is hidden on the photo, PiP photo and sticker tabs, since they have
            // no timeline playback to control.
            if (selectedTabId != R.id.tab_photo
                    && selectedTabId != R.id.tab_pip_photo
                    && selectedTabId != R.id.tab_sticker) {
                setBarVisibility(0);
            } else {
                setBarVisibility(8);
            }
        }

        @Override
        public void execute(final Runnable runnable) {
            // The bar children are made visible again before super.execute sets the bar itself
            // INVISIBLE. The children would otherwise stay GONE the next time fullscreen is
            // entered from a video tab.
            setBarVisibility(0);
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(0);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(8);
            EditorActivity.getTrimController(EditorActivity.this).hideTimelinePanel();
            EditorActivity.getTrimController(EditorActivity.this).dismissTimeline();
            super.execute(runnable);
        }

        public final void setBarVisibility(final int n) {
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.movie_play_pause).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.current_position).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.movie_seekbar).setVisibility(n);
        }
    }

    public class FullscreenStep implements PendingAction {
        public FullscreenStep() {
            // 1 is SCREEN_ORIENTATION_PORTRAIT. execute switches back to 6, sensor landscape,
            // under the same check.
            if (EditorActivity.needsOrientationLock(EditorActivity.this)) {
                EditorActivity.this.setRequestedOrientation(1);
            }
            // The content view collapses to zero height and the side panels to zero width. execute
            // restores them to -2 (wrap_content).
            ViewSizeUtil.setViewHeight(EditorActivity.getContentView2(EditorActivity.this), 0);
            EditorActivity.getContentView2(EditorActivity.this).setVisibility(4);
            View[] views = EditorActivity.getPanelViews(EditorActivity.this);
            for (final View view : views) {
                ViewSizeUtil.setViewWidth(view, 0);
            }
            // The bar is placed one bar-height below its resting position, so showControls slides
            // it up into view.
            EditorActivity.getControlBar(EditorActivity.this)
                    .setTranslationY(EditorActivity.getControlBar(EditorActivity.this).getHeight());
            // Registered here and unregistered in execute. Each fullscreen entry must be matched
            // by one execute, or the subscriber stays registered.
            EventBus.register(EditorActivity.getFullscreenControls(EditorActivity.this).displayChangeSubscriber);
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(View.VISIBLE);
            EditorActivity.getControlBar(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getFullscreenControls(EditorActivity.this).controlTouchListener);
            FullscreenControls.ControlBarAnimator fullscreenControls = EditorActivity.getFullscreenControls(EditorActivity.this);
            // The controls are shown first, then an auto-hide is queued 3000 ms later.
            fullscreenControls.showControls();
            fullscreenControls.scheduleHideControls();
            // -16777216 is opaque black (0xFF000000). execute sets it back to 0, which is
            // transparent.
            EditorActivity.getBackgroundView(EditorActivity.this).setBackgroundColor(-16777216);
            EditorActivity.getFullscreenContainer(EditorActivity.this)
                    .setBackgroundColor(EditorActivity.this.getResources().getColor(R.color.movie_background));
            EditorActivity.getTouchTarget(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getFullscreenControls(EditorActivity.this).panelTouchListener);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_left_line).setVisibility(8);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_right_line).setVisibility(8);
            if (EditorActivity.this.isEnabled()) {
                EditorActivity.this.findViewById(R.id.editor_timeline_switcher).setVisibility(8);
            }
            // A selected timeline unit is unselected so that none stays selected while in
            // fullscreen.
            if (EditorActivity.getEditorPanel(EditorActivity.this).getSelectedUnit() != null) {
                EventBus.dispatchNow(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            }
            // The focus is cleared in execute.
            EditorActivity.setFocusState(EditorActivity.this, this);
        }

        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.needsOrientationLock(EditorActivity.this)) {
                EditorActivity.this.setRequestedOrientation(6);
            }
            // Each line below reverses a step of the constructor. The isEnabled check must match
            // the one in the constructor for the switcher to come back.
            ViewSizeUtil.setViewHeight(EditorActivity.getContentView2(EditorActivity.this), -2);
            EditorActivity.getContentView2(EditorActivity.this).setVisibility(View.VISIBLE);
            View[] views = EditorActivity.getPanelViews(EditorActivity.this);
            for (final View view : views) {
                ViewSizeUtil.setViewWidth(view, -2);
            }
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(4);
            EventBus.unregister(EditorActivity.getFullscreenControls(EditorActivity.this).displayChangeSubscriber);
            EditorActivity.getBackgroundView(EditorActivity.this).setBackgroundColor(0);
            // Left INVISIBLE. showControls sets it VISIBLE again before fading it in.
            EditorActivity.getFullscreenContainer(EditorActivity.this).findViewById(R.id.leave_fullscreen).setVisibility(4);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setBackgroundColor(0);
            EditorActivity.getTouchTarget(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getDefaultTouchListener(EditorActivity.this));
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_left_line).setVisibility(0);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_right_line).setVisibility(0);
            if (EditorActivity.this.isEnabled()) {
                EditorActivity.this.findViewById(R.id.editor_timeline_switcher).setVisibility(0);
            }
            EditorActivity.setFocusState(EditorActivity.this, null);
        }
    }

    public class FullscreenControls {
        public final ControlBarAnimator controlBarAnimator = new ControlBarAnimator();
        public final SaveMenuController saveMenuController = new SaveMenuController();

        public FullscreenControls() {}

        public class ControlBarAnimator extends FullscreenControlsBase {
            /**
             * scheduleHideControls passes its own 3000 ms literal rather than this field, so the
             * two must be changed together.
             */
            public final long hideDelay;
            public final EventBus.Subscriber displayChangeSubscriber;
            public final View.OnTouchListener controlTouchListener;
            public final View.OnTouchListener panelTouchListener;

            public ControlBarAnimator() {
                super();
                hideDelay = 3000L;
                displayChangeSubscriber = new ExportEventHandler(this,
                        EventBus.EventType.REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS);
                controlTouchListener = new TouchUpListener(this);
                panelTouchListener = new TouchHandler(this);
            }

            /**
             * Any queued auto-hide is cancelled first, so it cannot start a second hide on top of
             * this one. When leave_fullscreen is absent, only the bar moves.
             */
            public void hideControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                View view = EditorActivity.this.findViewById(R.id.leave_fullscreen);
                if (view != null) {
                    view.animate().setInterpolator(hideInterpolator).alpha(0.0F).setListener(hideListener).start();
                }
                EditorActivity.getControlBar(EditorActivity.this).animate().setInterpolator(hideInterpolator)
                        .translationY(EditorActivity.getControlBar(EditorActivity.this).getHeight())
                        .setListener(hideListener).start();
            }

            public void scheduleHideControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                EditorActivity.scheduleAutoHide(EditorActivity.this, R.id.movie_control_bar, 3000L);
            }

            /**
             * Cancels the auto-hide so the controls are not hidden mid-show. The view is made
             * visible before the fade, because its alpha alone does not reveal an INVISIBLE view.
             * Returns this for chaining.
             */
            public ControlBarAnimator showControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                View view = EditorActivity.this.findViewById(R.id.leave_fullscreen);
                if (view != null) {
                    view.setVisibility(0);
                    view.animate().setInterpolator(showInterpolator).alpha(1.0F).setListener(showListener).start();
                }
                EditorActivity.getControlBar(EditorActivity.this).animate().setInterpolator(showInterpolator)
                        .translationY(0.0F).setListener(showListener).start();
                return this;
            }
        }

        public class SaveMenuController extends FullscreenControlsBase {
            /**
             * scheduleHide passes its own 2000 ms literal rather than this field.
             */
            public final int saveMenuDelay;
            public boolean isSaveMenuDisabled;

            public SaveMenuController() {
                super();
                saveMenuDelay = 2000;
                // A non-zero resource value turns every save-menu method into a no-op.
                isSaveMenuDisabled = App.getIntegerRes(R.integer.right_save_menu_visibility) != 0;
            }

            public final SaveMenuController showSaveMenuDelayed(final boolean b) {
                if (isSaveMenuDisabled) {
                    return this;
                }
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview);
                // runOnUiThread runs at once when called on the UI thread, and posts to it
                // otherwise.
                EditorActivity.this.runOnUiThread(new FullscreenShowRunner(this, b));
                return this;
            }

            public final void scheduleHide() {
                if (isSaveMenuDisabled) {
                    return;
                }
                // Without a save menu controller, no auto-hide is scheduled.
                if (EditorActivity.getSaveMenuController(EditorActivity.this) == null) {
                    return;
                }
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview);
                EditorActivity.scheduleAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview, 2000L);
            }

            /**
             * This calls showSaveMenuDelayed(false), so its effect depends on FullscreenShowRunner
             * for false.
             */
            public SaveMenuController dismissSaveMenu() {
                showSaveMenuDelayed(false);
                return this;
            }

            /**
             * Does nothing while a preview task is on top. In the shown or dimmed state the menu
             * goes through dismissSaveMenu and then an auto-hide after 2000 ms. Every other state,
             * including unset, hides it.
             */
            public void onStateChanged() {
                if (isSaveMenuDisabled || EditorActivity.this.isPreviewTaskTop()) {
                    return;
                }
                int state = currentState;
                if (state != shownState && state != dimmedState) {
                    hideSaveMenu();
                } else {
                    dismissSaveMenu();
                    scheduleHide();
                }
            }

            public void showSaveMenu() {
                setSaveMenuVisible(true);
            }

            public final void setSaveMenuVisible(final boolean b) {
                if (isSaveMenuDisabled) {
                    return;
                }
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview);
                EditorActivity.this.runOnUiThread(new FullscreenHideRunner(this, b));
            }

            public void hideSaveMenu() {
                setSaveMenuVisible(false);
            }
        }

        public abstract class FullscreenControlsBase {
            /**
             * The states are -1 unset, 0 hidden, 1 hiding, 3 shown and 4 dimmed, with no state 2.
             * Checks compare against these fields.
             */
            public final int unsetState;
            public final int hiddenState;
            public final int hidingState;
            public final int shownState;
            public final int dimmedState;
            /**
             * Volatile so that listener callbacks and readers on other threads see the latest
             * state. It starts unset.
             */
            public volatile int currentState;
            public final TimeInterpolator showInterpolator;
            public final TimeInterpolator hideInterpolator;
            public final Animator.AnimatorListener showListener;
            public final Animator.AnimatorListener hideListener;

            public FullscreenControlsBase() {
                unsetState = -1;
                hiddenState = 0;
                hidingState = 1;
                shownState = 3;
                dimmedState = 4;
                currentState = -1;
                // Showing decelerates and hiding accelerates.
                showInterpolator = new DecelerateInterpolator();
                hideInterpolator = new AccelerateInterpolator();
                showListener = new AnimationStateListener(this);
                hideListener = new PanelAnimationListener(this);
            }
        }
    }
}
