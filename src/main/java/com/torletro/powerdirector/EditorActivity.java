/*
 * Runs the video editor screen: it builds the preview, the timeline track rows and the library
 * panel, wires their buttons, and coordinates them through a deque of pending tasks and a set of
 * event bus subscribers. Each panel, clip tool or library tab that opens pushes a PendingAction
 * whose constructor shows it, and Back or a later action pops it, so execute undoes what was
 * shown; library tabs go through setActiveStage, which keeps at most one active stage. Voice-over
 * recording runs through VoiceRecorder, single-thread promise chains and the busy, loading and
 * recording flags, with pendingName holding a finished take until it is applied or discarded.
 * onCreate creates the panels and registers the subscribers in a fixed order, and onDestroy drains
 * the bus thread before releasing them. Many static accessors at the end expose fields and methods
 * to the listener and task classes in the app.editor package.
 */
package com.torletro.powerdirector;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import app.editor.BaseActivity;
import app.iap.IapManager;
import app.editor.items.AudioUnit;
import app.library.ui.LibraryPageAdapter;
import ad.facebook.AdController;
import app.editor.CancelClickListener;
import app.editor.DurationChangedListener;
import app.editor.EditorActionClickListener;
import app.editor.EditorActionClickListener2;
import app.editor.EditorActivityClickListener;
import app.editor.EditorActivityToggleClickListener;
import app.editor.EditorBackListener;
import app.editor.EditorDragListener;
import app.editor.EditorDragListener2;
import app.editor.EditorFabClickListener;
import app.editor.EditorPlayClickListener;
import app.editor.EditorScrollListener;
import app.editor.EventBus;
import app.editor.FullScreenPreviewListener;
import app.editor.OpenDialogClickListener;
import app.editor.RecordPermissionListener;
import app.editor.OpenEffectLibraryListener;
import app.editor.RefreshEditorRunnable2;
import app.editor.ResetBackStackRunnable;
import app.editor.RunAfterCloseRunnable;
import app.editor.ScrollSyncListener;
import app.editor.SortButtonClickListener;
import app.editor.ToggleClickListener;
import app.editor.ToggleClickListener2;
import app.editor.TransitionDurationClickListener;
import app.editor.VoiceOverClickListener;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.TransitionOptionsDialog;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.iap.DeviceCapabilityManager;
import app.iap.VoiceRecorder;
import app.project.ui.ClipInfo;
import app.editor.preview2.EditorPanel;
import app.clip.fx.PipTimelineController;
import app.core.EditorToolbarController;
import app.editor.preview.TrimController;
import app.timeline.TrackClip;
import com.torletro.powerdirector.feedback.FAQSendFeedbackActivity;
import com.torletro.powerdirector.widget.InspectorRoom;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.ObservableScrollView;
import java.util.ArrayList;
import java.util.Deque;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import ad.facebook.AdMobAd;
import ad.facebook.FacebookNativeAd;
import app.editor.EditorIntRunnable;
import app.editor.EditorStringRunnable;
import app.editor.MediaScanListener;
import app.editor.ShowNoCameraDialogTask;
import app.editor.ShowTimelineRunnable;
import app.editor.WatermarkTouchListener;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.RemindPermissionDialog;
import app.ui.dialog.SettingsFragment;
import app.drive.ui.LibraryPanel;
import app.iap.AdPreloader;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.clip.fx.TimelineTrack;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.ClipTransform;
import app.cloud.api.net.NetworkUtils;
import app.config.ConfigSourceAdapter;
import app.diagnostics.DeviceInfoReport;
import app.diagnostics.StringUtils;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.torletro.powerdirector.project.AboutActivity;
import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;
import java.util.HashMap;
import java.util.Map;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import app.render.StorageUtils;
import app.diagnostics.FileUtils;
import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionHelper;
import app.editor.EditorDeferredAction;
import app.editor.EditorSilentListener;
import app.editor.EditorUnitCallback;
import app.editor.ErrorHandler;
import app.editor.PostRenderCallback;
import app.editor.PrepareTaskFactory;
import app.editor.RateDialog;
import app.editor.RefreshTimelineRunnable;
import app.editor.RestartVoiceRecordingTask;
import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;
import app.project.ui.ProjectManager;
import app.timeline.source.TimelineSelectionController;
import app.editor.preview2.EffectAdjustPanel;
import app.core.ActionPreferences;
import app.ui.dialog.ReverseDialog;
import app.timeline.AudioClip;
import com.torletro.powerdirector.feedback.EditFeedbackActivity;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.app.DialogFragment;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import app.cloud.api.util.DeviceIdUtil;
import app.editor.EditorActivityErrorHandler;
import app.editor.EditorActivityIntegerCallback;
import app.editor.EditorLayoutRunnable;
import app.editor.ForwardUpdateRunnable;
import app.editor.PreviewTaskFactory;
import app.editor.ViewSwitcherHideListener;
import app.editor.ViewSwitcherShowListener;
import app.editor.VoiceDiscardTask;
import app.editor.VolumeChangedListener;
import app.editor.preview.KenBurnsController;
import app.project.ui.backup.BackupManager;
import app.help.HelpManager;
import app.ui.dialog.FadeDialog;
import app.ui.dialog.TextEditDialog;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import android.app.FragmentTransaction;
import app.editor.EditorActivityCheckedRunnable;
import app.editor.EditorActivityCropListener;
import app.editor.EditorActivityVideoCropper;
import app.editor.EditorDialogDismissListener;
import app.library.ui.MusicLibrary;
import app.editor.preview.MovieController;
import app.iap.ItemBase;
import app.ui.dialog.ConfirmDialog;
import java.io.File;
import android.app.ProgressDialog;
import app.editor.EditorActivityTaskRunnable;
import app.editor.AddItemsTask;
import app.editor.EditorRefreshTask2;
import app.editor.SaveProjectClickListener;
import app.editor.LoadProjectCallback2;
import app.editor.EditorActivitySaveErrorHandler;
import app.editor.PreviewReadyCallback;
import app.editor.RenderWaitTask;
import app.editor.RunWhenReadyTask;
import app.editor.ScrollToEndRunnable;
import app.editor.ShowCutPanelTask;
import app.editor.ShowPanelTask;
import app.editor.hint.HintManager;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.StickerItem2;
import app.library.ui.CloudStickerLibrary;
import app.converter.stabilize.model.ConverterFiles;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.Transition;
import app.diagnostics.AsyncCallback;
import com.torletro.stabilizer.StabilizerProcessor;
import app.editor.ConsumeTouchListener;
import app.editor.EditorDismissListener;
import app.effect.model.ColorPresetItem;
import app.library.ui.LibraryAdapter;
import app.library.ui.LibraryAdapter3;
import app.library.ui.LibraryAdapter4;
import app.library.ui.LibraryListAdapter;
import app.library.ui.PhotoLibraryLoader;
import app.library.ui.VideoLibraryLoader;
import app.timeline.RoiSetting;
import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import app.editor.AnimationStateListener;
import app.editor.EditorExportListener;
import app.editor.EditorFutureProvider;
import app.editor.ExportEventHandler;
import app.editor.FullscreenHideRunner;
import app.editor.FullscreenShowRunner;
import app.editor.PanelAnimationListener;
import app.editor.PopAndResetAction;
import app.editor.PopAndResetSimple;
import app.editor.PopAndResetUndo;
import app.editor.PopUndoAction;
import app.editor.RefreshButtonState;
import app.editor.TouchHandler;
import app.editor.TouchUpListener;
import app.library.ui.SoundClipLibraryFragment;
import app.iap.TextFitUtil;
import app.editor.UnitTagClickHandler;
import app.editor.PlaybackEnabledHandler;
import app.editor.EditorActionHandler;
import app.editor.VideoCaptureAction;
import app.editor.TimelineRefreshListener;
import app.editor.EditorActivitySaveCallback;
import app.editor.StabilizeViewHandler;
import app.editor.StabilizeClickHandler;
import app.editor.ImageCaptureAction;
import app.editor.MediaStateHandler;
import app.editor.AudioRecorderStatusHandler;
import app.editor.preview.PreviewController;
import java.util.ArrayDeque;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import app.account.AccountState;
import app.editor.ActionClickListener;
import app.editor.ApplyTrackRunnable;
import app.editor.EditorPopupClickListener;
import app.editor.EditorPopupResetClickListener;
import app.editor.EditorPopupSaveClickListener;
import app.editor.EditorPopupShareClickListener;
import app.editor.EditorPopupUndoClickListener;
import app.editor.NoticePageClickListener;
import app.editor.MenuItemClickListener;
import app.editor.HelpPageClickListener;
import app.editor.OnDialogConfirmListener;
import app.editor.OnDialogSettingsListener;
import app.editor.PlayButtonChecker;
import app.editor.PopupDismissListener;
import app.editor.ShareClickListener;
import app.editor.TipClickListener;
import app.util.FragmentHelper;
import app.network.LocaleUtils;
import app.network.cache.CacheStore;
import app.timeline.TextClip;
import app.editor.EditorTouchListener;
import app.editor.OpenProjectTask;
import app.editor.EditorLoadTask;
import app.editor.EditorAudioProvider;
import app.editor.EditorVolumeListener;
import app.editor.EditorKenBurnsListener;
import app.editor.ClipEventHandler;
import app.editor.ResetPanelHandler;
import app.editor.ActivityRefreshListener;
import app.editor.ModeRefreshListener;
import app.editor.ValueDispatchListener;
import app.editor.TimelineEventHandler;
import app.editor.RefreshEventHandler;
import app.editor.ActionRefreshHandler;
import app.editor.ShowDialogHandler;
import app.editor.DisplayUnitHandler;
import app.editor.EditorDataCallback;
import app.editor.EditorBackHandler;
import app.editor.EditorActionHandler2;
import app.editor.EditorValueHandler;
import app.editor.PreviewRefreshHandler;
import app.editor.EditorResultCallback;
import app.editor.RefreshEditorHandler;
import app.editor.ResumeEditorAction;
import app.editor.PreviewRefreshAction;
import app.editor.PostEventHandler;
import app.editor.ReloadEventHandler;

/**
 * Main editor screen hosting the preview, the timeline tracks and the media libraries.
 */
public class EditorActivity
        extends BaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,
                SpeedControlFragment.SpeedControlHost,
                EffectFragment.EffectHost,
                BlendingFragment.BlendingHost,
                EffectAdjustFragment.ProviderHost,
                AudioMixingDialog.VolumeListenerProvider,
                VolumeDialog.VolumeHost,
                KenBurnsDialog.ListenerProvider,
                KenBurnsFragment.RoiListenerProvider {

    /** Editor stage that can also receive items picked in the library. */
    public interface EditorStage extends PendingAction {
        /**
         * Closes the stage from inside; BaseTab uses it to enter the fullscreen preview, unless a
         * fullscreen step is already recorded in settingsPanel.
         */
        void finish();

        /**
         * Receives a library page the user opened in the stage; BaseTab records a page step for it
         * on both the page step deque and taskStack.
         */
        void addItem(LibraryPageAdapter item);

        /**
         * Whether a library item may be picked; BaseTab and ColorPresetTab answer true only while
         * some library page step is open.
         */
        boolean canSelect(LibraryPageAdapter item);

        /**
         * Runs inside setActiveStage before the stage is stored and pushed on taskStack, so a
         * stage is started once, when it becomes the active one.
         */
        void start();}

    /** Task kept on the editor task stack; it runs the given callback when it is closed. */
    public interface PendingAction {
        /**
         * popTask calls this once, right after removing the task from the head of taskStack.
         * Implementations undo what their constructor or start opened; several ignore next
         * (ControlPanelSetup, HideAction, MaskPanel, BaseTab), while CropSession hands it on and
         * EffectApplyStep runs it.
         */
        void execute(Runnable next);}

    /** Task that attaches a PiP controller to the timeline while it is active. */
    private class ControlPanelSetup implements PendingAction {

        /**
         * The blending panel opens while the task is built, so it is already showing when pushTask
         * records the task; with the editor panel released nothing opens, and execute then has
         * nothing to reset either.
         */
        public ControlPanelSetup(View view, PipTimelineController pipController) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).startBlendingFor(view, pipController);
            }
        }

        @Override
        public void execute(Runnable onFinished) {
            // Closing resets the video track panel opened for blending; onFinished is not run
            // here.
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetVideoTrack();
            }
        }
        }

    /** Opacity editing session of the selected clip, kept on the task stack while it is open. */
    private class LibraryTask implements PendingAction {

        /**
         * Creating the task opens the opacity panel of the selected clip (its track index picks the
         * effect); execute later hides that panel.
         */
        public LibraryTask() {
            // Skipped when the editor panel is already released, which leaves execute with nothing
            // to hide as well.
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).showEditDialog();
            }
        }

        @Override
        public void execute(Runnable onFinished) {
            // Hides the panel that the constructor opened; the follow-up callback is not used.
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).hideAudioPanel();
            }
        }}

    /**
     * Library stage for the title tab (tab_title). Opening restores the grid position kept in
     * tabScrollPosition when the title tab was the one last used, and closing scrolls the grid
     * back to the start.
     */
    private class TabSwitchTask extends BaseTab {

        public TabSwitchTask() {
        }

        @Override
        public void execute(Runnable onFinished) {
            // The library grid scrolls back to the start before the base task finishes closing.
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            // BaseTab.execute then hides the library room, shows the preview container again,
            // clears activeStage and detaches this tab from the library panel.
            super.execute(onFinished);
        }

        @Override
        public void start() {
            // super.start points the library panel's callback at this tab and hides the trim
            // controller's timeline panel before the tab is chosen.
            super.start();
            getPanelManager(EditorActivity.this).selectTab(com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
            // The saved scroll position belongs to the last selected tab, so it is reused only
            // when that tab is the title tab; otherwise the title tab becomes the remembered one
            // and its position restarts at 0.
            if (com.torletro.powerdirector.DRA140414_02.R.id.tab_title == getCurrentTabId(EditorActivity.this)) {
                getPanelManager(EditorActivity.this).scrollToPosition(getSavedTabVisibility(EditorActivity.this));
            } else {
                setCurrentTabId(EditorActivity.this, com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
                setSavedHeight(EditorActivity.this, 0);
            }

            // showPanel(0, 0, 8) keeps the video row and the first PiP row visible and hides the
            // first audio row; showPanelState then relays the tracks with room for a new clip.
            showPanel(EditorActivity.this, 0, 0, 8);
        }

        /**
         * The argument is not used; this constructor only delegates to the no-argument one.
         */
        public TabSwitchTask(Object listener) {
            this();
        }}

    /** Video cropping session; closing it restores the editor before continuing. */
    public class CropSession implements PendingAction {
        /** The activity of this session, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;


        /**
         * The crop panel opens while the session is built: the toolbar shows its cropping panel,
         * the session's back button gets a cancel listener bound to this session, and the trim
         * controller starts an interactive trim on the clip view.
         */
        public CropSession(View view, TrackClip clip) {
            getClipEditor(EditorActivity.this).showCroppingPanel();
            EditorActivity.this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            applyCropPanel(EditorActivity.this, view, clip, true);
        }

        @Override
        public void execute(Runnable onFinished) {
            // Closing is queued through postPanelTask, that is the trim controller's runIfNotBusy,
            // with a RunAfterCloseRunnable that carries onFinished; popCropSessionTask passes null
            // as that callback.
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, onFinished));
        }}

    /** Forwards voice recorder callbacks to the UI thread and the event bus. */
    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        /** The activity of this listener, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;


        public VoiceRecordListener() {
        }

        @Override
        public void onLevel(int level) {
            // The level is handed to the main thread through EditorIntRunnable rather than used on
            // the calling thread.
            App.runOnMainThread(new EditorIntRunnable(this, level));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            // The status is posted asynchronously as VOICE_RECORDING_ERROR, the event
            // voiceRecordingErrorHandler is registered for.
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String recordedFilePath) {
            // The finished file's path is handed to the main thread through EditorStringRunnable.
            App.runOnMainThread(new EditorStringRunnable(this, recordedFilePath));
        }

        @Override
        public void onElapsed(long elapsed) {
        }

        public VoiceRecordListener(Object listener) {
            this();
        }}

    /** A timeline track row paired with its header view; both share height and visibility. */
    private class TrackPair {

        /**
         * Last value given to setHeight, starting at 0; it is not read back from the views, so it
         * only matches them after setHeight has run.
         */
        public int height;
        public final View firstView;
        public final View secondView;

        /**
         * Looks both ids up in the activity layout. requestLayoutAll checks each view for null,
         * while the other methods use both views directly.
         */
        public TrackPair(int id1, int id2) {
            this(EditorActivity.this.findViewById(id1), EditorActivity.this.findViewById(id2));
        }

        /**
         * Only the layout params change here; callers follow with requestLayoutAll so the new
         * height is laid out.
         */
        public void setHeight(int value) {
            height = value;
            firstView.getLayoutParams().height = value;
            secondView.getLayoutParams().height = value;
        }

        public void setVisibility(int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }

        public View getFirstView() {
            return firstView;
        }

        /**
         * The row's state is read from the first view alone, because setVisibility and
         * setVisibility3 always set both views together.
         */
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

        public TrackPair(View first, View second) {
            firstView = first;
            secondView = second;
        }

        public int getHeight() {
            return height;
        }

        public View getSecondView() {
            return secondView;
        }

        /**
         * Same value as getHeight; updateTimelineHeight compares it with the wanted height so that
         * an unchanged row is not relaid.
         */
        public int getHeight2() {
            return this.height;
        }

        /**
         * Same effect as setVisibility; setPanelVisibility and setControlsVisible call it under
         * this name.
         */
        public void setVisibility3(int visibility) {
            this.firstView.setVisibility(visibility);
            this.secondView.setVisibility(visibility);
        }
        public View view2;
        public View view3;}

    /**
     * Library top panel; switchViewSwitcher picks its child 0 or 1.
     */
    public ViewSwitcher viewSwitcher;
    public ImageView recyclerButton;
    public RelativeLayout highlightLayout;
    /**
     * The head of this deque is the top task: pushTask pushes there, popTask pops there and
     * isTopTask peeks there, and pendingActions refers to this same deque.
     */
    public final Deque<PendingAction> taskStack;
    public boolean suspended;
    public EditorPanel editorPanel;
    /**
     * Trim controller of the timeline; it also owns the movie timeline (timeline) and the crop
     * preview (overlay) that the static accessors hand out.
     */
    public TrimController clipPanel;
    public ClipInfo projectInfo;
    public View movieView;
    /**
     * PiP track rows built by buildPipTracks, indexed by PiP track number; a row is added only
     * when its header image could be created.
     */
    public ArrayList<TrackPair> panels;
    /**
     * Audio track rows built by buildAudioTracks; index 0 is the first audio row and index 1 the
     * second in getSecondaryPanel, setTrackVisibility and getTabView.
     */
    public ArrayList<TrackPair> audioTracks;
    public EventBus.Subscriber trimHandle;
    public EventBus.Subscriber fadeHandle;
    public EventBus.Subscriber volumeHandle;
    public EventBus.Subscriber panHandle;
    public EventBus.Subscriber zoomHandle;
    public EventBus.Subscriber speedHandle;
    public EventBus.Subscriber cropHandle;
    public EventBus.Subscriber rotateHandle;
    /**
     * Toolbar controller over the editor panel; many recording and panel methods use it without a
     * null check, so they expect it set between onCreate and onDestroy.
     */
    public EditorToolbarController clipEditor;
    public VoiceRecorder voiceRecorder;
    public View timelineView;
    public View timelineLayout;
    /**
     * Ruler row above the tracks; applyTimelineDimens sizes it from the head dimension.
     */
    public TrackPair rulerTrack;
    /**
     * Main video track row; its height switches between the normal and the large video dimension.
     */
    public TrackPair videoTrack;
    public int savedX;
    public int savedY;
    /**
     * Touch listener of the movie view outside fullscreen; FullscreenStep swaps in the fullscreen
     * controls' listener and its execute puts this one back.
     */
    public final View.OnTouchListener touchListener;
    /**
     * Handed to VolumeDialog through getVolumeController.
     */
    public final VolumeDialog.VolumeController trimListener;

    /**
     * Starts the FAQ feedback screen with the project info attached. Request code 48158 has no
     * case of its own in onActivityResult, so its result goes to the base class.
     */
    public void openFeedback() {
        Intent faqIntent = new Intent();
        faqIntent.setClass(this, FAQSendFeedbackActivity.class);
        faqIntent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", projectInfo);
        startActivityForResult(faqIntent, 48158);
    }

    /**
     * Opens the image duration dialog seeded with the selected unit's duration, clamped and
     * rounded as below; it does nothing before the editor panel exists or after onDestroy released
     * it.
     */
    public void showDurationDialog() {
        if (editorPanel == null) {
            return;
        }

        // Clamp to 0.5s..9.5s and round to a tenth of a second (durations are in microseconds).
        long duration = editorPanel.getSelectedUnitDuration();
        if (duration < 500000L) {
            duration = 500000L;
        } else if (duration <= 9500000L) {
            // Example: 1,234,567 microseconds divided by 100,000 is 12.34567, which rounds to 12;
            // divided by 10 that is 1.2 seconds, or 1,200,000 microseconds. 9,460,000 gives 94.6,
            // rounded to 95, so 9,500,000.
            double durationRatio = duration;
            durationRatio /= 100000.0D;
            durationRatio = (double) Math.round(durationRatio);
            durationRatio /= 10.0D;
            duration = (long) (durationRatio * 1000000.0D);
        } else {
            duration = 9500000L;
        }

        // The photo, PiP and default checkboxes show and the transitions one is hidden; the
        // dialog's minimum and maximum repeat the clamp above.
        TransitionOptionsDialog.TransitionOptions options = new TransitionOptionsDialog.TransitionOptions();
        options.setDuration(duration);

        final TransitionOptionsDialog dialog = new TransitionOptionsDialog();
        dialog.setOptions(options);
        dialog.setShowTransitionsCheck(false);
        dialog.setShowPhotosCheck(true);
        dialog.setShowPipsCheck(true);
        dialog.setShowDefaultCheck(true);
        dialog.setTitle(getString(com.torletro.powerdirector.DRA140414_02.R.string.image_duration));
        dialog.setMinDuration(500000L);
        dialog.setMaxDuration(9500000L);
        // DurationChangedListener receives the value the user applies.
        dialog.setApplyListener(new DurationChangedListener(this));
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Closes the blending task only when ControlPanelSetup is the top task; any other top task
     * stays open.
     */
    public final void popPreviewTask() {
        // peek returns null on an empty deque, and instanceof is false for null, so an empty
        // stack pops nothing. Null is passed as the follow-up callback.
        if (taskStack.peek() instanceof ControlPanelSetup) {
            popTask(null);
        }
    }

    /**
     * Both audio track headers share one click listener; a header that getTabView cannot find,
     * because its row was not built, is skipped.
     */
    public final void bindHeaderButtons() {
        EditorActivityClickListener titleListener = new EditorActivityClickListener(this);

        View preview = getTabView(0);
        if (preview != null) {
            preview.setOnClickListener(titleListener);
        }

        View timeline = getTabView(1);
        if (timeline != null) {
            timeline.setOnClickListener(titleListener);
        }
    }

    /**
     * Each pop helper acts only when its own task type is on top, so this order decides what
     * closes. Example: a speed session (HideAction) above an opacity session (LibraryTask) closes
     * both, while an opacity session above a speed session closes only the opacity one, leaving
     * the speed session on the stack.
     */
    public void clearTransientTasks() {
        popHideActionTask();
        postDeferredUpdate();
        popLibraryTask();
        popMaskPanelTask();
        popPreviewTask();
    }

    /**
     * Inflates one content row per audio track into the track container and one header image into
     * the header container, at index maxPip plus v, so the audio rows come after the PiP rows;
     * initTrackRows runs buildPipTracks first for that reason.
     */
    public final void buildAudioTracks() {
        audioTracks = new ArrayList<TrackPair>();

        LinearLayout body = (LinearLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_container_of_not_main);
        if (body == null) {
            return;
        }
        LinearLayout vW = (LinearLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.header_container_of_not_main);
        if (vW == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        if (inflater == null) {
            return;
        }

        // Header icons for the first and the second audio track, indexed by the loop counter.
        int[] res_id = new int[2];
        int v = 0;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_audio1;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_audio2;

        // A row is paired and recorded only when its header can be added, so audioTracks may hold
        // fewer rows than the device maximum; getSecondaryPanel then returns null for the missing
        // index and the visibility helpers report GONE.
        for (v = 0; v < DeviceCapabilityManager.getMaxAudioTrackCount(); ++v) {
            View vT = inflater.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.layout_timeline_track_content, null, false);
            if (vT == null) {
                continue;
            }

            // Audio tracks are placed below the PiP tracks.
            body.addView(vT, DeviceCapabilityManager.getMaxPipTrackCount() + v);

            if (findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_header) != null) {
                ImageView iV = new ImageView(this.getApplicationContext());
                vW.addView(iV, DeviceCapabilityManager.getMaxPipTrackCount() + v);

                // The params exist at this point because addView gave the image default
                // LinearLayout params.
                ViewGroup.LayoutParams layoutParams = iV.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = getResources().getDimensionPixelSize(com.torletro.powerdirector.DRA140414_02.R.dimen.timeline_audio_height);

                iV.setContentDescription("[AID]TimeLine_Audio");
                iV.setImageDrawable(getResources().getDrawable(res_id[v]));
                iV.setBackgroundResource(com.torletro.powerdirector.DRA140414_02.R.drawable.ico_gray_line_h);

                TrackPair trackPair = new TrackPair(vT, iV);
                audioTracks.add(trackPair);
            }
        }
    }

    /**
     * runOnUiThread runs the reset at once when already on the UI thread and posts it otherwise.
     */
    public final void postDeferredUpdate() {
        this.runOnUiThread(new ResetBackStackRunnable(this));
    }

    /**
     * Same construction as buildAudioTracks for the PiP rows, inserted from index 0 so that they
     * come first in both containers.
     */
    public final void buildPipTracks() {
        panels = new ArrayList<TrackPair>();

        LinearLayout bdy = (LinearLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_container_of_not_main);
        if (bdy == null) {
            return;
        }
        LinearLayout vW = (LinearLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.header_container_of_not_main);
        if (vW == null) {
            return;
        }

        LayoutInflater inf = getLayoutInflater();
        if (inf == null) {
            return;
        }

        // Icons for up to nine PiP tracks, one per track index.
        int[] res_id = new int[9];
        int v = 0;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip1;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip2;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip3;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip4;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip5;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip6;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip7;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip8;
        ++v;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_pip9;

        for (v = 0; v < DeviceCapabilityManager.getMaxPipTrackCount(); ++v) {
            View vT = inf.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.layout_timeline_track_content, null, false);
            if (vT == null) {
                continue;
            }

            bdy.addView(vT, v);

            if (findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_header) != null) {
                ImageView iV = new ImageView(this.getApplicationContext());
                vW.addView(iV, v);

                ViewGroup.LayoutParams layoutParams = iV.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                // The first PiP header uses timeline_pip_height; every later header uses
                // timeline_pip_height_2.
                if (v == 0) {
                    layoutParams.height = getResources().getDimensionPixelSize(com.torletro.powerdirector.DRA140414_02.R.dimen.timeline_pip_height);
                } else {
                    layoutParams.height = getResources().getDimensionPixelSize(com.torletro.powerdirector.DRA140414_02.R.dimen.timeline_pip_height_2);
                }

                iV.setContentDescription("[AID]TimeLine_PiP");
                iV.setImageDrawable(getResources().getDrawable(res_id[v]));
                iV.setBackgroundResource(com.torletro.powerdirector.DRA140414_02.R.drawable.ico_gray_line_h);

                TrackPair trackPair = new TrackPair(vT, iV);
                panels.add(trackPair);
            }
        }
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly is
     * left open.
     */
    public final void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * Builds the ruler and video rows from the layout, then the PiP rows before the audio rows,
     * because buildAudioTracks inserts after the PiP rows.
     */
    public final void initTrackRows() {
        rulerTrack = new TrackPair(com.torletro.powerdirector.DRA140414_02.R.id.track_of_ruler,
                com.torletro.powerdirector.DRA140414_02.R.id.timeline_header_ruler);
        videoTrack = new TrackPair(com.torletro.powerdirector.DRA140414_02.R.id.track_of_vp,
                com.torletro.powerdirector.DRA140414_02.R.id.timeline_header_video);

        buildPipTracks();
        buildAudioTracks();
    }

    public final void popLibraryTask() {
        if (taskStack.peek() instanceof LibraryTask) {
            popTask(null);
        }
    }

    public final void bindHomeButton() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_home).setOnClickListener(new EditorBackListener(this));
    }

    public final void postLibraryUpdate() {
        runOnUiThread(new RefreshEditorRunnable2(this));
    }

    /**
     * Each library toolbar button gets its own listener; the findViewById results are used
     * directly, so every one of these ids must be in activity_editor.
     */
    public final void bindLibraryButtons() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_videoPhotoAudio).setOnClickListener(new OpenDialogClickListener(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audio_recorded_videoPhotoAudio).setOnClickListener(new ToggleClickListener2(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_effectFx).setOnClickListener(new OpenEffectLibraryListener(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.close_libraries).setOnClickListener(new EditorFabClickListener(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.close_libraries_and_play).setOnClickListener(new EditorPlayClickListener(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_sort).setOnClickListener(new SortButtonClickListener(this));
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_show_transition_duration).setOnClickListener(new TransitionDurationClickListener(this));
    }

    public final void popHideActionTask() {
        if (taskStack.peek() instanceof HideAction) {
            popTask(null);
        }
    }

    public final void bindFullscreenButtons() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_fullScreen).setOnClickListener(new EditorActionClickListener(this));

        FullScreenPreviewListener fullScreenListener = new FullScreenPreviewListener(this);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_fullscreen_portrait_preview).setOnClickListener(fullScreenListener);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_fullscreen_landscape_preview).setOnClickListener(fullScreenListener);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.leave_fullscreen).setOnClickListener(new EditorActionClickListener2(this));
    }

    public final void popMaskPanelTask() {
        if (taskStack.peek() instanceof MaskPanel) {
            popTask(null);
        }
    }

    public final void bindSaveButton() {
        final View saveButton = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_save_menu);
        // The tag "save" limits the popup to the list items tagged save (see refreshItems).
        saveButton.setOnClickListener(new SettingsPopup("save"));
    }

    public final void popCropSessionTask() {
        if (taskStack.peek() instanceof CropSession) {
            popTask(null);
        }
    }

    public final void bindSettingButton() {
        final View settingButton = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_setting);
        // The tag "setting" limits the popup to the list items tagged setting.
        settingButton.setOnClickListener(new SettingsPopup("setting"));
    }

    /**
     * Inflates activity_editor as the content view and caches the views other methods use.
     * MovieView's orientation must already be set, which is why initProjectInfo runs first in
     * onCreate: portrait projects make the content view consume touches here.
     */
    public final void initViews() {
        LayoutInflater inflater = this.getLayoutInflater();
        timelineView = inflater.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.activity_editor, null);
        this.setContentView(timelineView);

        inspectorRoom = (InspectorRoom) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_rooms);
        contentView = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.root_resized_screen);
        previewScreen = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.editor_preview_screen);
        panelContainer = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.water_mark_preview_view);

        timelineLayout = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_container);
        toolbarView = timelineLayout;
        // Left and right control panels of the editor and of audio recording; FullscreenStep sets
        // their widths to 0 and back to wrap content.
        trackHeaders = new View[4];
        int[] headerIds = {
                com.torletro.powerdirector.DRA140414_02.R.id.editor_control_panel_left,
                com.torletro.powerdirector.DRA140414_02.R.id.editor_control_panel_right,
                com.torletro.powerdirector.DRA140414_02.R.id.editor_audio_recorded_control_panel_left,
                com.torletro.powerdirector.DRA140414_02.R.id.editor_audio_recorded_control_panel_right
        };

        for (int i = 0; i < headerIds.length; ++i) {
            trackHeaders[i] = this.findViewById(headerIds[i]);
        }

        movieControlBar = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.movie_control_bar);
        movieView = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.movie_view);
        // TimelineTouchListener receives this detector's gestures; getGestureDetector hands the
        // detector out.
        gestureDetector = new GestureDetector(this, new TimelineTouchListener());
        movieView.setOnTouchListener(touchListener);
        if (MovieView.isPortrait()) {
            this.setTouchListener(consumeTouchListener);
        }

        scrollView = (ObservableScrollView) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.timeline_headers_of_not_main);
        scrollView.setVerticalScrollBarEnabled(false);

        trackScrollView = (ObservableScrollView) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_of_not_main);
        trackScrollView.setVerticalScrollBarEnabled(false);

        initTrackRows();

        ScrollSyncListener syncListener = new ScrollSyncListener(this);
        scrollView.setScrollViewListener(syncListener);

        EditorScrollListener scrollListener = new EditorScrollListener(this);
        trackScrollView.setScrollViewListener(scrollListener);

        // One listener serves both the show and the hide timeline buttons.
        ToggleClickListener showTimelineListener = new ToggleClickListener(this);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btnShowTimeLine).setOnClickListener(showTimelineListener);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btnHideTimeLine).setOnClickListener(showTimelineListener);

        initLibraryViews();
    }

    /**
     * isEnabled returns true in this class, so the switcher shows here; a subclass overriding
     * isEnabled could hide it.
     */
    public final void updateTimelineSwitcher() {
        final View timelineSwitcher = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.editor_timeline_switcher);
        timelineSwitcher.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the library's top panel, recycler area, recycler button and title; the recycler
     * area and the library tabs each get their own drag listener, and either view may be absent
     * and is then skipped.
     */
    public final void initLibraryViews() {
        viewSwitcher = (ViewSwitcher) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_top_panel);
        highlightLayout = (RelativeLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_recycler);
        recyclerButton = (ImageView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_recycler);
        controller = (TextView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.title_recycler);
        if (highlightLayout != null) {
            EditorDragListener2 dragListener = new EditorDragListener2(this);
            highlightLayout.setOnDragListener(dragListener);
        }

        RelativeLayout libraryTabs = (RelativeLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_tabs);
        if (libraryTabs != null) {
            EditorDragListener editorDragListener = new EditorDragListener(this);
            libraryTabs.setOnDragListener(editorDragListener);
        }
    }

    /**
     * Binds every toolbar and library button, then sets the first track layout with the PiP rows
     * above 0 and the second audio row hidden (8) and a starting row count of 2.
     */
    public final void initUi() {
        bindSettingButton();
        bindSaveButton();
        bindHomeButton();
        bindHeaderButtons();
        bindRecordButton();
        bindLibraryButtons();
        bindFullscreenButtons();
        showCloseWatermarkButton();
        updateTimelineSwitcher();
        layoutTracks(8, 8, 2, false);
    }

    /**
     * Calling setControlsVisible(false) before setControlsVisible(true) makes the second call
     * reapply the visible timeline layout even when it was visible already, since
     * setControlsVisible returns early when nothing would change.
     */
    public final void enterAudioRecordMode() {
        setControlsVisible(false);

        clipEditor.setMenuVisible(true);
        setControlsVisible(true);
        setAudioRecordVisibility(true);
        clipEditor.applyAudioRecordedLayout(false);

        View btnAudioHeadBack = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audio_recorded_back);
        btnAudioHeadBack.setOnClickListener(new EditorActivityToggleClickListener(this));
    }

    public final void bindRecordButton() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audioRecord).setOnClickListener(new VoiceOverClickListener(this));
    }

    /**
     * True while the blending task (ControlPanelSetup) is on top; SaveMenuController skips its
     * updates then.
     */
    public boolean isPreviewTaskTop() {
        return isTopTask(ControlPanelSetup.class);
    }
    /**
     * The fullscreen step in effect, written by FullscreenStep's constructor and cleared by its
     * execute; showFinalEditPanel and BaseTab.finish open a new one only while this is null.
     */
    public FullscreenStep settingsPanel;
    public LibraryPanel panelManager;
    /**
     * tryShowEditPanel shows the timeline hint only while this stays true.
     */
    public boolean autoPlayEnabled = true;
    /**
     * Path of a recorded voice take waiting to be applied or discarded; a non-null value is what
     * hasPendingProject tests.
     */
    public String pendingName = null;
    /**
     * Raised while a take is retaken or discarded in the background and lowered when a take stops
     * or is cancelled; while set, taps select nothing and no new take, retake, discard or apply
     * starts.
     */
    public volatile boolean busyFlag = false;
    /**
     * Set by the PREVIEW_TIMELINE_PREPARED subscriber; showDialog refuses to open a Ken Burns
     * dialog until it is true.
     */
    public volatile boolean playerReady = false;
    /**
     * Raised when a take still being prepared is cancelled in resetRecordingState;
     * startVoiceRecording does nothing while it is set.
     */
    public volatile boolean loadingFlag = false;
    public EventBus.Subscriber recordSaveEvent;
    public EventBus.Subscriber projectLoadEvent;
    public EventBus.Subscriber projectSaveEvent;
    public EventBus.Subscriber recordErrorEvent;
    public EventBus.Subscriber reloadEvent;
    public EventBus.Subscriber refreshEvent;
    public EventBus.Subscriber deleteEvent;
    public final EditorPanel.Availability previewListener;
    public EventBus.Subscriber exportEvent;
    public EventBus.Subscriber clipEvent;
    public EventBus.Subscriber timelineEvent;
    public ResultTask<Object, Exception> operationCallback;
    public EventBus.Subscriber cropAction;
    public EventBus.Subscriber errorListener;
    public EventBus.Subscriber stopEvent;
    public ResultTask<Object, Exception> resultCallback;
    public InspectorRoom inspectorRoom;
    public final KenBurnsDialog.MotionListener motionListener;
    public VolumeDialog.VolumeController volumeCallback;

    /**
     * Returns before any change unless ProUtil.isPremium is true. Otherwise the close-watermark
     * button gets its touch listener and full opacity, earlier fade messages are removed, and a
     * new one two seconds later makes MessageHandler fade the button out over one second, so
     * repeated calls restart the wait.
     */
    public final void showCloseWatermarkButton() {
        View view = findViewById(R.id.close_watermark_button_layout);
        if (!ProUtil.isPremium()) {
            return;
        }
        if (view != null) {
            WaterMarkRelativeLayout wm = (WaterMarkRelativeLayout) findViewById(R.id.water_mark_preview_view);
            WatermarkTouchListener wtl = new WatermarkTouchListener(this, wm, view);
            view.setOnTouchListener(wtl);
            view.setAlpha(1.0f);
        }
        cancelHandlerMessages(R.id.close_watermark_button_layout);
        sendMessageDelayed(R.id.close_watermark_button_layout, 2000L);
    }

    /**
     * This and the next two methods all report whether the trim controller's tooltip is showing,
     * false before the controller exists or after onDestroy.
     */
    public boolean isToolbarVisible() {
        return this.clipPanel != null && this.clipPanel.isTooltipShowing();
    }

    public boolean isBottomBarVisible() {
        return this.clipPanel != null && this.clipPanel.isTooltipShowing();
    }

    public boolean isToolbarShowing() {
        if (this.clipPanel == null) {
            return false;
        }
        return this.clipPanel.isTooltipShowing();
    }

    /**
     * Reports the trim controller's busy state; clipPanel must be set.
     */
    public boolean isTimelineShowing() {
        return this.clipPanel.isBusy();
    }

    /**
     * Portrait projects lock the screen orientation for the fullscreen preview
     * (needsOrientationLock), except on devices whose MODEL build property contains the checked
     * string; a missing MODEL counts as supported.
     */
    public final boolean isMovieViewSupported() {
        String model = (String) DeviceInfoReport.collectBuildProperties().get("MODEL");
        return MovieView.isPortrait() && (model == null || model.indexOf("Chromebook") < 0);
    }

    /**
     * True only for a selected playable clip that canTransform accepts; the playable clip is read
     * as a Clip for its path.
     */
    public boolean isVideoTransformable() {
        if (this.editorPanel == null) {
            return false;
        }
        TrackClip clip = getCurrentUnit();
        if (clip == null) {
            return false;
        }
        MediaClip mediaObj = clip.getTimelineClip();
        if (!MediaTypeChecks.isPlayable(mediaObj)) {
            return false;
        }
        return canTransform(((Clip) mediaObj).getPath(), MediaTypeChecks.isVideoFlagL(mediaObj));
    }

    /** Pan and zoom needs the video's source file on the device; a photo always takes it. */
    public static boolean canTransform(String path, boolean isVideo) {
        return !isVideo || path != null && new File(path).isFile();
    }

    /**
     * Opens the library on the PiP video tab; as an EditorStage it goes through setActiveStage, so
     * it is ignored while another stage is active.
     */
    public void showEffectPanel() {
        pushTask(new PipVideoTab());
    }

    /**
     * Opens the library on the sticker tab, ignored while another stage is active.
     */
    public void showVolumePanel() {
        pushTask(new StickerTab());
    }

    /**
     * Opens VolumeDialog for a selected video or music clip; with no selection, when
     * isActiveForAds is false, or for other clip kinds nothing opens.
     */
    public void showEffectDialog() {
        dismissToolbarIfShown();
        TrackClip clip = getCurrentUnit();
        if (clip == null) {
            return;
        }
        if (!isActiveForAds()) {
            return;
        }
        MediaClip mediaObj = clip.getTimelineClip();
        if (MediaTypeChecks.isVideo(mediaObj) || MediaTypeChecks.isMusic(mediaObj)) {
            new VolumeDialog().show(getFragmentManager(), VolumeDialog.class.getName());
        }
    }

    /**
     * Opens the library stage of the title tab (TabSwitchTask).
     */
    public void showMusicPanel() {
        pushTask(new TabSwitchTask());
    }

    /**
     * This and showVoiceOverPanel both open the colour preset library stage.
     */
    public void showTitlePanel() {
        pushTask(new ColorPresetTab());
    }

    public void showVoiceOverPanel() {
        pushTask(new ColorPresetTab());
    }

    /**
     * Pops the top task with no follow-up callback before announcing voice-over, so the previous
     * panel is closed first; the library's page steps over it (a folder left open) go before it.
     */
    public final void startVoiceOver() {
        while (taskStack.peek() instanceof BaseTab && ((BaseTab) taskStack.peek()).hasPendingItems()) {
            popTask((Runnable) null);
        }
        popTask((Runnable) null);
        EventBus.postEvent(EventBus.EventType.ACTION_ENTER_VOICE_OVER);
    }

    /**
     * Opens the media stage, which starts on the last used of the photo, video and audio tabs.
     */
    public final void showPhotoPanel() {
        pushTask(new MediaTab());
    }

    public void showPlayerPanel() {
        // The instanceof test only prevents a duplicate PiP photo stage; a different active stage
        // still makes setActiveStage drop the push.
        if (!(taskStack.peek() instanceof PipPhotoTab)) {
            pushTask(new PipPhotoTab());
        }
    }

    /** Opens the opacity panel of the selected PiP clip (LibraryTask), unless it is open. */
    public void showOpacityPanel() {
        if (!(taskStack.peek() instanceof LibraryTask)) {
            pushTask(new LibraryTask());
        }
    }

    /**
     * Stops a take in progress or, with none, resets the record button and turns timeline touch
     * back on. Stopping disables the button with a spinner until the file arrives and fixes
     * clipEnd at least half a second past the take's start: a start of 2,000,000 microseconds
     * stopped at 2,200,000 gives 2,500,000, and stopped at 6,000,000 gives 6,000,000. loadClip
     * later caps the placed clip at clipEnd.
     */
    public final void togglePlayback() {
        if (this.voiceRecorder == null) {
            return;
        }
        dismissToolbarIfShown();
        if (this.voiceRecorder.isRecording()) {
            setRecordButtonEnabled(false);
            clipEnd = Math.max(lastTouchTime + 500000L, clipPanel.getCurrentPosition());
            clipPanel.pauseTimeline();
            voiceRecorder.stopAndRelease();
            isRecording = false;
            busyFlag = false;
            editorPanel.finishAudioTrack();
            return;
        }
        setRecordButtonActive(false);
        editorPanel.setTouchEnabled(true);
    }

    /**
     * True only while a recorder exists and reports that it is recording.
     */
    public final boolean isSessionActive() {
        return (this.voiceRecorder != null) && this.voiceRecorder.isRecording();
    }

    /**
     * Shows the timeline hint only when auto play is enabled, nothing is selected, no tooltip is
     * up and the hint is still due; returns whether it was shown.
     */
    public final boolean tryShowEditPanel() {
        if (!autoPlayEnabled) {
            return false;
        }
        if (getCurrentUnit() != null) {
            return false;
        }
        if (clipPanel.isTooltipShowing()) {
            return false;
        }
        HintManager.HintType mode = getCurrentMode();
        if (!mode.shouldShow()) {
            return false;
        }
        applyMode(mode);
        return true;
    }

    public final boolean hasPendingProject() {
        return pendingName != null;
    }

    /**
     * Opens the blending task for the selected PiP clip, but only when its first PiP transform has
     * a position, size, rotation or opacity set; a clip with none of these, an unselected view or
     * a non-PiP controller opens nothing.
     */
    public void tryEditSelectedClip() {
        TimelineTrack timelineTrack = getTimelineController();
        if (!(timelineTrack instanceof PipTimelineController)) {
            return;
        }
        View trackView = getCurrentView();
        if (trackView == null) {
            return;
        }
        TrackClip clip = (TrackClip) trackView.getTag(R.id.timeline_unit);
        if (clip != null && trackView.isSelected()) {
            MediaClip mediaObj = clip.getTimelineClip();
            if (!(mediaObj instanceof MediaClip2)) {
                return;
            }
            ClipTransform p = ((MediaClip2) mediaObj).getPipList().get(0);
            if (!p.hasPosition() && !p.hasSize() && !p.hasRotation() && !p.hasOpacity()) {
                return;
            }
            if (MovieView.isPortrait()) {
                switchViewSwitcher(true);
            }
            dismissToolbarIfShown();
            if (!(taskStack.peek() instanceof ControlPanelSetup)) {
                pushTask(new ControlPanelSetup(trackView, (PipTimelineController) timelineTrack));
            }
        }
    }

    public final void hidePreview() {
        // Only turns touch off on the editor panel, when it exists.
        if (this.editorPanel != null) {
            this.editorPanel.setTouchEnabled(false);
        }
    }

    public final void postPendingEvent() {
        EventBus.postEvent(pendingEvent);
    }

    /** The event postPendingEvent sends; none until one is set. */
    public EventBus.EventType pendingEvent;

    public void updatePanelVisibility() {
        // Moves the trim timeline to the editor panel's playback position.
        this.clipPanel.seekTimelineTo(this.editorPanel.getPlaybackPosition());
    }

    public void refreshTimeline() {
        if (this.editorPanel == null) {
            return;
        }
        this.editorPanel.dismissEffectPanel();
    }

    public final void refreshPreviewPanel() {
        // In portrait the library panel's second child is shown first; touch on the editor panel
        // then comes back.
        if (MovieView.isPortrait()) {
            switchViewSwitcher(true);
        }
        this.editorPanel.setTouchEnabled(true);
    }

    /**
     * Picks the hint for what is open: the speed and stabilize sessions win; with a clip selected,
     * cropping, Ken Burns, colour adjust or the clip's track kind follow; with nothing matching
     * the timeline hint stays. applyMode shows it only while it is still due.
     */
    public final void updateEditorMode() {
        if (this.clipEditor == null || this.clipEditor.isEditorVisible()) {
            return; // like seekToTime: the app's handler may run a refresh the bus's thread posted before onDestroy
        }
        HintManager.HintType mode = getCurrentMode();
        PendingAction topAction = taskStack.peek();
        TrackClip clip = getCurrentUnit();
        if (topAction instanceof HideAction) {
            mode = HintManager.HintType.VIDEO_SPEED;
        } else if (topAction instanceof MaskPanel) {
            mode = HintManager.HintType.VIDEO_STABILIZE;
        } else if (clip != null) {
            MediaClip mediaObj = clip.getTimelineClip();
            if (topAction instanceof CropSession) {
                if (MediaTypeChecks.isPhoto(mediaObj)) {
                    mode = HintManager.HintType.PHOTO_CROPPING;
                } else {
                    mode = HintManager.HintType.VIDEO_CROPPING;
                }
            } else if (topAction instanceof EffectApplyStep) {
                mode = HintManager.HintType.KEN_BURNS;
            } else if (topAction instanceof EffectCallback && ((EffectCallback) topAction).isColorAdjust()) {
                mode = HintManager.HintType.COLOR_ADJUST;
            } else if (mediaObj != null) {
                if (MediaTypeChecks.isVideoClip(mediaObj)) {
                    clipPanel.runIfNotBusy(null);
                    mode = HintManager.HintType.VP_TRACK;
                } else if (MediaTypeChecks.isSpecialItem(mediaObj)) {
                    clipPanel.runIfNotBusy(null);
                    // A visible PiP row 1 means more than one title row is on screen, so the
                    // multi-track title hint is chosen.
                    if (isPanelVisible(1)) {
                        mode = HintManager.HintType.TEXT_MULTI_TRACK;
                    } else {
                        mode = HintManager.HintType.TEXT_TRACK;
                    }
                }
            }
        }
        applyMode(mode);
    }

    public final void maybeSeekToStart() {
        // Starts a new take over the last range when a recorder exists and no take is pending; -1
        // keeps the audio track that is already selected.
        if (this.voiceRecorder != null && pendingName == null) {
            startVoiceRecording(recordingView, lastTouchTime, recordingEndTime, -1);
        }
    }

    public void refreshLayout() {
        // Re-enables the library adapter and relays the tracks, keeping a visible second audio row
        // and leaving room for one more PiP row.
        panelManager.enableAdapter();
        refreshTrackLayout(true, true);
    }

    public void refreshTimelineLayout() {
        // Selects in the trim controller the clip track index that the editor panel reports and
        // shows its trim popup without forcing a refresh.
        int unitIndex = editorPanel.findClipTrackIndex();
        clipPanel.selectUnitIndex(unitIndex, false);
        clipPanel.showTrimPopup(getCurrentView(), getCurrentUnit(), false);
    }

    public final boolean isPlayerReady() {
        return playerReady;
    }

    public final boolean isLoading() {
        return loadingFlag;
    }

    public final boolean isBusy() {
        return busyFlag;
    }

    /**
     * Back in voice-over mode: a take in progress stops; with a take pending, the timeline seeks
     * to its start and the play button shows stopped; otherwise touch on the editor panel comes
     * back.
     */
    public final void handleBackAction() {
        if (isSessionActive()) {
            togglePlayback();
        } else if (hasPendingProject()) {
            clipPanel.seekTo(lastTouchTime);
            clipPanel.runIfNotBusy(null);
            postStateUpdate(false);
        } else if (this.editorPanel != null) {
            this.editorPanel.setTouchEnabled(true);
        }
    }

    /**
     * Preloads a native ad for the help page before HelpsActivity opens. A tag value of "false"
     * turns this off, and pro users and offline devices skip it. The tag picks the ad class: an FB
     * choice switches to AdMobAd when AdPreloader.shouldBlockFbAd is true, AdMob uses AdMobAd, and
     * any other value uses FacebookNativeAd.
     */
    public final void showHelpAdIfNeeded() {
        boolean showHelpAd;
        String protectSetting = TagContainerManager.getString("ADs_native_ad_help_page_is_show");
        if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("false")) {
            showHelpAd = false;
        }
        else {
            showHelpAd = true;
        }
        if (!ProUtil.canUseProFeatures() && showHelpAd && NetworkUtils.isConnected(getApplicationContext())) {
            protectSetting = TagContainerManager.getString("ADs_ad_type_help_page_native");
            if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("FB") && AdPreloader.shouldBlockFbAd()) {
                protectSetting = "AdMob";
            }

            if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("AdMob")) {
                AdMobAd admobNativeAd = new AdMobAd();
                admobNativeAd.init(null, getString(R.string.KEY_AD_MOB_UNIT_ID_HELP_NATIVE), false, new ConfigSourceAdapter());
                admobNativeAd.preloadAd((AdController.LoadCallback) null, 0);
            }
            else {
                FacebookNativeAd nativeAd = new FacebookNativeAd();
                nativeAd.init(null, getString(R.string.KEY_FB_AD_UNIT_ID_HELP_NATIVE), false, new ConfigSourceAdapter());
                nativeAd.preloadAd((AdController.LoadCallback) null, 0);
            }

        }
    }

    /**
     * Runs on every global layout; layoutListening records whether the keyboard counts as up.
     * Example: a view height of 1200 with a visible frame of 700 gives 500, so a hidden keyboard
     * becomes shown; the flag goes back only at a difference of exactly 0, so a difference from 1
     * to 100 keeps the current state.
     */
    public final void handleSoftKeyboard() {
        boolean isKeyboardNewlyChangedState = false;
        if (this.timelineView == null) {
            return;
        }
        Rect r = new Rect();
        this.timelineView.getWindowVisibleDisplayFrame(r);
        int heightDiff = this.timelineView.getHeight() - (r.bottom - r.top);
        // The visible frame shrinking by more than 100 below the view height means the soft keyboard is up.
        if (heightDiff > 100 && !layoutListening) {
            layoutListening = true;
            isKeyboardNewlyChangedState = true;
        }
        else if (layoutListening && heightDiff == 0) {
            layoutListening = false;
            isKeyboardNewlyChangedState = true;
        }
        if (isKeyboardNewlyChangedState) {
            notifyVisibilityListeners(layoutListening);
            if (layoutListening) {
                Log.d("EditorActivity", "Soft-keyboard show");
            }
            else {
                // When the keyboard goes away the focused field also loses its focus.
                View v = getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }
                Log.d("EditorActivity", "Soft-keyboard hide");
            }
        }
    }

    public final void showFinalEditPanel() {
        // Enters the fullscreen preview unless a fullscreen step is already recorded; the toolbar
        // popup is hidden either way.
        if (this.settingsPanel == null) {
            pushTask(new FullscreenStep());
        }
        this.clipEditor.setPopupVisible(false);
    }

    public final void showSettingsDialog() {
        if (!isActiveForAds()) {
            return;
        }
        dismissToolbarIfShown();
        FragmentManager fragmentManager = getFragmentManager();
        new SettingsFragment().show(fragmentManager, "SettingsFragment");
        // The display is also logged through Analytics.reportError with the SettingsFragment
        // labels.
        Analytics.reportError("SettingsFragment", "onShow", "from_editorActivity");
    }

    public final void toggleVideoCropping() {
        // While either cropping tip is due; a photo clip shows PHOTO_CROPPING, applyMode checks the one it shows.
        if (HintManager.HintType.VIDEO_CROPPING.shouldShow() || HintManager.HintType.PHOTO_CROPPING.shouldShow()) {
            boolean isPhoto = false;
            TrackClip clip = getCurrentUnit();
            if (clip != null && MediaTypeChecks.isPhoto(clip.getTimelineClip())) {
                isPhoto = true;
            }
            if (isPhoto) {
                applyMode(HintManager.HintType.PHOTO_CROPPING);
            } else {
                applyMode(HintManager.HintType.VIDEO_CROPPING);
            }
        }
    }

    public boolean deleteLibraryUnitIfAllowed() {
        // Shows the delete hint only while it is due and returns whether it was shown.
        if (!HintManager.HintType.DELETE_LIBRARY_UNIT.shouldShow()) {
            return false;
        }
        applyMode(HintManager.HintType.DELETE_LIBRARY_UNIT);
        return true;
    }

    public final void toggleMovieView() {
        if (MovieView.isPortrait()) {
            switchViewSwitcher(true);
        }
        updateEditorMode();
    }

    public final void openNoticePage() {
        // Opens the notice list with the page-back transition.
        startActivity(new Intent(getApplicationContext(), NoticeActivity.class));
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    public void openAboutPage() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        // Request code 20995 has no case in onActivityResult, so the base class receives its
        // result.
        startActivityForResult(intent, 20995);
    }

    public final void openHelpPage() {
        if (!isActiveForAds()) {
            return;
        }
        dismissToolbarIfShown();
        // The help page ad is preloaded before the help activity starts.
        showHelpAdIfNeeded();
        Intent intent = new Intent(this, HelpsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    public void openProductWebsite() {
        // When no activity can open the link, the exception is dropped and the click has no
        // visible effect.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/prog/ap/app-mobile/redirect.jsp"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException ae) {

        }
    }

    /**
     * Opens the store page of this package through the market scheme and, on success, logs the
     * rating to both analytics services; a device without the store shows the no_google_play toast
     * instead.
     */
    public void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
            Analytics.reportError("App", "rating", "from_setting");
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("from_what", "from_setting");
            FlurryAnalytics.logEventWithParams("rating", hashMap);
        }
        catch (ActivityNotFoundException e) {
            App.showShortToast(R.string.no_google_play);
        }
    }

    /**
     * Only schedules the title update while the tooltip shows; most actions call this first so
     * that a tooltip does not outlive them.
     */
    public void dismissToolbarIfShown() {
        if (this.clipPanel != null && this.clipPanel.isTooltipShowing()) {
            this.clipPanel.scheduleTitleUpdate();
        }
    }

    /**
     * Skipped while the editor panel reports dirty; otherwise the tooltip goes and
     * ShowTimelineRunnable runs on the UI thread through runOnUi.
     */
    public final void showExportDialog() {
        if (this.editorPanel.isDirty()) {
            return;
        }
        dismissToolbarIfShown();
        runOnUi(new ShowTimelineRunnable(this));
    }

    /**
     * Shows child 0 of the library tab content, when that switcher exists.
     */
    public final void showLibraryTabs() {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.library_tabs_content);
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(0);
    }

    /**
     * Shows child 1 of the library tab content, when that switcher exists.
     */
    public final void showProjectTabs() {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.library_tabs_content);
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(1);
    }

    public final void loadAppConfig() {
        // Posts ShowNoCameraDialogTask to the main thread.
        App.runOnMainThread(new ShowNoCameraDialogTask(this));
    }

    /**
     * The connection stays open for the activity's life: onVoiceRecordingStopped scans through it
     * only while it is connected, and onDestroy disconnects it.
     */
    public final void connectMediaScanner() {
        mediaScanner = new MediaScannerConnection(this, new MediaScanListener(this));
        mediaScanner.connect();
    }

    public void resetTimeline() {
        if (this.clipPanel == null) {
            return;
        }
        this.clipPanel.clearPendingIndex(null);
    }

    /**
     * onDestroy calls this before it clears timelineView, which this reads.
     */
    public final void removeLayoutListener() {
        ViewTreeObserver observer = this.timelineView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
    }

    /**
     * Shown only when no reminder with the same tag is already in the fragment manager; its OK
     * listener receives that tag.
     */
    public final void showAudioRecordPermissionDialog() {
        String dialogName = RemindPermissionDialog.class.getName();
        if (!hasFragmentByTag(dialogName)) {
            RemindPermissionDialog dialog = new RemindPermissionDialog();
            dialog.setTitleId(R.string.Audio_Record_Permission_Remind_title);
            dialog.setMessageId(R.string.Audio_Record_Permission_Remind_desc);
            dialog.setOkListener(new RecordPermissionListener(this, dialogName));
            dialog.show(getFragmentManager(), dialogName);
        }
    }

    public void showAudioMixingDialog() {
        // Opens the audio mixing dialog unless isActiveForAds is false.
        if (!isActiveForAds()) {
            return;
        }
        new AudioMixingDialog().show(getFragmentManager(), "Audio Mixing dialog");
    }

    /**
     * Effect adjust session: the constructor records the effect type and opens the effect adjust
     * panel for the view, and execute resets the effect track. With the editor panel gone nothing
     * opens and mode stays null.
     */
    public class EffectCallback implements PendingAction {
        public EffectAdjustPanel.EffectType mode;

        public EffectCallback(View view, EffectAdjustPanel.EffectType type, String clipPath) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                this.mode = type;
                // Colour adjust shows its hint before the panel opens.
                if (this.mode == EffectAdjustPanel.EffectType.ColorAdj) {
                    EditorActivity.this.applyMode(HintManager.HintType.COLOR_ADJUST);
                }
                EditorActivity.getEditorPanel(EditorActivity.this).showEffectAdjust(view, this.mode, clipPath);
            }
        }

        @Override
        public void execute(Runnable callback) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).resetEffectTrack();
            }
        }

        /**
         * SettingsPopup and updateEditorMode ask this to tell colour adjust apart from the other
         * effects.
         */
        public boolean isColorAdjust() {
            return this.mode == EffectAdjustPanel.EffectType.ColorAdj;
        }}

    /**
     * While this task is on the stack the timeline switcher's children take no clicks; execute
     * makes them clickable again. refreshTrackLayout and openTransitionLibrary check whether it is
     * on top.
     */
    public class DeferredEditAction implements PendingAction {
        public DeferredEditAction() {
            EditorActivity.runDeferredEdit(EditorActivity.this);
        }

        @Override
        public void execute(Runnable callback) {
            EditorActivity.applyDeferredEdit(EditorActivity.this);
        }}

    /**
     * Session interface of the same shape as EditorStage; activeSession can hold one.
     */
    public interface EditSession extends PendingAction {
        void stop();

        void onItem(LibraryPageAdapter item);

        boolean accepts(LibraryPageAdapter item);

        void start();}
    private static final String LOG_TAG = "EditorActivity";

    private static final String PROJECT_INFO = "Editor.Activity.Project.Info";
    private static final String CAMERA_URI = "Editor.Activity.Camera.Uri";
    /**
     * Listener added to voiceRecorder in onCreate and removed in onDestroy.
     */
    public VoiceRecordListener recorderListener;
    /**
     * Output URI of a camera capture; onSaveInstanceState saves it and onRestoreInstanceState
     * reads it back, so a capture result after recreation still finds the file.
     */
    public Uri cameraUri;
    public MediaScannerConnection mediaScanner;
    public View previewScreen;
    public Handler handler;
    public TextView controller;
    /**
     * Library stage now open; set by setActiveStage and cleared by BaseTab.execute. setActiveStage
     * drops a new stage while this is set.
     */
    public EditorStage activeStage;
    public boolean isPanelShown;
    public ObservableScrollView trackScrollView;
    public boolean hasResult = false;
    /**
     * Start of the current voice take in microseconds; Back seeks a pending take there, and
     * loadClip places the recorded clip from it.
     */
    public long lastTouchTime = 0L;
    public final FullscreenControls.ControlBarAnimator controlBarAnimator;

    /**
     * Listeners told when the soft keyboard shows or hides; activeListeners refers to this same
     * list.
     */
    public final List<ActiveListener> visibilityListeners;
    public HintManager.HintDialog dialogState;
    /**
     * True when onPause turned off a clip's stabilization, so that onResume turns it back on.
     */
    public boolean isTabSwitching;
    public boolean stabilizeMode;
    /**
     * Set while a library page opens on one of its sub tabs; cleared by clearSecondaryFlag,
     * clearPanelFlag and BaseTab.execute.
     */
    public boolean subTabShown;
    /**
     * Ken Burns dialog opened by showDialog; while set, onSaveInstanceState clears the saved
     * state.
     */
    public KenBurnsDialog kenBurnsDialog;
    /**
     * Milliseconds between the last onResume and onPause, reported in seconds.
     */
    public long sessionMillis;
    public long resumeTimeMillis;
    public EventBus.Subscriber editEventListener;
    public EventBus.Subscriber extraEventListener;
    public EventBus.Subscriber panelEventListener;
    public EventBus.Subscriber trackEventListener;
    /**
     * Library tab id and grid position kept between openings of a stage; each stage restores the
     * position only when the remembered tab is its own.
     */
    public int selectedTabId;
    public int tabScrollPosition;
    /**
     * Library page steps, such as a folder opened inside a page; getTaskStack returns this deque,
     * not taskStack.
     */
    public final Deque<PendingAction> pendingTasks;
    public final AudioMixingDialog.VolumeListener volumeListener;
    public VolumeDialog.VolumeController volumeController;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listed case returns or breaks without calling super, so only unlisted request
        // codes reach the base class.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    // A positive result shows RateDialog half a second later through the handler.
                    postDelayedTask(new RateDialog(this), 500L);
                }
                return;

            case 1001:
                // Failed authorization resets the drive state, signs out with a silent listener
                // and leaves the editor as Back would; success toggles the library's folder view.
                if (resultCode != RESULT_OK) {
                    Log.d(LOG_TAG, "Google drive account need authorization.");
                    DriveManager.getInstance().resetState(true);
                    SignInManager.getInstance().signOut(new EditorSilentListener(this));
                    onBackPressed();
                } else {
                    panelManager.toggleFolderView();
                }
                return;

           case 101: {
               if (resultCode == RESULT_OK) {
                   Uri uri = null;
                   if (data != null && data.getData() != null) {
                       // Video captured and saved to fileUri specified in the Intent
                       uri = data.getData();
                   }
                   else {
                       // Video captured and saved to fileUri specified in the Uri
                       uri = cameraUri;
                   }
                   // The capture is scanned first, then the library opens on the tab for its kind
                   // with the file's path, starting a media stage when none is open.
                   if (uri != null) {
                       scanMedia(uri);
                       String path = FileUtils.getPathFromUri(getApplicationContext(), uri);
                       if (path != null) {
                           if (null == activeStage) {
                               pushTask(new MediaTab());
                           }
                           // A PiP video stage keeps its own tab; every other stage, including the
                           // media stage just started, uses the main video tab.
                           if (activeStage instanceof PipVideoTab) {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_pip_video, path);
                           } else {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_video, path);
                           }
                           // The remembered tab becomes the main video tab at position 0 whichever
                           // tab opened.
                           selectedTabId = com.torletro.powerdirector.DRA140414_02.R.id.tab_video; tabScrollPosition = 0;
                       }
                   }
               }
               break;
           }
           case 100: {
               if (resultCode == RESULT_OK) {
                   Uri uri = null;
                   if (data != null && data.getData() != null) {
                       // Image captured and saved to fileUri specified in the Intent
                       uri = data.getData();
                   }
                   else {
                       // Image captured and saved to fileUri specified in the Uri
                       uri = cameraUri;
                   }
                   // The same steps as the video capture case, with the photo tabs.
                   if (uri != null) {
                       scanMedia(uri); // For gallery update
                       String path = FileUtils.getPathFromUri(getApplicationContext(), uri);
                       if (path != null) {
                           if (null == activeStage) {
                               pushTask(new MediaTab());
                           }
                           // A PiP photo stage keeps its own tab; every other stage uses the main
                           // photo tab.
                           if (activeStage instanceof PipPhotoTab) {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_pip_photo, path);
                           } else {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_photo, path);
                           }
                           selectedTabId = com.torletro.powerdirector.DRA140414_02.R.id.tab_photo; tabScrollPosition = 0;
                       }
                   }
               }
               break;
           }
            case 2000:
                // pass intent to be handled by the SignInManager
                SignInManager.getInstance().handleSignInIntent(data);
                break;

        case 1002:
            // On failure, a problem Google Play services can resolve shows its dialog under the
            // same request code, so its result comes back to this case; other non-zero codes are
            // only logged.
            if (resultCode != RESULT_OK) {
                int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 1002).show();
                } else if (errorCode != 0) {
                    Log.d(LOG_TAG, "Unknown Google Play Service Error");
                }
            }
            break;
            default:
                // Codes not listed, such as 48159 from openEditFeedback, go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A take waiting to be applied or discarded is discarded first, and the press ends there.
        if (hasPendingProject()) {
            runVoiceDiscard();
            return;
        }

        PendingAction task = taskStack.peek();
        // The tab and grid position are remembered only when a library stage with no page step
        // open is about to close, so closing a folder inside a page does not overwrite them.
        if (task instanceof BaseTab && !((BaseTab) task).hasPendingItems()) {
            selectedTabId = panelManager.getSelectedTabId();
            tabScrollPosition = panelManager.getGridScrollX();
        }
        // One task closes per press; the follow-ups below run only when a task was popped.
        final boolean finished = popTask((Runnable) null);
        if (finished) {
            // Closing the colour preset library reopens the colour adjust panel on the selected
            // clip.
            if (task instanceof ColorPresetTab) {
                //update ui effect control bar
                ensureVisiblePanel();
                showEffect(getCurrentView(), EffectAdjustPanel.EffectType.ColorAdj, null);
            }
            else if (task instanceof ControlPanelSetup) {

                hideOverlay();
            }
            return;
        }

        // With no task left, Back first closes a toolbar popup, then clears a timeline selection,
        // and only then leaves the editor.
        if (clipEditor.setPopupVisible(true)) {
            return;
        }

        if (editorPanel.hasSelection()) {
            EventBus.dispatchNow(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            return;
        }

        // hasResult is set whenever saveProjectInfo has run, so the caller sees RESULT_OK after a
        // save.
        if (hasResult) {
            setResult(RESULT_OK);
        }
        // setReadyState(false) closes any library stage still on top before the activity finishes.
        setReadyState(false);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning to landscape stops the preview; other changes leave it running.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EditorPanel panel = editorPanel;
            if (panel != null) {
                panel.stopPreview();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler comes first because initUi, through showCloseWatermarkButton, sends its fade
        // message through it.
        handler = new MessageHandler();
        // The project's aspect ratio sets MovieView's orientation before initViews reads it.
        initProjectInfo(savedInstanceState);

        // Initialize all views
        initViews();

        // The bus is acquired before any panel that posts to it exists; onDestroy releases it.
        EventBus.acquire();

        // The timeline model is sized with the device's track limits before the editor panel is
        // made.
        TimelineEditor.init(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());

        // Initialize panels
        panelManager = new LibraryPanel(this);
        editorPanel = new EditorPanel(this);
        editorPanel.setReadyCallback(previewListener);
        // The trim and toolbar controllers take the editor panel, so it is created before them.
        clipPanel = new TrimController(this, new TimelineSelectionController(editorPanel));

        clipEditor = new EditorToolbarController(this, editorPanel);

        DriveManager.getInstance().setEditorActivity(this);

        // --- Dialog initialization ---
        hintManager = new HintManager(this);
        // Voice recorder
        recorderListener = new VoiceRecordListener();
        voiceRecorder = new VoiceRecorder();
        voiceRecorder.addListener(recorderListener);

        // Initialize panel UI
        timelineController = editorPanel;
        initUi();
        registerEvents();
        registerLayoutListener();
        connectMediaScanner();

        // The project opens last, once panels and subscribers exist, because initProject writes
        // into the editor panel's timeline and may push a library stage.
        initProject(savedInstanceState);
    }

    /** Returns once the bus's thread has run what was posted to it so far. */
    private static void awaitBus() {
        final CountDownLatch dispatched = new CountDownLatch(1);
        // Posted behind everything already queued on the bus thread, so the countdown happens only
        // when that thread reaches it and the caller waits until then.
        EventBus.handler.post(dispatched::countDown);
        try {
            dispatched.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onDestroy() {
        // The last dispatch comes before the release: an edit's silent save, which waits on the bus's
        // thread for the edit's compose and then reads editorPanel, ends before the panels go.
        awaitBus();
        // What registerEvents registered goes with the editor before its panels do: the home screen keeps the bus
        // acquired, and an event that the teardown below posts would reach the nulled fields on the bus's thread.
        EventBus.unregisterAll(eventSubscribers);
        if (clipPanel != null) {
            clipPanel.unregisterHandlers();
        }
        // A dispatch that took its subscribers before they went (a compose ending as the editor goes posts the trim's
        // end) runs to its end before the panels go.
        awaitBus();
        // Recording is cancelled and the listener removed before the field is cleared.
        VoiceRecorder recorder = voiceRecorder;
        if (recorder != null) {
            recorder.cancelRecording();
            VoiceRecordListener listener = recorderListener;
            if (listener != null) {
                voiceRecorder.removeListener(listener);
                recorderListener = null;
            }
            voiceRecorder = null;
        }
        LibraryPanel library = panelManager;
        if (library != null) {
            library.reset();
            panelManager = null;
        }
        // The trim views are cleared while the editor panel still takes the refresh they send.
        TrimController trim = clipPanel;
        if (trim != null) {
            trim.releaseAll();
            clipPanel = null;
        }
        EditorPanel panel = editorPanel;
        if (panel != null) {
            panel.releaseResources();
            editorPanel = null;
        }
        EditorToolbarController toolbar = clipEditor;
        if (toolbar != null) {
            toolbar.release();
            clipEditor = null;
        }
        HintManager dialogs = hintManager;
        if (dialogs != null) {
            dialogs.release(false);
            hintManager = null;
        }
        DriveManager.getInstance().clearEditorActivity();
        removeLayoutListener();
        visibilityListeners.clear();
        // Dispatched at once, while the bus is still acquired, before the release below.
        EventBus.dispatchNow(EventBus.EventType.RELEASE_THUMBNAIL_MANAGER);
        MediaScannerConnection connection = mediaScanner;
        if (connection != null) {
            connection.disconnect();
            mediaScanner = null;
        }
        // Balances the acquire in onCreate.
        EventBus.release();

        timelineView = null;
        inspectorRoom = null;

        // Pending hide and fade messages are dropped; postDelayedTask and sendMessageDelayed do
        // nothing once handler is null.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        handleSoftKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A stabilized selected clip has its stabilization turned off while paused: a no-cut
        // configuration is removed outright, and an enabled one is disabled with isTabSwitching
        // marking it for onResume.
        TrackClip unit = getCurrentUnit();
        if (unit != null) {
            MediaClip clip = unit.getTimelineClip();
            if (clip instanceof Clip) {
                Clip videoClip = (Clip) clip;
                CutConfig stabilize = videoClip.getStabilization();
                if (stabilize != null) {
                    if (stabilize.isNoCut()) {
                        videoClip.setStabilization((CutConfig) null);
                    }
                    else if (stabilize.isEnabled()) {
                        isTabSwitching = true;
                        stabilize.setEnabled(false);
                        videoClip.setStabilization(stabilize);
                    }
                }
            }
        }

        // Playback stops, the library item action runs and togglePlayback stops any take in
        // progress; with no take it only resets the record button.
        clipPanel.runIfNotBusy(null);
        editorPanel.cancelPlayback();
        panelManager.performItemAction();
        togglePlayback();

        // The effect adjust view, when present, is told of the pause here and of the resume in
        // onResume.
        View view = previewScreen.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.effect_adjust_view);
        if (view instanceof EffectAdjustView) {
            ((EffectAdjustView) view).onPause();
        }
        // Example: resumed at 1,000,000 ms and paused at 1,095,400 ms gives 95,400 ms, reported as
        // 95 seconds; before any resume 0 is reported.
        if (resumeTimeMillis != 0L) {
            sessionMillis = System.currentTimeMillis() - resumeTimeMillis;
        } else {
            sessionMillis = 0L;
        }
        ProjectManager.reportProjectStats(editorPanel.getTimelineState(), sessionMillis / 1000L);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back from the stopped state stops the trim timeline first.
        TrimController trim = clipPanel;
        if (trim != null) {
            trim.stopTimeline();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        dismissRemindPermissionDialog();

        if (savedInstanceState.containsKey(CAMERA_URI)) {
            cameraUri = (Uri) savedInstanceState.getParcelable(CAMERA_URI);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackClip unit = getCurrentUnit();
        if (unit != null) {
            MediaClip clip = unit.getTimelineClip();
            if (clip instanceof Clip) {
                Clip videoClip = (Clip) clip;
                CutConfig stabilize = videoClip.getStabilization();
                // CutConfig is re-enabled only if onPause disabled it, so a clip the user left
                // unstabilized stays that way.
                if (stabilize != null && isTabSwitching) {
                    stabilize.setEnabled(true);
                    videoClip.setStabilization(stabilize);
                    isTabSwitching = false;
                }
            }
        }
        this.resumeTimeMillis = System.currentTimeMillis();
        TrimController trim = clipPanel;
        if (trim != null) {
            trim.pauseTimeline();
            // While a fullscreen step is open, the control bar shows again with its three-second
            // hide scheduled; any throwable there is logged, not thrown.
            if (settingsPanel != null) {
                try {
                    FullscreenControls.ControlBarAnimator controlBar = controlBarAnimator;
                    controlBar.showControls();
                    controlBar.scheduleHideControls();
                } catch (Throwable thr) {
                    Log.e(LOG_TAG, "Throwable : " + thr);
                }
            }
        }
        View view = previewScreen.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.effect_adjust_view);
        if (view instanceof EffectAdjustView) {
            ((EffectAdjustView) view).onResume();
        }
        EditorToolbarController toolbar = clipEditor;
        if (toolbar != null) {
            // The toolbar is refreshed with the active effect, or with null when the editor panel
            // is released.
            toolbar.updateEditNew(editorPanel != null ? editorPanel.getActiveEffect() : null);
        }

        // The sign-in manager is initialized with this activity on every resume.
        SignInManager.getInstance().init(this);
    }

    /**
     * The clears run after super so that they also drop the state super just wrote, including the
     * view hierarchy. When storage is low and the Ken Burns step is the top task, or a KenBurns dialog is
     * open, nothing is restored on recreation, including cameraUri and projectInfo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Uri uri = cameraUri;
        if (uri != null) {
            outState.putParcelable(CAMERA_URI, uri);
        }
        // saveProjectInfo also sets hasResult and rebuilds projectInfo from the timeline; nothing
        // is stored under PROJECT_INFO when that gives null.
        if (saveProjectInfo()) {
            outState.putParcelable(PROJECT_INFO, projectInfo);
        }
        super.onSaveInstanceState(outState);
        if (StorageUtils.isStorageLow() && isTopTask(EffectApplyStep.class)) {
            outState.clear();
        }
        if (kenBurnsDialog != null) {
            outState.clear();
            // kenBurnsDialog is reset so that the next save, with no dialog open, keeps its state.
            kenBurnsDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionPreferences ap = new ActionPreferences();
        // Checks for a new expiry each time the activity starts.
        ap.checkNewExpiry();
    }

    @Override
    public void onStop() {
        // The movie stops before super.onStop.
        clipPanel.stopMovie();
        super.onStop();
    }

    /**
     * Plays or stops the pending take's playback. Stopping hides the timeline panel, seeks back to
     * the take's start lastTouchTime, refreshes and shows the play button stopped; starting shows
     * the panel and the button playing. Ignored while busy.
     */
    public final void toggleTrimPlayback() {
        if (isBusy()) {
            return;
        }
        if (clipPanel.isPlayingState()) {
            clipPanel.hideTimelinePanel();
            clipPanel.seekByCurrent(lastTouchTime);
            clipPanel.refreshTimeline();
            postStateUpdate(false);
        } else {
            clipPanel.showTimelinePanel();
            postStateUpdate(true);
        }
    }

    public final void requestVoiceRecording() {
        // Voice-over needs the microphone permission; without it the reminder dialog shows
        // instead.
        if (PermissionHelper.hasPermission(this, AppPermission.MICROPHONE)) {
            startVoiceOver();
        } else {
            showAudioRecordPermissionDialog();
        }
    }

    /**
     * Retakes the pending voice when a take is pending and nothing is busy.
     * RestartVoiceRecordingTask runs on a single-thread executor and PrepareTaskFactory's step
     * follows on the same executor; the done and fail callbacks end the chain. busyFlag and the
     * disabled recorded menu button block a second retake meanwhile.
     */
    public final void processPendingRecording() {
        dismissToolbarIfShown();
        if (hasPendingProject() && !isBusy()) {
            findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(false);
            busyFlag = true;
            ExecutorService e = Executors.newSingleThreadExecutor();
            org.jdeferred.Promise task = new org.jdeferred.android.AndroidDeferredManager(e).when(new RestartVoiceRecordingTask(this)).then(new PrepareTaskFactory(this, e));
            task.done(new PostRenderCallback(this));
            task.fail(new ErrorHandler(this));
        }
    }

    /**
     * After a recreation, a reminder dialog from the old instance is cancelled and removed, and
     * EditorDeferredAction runs one second later on a new main-thread Handler.
     */
    public final void dismissRemindPermissionDialog() {
        String name = RemindPermissionDialog.class.getName();
        if (isFragmentShown(name)) {
            Fragment fragment = getFragmentByTag(name);
            if (fragment != null) {
                ((RemindPermissionDialog) fragment).getDialog().cancel();
                removeFragmentByTag(name);
                new Handler().postDelayed(new EditorDeferredAction(this), 1000L);
            }
        }
    }

    public void showSpeedControlPanel(View anchor) {
        dismissToolbarIfShown();
        showHintIfNeeded(HintManager.HintType.VIDEO_SPEED);
        // A speed session is pushed only when the top of taskStack is not one already, so
        // repeated taps do not stack duplicates.
        if (!(taskStack.peek() instanceof HideAction)) {
            pushTask(new HideAction(anchor));
        }
    }

    /**
     * Opens the stabilize session for the clip view after its hint, unless a stabilize session is
     * already on top.
     */
    public void showStabilizeControlPanel(View anchor) {
        dismissToolbarIfShown();
        showHintIfNeeded(HintManager.HintType.VIDEO_STABILIZE);
        // A stabilize session is pushed only when the top of taskStack is not one already.
        if (!(taskStack.peek() instanceof MaskPanel)) {
            pushTask(new MaskPanel(anchor));
        }
    }

    /**
     * Checks that the clip, the view's tagged unit or the selected unit when view is null, is a
     * Clip before asking the editor panel to stabilize; the view is passed on as it came, null
     * included.
     */
    public void stabilizeClip(View view) {
        if (editorPanel == null)
            return;
        if (view == null) {
            TrackClip unit = getCurrentUnit();
            if (unit == null)
                return;
            MediaClip clip = unit.getTimelineClip();
            if (clip == null)
                return;
            if (!(clip instanceof Clip))
                return;
        }
        else {
            TrackClip unit = (TrackClip) view.getTag(com.torletro.powerdirector.DRA140414_02.R.id.timeline_unit);
            if (unit == null)
                return;
            MediaClip clip = unit.getTimelineClip();
            if (clip == null)
                return;
            if (!(clip instanceof Clip))
                return;
        }
        editorPanel.stabilizeView(view);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Every activity launched for a result is followed by a timeline refresh on the UI thread.
        runOnUiThread(new RefreshTimelineRunnable(this));
    }

    public void hideOverlay() {
        // Resets a transition overlay on the editor panel, if there is one and the panel still
        // exists.
        EditorPanel panel = editorPanel;
        if (panel == null) {
            return;
        }
        panel.resetTransitionIfAny();
    }

    /**
     * Reads the reverse state and source path from either a Clip or a MediaClip2; any other clip
     * type, or no selection, returns without a dialog.
     */
    public void showReverseDialog() {
        if (editorPanel == null) {
            return;
        }
        final TrackClip unit = getCurrentUnit();
        if (unit == null) {
            return;
        }
        MediaClip clip = unit.getTimelineClip();
        if (clip == null) {
            return;
        }
        boolean reversed;
        String filePath;

        if (clip instanceof Clip) {
            Clip videoClip = (Clip) clip;
            reversed = videoClip.isReverse;
            filePath = videoClip.ReverseSourcePath;
        }
        else if (clip instanceof MediaClip2) {
            MediaClip2 audioClip = (MediaClip2) clip;
            reversed = audioClip.isReverse();
            filePath = audioClip.getReverseSourcePath();
        }
        else {
            return;
        }

        ReverseDialog.ReverseSettings settings = new ReverseDialog.ReverseSettings();
        settings.setReversed(reversed);
        settings.setLabel(filePath);
        final ReverseDialog reverseDialog = new ReverseDialog();
        reverseDialog.setTitle(getString(com.torletro.powerdirector.DRA140414_02.R.string.Reverse));
        reverseDialog.setSettings(settings);
        reverseDialog.setListener(new EditorUnitCallback(this));
        reverseDialog.show(getFragmentManager(), null);
    }

    /**
     * hasResult is set even when projectInfo comes back null, so Back still reports RESULT_OK.
     */
    public final boolean saveProjectInfo() {
        hasResult = true;
        TimelineEditor ts = editorPanel.getTimelineState();
        projectInfo = ProjectManager.createProjectInfo(projectInfo, ts);
        return projectInfo != null;
    }

    public void scrollToTracks() {
        ScrollView scroller = (ScrollView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_of_not_main);
        // Scrolls the track container only when it sits at its top.
        scrollDownIfAtTop(scroller);
    }

    /**
     * Null when nothing is selected or the editor panel has been released.
     */
    public TrackClip getCurrentUnit() {
        return editorPanel == null ? null : editorPanel.getSelectedUnit();
    }

    public void ensureVisiblePanel() {
        EditorPanel panel = editorPanel;
        if (panel == null) {
            return;
        }
        // Releases the touched view when the selected clip's view cannot be found.
        if (panel.findClipView() == null) {
            editorPanel.releaseTouchedView();
        }
    }

    public View getCurrentView() {
        return editorPanel == null ? null : editorPanel.findClipView();
    }

    public void openEditFeedback() {
        Intent intent = new Intent();
        intent.setClass(this, EditFeedbackActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", projectInfo);
        startActivityForResult(intent, 48159);
    }

    public TimelineTrack getTimelineController() {
        // The editor panel's clip track, or null after release.
        return editorPanel == null ? null : editorPanel.getClipTrack();
    }
    /**
     * True once recording really began in beginRecording; false while a take is only being
     * prepared or after it is loaded.
     */
    public boolean recordingActive;
    public final FullscreenControls.SaveMenuController saveMenuController;
    public volatile boolean pendingStop = false;
    /**
     * Upper end of the take's range, taken from the end time given to beginRecording; loadClip
     * caps the placed clip at it.
     */
    public long clipLimit = 0L;
    /**
     * Whether the soft keyboard counts as shown; handleSoftKeyboard flips it and
     * registerLayoutListener resets it.
     */
    public boolean layoutListening;
    public EventBus.Subscriber recordStatusEvent;
    public final EventBus.Subscriber playerReadyEvent;
    /**
     * Every subscriber that registerEvents registers and onDestroy unregisters.
     */
    public final EventBus.Subscriber[] eventSubscribers;
    public View contentView;

    /**
     * Fade needs a MediaClip2 of at least two seconds: a 1,900,000 microsecond clip shows the
     * warning toast with 2 and no dialog. The dialog starts from the clip's current fade-in and
     * fade-out flags.
     */
    public void showFadeDialog() {
        if (editorPanel == null) {
            return;
        }
        TrackClip unit = getCurrentUnit();
        if (unit == null) {
            return;
        }
        MediaClip timelineClip = unit.getTimelineClip();
        if (timelineClip == null) {
            return;
        }
        if (!(timelineClip instanceof MediaClip2)) {
            return;
        }
        MediaClip2 vppClip = (MediaClip2) timelineClip;
        long longValue = vppClip.getDurationUs();
        if (longValue < 2000000L) {
            App.showShortToast(App.getFormattedString(R.string.apply_fade_warning, new Object[]{2}));
            return;
        }
        FadeDialog.FadeSettings fadeSettings = new FadeDialog.FadeSettings();
        fadeSettings.setFadeIn(vppClip.isNeedApplyFadeIn());
        fadeSettings.setFadeOut(vppClip.isNeedApplyFadeOut());
        FadeDialog fadeDialog = new FadeDialog();
        fadeDialog.setSettings(fadeSettings);
        fadeDialog.setTitle(getString(R.string.Fade));
        fadeDialog.setListener(new VolumeChangedListener(this));
        fadeDialog.show(getFragmentManager(), null);
    }

    public static void startAudioRecordingOf(EditorActivity editorActivity) {
        editorActivity.startVoiceOver();
    }

    public static void setupCropPanelOf(EditorActivity editorActivity, View view, TrackClip trackClip, boolean interactive) {
        editorActivity.setupCropPanel(view, trackClip, interactive);
    }

    /**
     * These setters return the value they store, so a caller can assign and test in one
     * expression.
     */
    public static boolean setRecordingActive(EditorActivity editorActivity, boolean recordingActive) {
        editorActivity.recordingActive = recordingActive;
        return recordingActive;
    }

    public static void setHighlightOf(EditorActivity editorActivity, boolean highlight) {
        editorActivity.setHighlight(highlight);
    }

    public static boolean setLoadingFlag(EditorActivity editorActivity, boolean loadingFlag) {
        editorActivity.loadingFlag = loadingFlag;
        return loadingFlag;
    }

    public static boolean setPendingStop(EditorActivity editorActivity, boolean pendingStop) {
        editorActivity.pendingStop = pendingStop;
        return pendingStop;
    }

    public static boolean setBusyFlag(EditorActivity editorActivity, boolean busyFlag) {
        editorActivity.busyFlag = busyFlag;
        return busyFlag;
    }

    public static void discardRecordedVoiceOf(EditorActivity editorActivity, boolean deleteAtExit) {
        editorActivity.discardRecordedVoice(deleteAtExit);
    }

    public static void switchViewSwitcherOf(EditorActivity editorActivity, boolean useSecond) {
        editorActivity.switchViewSwitcher(useSecond);
    }

    public static void postForwardUpdateOf(EditorActivity editorActivity, boolean previewEnabled) {
        editorActivity.postForwardUpdate(previewEnabled);
    }

    public static boolean setSuspended(EditorActivity editorActivity, boolean suspended) {
        editorActivity.suspended = suspended;
        return suspended;
    }

    public static int setSavedX(EditorActivity editorActivity, int savedX) {
        editorActivity.savedX = savedX;
        return savedX;
    }

    public static void sendStatus(EditorActivity editorActivity, String file) {
        editorActivity.onStatus(file);
    }

    /**
     * Stores the Ken Burns controller on the activity and returns it.
     */
    public static KenBurnsController setEditorProject(EditorActivity editorActivity, KenBurnsController controller) {
        editorActivity.kenBurnsController = controller;
        return controller;
    }

    public final void registerLayoutListener() {
        // layoutListening starts false so that the first large height difference counts as the
        // keyboard showing.
        layoutListening = false;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void registerEvents() {
        EventBus.registerAll(eventSubscribers);
    }

    /**
     * Applies the pending take. The file is scanned into the media store and pendingName cleared
     * only while the scanner is connected; otherwise pendingName stays set and the take still
     * counts as pending. The record controls then return and the trim timeline reseeks. Ignored
     * while busy.
     */
    public final void onVoiceRecordingStopped() {
        if (isBusy()) {
            return;
        }
        dismissToolbarIfShown();
        if (hasPendingProject() && mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.scanFile(pendingName, null);
            pendingName = null;
        }
        clipEditor.setMenuVisible(true);
        setAudioRecordVisibility(true);
        clipEditor.applyAudioRecordedLayout(false);
        editorPanel.setTouchEnabled(true);
        clipPanel.reseekCurrentPosition();
    }

    /**
     * Cancels or ends recording and puts the record controls back. An active take is cancelled,
     * busyFlag lowered and its pending name cleared; with no take active but one pending,
     * unselectTimelineUnit discards it.
     */
    public final void resetRecordingState() {
        if (voiceRecorder == null) {
            return;
        }
        // While a take is being prepared (asked for, not yet begun), recording is cancelled with the
        // loading flag raised and the stop request cleared. This branch returns before the session
        // and project checks below.
        boolean preparing = isRecording && !recordingActive;
        isRecording = false;
        if (preparing) {
            pendingStop = false;
            loadingFlag = true;
            voiceRecorder.cancelRecording();
            dismissToolbarIfShown();
            clipPanel.reseekCurrentPosition();
            setRecordButtonEnabled(true);
            setRecordButtonActive(false);
            setRecordTextHighlight(false);
            editorPanel.finishAudioTrack();
            return;
        }
        if (isSessionActive()) {
            voiceRecorder.cancelRecording();
            dismissToolbarIfShown();
            clipPanel.reseekCurrentPosition();
            busyFlag = false;
            pendingName = null;
        } else if (hasPendingProject()) {
            unselectTimelineUnit();
        }
        setRecordButtonEnabled(true);
        setRecordButtonActive(false);
        setRecordTextHighlight(false);
        editorPanel.finishAudioTrack();
    }

    /**
     * Remembers the tab state as onBackPressed does, then pops until the stack is empty; popTask
     * returns false only for an empty stack, which ends the loop.
     */
    public final void popAllTasks() {
        PendingAction top = taskStack.peek();
        if (top instanceof BaseTab && !((BaseTab) top).hasPendingItems()) {
            selectedTabId = panelManager.getSelectedTabId();
            tabScrollPosition = panelManager.getGridScrollX();
        }
        while (popTask((Runnable) null)) {
        }
    }

    /**
     * Leaves voice-over mode: a pending take is applied first, then recording state, record
     * controls, menu, take times and panels reset, and the tracks are relaid without a kept second
     * audio row or room for a new clip.
     */
    public final void resetEditor() {
        if (hasPendingProject()) {
            onVoiceRecordingStopped();
        }
        resetRecordingState();
        setAudioRecordVisibility(false);
        clipEditor.setMenuVisible(false);
        recordingView = null;
        lastTouchTime = 0L;
        clipEnd = 0L;
        clipLimit = 0L;
        clipEditor.resetPanels();
        refreshTrackLayout(false, false);
    }

    public final void refreshPanel() {
        // Asks the editor panel to refresh its layout.
        editorPanel.refreshLayout();
    }

    /**
     * A pending take is discarded instead of unselecting; otherwise the audio track closes, the
     * record controls return and TIMELINE_UNIT_UN_SELECTED is posted.
     */
    public final void unselectTimelineUnit() {
        dismissToolbarIfShown();
        if (hasPendingProject()) {
            runVoiceDiscard();
            return;
        }
        editorPanel.finishAudioTrack();
        clipEditor.setMenuVisible(true);
        setAudioRecordVisibility(true);
        clipEditor.applyAudioRecordedLayout(false);
        editorPanel.setTouchEnabled(true);
        EventBus.postEvent(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
    }

    /**
     * Library stage that carries the page item it opened with, which getCurrentItem returns.
     */
    public abstract class BaseModeState extends BaseTab {
        public final LibraryPageAdapter libraryItem;

        public BaseModeState(LibraryPageAdapter libraryItem) {
            super();
            this.libraryItem = libraryItem;
        }

        public LibraryPageAdapter getLibraryItem() {
            return libraryItem;
        }}

    public final void showBlendingPanel() {
        // Removes any fragment tagged with BlendingFragment's class name; nothing is shown.
        removeFragmentByTag(BlendingFragment.class.getName());
    }

    public final void showKenBurnsFragment() {
        removeFragmentByTag(KenBurnsFragment.class.getName());
    }

    public final void showEffectAdjustFragment() {
        removeFragmentByTag(EffectAdjustFragment.class.getName());
    }

    public final void dismissKenBurnsDialog() {
        // Dismissed allowing state loss, so it also works after onSaveInstanceState.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(KenBurnsDialog.class.getName());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public final void showSpeedControlFragment() {
        removeFragmentByTag(SpeedControlFragment.class.getName());
    }

    public final void showEffectFragment() {
        removeFragmentByTag(EffectFragment.class.getName());
    }

    public final void switchViewSwitcher(boolean useSecond) {
        // The recycler highlight is cleared whenever the switcher changes child.
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChild(useSecond ? 1 : 0);
        }
        setHighlight(false);
    }

    public final void dismissTextEditDialog() {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public final void postForwardUpdate(boolean previewEnabled) {
        // ForwardUpdateRunnable receives the flag on the UI thread.
        runOnUiThread(new ForwardUpdateRunnable(this, previewEnabled));
    }

    public final void showProduceDialog() {
        // Removes a fragment tagged with HintManager's class name.
        removeFragmentByTag(HintManager.class.getName());
    }

    public final void setAudioRecordVisibility(boolean visible) {
        // The record button, its text and the level bar are shown or hidden (GONE) together; each
        // may be absent.
        int visibility = visible ? View.VISIBLE : View.GONE;
        View audioRecordBtn = findViewById(R.id.btn_audioRecord);
        if (audioRecordBtn != null) {
            audioRecordBtn.setVisibility(visibility);
        }
        TextView audioRecordText = (TextView) findViewById(R.id.audio_record_text);
        if (audioRecordText != null) {
            audioRecordText.setVisibility(visibility);
        }
        ImageView audioLevelBar = (ImageView) findViewById(R.id.audio_level_bar);
        if (audioLevelBar != null) {
            audioLevelBar.setVisibility(visibility);
        }
    }

    public final void dismissVolumeDialog() {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(VolumeDialog.class.getName());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Grows the video row with position above 0. Example: position 0 gives the normal video height
     * and track and header containers of 3 times timeline_pip_height_2; position 1 gives the large
     * height and 4 times. Skipped for negative positions, the title, PiP and sticker stages, and
     * when PiP use reaches at most track 2 while an audio row shows; resizing happens only when
     * the cached height differs.
     */
    public final void updateTimelineHeight(int position) {
        if (position >= 0
                && !(activeStage instanceof TabSwitchTask)
                && !(activeStage instanceof PipVideoTab)
                && !(activeStage instanceof PipPhotoTab)
                && !(activeStage instanceof StickerTab)
                && !(getLastVisibleTrackIndex() <= 2
                        && (getSecondaryVisibility(0) == View.VISIBLE || getSecondaryVisibility(1) == View.VISIBLE))) {
            int min = getResources().getDimensionPixelSize(R.dimen.timeline_pip_height_2);
            int lineH = getResources().getDimensionPixelSize(R.dimen.timeline_vp_height);
            int pipLines = 3;
            if (position > 0) {
                lineH = getResources().getDimensionPixelSize(R.dimen.timeline_vp_height_2);
                pipLines = 4;
            }
            if (videoTrack.getHeight2() != lineH) {
                videoTrack.setHeight(lineH);
                videoTrack.requestLayoutAll();
                int total = pipLines * min;
                findViewById(R.id.tracks_of_not_main).getLayoutParams().height = total;
                findViewById(R.id.tracks_of_not_main).requestLayout();
                findViewById(R.id.timeline_headers_of_not_main).getLayoutParams().height = total;
                findViewById(R.id.timeline_headers_of_not_main).requestLayout();
            }
        }
    }

    /**
     * Discards the pending take in the background: VoiceDiscardTask then PreviewTaskFactory's step
     * run on one executor, with busyFlag and the disabled recorded menu button blocking repeats
     * meanwhile.
     */
    public final void runVoiceDiscard() {
        if (!hasPendingProject() || isBusy()) {
            return;
        }
        busyFlag = true;
        findViewById(R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(false);
        // Runs the discard on a single background thread and chains the follow-up work
        ExecutorService executor = Executors.newSingleThreadExecutor();
        org.jdeferred.Promise chain = new org.jdeferred.android.AndroidDeferredManager(executor)
                .when(new VoiceDiscardTask(this))
                .then(new PreviewTaskFactory(this, executor));
        chain.done(new EditorActivityIntegerCallback(this));
        chain.fail(new EditorActivityErrorHandler(this));
    }

    public final void setAudioLevel(int level) {
        // Level in decibels, clamped to 0..90 and mapped onto the drawable's 0..10000 range
        double levelDb = 0;
        if (level > 0) {
            // Example: level 1000 gives 60 dB and an image level of 10000 times 60 divided by 90,
            // which is 6666; level 1 gives 0; levels of about 31,623 and above clamp at 90 and
            // fill the bar at 10000.
            levelDb = 20 * Math.log10((double) level / 1);
        }
        int clampedLevel = (int) levelDb;
        clampedLevel = Math.max(clampedLevel, 0);
        clampedLevel = Math.min(clampedLevel, 90);
        ImageView audioLevelBar = (ImageView) findViewById(R.id.audio_level_bar);
        if (audioLevelBar != null) {
            audioLevelBar.setImageLevel(10000 * clampedLevel / 90);
        }
    }

    public void showTimelineSwitcher() {
        // Fades the timeline switcher in over 500 ms; ViewSwitcherShowListener gets the animation
        // events.
        if (!isEnabled()) {
            return;
        }
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.fade_in);
        animation.setDuration(500);
        animation.setAnimationListener(new ViewSwitcherShowListener(this, viewSwitcher));
        if (viewSwitcher != null) {
            viewSwitcher.startAnimation(animation);
        }
    }

    /**
     * The timeline counts as visible only when its container, the header scroller and the video
     * row all are; nothing changes when that already matches visible. Switching also moves the
     * switcher to child 0 or 1 and, for landscape projects, anchors the inspector above the
     * timeline or the switcher and frees the preview from, or fits it between, the side control
     * panels.
     */
    public void setControlsVisible(boolean visible) {
        int visibility = timelineLayout.getVisibility();
        boolean isEnable = visibility == View.VISIBLE && scrollView.getVisibility() == View.VISIBLE && videoTrack.getVisibility() == View.VISIBLE;
        if (isEnable == visible) {
            return;
        }
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        if (visible) {
            timelineLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            videoTrack.setVisibility3(View.VISIBLE);
            viewSwitcher.setDisplayedChild(0);
            // Posted to the timeline container so it runs after the current visibility change is
            // handled.
            timelineLayout.post(new EditorLayoutRunnable(this));
        } else {
            timelineLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            videoTrack.setVisibility3(View.GONE);
            viewSwitcher.setDisplayedChild(1);
        }
        boolean squareOrPortrait = MovieView.isSquare() || MovieView.isPortrait();
        if (!squareOrPortrait) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inspectorRoom.getLayoutParams();
            if (visible) {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_timeline_container);
            } else {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_timeline_switcher);
            }
            inspectorRoom.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) previewScreen.getLayoutParams();
            if (visible) {
                layoutParams2.addRule(RelativeLayout.START_OF, 0);
                layoutParams2.addRule(RelativeLayout.END_OF, 0);
            } else {
                layoutParams2.addRule(RelativeLayout.START_OF, R.id.editor_control_panel_right);
                layoutParams2.addRule(RelativeLayout.END_OF, R.id.editor_control_panel_left);
            }
            previewScreen.setLayoutParams(layoutParams2);
        }
    }

    public void hideTimelineSwitcher() {
        // Fades the timeline switcher out over 500 ms.
        if (!isEnabled()) {
            return;
        }
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        Animation animationIn = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.fade_out);
        animationIn.setDuration(500);
        animationIn.setAnimationListener(new ViewSwitcherHideListener(this, switcher));
        if (switcher != null) {
            switcher.startAnimation(animationIn);
        }
    }

    /**
     * The record text turns red while recording and white otherwise, and the level bar empties
     * each time.
     */
    public final void setRecordTextHighlight(boolean highlighted) {
        TextView tv = (TextView) findViewById(R.id.audio_record_text);
        if (tv == null) {
            return;
        }
        tv.setTextColor(highlighted ? Color.RED : Color.WHITE);
        setAudioLevel(0);
    }

    /**
     * Logs the fullscreen preview event and then enters fullscreen. projectId is a hash of the
     * device id joined with the project name; movieMode is landscape for selection index 0 or 1,
     * portrait for 2 or 3, and left out for any other index. Without a timeline nothing is logged
     * but fullscreen still opens.
     */
    public final void logPreviewFullScreen() {
        Map<String, String> eventParams = new HashMap<>();
        String deviceUid = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (editorPanel != null) {
            TimelineEditor timelineSession = editorPanel.getTimelineState();
            if (timelineSession != null) {
                String projectName = timelineSession.getProjectName();
                String idHex = deviceUid + projectName;
                String encodedId = DeviceIdUtil.hash(new String[]{idHex});
                if (encodedId != null) {
                    eventParams.put("projectId", "" + encodedId);
                }
                int selection = timelineSession.getSelectionIndex();
                if (selection == 0 || selection == 1) {
                    eventParams.put("movieMode", "landscape");
                } else if (selection == 2 || selection == 3) {
                    eventParams.put("movieMode", "portrait");
                }
                FlurryAnalytics.logEventWithParams("edit_on_click_preview_full_screen", eventParams);
            }
        }
        showFinalEditPanel();
    }

    /**
     * Library stage base whose Object constructor argument is not used.
     */
    public abstract class AbstractTab extends BaseTab {
        public AbstractTab() {
            super();
        }

        public AbstractTab(Object listener) {
            this();
        }}

    @Override
    public String getRewardedAdUnitId() {
        // Tag manager values win; an empty or missing value falls back to the string resource.
        // When backup is enabled, the keys ending in rd_test are read instead of the content pack
        // ones.
        if (BackupManager.isBackupEnabled()) {
            String value = TagContainerManager.getString("admob_mediation_rewarded_video_unit_id_rd_test");
            return StringUtils.isEmpty(value) ? getString(R.string.KEY_AD_MOB_REWARDED_UNIT_ID_RD_TEST) : value;
        } else {
            String value = TagContainerManager.getString("admob_mediation_rewarded_video_unit_id_content_pack");
            return StringUtils.isEmpty(value) ? getString(R.string.KEY_AD_MOB_REWARDED_UNIT_ID_CONTENT_PACK) : value;
        }
    }

    public long getCurrentPosition() {
        return clipPanel.getCurrentPosition();
    }

    public final HelpManager.TipType getTipPosition() {
        // Portrait projects place tips on the left in the portrait variant.
        return MovieView.isPortrait()
                ? HelpManager.TipType.LEFT_PORTRAIT_TIP
                : HelpManager.TipType.LEFT_TIP;
    }

    /**
     * Returns the page item of the top task when it is one of the item-carrying stage kinds,
     * checked in this order; null for any other top task or an empty stack.
     */
    public LibraryPageAdapter getCurrentItem() {
        if (taskStack.peek() instanceof EffectItemTab) {
            return ((EffectItemTab) taskStack.peek()).getItem();
        }
        if (taskStack.peek() instanceof AssetItemTab) {
            return ((AssetItemTab) taskStack.peek()).getClipBase();
        }
        if (taskStack.peek() instanceof LibraryItemTab) {
            return ((LibraryItemTab) taskStack.peek()).getItem();
        }
        if (taskStack.peek() instanceof BaseModeState) {
            return ((BaseModeState) taskStack.peek()).getLibraryItem();
        }
        return null;
    }

    public int getLastVisibleTrackIndex() {
        // Index of the highest PiP track holding clips, -1 when none does.
        return findLastVisibleTrack(editorPanel.getTimelineState());
    }

    public TimelineEditor getTimelineEditor() {
        if (editorPanel != null) {
            return editorPanel.getTimelineState();
        } else {
            return null;
        }
    }

    public View getPanelRootView() {
        if (editorPanel == null) {
            return null;
        }
        // The editor panel's scroll view, or null after release.
        return editorPanel.scrollView;
    }

    private static final String TAG = "EditorActivity";
    private static final String FRAGMENT_TAG_CONVERT_VIDEO = "FragmentTagVideoConversion";
    public volatile boolean busy = false;
    /**
     * End bound of the recorded clip, set when a take stops in togglePlayback and cleared by
     * resetEditor.
     */
    public long clipEnd = 0L;

    public EventBus.Subscriber finishCallback;
    public EventBus.Subscriber playbackListener;

    /**
     * Returns, without creating it, a file in the capture folder under DCIM named from the current
     * time and the extension; the folder itself is created if needed.
     */
    public static File createCaptureFile(String extension) {
        File parentDir = FileUtils.getDcimDirectory();
        File dir = new File(parentDir, "100PDR_Capture");
        FileUtils.ensureDirectory(dir);

        String timestamp = StringUtils.formatTimestamp(System.currentTimeMillis());
        String fileName = "PDR_" + timestamp + extension;
        return new File(dir, fileName);
    }

    public final void notifyVisibilityListeners(boolean visible) {
        // Tells each keyboard listener, in the order added, whether the keyboard is now up.
        for (ActiveListener listener : visibilityListeners) {
            listener.onActiveChanged(visible);
        }
    }

    /**
     * Does nothing, not even the UI reset, unless a recorder exists and a recorded file is
     * pending. With deleteAtExit true the file is only scheduled for deletion when the JVM exits.
     * Otherwise it is deleted at once, with exit-time deletion as a fallback.
     */
    public final void discardRecordedVoice(boolean deleteAtExit) {
        if (voiceRecorder == null || pendingName == null) return;

        File file = new File(pendingName);
        Log.w(TAG, "onDiscardRecordedVoice file");
        if (file.exists()) {
            if (deleteAtExit) {
                file.deleteOnExit();
            } else {
                file.delete();
                if (file.exists()) {
                    file.deleteOnExit();
                }
            }
        }

        pendingName = null;
        editorPanel.finishAudioTrack();
        clipEditor.setMenuVisible(true);
        setAudioRecordVisibility(true);
        clipEditor.applyAudioRecordedLayout(false);
        editorPanel.setTouchEnabled(true);

        findViewById(R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(true);
    }

    /**
     * Turns clicks on every child of the timeline switcher on or off; setActiveStage turns them
     * off and popTask turns them on again when the stack empties.
     */
    public void setTimelineClickable(boolean clickable) {
        if (!isEnabled()) return;

        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        if (switcher != null) {
            View child;
            for (int i = 0; i < switcher.getChildCount(); ++i) {
                child = switcher.getChildAt(i);
                child.setClickable(clickable);
            }
        }
    }

    /**
     * Seeks the trim preview to the playback position in the mode that leaves out the PiP track
     * whose id matches index; an index matching no PiP id keeps NORMAL. Example: index equal to
     * TimelineEditor.getPipId(2) selects VIDEO_WITHOUT_PIP3_EFFECT.
     */
    public void setEffectByIndex(int index) {
        if (clipPanel != null) {
            MovieController.PlayMode playMode = MovieController.PlayMode.NORMAL;
            MovieController.PlayMode playModes[] = new MovieController.PlayMode[]{
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP1_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP2_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP3_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP4_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP5_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP6_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP7_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP8_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP9_EFFECT
            };

            int maxPipCount = DeviceCapabilityManager.getMaxPipTrackCount();
            for (int i = 0; i < maxPipCount; i++) {
                if (index == TimelineEditor.getPipId(i)) {
                    playMode = playModes[i];
                    break;
                }
            }
            clipPanel.seekAdjustedForMode(editorPanel.getPlaybackPosition(), playMode);
        }
    }

    /**
     * Reads the project info from the intent, falling back to the saved bundle, only to set
     * MovieView's orientation before views are built; initProject reads the same values again
     * later.
     */
    public final void initProjectInfo(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent != null) {
            projectInfo = intent.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
            if (null == projectInfo && null != savedInstanceState && savedInstanceState.containsKey(PROJECT_INFO)) {
                projectInfo = savedInstanceState.getParcelable(PROJECT_INFO);
            }
            if (null != projectInfo) {
                // Aspect ratio codes: 4 is square, 2 is portrait, anything else landscape
                int aspectRatio = projectInfo.getAspectRatio();
                if (aspectRatio == 4) {
                    MovieView.setMode(MovieView.Orientation.SQUARE);
                } else if (aspectRatio == 2) {
                    MovieView.setMode(MovieView.Orientation.PORTRAIT);
                } else {
                    MovieView.setMode(MovieView.Orientation.LANDSCAPE);
                }
            }
        }
    }

    public void postPanelTask(Runnable task) {
        // The task runs through the trim controller's runIfNotBusy.
        clipPanel.runIfNotBusy(task);
    }

    /**
     * A disabled record button shows the waiting rotation; enabling it clears that animation.
     */
    public final void setRecordButtonEnabled(boolean enabled) {
        View recordButton = findViewById(R.id.btn_audioRecord);
        if (recordButton == null) {
            return;
        }
        if (enabled) {
            recordButton.clearAnimation();
            recordButton.setEnabled(true);
        } else {
            recordButton.setEnabled(false);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.waiting_rotate);
            recordButton.startAnimation(animation);
        }
    }

    public final void setRecordButtonActive(boolean active) {
        View recordButton = findViewById(R.id.btn_audioRecord);
        if (recordButton == null) {
            return;
        }
        // A recording button is selected and keeps the screen on.
        recordButton.setSelected(active);
        recordButton.setKeepScreenOn(active);
    }

    /**
     * Remembers the tab state, closes every library stage at the top of the stack, stores ready in
     * busy and then tries the timeline hint. onBackPressed calls it with false just before
     * finishing.
     */
    public void setReadyState(boolean ready) {
        if (taskStack.peek() instanceof BaseTab && !((BaseTab) taskStack.peek()).hasPendingItems()) {
            selectedTabId = panelManager.getSelectedTabId();
            tabScrollPosition = panelManager.getGridScrollX();
        }

        while (taskStack.peek() instanceof EditorStage) {
            EditorActivity.this.popTask(null);
        }
        busy = ready;
        EditorActivity.this.tryShowEditPanel();
    }

    /**
     * Returns the PiP row at the index, or null for any index outside the rows built; calling it
     * before buildPipTracks throws.
     */
    public final TrackPair getPanel(int panelIndex) {
        if (panels == null) {
            throw new NullPointerException();
        }
        try {
            return panels.get(panelIndex);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the audio row at the index, or null for any index outside the rows built; calling it
     * before buildAudioTracks throws.
     */
    public final TrackPair getSecondaryPanel(int panelIndex) {
        if (audioTracks == null) {
            throw new NullPointerException();
        }
        try {
            return audioTracks.get(panelIndex);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Places a recorded file on the timeline as a voice item from lastTouchTime, ending at the
     * first of start plus duration, clipEnd and clipLimit. Example: start 2,000,000 microseconds,
     * duration 3,100,000, clipEnd 5,000,000 and clipLimit 10,000,000 end at 5,000,000. The
     * recorded menu then shows and movie and editor reset to the take start.
     */
    public final void loadClip(String name) {
        pendingName = name;
        AudioUnit voiceItem = MusicLibrary.createVoiceItem(name);
        long endTime = Math.min(Math.min(lastTouchTime + voiceItem.getDuration(), clipEnd), clipLimit);
        editorPanel.applyLibraryUnit(voiceItem, lastTouchTime, endTime);

        setAudioRecordVisibility(false);
        clipEditor.showAudioRecordedMenu(false, true);
        clipPanel.timeline.resetMovie(lastTouchTime, MovieController.PlayMode.NORMAL);
        editorPanel.seekTo(lastTouchTime);
        setRecordButtonEnabled(true);
        setRecordButtonActive(false);
        recordingActive = false;
    }

    public final void setPanelHeight(int dimenResid) {
        // Does nothing until initTrackRows has built the video row.
        if (videoTrack == null) {
            return;
        }
        videoTrack.setHeight(getResources().getDimensionPixelSize(dimenResid));
        videoTrack.requestLayoutAll();
    }

    public final boolean isPanelMissing(int panelIndex) {
        return getPanel(panelIndex) == null;
    }

    public final boolean isSecondaryPanelMissing(int panelIndex) {
        return getSecondaryPanel(panelIndex) == null;
    }

    /**
     * A PiP row that was never built counts as not visible.
     */
    public final boolean isPanelVisible(int panelIndex) {
        if (isPanelMissing(panelIndex)) {
            return false;
        }
        return getPanelVisibility(panelIndex) == View.VISIBLE;
    }

    /**
     * GONE is reported for a PiP row that was never built.
     */
    public final int getPanelVisibility(int panelIndex) {
        if (isPanelMissing(panelIndex)) {
            return View.GONE;
        }
        return getPanel(panelIndex).getVisibility();
    }

    public final int getSecondaryVisibility(int panelIndex) {
        if (isSecondaryPanelMissing(panelIndex)) {
            return View.GONE;
        }
        return getSecondaryPanel(panelIndex).getVisibility();
    }

    public View getPanelView(int panelIndex) {
        // Content view of the PiP row, or null when it was never built.
        TrackPair panelRef = getPanel(panelIndex);
        if (panelRef == null) {
            return null;
        }
        return panelRef.getFirstView();
    }

    public final void setPanelVisibility(int panelIndex, int visibility) {
        // A missing PiP row is skipped.
        if (isPanelMissing(panelIndex)) {
            return;
        }
        getPanel(panelIndex).setVisibility3(visibility);
    }

    /**
     * Commits allowing state loss so the removal works even after the state was saved; nothing
     * happens when no fragment has the tag.
     */
    public final void removeFragmentByTag(String tag) {
        Fragment convertDialog = getFragmentManager().findFragmentByTag(tag);
        if (convertDialog != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(convertDialog);
            ft.commitAllowingStateLoss();
        }
    }

    public final void restoreState(Bundle savedInstanceState) {
        // A video conversion dialog left from before recreation is replaced, under the same tag,
        // by a confirm dialog with the convert_failed_keep_in_foreground text.
        DialogFragment dlgConvert = (DialogFragment) getFragmentManager().
                findFragmentByTag(FRAGMENT_TAG_CONVERT_VIDEO);
        if (dlgConvert != null) {
            dlgConvert.dismissAllowingStateLoss();
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(App.getStringRes(R.string.app_name));
            confirmDialog.setContent(App.getStringRes(R.string.convert_failed_keep_in_foreground));
            confirmDialog.setButtons(new EditorDialogDismissListener(this, confirmDialog), null, null, null);
            confirmDialog.show(getFragmentManager(), FRAGMENT_TAG_CONVERT_VIDEO);
        }

        // Fragments whose listeners lived in the old instance are dropped.
        showBlendingPanel();
        showKenBurnsFragment();
        showEffectAdjustFragment();
        dismissKenBurnsDialog();
        showSpeedControlFragment();
        showEffectFragment();
        dismissTextEditDialog();
        showProduceDialog();
        dismissVolumeDialog();
    }

    /**
     * Pops the head of taskStack and runs its execute with listener. When the stack becomes empty,
     * the toolbar shows the active effect or refreshes its panel and timeline clicks come back;
     * that part is skipped while the toolbar or editor panel is gone. Returns false only for an
     * empty stack.
     */
    public final boolean popTask(Runnable listener) {
        if (!taskStack.isEmpty()) {
            EditorActivity.this.taskStack.pop().execute(listener);
            if (taskStack.isEmpty()) {
                if (clipEditor != null && editorPanel != null) {
                    ItemBase item = editorPanel.getActiveEffect();
                    if (item != null) {
                        clipEditor.postToolbarUpdate(item);
                    } else {
                        clipEditor.postPanelRefresh();
                    }
                    setTimelineClickable(true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Background of the recycler area, pressed state of its button and colour of its title change
     * together; each view may be absent.
     */
    public final void setHighlight(boolean highlight) {
        if (highlightLayout != null) {
            highlightLayout.setBackgroundColor(
                    highlight ? 0xFF202020 : 0xFF373737);
        }
        if (recyclerButton != null) {
            recyclerButton.setPressed(highlight);
        }
        if (controller != null) {
            controller.setTextColor(highlight ? 0xFF008AFF : 0xFFFFFFFF);
        }
    }

    /**
     * Starts an interactive or fixed trim on the clip view with a cropper and a crop listener
     * bound to this activity.
     */
    public final void setupCropPanel(View view, TrackClip clip, boolean interactive) {
        dismissToolbarIfShown();
        clipPanel.startTrim(view, clip,
                new EditorActivityVideoCropper(this),
                new EditorActivityCropListener(this),
                interactive);
    }

    public interface ActiveListener {
        void onActiveChanged(boolean visible);}

    public final void cancelHandlerMessages(int what) {
        // Skipped once onDestroy cleared the handler.
        Handler messageHandler = handler;
        if (messageHandler != null) {
            messageHandler.removeMessages(what);
        }
    }

    public void setTransitionDurationEnabled(boolean enabled) {
        // Enables or disables the transition duration button.
        findViewById(R.id.btn_show_transition_duration).setEnabled(enabled);
    }

    public final void postStateUpdate(boolean state) {
        // EditorStateRunnable sets the recorded play button's selected state on the main thread.
        App.runOnMainThread(new EditorStateRunnable(state));
    }

    /**
     * Moves both the editor panel and the trim timeline; does nothing when either is released.
     */
    public void seekTo(long positionUs) {
        EditorPanel editor = editorPanel;
        if (editor == null) {
            return;
        }
        if (clipPanel == null) {
            return;
        }
        editor.seekTo(positionUs);
        clipPanel.seekTimelineBy(positionUs);
    }

    /**
     * The fragment hosts ask for their callbacks here; after onDestroy each of these gives null.
     */
    @Override
    public BlendingFragment.BlendingPresetCallback getCallback() {
        return editorPanel == null ? null : editorPanel.getBlendingPresetCallback();
    }

    @Override
    public EffectFragment.EffectCallback getEffectCallback() {
        return editorPanel == null ? null : editorPanel.getEffectCallback();
    }

    @Override
    public SpeedControlFragment.SpeedControlCallback getSpeedControlCallback() {
        return editorPanel == null ? null : editorPanel.getSpeedControlCallback();
    }

    @Override
    public EffectAdjustFragment.EffectProvider getEffectProvider() {
        return editorPanel == null ? null : editorPanel.getEffectProvider();
    }

    @Override
    public VolumeDialog.VolumeController getVolumeController() {
        return trimListener;
    }

    @Override
    public AudioMixingDialog.VolumeListener getVolumeListener() {
        return volumeListener;
    }

    @Override
    public KenBurnsDialog.MotionListener getListener() {
        return motionListener;
    }

    public void postToUi(Runnable target) {
        // The target runs on the main thread wrapped in EditorActivityCheckedRunnable.
        App.runOnMainThread(new EditorActivityCheckedRunnable(this, target));
    }

    public void refreshTimelineItem(TimelineEditor item) {
        updateTrackLayoutFor(item);
    }

    /**
     * Three cases. With project info, the existing project is opened. With only a name, a new
     * project takes that name and the aspect ratio, which is -1 when the extra is absent, and
     * the media tab is pushed. Otherwise the title and name fall back to the untitled string.
     */
    public final void initProject(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent != null) {
            projectInfo = intent.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
            if (null == projectInfo && null != savedInstanceState && savedInstanceState.containsKey(PROJECT_INFO)) {
                projectInfo = savedInstanceState.getParcelable(PROJECT_INFO);
            }
            String projectName = intent.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME");
            int aspectRatio = intent.getIntExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", -1);
            ClipInfo info = projectInfo;
            if (info != null) {
                // isFirstLaunch turns false only when an existing project is opened.
                isFirstLaunch = false;
                openProject(info, savedInstanceState);
            } else if (projectName != null) {
                setTitle(projectName);
                EditorPanel editor = editorPanel;
                if (editor != null) {
                    editor.getTimelineState().trackList.setProjectName(projectName);
                    editorPanel.getTimelineState().setSelectionIndex(aspectRatio);
                }
                // A new named project starts with the media library open.
                pushTask(new MediaTab());
            } else {
                setTitle(App.getStringRes(R.string.untitled_project));
                EditorPanel editor = editorPanel;
                if (editor != null) {
                    editor.getTimelineState().trackList.setProjectName(App.getStringRes(R.string.untitled_project));
                }
            }
        }
    }
    public HintManager hintManager;
    /**
     * View the take was started from; maybeSeekToStart and exitPreviewMode start the next take
     * from it.
     */
    public View recordingView;
    public View contentPanel;
    public View panelContainer;
    public EditSession activeSession;
    public View[] trackViews;
    public EditorPanel timelineController;
    public boolean isFirstLaunch = true;
    /**
     * Cleared when a take begins; not written elsewhere here.
     */
    public String recordedFilePath = null;
    /**
     * True from startVoiceRecording until the take stops or is cancelled; together with
     * recordingActive false it means the take is still being prepared.
     */
    public volatile boolean isRecording = false;
    public volatile boolean isRecordingStopped = false;
    /**
     * End time passed to the current take, reused when a take is started again.
     */
    public long recordingEndTime = 0L;
    public final List<ActiveListener> activeListeners;
    /**
     * While true, showHint shows nothing.
     */
    public boolean hintBlocked;
    public HintManager.HintDialog hintDialog;
    public View.OnTouchListener previewTouchListener;
    public EventBus.Subscriber projectSubscriber;
    public EventBus.Subscriber playbackSubscriber;
    public EventBus.Subscriber exportSubscriber;
    public EventBus.Subscriber librarySubscriber;
    public EventBus.Subscriber timelineSubscriber;
    public EventBus.Subscriber recordingSubscriber;
    public EventBus.Subscriber settingsSubscriber;
    /**
     * Same deque as taskStack; isTopTask and pushTask use this name.
     */
    public final Deque<PendingAction> pendingActions;

    public final void updateTrackHeight(int channel, int heightResource) {
        // A PiP row that was never built is skipped.
        if (isPanelMissing(channel)) {
            return;
        }
        getPanel(channel).setHeight(getResources().getDimensionPixelSize(heightResource));
        getPanel(channel).requestLayoutAll();
    }

    public final void runOnUi(Runnable body) {
        // The body runs on the UI thread wrapped in EditorActivityTaskRunnable.
        runOnUiThread(new EditorActivityTaskRunnable(this, body));
    }

    public static boolean isSelectableItem(LibraryUnit entry) {
        if (entry == null) {
            return false;
        }
        // Reads as (StickerItem2 and not a built-in sticker) or ParticleUnit. Null and every
        // other entry type are not selectable.
        return entry instanceof StickerItem2 && !isCloudItem(entry) || entry instanceof ParticleUnit;
    }

    /**
     * Nothing shows while finishing or destroyed or while hintBlocked is set; otherwise the
     * tooltip goes and the dialog from hintManager is kept in hintDialog. Whether the hint was
     * seen before is not checked here.
     */
    public final void showHint(HintManager.HintType type) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (hintBlocked) {
            return;
        }
        dismissToolbarIfShown();
        hintDialog = hintManager.show(type, getFragmentManager());
    }

    public final void updateTrackLayoutFor(TimelineEditor timeline) {
        boolean largeTracks = false;
        int audioVisibility = getSecondaryVisibility(0);
        int trackRowCount = 3;
        int rowsWithAudio = 2;
        boolean sideMargins = true;
        // Neither audio row shows: PiP rows from index 2 show up to one past the last used track.
        // Example: clips up to PiP index 2 give 3, so rows 2 and 3 show with the large three-row
        // layout; clips only on index 0 give 1, so two rows are used.
        if (audioVisibility == View.GONE && getSecondaryVisibility(1) == View.GONE) {
            int lastTrack = findLastVisibleTrack(timeline) + 1;
            for (int pipIndex = 0; pipIndex < DeviceCapabilityManager.getMaxPipTrackCount(); pipIndex++) {
                if (pipIndex >= 2) {
                    setPanelVisibility(pipIndex, pipIndex <= lastTrack ? View.VISIBLE : View.GONE);
                }
            }
            if (lastTrack >= 2) {
                largeTracks = true;
            } else {
                trackRowCount = 2;
            }
        } else if (getPanelVisibility(0) != View.GONE || getSecondaryVisibility(0) != View.VISIBLE
                || getSecondaryVisibility(1) != View.VISIBLE) {
            int audioCount = timeline.getEffectCount(TimelineEditor.getAudioId(1));
            setTrackVisibility(1, audioCount > 0 ? View.VISIBLE : View.GONE);
            boolean hasAudio;
            if (audioCount > 0) {
                hasAudio = true;
                rowsWithAudio = 3;
            } else {
                hasAudio = false;
            }
            int lastTrack = findLastVisibleTrack(timeline);
            for (int pipIndex = 0; pipIndex < DeviceCapabilityManager.getMaxPipTrackCount(); pipIndex++) {
                if (pipIndex != 0) {
                    setPanelVisibility(pipIndex, pipIndex <= lastTrack ? View.VISIBLE : View.GONE);
                }
            }
            if (lastTrack < 1) {
                sideMargins = hasAudio;
                trackRowCount = rowsWithAudio;
            }
        } else {
            // PiP row 0 hidden with both audio rows shown: two rows with side margins and normal
            // sizes.
            trackRowCount = 2;
        }
        applyTimelineDimens(largeTracks, sideMargins, trackRowCount);
    }

    public final void addVisibilityListener(ActiveListener listener) {
        // Adds to the same list that notifyVisibilityListeners walks.
        activeListeners.add(listener);
    }

    public final void updateRecordingProgress(long position) {
        // The recording range grows with the playhead only while a take is really recording and
        // the preview plays.
        if (recordingActive && clipPanel.isPlayingState()) {
            timelineController.setTrackRange(lastTouchTime, position);
        }
    }

    @Override
    public KenBurnsFragment.RoiListener getRoiListener() {
        KenBurnsController controller = this.kenBurnsController;
        return controller != null ? controller.getRoiListener() : null;
    }

    /**
     * Prepares a take from startTime, skipped while busy or loading; a missing recorder or a
     * failed prepare shows the setup error toast. The range starts empty at startTime and
     * recordingActive stays false until the preview is ready. RenderWaitTask waits on a single
     * thread; the done callback and the fail handler both get the view and the range.
     */
    public final void startVoiceRecording(View view, long startTime, long endTime, int trackIndex) {
        if (!isBusy() && !isLoading()) {
            VoiceRecorder recorder = voiceRecorder;
            if (recorder == null) {
                App.showShortToast(R.string.text_message_error_setup_audio_recorder);
                return;
            }
            // The application context is passed while a base context exists, null otherwise.
            if (!recorder.prepareRecording(getBaseContext() != null ? getApplicationContext() : null)) {
                App.showShortToast(R.string.text_message_error_setup_audio_recorder);
                return;
            }
            dismissToolbarIfShown();
            editorPanel.setTouchEnabled(false);
            setRecordButtonActive(true);
            if (trackIndex != -1) {
                timelineController.selectAudioTrack(trackIndex);
            }
            timelineController.setTrackRange(startTime, startTime);
            recordingActive = false;
            isRecording = true;
            isRecordingStopped = false;
            ExecutorService service = Executors.newSingleThreadExecutor();
            org.jdeferred.Promise promise = new org.jdeferred.android.AndroidDeferredManager(service).when(new RenderWaitTask(this, startTime));
            promise.done(new PreviewReadyCallback(this, view, startTime, endTime));
            promise.fail(new EditorActivitySaveErrorHandler(this, view, startTime, endTime));
            // The queued task still runs; the worker thread ends once it is done.
            service.shutdown();
        }
    }

    public View getTrackView(int channel) {
        // Content view of the audio row, or null when it was never built.
        TrackPair panel = getSecondaryPanel(channel);
        if (panel == null) {
            return null;
        }
        return panel.getFirstView();
    }

    public final void setTrackVisibility(int channel, int visibility) {
        // An audio row that was never built is skipped.
        if (isSecondaryPanelMissing(channel)) {
            return;
        }
        getSecondaryPanel(channel).setVisibility(visibility);
    }

    /**
     * Called once the preview is ready at the take's start: stores the view and range, makes the
     * end the clip limit, marks the take active, reddens the record text and starts the recorder.
     */
    public final void beginRecording(View view, long startTime, long endTime) {
        if (voiceRecorder == null) {
            return;
        }
        recordingView = view;
        recordedFilePath = null;
        lastTouchTime = startTime;
        recordingEndTime = endTime;
        clipLimit = endTime;
        recordingActive = true;
        setAudioRecordVisibility(true);
        setRecordTextHighlight(true);
        voiceRecorder.startRecording();
    }

    public void scrollDownIfAtTop(ScrollView view) {
        // Only a scroller at its top is scrolled, 125 ms later through the handler.
        if (view.getScrollY() > 0) {
            return;
        }
        postDelayedTask(new ScrollToEndRunnable(this, view), 125L);
    }

    public void showClipEditor(View view, TrackClip clip) {
        // ShowPanelTask runs later through App.post instead of inside this call.
        App.post(new ShowPanelTask(this, view, clip));
    }

    public void showCutEditor(View view, TrackClip clip, CutConfig cutConfig) {
        // ShowCutPanelTask runs later through App.post with the cut configuration.
        App.post(new ShowCutPanelTask(this, view, clip, cutConfig));
    }

    public void runWhenReady(Runnable runnable) {
        // RunWhenReadyTask gets the runnable and runs later through App.post.
        App.post(new RunWhenReadyTask(this, runnable));
    }

    /**
     * Only an existing StickerItem2 whose folder name is a key in the built-in sticker resources counts.
     * The match is by name, not full path. Any exception counts as not cloud.
     */
    public static boolean isCloudItem(LibraryUnit entry) {
        if (entry == null) {
            return false;
        }
        if (entry instanceof StickerItem2) {
            String path = ((StickerItem2) entry).getFolderPath();
            if (path == null) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            try {
                return CloudStickerLibrary.getDownloadedFiles().containsKey(file.getName());
            } catch (Exception e) {
                Log.e("EditorActivity", e.toString());
                return false;
            }
        }
        return false;
    }

    public final void scanMedia(Uri uri) {
        // The captured path goes to a one-off media scan; a null URI refreshes the library half a
        // second later instead.
        if (uri != null) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{uri.getPath()}, null, new MediaScanListener(this));
        } else {
            postDelayedTask(new EditorRefreshTask2(this), 500L);
        }
    }

    public void openTransitionLibrary(Transition transition) {
        // Ignored when a transition tab or deferred edit is already at the top, so a second
        // one is never stacked.
        if (!isTopTask(TransitionTab.class) && !isTopTask(DeferredEditAction.class)) {
            Analytics.logEvent("edit_open_transition_library", new HashMap<>());
            pausePreview(this);
            pushTask(new TransitionTab(transition));
        }
    }

    /**
     * Shows a modal wait dialog and opens the project in the background; the callback gets the
     * dialog and the project. With a saved bundle the timeline is restored through
     * exportProjectModel instead of being opened.
     */
    public final void openProject(ClipInfo project, Bundle bundle) {
        boolean restore = bundle != null;
        ProgressDialog dialog = ProgressDialog.show(this, null,
                App.getStringRes(R.string.Please_wait), true);
        LoadProjectCallback2 callback = new LoadProjectCallback2(this, dialog, project);
        if (restore) {
            Log.v("EditorActivity", " > restore Timeline from last saved state.");
            ProjectManager.exportProjectModel(project, callback);
        } else {
            ProjectManager.openProjectAsync(project, callback);
        }
    }

    /**
     * Checks each stabilized clip whose source file exists for a usable stabilizer data file. A
     * missing or unsuitable file clears the clip's stabilization, deletes the data file if present
     * and records the clip's track index.
     */
    public final void checkStabilizerData(TimelineEditor timeline, AsyncCallback<Void, Void> callback) {
        HashMap<Clip, Integer> clipTracks = timeline.mapEffectIndices();
        if (clipTracks == null || clipTracks.size() == 0) {
            callback.onComplete(null);
            return;
        }
        ArrayList<Integer> invalidated = new ArrayList<>();
        for (Map.Entry<Clip, Integer> entry : clipTracks.entrySet()) {
            Clip clip = entry.getKey();
            if (clip.getStabilization() == null) {
                continue;
            }
            String path = clip.getPath();
            if (!new File(path).exists()) {
                continue;
            }
            try {
                // Example: a cache path of /c/v.mp4 gives /c/v.stbl. A path with no dot throws
                // inside the try, which prints the trace and leaves that clip as it is.
                String cachePath = ConverterFiles.getStabilizedFile(new File(path)).toString();
                // stabilizer data sits beside the cache file with a ".stbl" extension
                String dataPath = cachePath.substring(0, cachePath.lastIndexOf('.')).concat(".stbl");
                File dataFile = new File(dataPath);
                boolean exists = dataFile.exists();
                if (exists && StabilizerProcessor.querySuitableDataFile(path, dataPath)) {
                    continue;
                }
                clip.setStabilization(null);
                if (exists) {
                    dataFile.delete();
                }
                invalidated.add(entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Exactly one callback runs. The project is saved silently only when some clip lost its
        // stabilizer data; that case reports an error, so the user is told to stabilize again.
        if (invalidated.size() == 0) {
            callback.onComplete(null);
        } else {
            // AddItemsTask receives the track indices of the clips that lost their data.
            App.post(new AddItemsTask(this, invalidated));
            EventBus.postEvent(EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
            callback.onError(null);
        }
    }

    /**
     * Lists each missing path on its own line with the last newline removed; a null or empty list,
     * or a closing activity, shows nothing. The dialog cannot be cancelled, its OK listener gets
     * flag and the timeline, and the track layout is refreshed for the loaded timeline.
     */
    public final void showMissingClipsDialog(ArrayList<String> missingPaths, TimelineEditor timeline, boolean flag) {
        if (missingPaths == null) {
            return;
        }
        if (missingPaths.isEmpty()) {
            return;
        }
        if (isFinishingOrDestroyed()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.app_name));
        dialog.setContent(getString(missingPaths.size() > 1 ? R.string.load_project_clips_missing
                : R.string.load_project_clip_missing));
        StringBuilder builder = new StringBuilder();
        for (String path : missingPaths) {
            builder.append(path);
            builder.append("\n");
        }
        builder.deleteCharAt(builder.length() - 1);
        dialog.setDetailText(builder.toString());
        dialog.setButtons(new SaveProjectClickListener(this, flag, timeline, dialog), null, null, null);
        dialog.setCancelable(false);
        dialog.setButtonTextRes(Integer.valueOf(R.string.btn_ok), null, null,
                Integer.valueOf(R.string.btn_detail));
        dialog.show(getFragmentManager(), null);
        updateTrackLayoutFor(timeline);
    }

    /** Shows the clip's popup over its view, refreshed even when the same clip is shown again. */
    public class ClipPopupTask implements Runnable {
        public final View view;
        public final TrackClip clip;

        public ClipPopupTask(View view, TrackClip clip) {
            this.view = view;
            this.clip = clip;
        }

        @Override
        public void run() {
            showClipPanel(view, clip, true);
        }
    }

    public final void showClipPanel(View anchorView, TrackClip trimmedClip, boolean forceRefresh) {
        // Does nothing after onDestroy released the trim controller.
        if (clipPanel == null) {
            return;
        }
        dismissToolbarIfShown();
        clipPanel.showTrimPopup(anchorView, trimmedClip, forceRefresh);
    }

    public void showHint(HintManager.HintType type, Runnable onDismiss) {
        // Same guards as showHint(type), with onDismiss handed to the hint manager.
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (hintBlocked) {
            return;
        }
        dismissToolbarIfShown();
        hintDialog = hintManager.show(type, getFragmentManager(), onDismiss);
    }

    /**
     * Shows a track hint for a clip being dragged: composite items get the video track hint and
     * titles the title hint, multi-track when PiP row 1 is visible, each only while due. Returns
     * whether a hint was shown; any other payload or item gives false.
     */
    public final boolean showTrackHint(Object item) {
        if (!(item instanceof TimelineTrack.TrimState)) {
            return false;
        }
        TrackClip clip = (TrackClip) ((TimelineTrack.TrimState) item).getDraggedItem();
        if (clip == null) {
            return false;
        }
        MediaClip content = clip.getTimelineClip();
        if (content == null) {
            return false;
        }
        dismissToolbarIfShown();
        HintManager.HintType type;
        if (MediaTypeChecks.isCompositeItem(content)) {
            if (!HintManager.HintType.VP_TRACK.shouldShow()) {
                return false;
            }
            clipPanel.scheduleTitleUpdate();
            type = HintManager.HintType.VP_TRACK;
        } else {
            if (!MediaTypeChecks.isTitle(content) || !HintManager.HintType.TEXT_TRACK.shouldShow()) {
                return false;
            }
            clipPanel.scheduleTitleUpdate();
            type = isPanelVisible(1) ? HintManager.HintType.TEXT_MULTI_TRACK : HintManager.HintType.TEXT_TRACK;
        }
        showHint(type);
        return true;
    }

    /** The hint of the editor with no clip task open. */
    public final HintManager.HintType getCurrentMode() {
        return HintManager.HintType.TIMELINE;
    }

    /** Applying an editor mode shows its hint while the user has not seen it. */
    public final void applyMode(HintManager.HintType mode) {
        showHintIfNeeded(mode);
    }

    public final void showHintIfNeeded(HintManager.HintType type) {
        // shouldShow decides whether the hint is still due.
        if (type.shouldShow()) {
            showHint(type);
        }
    }

    /**
     * Looks at the head of the deque, where pushTask adds. An empty deque gives false.
     */
    public final boolean isTopTask(Class<?> taskClass) {
        PendingAction action = pendingActions.peek();
        if (action == null) {
            return false;
        }
        return taskClass.isInstance(action);
    }

    public final void pushTask(PendingAction action) {
        // The action's panel already opened in its constructor; pushing only records it for
        // popTask.
        pendingActions.push(action);
    }

    /** A stage (a library tab) handed on becomes the active stage; a cast to PendingAction only pushes it. */
    public final void pushTask(EditorStage stage) {
        setActiveStage(stage);
    }

    /**
     * Makes a library stage active: it starts, timeline clicks and touch are blocked, the library
     * room replaces the preview container, and it is pushed. A stage arriving while another is
     * active is dropped without starting.
     */
    public final void setActiveStage(EditorStage stage) {
        if (activeStage != null) {
            return;
        }
        stage.start();
        setTimelineClickable(false);
        inspectorRoom.setVisibility(View.VISIBLE);
        panelContainer.setVisibility(View.GONE);
        editorPanel.setTouchEnabled(false);
        activeStage = stage;
        pushTask((PendingAction) activeStage);
    }

    /**
     * Sets the video row, the first PiP row and the first audio row, then relays the tracks; room
     * for a new clip is kept unless all three are visible.
     */
    public final void showPanelState(int mainVisibility, int secondaryVisibility, int videoPanelVisibility) {
        videoTrack.setVisibility(mainVisibility);
        setPanelVisibility(0, secondaryVisibility);
        setTrackVisibility(0, videoPanelVisibility);
        // layout the tracks properly
        refreshTrackLayout(true, !(mainVisibility == View.VISIBLE && secondaryVisibility == View.VISIBLE
                && videoPanelVisibility == View.VISIBLE));
    }

    /**
     * Works out which audio row and which starting row count layoutTracks gets from what is
     * visible. With the video row, first PiP row and first audio row all visible, the second audio
     * row shows when it has clips or a deferred edit is on top, with a starting count of three.
     */
    public void refreshTrackLayout(boolean cullTrimClips, boolean hasTabClip) {
        int pipVisibility = getPanelVisibility(0);
        if (pipVisibility == View.VISIBLE && videoTrack.getVisibility() == View.VISIBLE
                && getSecondaryVisibility(0) == View.VISIBLE) {
            DeviceCapabilityManager.getMaxPipTrackCount();
            EditorPanel controller = timelineController;
            int audioTrackHandles = controller != null
                    ? controller.getTimelineState().getEffectCount(TimelineEditor.getAudioId(1)) : 0;
            boolean showAddButton = isTopTask(DeferredEditAction.class);
            layoutTracks(pipVisibility, audioTrackHandles <= 0 && !showAddButton ? View.GONE : View.VISIBLE, 3, hasTabClip);
        } else {
            // Otherwise the count is 2 for visible PiP rows plus 1 for a visible first audio row,
            // plus 1 more when the second audio row is kept. Example: PiP hidden, first audio row
            // visible, no clips on the second audio track and cullTrimClips true keeps it, giving
            // 0 + 1 + 1 = 2 rows; with cullTrimClips false it hides and 1 row is passed.
            int secondaryTrackCount;
            if (pipVisibility == View.VISIBLE) {
                secondaryTrackCount = 2;
            } else {
                secondaryTrackCount = 0;
            }
            if (getSecondaryVisibility(0) == View.VISIBLE) {
                secondaryTrackCount++;
            }
            EditorPanel controller = timelineController;
            int audioTrackCount = controller != null
                    ? controller.getTimelineState().getEffectCount(TimelineEditor.getAudioId(1)) : 0;
            int audioVisibility = getSecondaryVisibility(0);
            if (audioTrackCount == 0 && (!cullTrimClips || audioVisibility != View.VISIBLE)) {
                audioVisibility = View.GONE;
            }
            layoutTracks(pipVisibility, audioVisibility,
                    audioVisibility == View.VISIBLE ? secondaryTrackCount + 1 : secondaryTrackCount, hasTabClip);
        }
    }

    /**
     * Walks down from the highest PiP track to the first holding clips; -1 when every PiP track is
     * empty. Example: with nine tracks and clips only on index 3 it returns 3.
     */
    public final int findLastVisibleTrack(TimelineEditor project) {
        int trackIndex;
        for (trackIndex = DeviceCapabilityManager.getMaxPipTrackCount() - 1;
             trackIndex >= 0 && project.getEffectCount(TimelineEditor.getPipId(trackIndex)) == 0; trackIndex--) {}
        return trackIndex;
    }

    /**
     * Sets the second audio row and the PiP rows above 0, then sizes the timeline.
     * lastVisibleTrack is the highest used PiP track, plus one with hasTabClip, raised to 1 when
     * no audio row shows, to 0 when the PiP and first audio rows show, and capped at the last PiP
     * index.
     */
    public final void layoutTracks(int pipVisibility, int audioPanelVisibility, int trackRowCount, boolean hasTabClip) {
        if (timelineController == null) {
            return;
        }
        setTrackVisibility(1, audioPanelVisibility);
        boolean largeTracks = false;
        int audioRows = audioPanelVisibility == View.VISIBLE ? 1 : 0;
        int lastVisibleTrack = findLastVisibleTrack(timelineController.getTimelineState());
        if (hasTabClip) {
            lastVisibleTrack++;
        }
        int newTrackRowCount = 2;
        if (lastVisibleTrack < 2) {
            if (getSecondaryVisibility(0) == View.GONE && getSecondaryVisibility(1) == View.GONE) {
                lastVisibleTrack = 1;
            } else if (getPanelVisibility(0) == View.VISIBLE && getSecondaryVisibility(0) == View.VISIBLE
                    && lastVisibleTrack < 0) {
                lastVisibleTrack = 0;
            }
        } else if (lastVisibleTrack >= DeviceCapabilityManager.getMaxPipTrackCount()) {
            lastVisibleTrack = DeviceCapabilityManager.getMaxPipTrackCount() - 1;
        }
        // With PiP visible, rows from index 1 show up to lastVisibleTrack and are counted; with
        // PiP hidden they all take pipVisibility.
        int pipPanelCount = 0;
        for (int pipIndex = 0; pipIndex < DeviceCapabilityManager.getMaxPipTrackCount(); pipIndex++) {
            if (pipIndex != 0) {
                if (pipVisibility == View.VISIBLE) {
                    setPanelVisibility(pipIndex, pipIndex <= lastVisibleTrack ? View.VISIBLE : View.GONE);
                    pipPanelCount += pipIndex <= lastVisibleTrack ? 1 : 0;
                } else {
                    setPanelVisibility(pipIndex, pipVisibility);
                }
            }
        }
        boolean isShowingTrackPanels;
        // Side margins (isShowingTrackPanels) are off only when the first PiP and first audio rows
        // show with no PiP use beyond index 0 and no second audio row.
        if (getPanelVisibility(0) == View.VISIBLE && getSecondaryVisibility(0) == View.VISIBLE) {
            if (lastVisibleTrack < 1 && audioPanelVisibility != View.VISIBLE) {
                isShowingTrackPanels = false;
            } else {
                isShowingTrackPanels = true;
            }
        } else {
            if (getSecondaryVisibility(0) == View.GONE) {
                getSecondaryVisibility(1);
            }
            isShowingTrackPanels = true;
        }
        // Recalculate the row count for showing proper high/low tracks
        if (isShowingTrackPanels) {
            // Example: PiP rows 1 and 2 with the second audio row give 2 + 1 = 3, so three normal
            // rows. The same PiP rows with no audio row and a starting count of 2 meet the first
            // test below, giving three rows with the large video height.
            if (pipPanelCount + audioRows >= 3) {
                trackRowCount = 3;
            }
            if (trackRowCount < 3 && pipVisibility == View.VISIBLE && lastVisibleTrack >= 2
                    || getSecondaryVisibility(0) == View.GONE && getSecondaryVisibility(1) == View.GONE && trackRowCount >= 3) {
                newTrackRowCount = 3;
                largeTracks = true;
            } else {
                newTrackRowCount = trackRowCount;
            }
        }
        applyTimelineDimens(largeTracks, isShowingTrackPanels, newTrackRowCount);
    }

    /**
     * large picks the taller video row and sideMargins picks the _2 set of head, PiP and audio
     * heights. Both scrolling containers get the row count times the audio height: three rows of a
     * 40 px audio height give 120 px.
     */
    public final void applyTimelineDimens(boolean largeTracks, boolean sideMargins, int trackRowCount) {
        int vpTrackDimenId = largeTracks ? R.dimen.timeline_vp_height_2 : R.dimen.timeline_vp_height;
        int headHeightId;
        int pipHeightId;
        int audioHeightId;
        if (sideMargins) {
            headHeightId = R.dimen.timeline_head_height_2;
            pipHeightId = R.dimen.timeline_pip_height_2;
            audioHeightId = R.dimen.timeline_audio_height_2;
        } else {
            headHeightId = R.dimen.timeline_head_height;
            pipHeightId = R.dimen.timeline_pip_height;
            audioHeightId = R.dimen.timeline_audio_height;
        }
        // The head dimension sizes the ruler row, above the tracks.
        rulerTrack.setHeight(getResources().getDimensionPixelSize(headHeightId));
        rulerTrack.requestLayoutAll();
        setPanelHeight(vpTrackDimenId);
        updateTrackHeight(0, pipHeightId);
        setTabHeight(0, audioHeightId);
        setTabHeight(1, audioHeightId);
        int heightPx = getResources().getDimensionPixelSize(audioHeightId) * trackRowCount;
        findViewById(R.id.tracks_of_not_main).getLayoutParams().height = heightPx;
        findViewById(R.id.timeline_headers_of_not_main).getLayoutParams().height = heightPx;
    }

    /**
     * Stage kind carrying a library adapter for getCurrentItem.
     */
    public abstract class EffectItemTab extends BaseTab {
        public final LibraryAdapter item;

        public EffectItemTab(final LibraryAdapter libraryAdapter) {
            item = libraryAdapter;
        }

        public LibraryAdapter getItem() {
            return item;
        }}

    /**
     * Stage kind carrying a library adapter for getCurrentItem.
     */
    public abstract class LibraryItemTab extends BaseTab {
        public final LibraryAdapter item;

        public LibraryItemTab(final LibraryAdapter libraryAdapter) {
            item = libraryAdapter;
        }

        public LibraryAdapter getItem() {
            return item;
        }}

    /**
     * Speed session: the constructor opens the speed panel of the clip view; execute stops the
     * speed editing and ignores the Runnable. Both steps do nothing without a timeline controller.
     */
    private class HideAction implements PendingAction {
        public HideAction(final View clipView) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).showSpeedPanel(clipView);
            }
        }

        @Override
        public void execute(final Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetPipTrack();
            }
        }}

    /**
     * Effect library stage: while it is open the effect adjust panel applies edits at once, and
     * closing turns that off and scrolls the grid back to the start.
     */
    public class EffectTab extends BaseTab {
        @Override
        public void execute(Runnable next) {
            setEffectPanelVisible(EditorActivity.this, false);
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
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
        }}

    /**
     * Transition library stage for one transition: the duration button shows while it is open,
     * enabled unless the transition is of the distorted, whip or glitch kind, and hides again on
     * close.
     */
    private class TransitionTab extends BaseTab {
        public Transition transitionOption;

        public TransitionTab(final Transition transition) {
            transitionOption = transition;
        }

        @Override
        public void addItem(LibraryPageAdapter item) {
            // The current tab and grid position are remembered before BaseTab opens the page step.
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
            // Both the first PiP row and the first audio row hide for transitions.
            showPanel(EditorActivity.this, 0, 8, 8);
            setTransitionDurationEnabled(!transitionOption.isDistortedOrWhipOrGlitch());
            findViewById(R.id.btn_show_transition_duration).setVisibility(View.VISIBLE);
        }

        @Override
        public void execute(Runnable next) {
            findViewById(R.id.btn_show_transition_duration).setVisibility(View.GONE);
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
        }}

    /**
     * Colour preset stage. Unlike the other stages its addItem opens no page step: it remembers
     * the tab, sets the sort button, reloads the page of the top step and marks the new preset
     * tab. Closing also sets ready to true.
     */
    public class ColorPresetTab extends BaseTab {
        @Override
        public void addItem(LibraryPageAdapter item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            boolean showSort = false;
            if (item != null && (item instanceof VideoLibraryLoader || (item instanceof PhotoLibraryLoader) || (item instanceof MusicLibrary))) {
                showSort = true;
            }
            findViewById(R.id.btn_sort).setVisibility(showSort ? View.VISIBLE : View.GONE);
            restoreLibraryPage(EditorActivity.this);
            getPanelManager(EditorActivity.this).setSelectedTab(R.id.tab_color_preset_new);
        }

        @Override
        public void execute(Runnable next) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            setReady(EditorActivity.this, true);
            super.execute(next);
        }

        @Override
        public boolean canSelect(LibraryPageAdapter item) {
            // Same rule as BaseTab: items are selectable only while a page step is open.
            return getTaskStack(EditorActivity.this).size() != 0;
        }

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
            // The tab is selected after showPanel here, where the other stages select it first.
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_color_preset);
        }}

    /**
     * PiP photo stage; it remembers and restores tab and grid position like the other stages.
     */
    private class PipPhotoTab extends BaseTab {
        @Override
        public void addItem(LibraryPageAdapter item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable next) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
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
        }}

    /**
     * PiP video stage; it remembers and restores tab and grid position like the other stages.
     */
    private class PipVideoTab extends BaseTab {
        @Override
        public void addItem(LibraryPageAdapter item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable next) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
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
        }}

    /** Stabilize session: opens the stabilize panel of the clip view until execute hides it. */
    private class MaskPanel implements PendingAction {
        @Override
        public void execute(Runnable cmd) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetOverlayTrack();
            }
        }

        public MaskPanel(final View src) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).showControlPanel(src);
            }
        }}

    /**
     * Sticker stage; it remembers and restores tab and grid position like the other stages.
     */
    private class StickerTab extends BaseTab {
        @Override
        public void addItem(LibraryPageAdapter item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable next) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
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
        }}

    /**
     * Main media stage: it reopens the last used of the photo, video and audio tabs, or the
     * default tab at position 0, and shows the first audio row with the first PiP row hidden.
     */
    public class MediaTab extends BaseTab {
        @Override
        public void addItem(LibraryPageAdapter item) {
            setLastSelectedTab(EditorActivity.this, getPanelManager(EditorActivity.this).getSelectedTabId());
            setSavedHeight(EditorActivity.this, getPanelManager(EditorActivity.this).getGridScrollX());
            super.addItem(item);
        }

        @Override
        public void execute(Runnable next) {
            getPanelManager(EditorActivity.this).scrollToPosition(0);
            super.execute(next);
        }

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
        }}

    public View contentViewSwitcherAnchor;

    /**
     * Set true when a colour preset stage closes (setReady).
     */
    public boolean ready;
    public volatile boolean stopped = false;
    public KenBurnsController kenBurnsController;
    public View movieControlBar;
    public View[] trackHeaders;

    public EventBus.Subscriber MEDIA_SCAN_CALLBACK;
    public EventBus.Subscriber PIP_PROPERTY_PANEL_CALLBACK;
    public EventBus.Subscriber PROJECT_CLIP_CHANGED_CALLBACK;

    public final void setTabHeight(final int id, final int height) {
        // An audio row that was never built is skipped.
        if (isSecondaryPanelMissing(id)) {
            return;
        }
        getSecondaryPanel(id).setHeight(getResources().getDimensionPixelSize(height));
        getSecondaryPanel(id).requestLayoutAll();
    }

    public final void setTouchListener(View.OnTouchListener listener) {
        // Skipped before initViews finds the content view.
        if (contentView != null) {
            contentView.setOnTouchListener(listener);
        }
    }

    public void showEffect(View view, EffectAdjustPanel.EffectType Effectitem, String targetId) {
        // Chroma key in a portrait project puts a consuming touch listener on the content view.
        if (Effectitem == EffectAdjustPanel.EffectType.ChromaKey && MovieView.isPortrait()) {
            setTouchListener(new ConsumeTouchListener(this));
        }
        dismissToolbarIfShown();
        // peek returns null on an empty stack, and null is never an instance of
        // EffectCallback, so an empty stack always tries a new session. A second call while an
        // effect session is already on top is ignored rather than stacked. The session's step is
        // kept only when the panel opened: with no clip to adjust (the colour preset page closed
        // with none selected) its pop would close a panel that was never shown.
        if (!(taskStack.peek() instanceof EffectCallback)) {
            EffectCallback session = new EffectCallback(view, Effectitem, targetId);
            if (editorPanel.effectTools.shown) {
                pushTask(session);
            }
        }
    }

    /**
     * Closes the top task, then opens the Ken Burns dialog when the player is ready; returns
     * false, with the task already closed, when it is not.
     */
    public boolean showDialog(RoiSetting roiSetting, boolean locked) {
        dismissToolbarIfShown();
        popTask((Runnable) null);
        if (!isPlayerReady()) {
            return false;
        }
        // The new dialog is kept in kenBurnsDialog and shown under its class name as the fragment
        // tag.
        kenBurnsDialog = KenBurnsDialog.newInstance(roiSetting);
        kenBurnsDialog.setLocked(locked);
        kenBurnsDialog.setDismissListener(new EditorDismissListener(this));
        kenBurnsDialog.show(getFragmentManager(), KenBurnsDialog.class.getName());
        return true;
    }

    public void onEditorEvent(ColorPresetItem event) {
        // The colour preset goes straight to the editor panel's effect tools.
        editorPanel.effectTools.setColorPreset(event);
    }

    /**
     * Header image of the audio row, or null when that row was never built.
     */
    public View getTabView(final int id) {
        TrackPair secondaryPanel = getSecondaryPanel(id);
        if (secondaryPanel == null) {
            return null;
        }
        return secondaryPanel.getSecondView();
    }

    public boolean isEnabled() {
        // Always true here; the timeline switcher code runs only while it is true.
        return true;
    }

    public final void postDelayedTask(Runnable task, long delay) {
        // Does nothing once onDestroy cleared the handler.
        if (handler != null) {
            handler.postDelayed(task, delay);
        }
    }

    public final void sendMessageDelayed(int what, long delay) {
        // Does nothing once onDestroy cleared the handler.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Does nothing; sendStatus forwards here.
     */
    public final void onStatus(String file) {
    }
    public volatile boolean readyFlag = false;
    public EventBus.Subscriber hideControlsCallback;
    public EventBus.Subscriber recordListener;
    public EventBus.Subscriber panListener;
    public EventBus.Subscriber exportCallback;
    public EventBus.Subscriber showControlsCallback;

    /**
     * Stage kind carrying a library adapter, returned by getCurrentItem through getClipBase.
     */
    public abstract class AssetItemTab extends BaseTab {
        public final LibraryAdapter clipBase;

        public LibraryAdapter getClipBase() {
            return this.clipBase;
        }

        public AssetItemTab(LibraryAdapter clipBase) {
            super();
            this.clipBase = clipBase;
        }}

    /**
     * Base of the library stages: starting binds the library panel to the stage, each opened page
     * adds a page step to both deques, and execute returns the editor to the preview.
     * hasPendingItems and canSelect both test whether any page step is open.
     */
    public abstract class BaseTab implements EditorStage {
        /** The activity of this tab, for the tab classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;

        public BaseTab() {}

        @Override
        public void finish() {
            // A non-null settingsPanel means a fullscreen step is already open.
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
            // The library panel reports picked items to this stage.
            EditorActivity.getLibraryPanel(EditorActivity.this).setCallback(this);
            EditorActivity.getTrimController(EditorActivity.this).hideTimelinePanel();
        }

        @Override
        public boolean canSelect(final LibraryPageAdapter wb) {
            return EditorActivity.getTaskStack(EditorActivity.this).size() != 0;
        }

        @Override
        public void execute(final Runnable runnable) {
            // 8 is GONE and 0 is VISIBLE. This swaps the library room for the preview it hid,
            // drops the current task and detaches this tab from the library panel.
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(View.GONE);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(View.VISIBLE);
            EditorActivity.showPanel(EditorActivity.this, 0, 0, 0);
            EditorActivity.setCurrentTask(EditorActivity.this, null);
            EditorActivity.getLibraryPanel(EditorActivity.this).resetState();
            EditorActivity.getLibraryPanel(EditorActivity.this).setCallback((EditorStage) null);
            EditorActivity.clearSecondaryFlag(EditorActivity.this);
        }

        @Override
        public void addItem(final LibraryPageAdapter wb) {
            // Device video, photo and music pages show the sort button; every other page hides it.
            final boolean b = wb instanceof VideoLibraryLoader || wb instanceof PhotoLibraryLoader || wb instanceof MusicLibrary;
            EditorActivity.this.findViewById(R.id.btn_sort).setVisibility(b ? 0 : 8);
            final boolean b2 = wb instanceof LibraryAdapter4;
            // A LibraryAdapter4 page with no category, or a root sound effect or BGM page, opens
            // on a sub tab and sets the sub tab flag; other sound clip pages leave the flag as it
            // was, and every other page clears it.
            if (b2 && ((LibraryAdapter4) wb).getCategoryId() == null) {
                EditorActivity.setSecondaryFlag(EditorActivity.this);
                EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_new);
            } else if (wb instanceof SoundClipLibraryFragment) {
                final SoundClipLibraryFragment ac = (SoundClipLibraryFragment) wb;
                if (ac.isRootSoundEffect()) {
                    EditorActivity.setSecondaryFlag(EditorActivity.this);
                    EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_dz_sound_clip);
                } else if (ac.isRootBgm()) {
                    EditorActivity.setSecondaryFlag(EditorActivity.this);
                    EditorActivity.getLibraryPanel(EditorActivity.this).setSelectedTab(R.id.tab_bgm_sound_clip);
                }
            } else {
                EditorActivity.clearPanelFlag(EditorActivity.this);
            }
            // A cloud folder page is tested first, so it takes precedence if an item matches more than one
            // kind. Its step is started before it is pushed.
            if (wb instanceof LibraryListAdapter) {
                final RefreshButtonState push = new RefreshButtonState(this, (LibraryListAdapter) wb);
                push.start();
                EditorActivity.getTaskStack(EditorActivity.this).push(push);
            } else if (b2) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopUndoAction(this, (LibraryAdapter4) wb));
            } else if (wb instanceof LibraryAdapter3) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetAction(this, (LibraryAdapter3) wb));
            } else if (wb instanceof SoundClipLibraryFragment) {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetUndo(this, (SoundClipLibraryFragment) wb));
            } else {
                EditorActivity.getTaskStack(EditorActivity.this).push(new PopAndResetSimple(this));
            }
            EditorActivity activity = EditorActivity.this;
            // The same step is also pushed on taskStack, so Back pops it before the stage.
            EditorActivity.pushTaskStep(activity, (PendingAction) EditorActivity.getTaskStack(activity).peek());
        }}

    /**
     * Ken Burns step: the constructor turns undo off for the view, creates a KenBurnsController
     * over the toolbar, refreshes the panel and opens it, with hasTracks true only for a video
     * Clip. execute refreshes and drops the controller, then runs the runnable directly.
     */
    public class EffectApplyStep implements PendingAction {
        /** The activity of this step, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;

        public EffectApplyStep(View template, TrackClip param, RoiSetting xPos) {
            EditorActivity.getEditorPanel(EditorActivity.this).disableUndo(template, xPos);
            EditorActivity.setKenBurnsController(EditorActivity.this,
                    new KenBurnsController(EditorActivity.this, EditorActivity.getClipEditor(EditorActivity.this)));
            EditorActivity.this.refreshPanel();
            boolean hasTracks = false;
            if (param != null) {
                MediaClip track = param.getTimelineClip();
                if (track instanceof Clip) {
                    hasTracks = ((Clip) track).isVideo();
                }
            }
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
            if (runnable != null) {
                runnable.run();
            }
        }}

    /**
     * Fullscreen preview entered from a library stage's finish. On top of FullscreenStep it hides
     * the library room, shows the preview container, plays the timeline and shows the bar, except
     * on the photo, PiP photo and sticker tabs. execute puts the library room back before the base
     * step restores the layout.
     */
    private class FullscreenEnterStep extends FullscreenStep {
        public FullscreenEnterStep() {
            super();
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(View.GONE);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(View.VISIBLE);
            EditorActivity.getTrimController(EditorActivity.this).playTimeline();
            EditorActivity.getTrimController(EditorActivity.this).showTimelinePanel();
            int selectedTabId = EditorActivity.getLibraryPanel(EditorActivity.this).getSelectedTabId();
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
            setBarVisibility(0);
            EditorActivity.getEditorContainer(EditorActivity.this).setVisibility(View.VISIBLE);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setVisibility(View.GONE);
            EditorActivity.getTrimController(EditorActivity.this).hideTimelinePanel();
            EditorActivity.getTrimController(EditorActivity.this).refreshTimeline();
            super.execute(runnable);
        }

        /**
         * Shows (0) or hides (8) the bar together with its play, position and seek views.
         */
        public final void setBarVisibility(final int n) {
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.movie_play_pause).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.current_position).setVisibility(n);
            EditorActivity.getControlBar(EditorActivity.this).findViewById(R.id.movie_seekbar).setVisibility(n);
        }}

    /**
     * Fullscreen preview: the constructor collapses the preview screen and control panels, slides
     * in the control bar, sets the background colours, routes touches on the movie and its
     * container to the fullscreen controls, hides the panel lines and switcher, unselects any clip
     * and records itself in settingsPanel. execute undoes each of these and clears settingsPanel.
     */
    public class FullscreenStep implements PendingAction {
        public FullscreenStep() {
            // Portrait projects lock portrait while fullscreen and go back to sensor landscape on
            // exit.
            if (EditorActivity.needsOrientationLock(EditorActivity.this)) {
                EditorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            TextFitUtil.setViewHeight(EditorActivity.getPreviewScreen(EditorActivity.this), 0);
            EditorActivity.getPreviewScreen(EditorActivity.this).setVisibility(View.INVISIBLE);
            View[] views = EditorActivity.getPanelViews(EditorActivity.this);
            for (final View view : views) {
                TextFitUtil.setViewWidth(view, 0);
            }
            EditorActivity.getControlBar(EditorActivity.this)
                    .setTranslationY(EditorActivity.getControlBar(EditorActivity.this).getHeight());
            // Registered here and unregistered in execute, so display change requests reach the
            // controls only while fullscreen.
            EventBus.register(EditorActivity.getFullscreenControls(EditorActivity.this).displayChangeSubscriber);
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(View.VISIBLE);
            EditorActivity.getControlBar(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getFullscreenControls(EditorActivity.this).controlTouchListener);
            FullscreenControls.ControlBarAnimator fullscreenControls = EditorActivity.getFullscreenControls(EditorActivity.this);
            fullscreenControls.showControls();
            fullscreenControls.scheduleHideControls();
            EditorActivity.getBackgroundView(EditorActivity.this).setBackgroundColor(-16777216);
            EditorActivity.getFullscreenContainer(EditorActivity.this)
                    .setBackgroundColor(EditorActivity.this.getResources().getColor(R.color.movie_background));
            EditorActivity.getTouchTarget(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getFullscreenControls(EditorActivity.this).panelTouchListener);
            // The band the movie leaves free takes the finger as the movie does: none reaches the timeline under it.
            EditorActivity.getFullscreenContainer(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getFullscreenControls(EditorActivity.this).panelTouchListener);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_left_line).setVisibility(View.GONE);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_right_line).setVisibility(View.GONE);
            if (EditorActivity.this.isEnabled()) {
                EditorActivity.this.findViewById(R.id.editor_timeline_switcher).setVisibility(View.GONE);
            }
            if (EditorActivity.getEditorPanel(EditorActivity.this).getSelectedUnit() != null) {
                EventBus.dispatchNow(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            }
            EditorActivity.setFocusState(EditorActivity.this, this);
        }

        @Override
        public void execute(final Runnable runnable) {
            if (EditorActivity.needsOrientationLock(EditorActivity.this)) {
                EditorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // -2 is WRAP_CONTENT, giving the preview screen and panels their natural size back.
            TextFitUtil.setViewHeight(EditorActivity.getPreviewScreen(EditorActivity.this), -2);
            EditorActivity.getPreviewScreen(EditorActivity.this).setVisibility(View.VISIBLE);
            View[] views = EditorActivity.getPanelViews(EditorActivity.this);
            for (final View view : views) {
                TextFitUtil.setViewWidth(view, -2);
            }
            EditorActivity.getControlBar(EditorActivity.this).setVisibility(View.INVISIBLE);
            EventBus.unregister(EditorActivity.getFullscreenControls(EditorActivity.this).displayChangeSubscriber);
            EditorActivity.getBackgroundView(EditorActivity.this).setBackgroundColor(0);
            EditorActivity.getFullscreenContainer(EditorActivity.this).findViewById(R.id.leave_fullscreen).setVisibility(View.INVISIBLE);
            EditorActivity.getFullscreenContainer(EditorActivity.this).setBackgroundColor(0);
            EditorActivity.getTouchTarget(EditorActivity.this)
                    .setOnTouchListener(EditorActivity.getDefaultTouchListener(EditorActivity.this));
            EditorActivity.getFullscreenContainer(EditorActivity.this).setOnTouchListener(null);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_left_line).setVisibility(View.VISIBLE);
            EditorActivity.this.findViewById(R.id.editor_ctrl_panel_right_line).setVisibility(View.VISIBLE);
            if (EditorActivity.this.isEnabled()) {
                EditorActivity.this.findViewById(R.id.editor_timeline_switcher).setVisibility(View.VISIBLE);
            }
            EditorActivity.setFocusState(EditorActivity.this, null);
        }}

    /**
     * Holds the two auto-hiding fullscreen controllers; both schedule through the activity's
     * handler with view ids as message codes.
     */
    public class FullscreenControls {
        /** The activity of this controller, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;

        public final ControlBarAnimator controlBarAnimator = new ControlBarAnimator();
        public final SaveMenuController saveMenuController = new SaveMenuController();

        public FullscreenControls() {}

        /**
         * Slides the control bar and fades the leave button. A hide is scheduled as a
         * movie_control_bar message three seconds out, which MessageHandler turns into
         * hideControls; each show or hide cancels a pending hide first.
         */
        public class ControlBarAnimator extends FullscreenControlsBase {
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

            public void hideControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                View view = EditorActivity.this.findViewById(R.id.leave_fullscreen);
                if (view != null) {
                    view.animate().setInterpolator(hideInterpolator).alpha(0.0F).setListener(hideListener).start();
                }
                // Translating down by its own height moves the bar just out of view.
                EditorActivity.getControlBar(EditorActivity.this).animate().setInterpolator(hideInterpolator)
                        .translationY(EditorActivity.getControlBar(EditorActivity.this).getHeight())
                        .setListener(hideListener).start();
            }

            public void scheduleHideControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                EditorActivity.scheduleAutoHide(EditorActivity.this, R.id.movie_control_bar, 3000L);
            }

            public ControlBarAnimator showControls() {
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.movie_control_bar);
                View view = EditorActivity.this.findViewById(R.id.leave_fullscreen);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.animate().setInterpolator(showInterpolator).alpha(1.0F).setListener(showListener).start();
                }
                EditorActivity.getControlBar(EditorActivity.this).animate().setInterpolator(showInterpolator)
                        .translationY(0.0F).setListener(showListener).start();
                return this;
            }}

        /**
         * Save menu controller of the fullscreen preview; it does nothing when the
         * right_save_menu_visibility integer resource is non-zero. Its timer uses the
         * btn_fullscreen_portrait_preview message, which MessageHandler answers with showSaveMenu
         * two seconds later.
         */
        public class SaveMenuController extends FullscreenControlsBase {
            public final FullscreenControls fullscreen = FullscreenControls.this;

            public final int saveMenuDelay;
            public boolean isSaveMenuDisabled;

            public SaveMenuController() {
                super();
                saveMenuDelay = 2000;
                isSaveMenuDisabled = App.getIntegerRes(R.integer.right_save_menu_visibility) != 0;
            }

            public final SaveMenuController showSaveMenuDelayed(final boolean b) {
                if (isSaveMenuDisabled) {
                    return this;
                }
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview);
                EditorActivity.this.runOnUiThread(new FullscreenShowRunner(this, b));
                return this;
            }

            public final void scheduleHide() {
                if (isSaveMenuDisabled) {
                    return;
                }
                if (EditorActivity.getSaveMenuController(EditorActivity.this) == null) {
                    return;
                }
                EditorActivity.cancelAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview);
                EditorActivity.scheduleAutoHide(EditorActivity.this, R.id.btn_fullscreen_portrait_preview, 2000L);
            }

            public SaveMenuController dismissSaveMenu() {
                showSaveMenuDelayed(false);
                return this;
            }

            /**
             * Skipped while blending is on top. A state other than shown or dimmed hides the menu;
             * shown or dimmed runs dismissSaveMenu and restarts the two-second timer.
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
            }}

        /**
         * State codes and animation helpers shared by both controllers; currentState starts at
         * unsetState (-1) and is volatile so that a change made on one thread is seen on another.
         */
        public abstract class FullscreenControlsBase {
            public final int unsetState;
            public final int hiddenState;
            public final int hidingState;
            public final int shownState;
            public final int dimmedState;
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
                showInterpolator = new DecelerateInterpolator();
                hideInterpolator = new AccelerateInterpolator();
                showListener = new AnimationStateListener(this);
                hideListener = new PanelAnimationListener(this);
            }}}

    /**
     * Runnable that reports to an optional AsyncCallback; with no listener set, both deliver
     * methods do nothing.
     */
    public abstract class ResultTask<C, E> implements Runnable {
        public AsyncCallback<C, E> listener;

        public ResultTask() {}

        /**
         * Returns this so the listener can be set in a chain.
         */
        public ResultTask<C, E> setListener(AsyncCallback<C, E> listener) {
            this.listener = listener;
            return this;
        }

        public void deliverFailure(E error) {
            AsyncCallback<C, E> current = listener;
            if (current != null) {
                current.onError(error);
            }
        }

        public ResultTask(Object listener) {
            this();
        }

        public void deliverSuccess(C result) {
            AsyncCallback<C, E> current = listener;
            if (current != null) {
                current.onComplete(result);
            }
        }

    }

    /**
     * Tab a library stage falls back to, with position 0, when the remembered tab is not one it
     * uses; MediaTab and the constructor read it.
     */
    public static int defaultTabId = R.id.tab_video;
    public View overlayView;
    public View libraryView;
    public View toolbarView;
    public View previewView;
    public RelativeLayout m_playerWrapper;
    public ImageView m_panelSwitchButtonView;
    public TextView t_controllerTextView;
    public View[] tabViews;
    public View tabHeaderView;
    public View tabContentView;
    public GestureDetector gestureDetector;
    public boolean layoutReady;
    public boolean inputLocked;
    public TrackPair overlayTrack;
    public ArrayList<TrackPair> audioHeaderTracks;
    public ArrayList<TrackPair> pipHeaderTracks;
    public ObservableScrollView scrollView;
    public ObservableScrollView inspectorScroll;
    public PreviewController previewController;
    public boolean firstResume = true;
    public boolean projectLoaded = false;
    public String pendingProducedPath = null;
    public volatile boolean saving = false;
    public volatile boolean producing = false;
    public long seekAbsTime = 0L;
    public long playStartTime = 0L;
    public long playEndTime = 0L;
    public boolean fullscreen;
    public boolean dialogShown;
    public boolean timelineEnabled;
    public final View.OnTouchListener consumeTouchListener;
    public final View.OnTouchListener timelineTouchListener;
    public ResultTask<Object, Exception> loadCallback;
    public ResultTask<Object, Exception> saveCallback;
    public long lastClickTime;
    public final EventBus.Subscriber enablePlayHandler;
    public final EventBus.Subscriber unitsChangedHandler;
    public EventBus.Subscriber unitSelectedHandler;
    public EventBus.Subscriber hotKeyHandler;
    public EventBus.Subscriber unitUnselectedHandler;
    public EventBus.Subscriber libraryUnitUnselectedHandler;
    public EventBus.Subscriber timelineUnitUnselectedHandler;
    public EventBus.Subscriber unselectToResetMovieHandler;
    public EventBus.Subscriber titleUnitUpdateHandler;
    public EventBus.Subscriber titleUnitBeginUpdateHandler;
    public EventBus.Subscriber titleUnitEndUpdateHandler;
    public EventBus.Subscriber closeTutorialHandler;
    public EventBus.Subscriber stabilizeAfterReverseHandler;
    public EventBus.Subscriber stabilizeCompleteHandler;
    public final EventBus.Subscriber takePictureHandler;
    public final EventBus.Subscriber recordVideoHandler;
    public final EventBus.Subscriber recordAudioHandler;
    public final EventBus.Subscriber saveProjectHandler;
    public final EventBus.Subscriber saveProjectSilentlyHandler;
    public final EventBus.Subscriber produceProjectHandler;
    public final EventBus.Subscriber enableInputOnlyHandler;
    public final EventBus.Subscriber previewTimelineHandler;
    public final EventBus.Subscriber previewAutoScrollHandler;
    public final EventBus.Subscriber previewCompletedHandler;
    public final EventBus.Subscriber previewErrorHandler;
    public final EventBus.Subscriber voiceRecordingErrorHandler;
    public final EventBus.Subscriber applyRecordedVoiceHandler;
    public final EventBus.Subscriber discardRecordedVoiceHandler;
    public final EventBus.Subscriber previewPauseHandler;
    public final EventBus.Subscriber replayRecordedVoiceHandler;
    public final EventBus.Subscriber retakeVoiceHandler;
    public final EventBus.Subscriber enterVoiceOverHandler;
    public final EventBus.Subscriber showRecyclerPanelHandler;
    public final EventBus.Subscriber hideRecyclerPanelHandler;
    public final EventBus.Subscriber downloadCompleteHandler;
    public final EventBus.Subscriber deleteLibraryUnitHandler;

    /**
     * Builds listeners, controllers and bus subscribers before onCreate, so they exist when
     * registerEvents runs. A subscriber left out of eventSubscribers at the end is neither
     * registered nor unregistered.
     */
    public EditorActivity() {
        visibilityListeners = new ArrayList<>();
        fullscreen = false;
        dialogShown = false;
        timelineEnabled = true;
        consumeTouchListener = new ConsumeTouchListener(this);
        timelineTouchListener = new EditorTouchListener(this);
        // The movie view's default listener is the timeline touch listener; FullscreenStep swaps
        // it out and puts this one back.
        touchListener = timelineTouchListener;
        loadCallback = new OpenProjectTask(this);
        saveCallback = new EditorLoadTask(this);
        // resultCallback and operationCallback are further names for the load and save tasks.
        resultCallback = loadCallback;
        operationCallback = saveCallback;
        trimListener = new EditorAudioProvider(this);
        volumeListener = new EditorVolumeListener(this);
        motionListener = new EditorKenBurnsListener(this);
        lastClickTime = 0L;
        lastTouchTime = 0L;
        // One FullscreenControls instance supplies both controllers.
        FullscreenControls controls = new FullscreenControls();
        controlBarAnimator = controls.controlBarAnimator;
        saveMenuController = controls.saveMenuController;
        enablePlayHandler = new PlaybackEnabledHandler(this, EventBus.EventType.ACTION_ENABLE_PLAY);
        unitsChangedHandler = new ClipEventHandler(this, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        unitSelectedHandler = new MediaStateHandler(this, EventBus.EventType.UNIT_SELECTED);
        hotKeyHandler = new EditorActionHandler(this, EventBus.EventType.KEYBOARD_HOT_KEY);
        unitUnselectedHandler = new ResetPanelHandler(this, EventBus.EventType.UNIT_UN_SELECTED);
        libraryUnitUnselectedHandler = new ActivityRefreshListener(this, EventBus.EventType.LIBRARY_UNIT_UN_SELECTED);
        timelineUnitUnselectedHandler = new ModeRefreshListener(this, EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
        unselectToResetMovieHandler = new TimelineRefreshListener(this, EventBus.EventType.UN_SELECT_TIMELINE_UNIT_TO_RESET_MOVIE);
        titleUnitUpdateHandler = new ValueDispatchListener(this, EventBus.EventType.TIMELINE_TITLE_UNIT_UPDATE);
        titleUnitBeginUpdateHandler = new TimelineEventHandler(this, EventBus.EventType.TIMELINE_TITLE_UNIT_BEGIN_UPDATE);
        titleUnitEndUpdateHandler = new RefreshEventHandler(this, EventBus.EventType.TIMELINE_TITLE_UNIT_END_UPDATE);
        closeTutorialHandler = new ActionRefreshHandler(this, EventBus.EventType.CLOSE_TUTORIAL_DIALOG);
        stabilizeAfterReverseHandler = new StabilizeViewHandler(this, EventBus.EventType.DO_VIDEO_STABILIZE_AFTER_VIDEO_REVERSE_COMPLETE);
        stabilizeCompleteHandler = new StabilizeClickHandler(this, EventBus.EventType.VIDEO_STABILIZE_COMPLETE);
        takePictureHandler = new ImageCaptureAction(this, EventBus.EventType.TAKE_PICTURE);
        recordVideoHandler = new VideoCaptureAction(this, EventBus.EventType.RECORD_VIDEO);
        // The permission check and voice-over start run on the UI thread, whatever thread delivers
        // RECORD_AUDIO.
        recordAudioHandler = EventBus.newSubscriber(EventBus.EventType.RECORD_AUDIO, args -> runOnUiThread(this::requestVoiceRecording));
        saveProjectHandler = new ShowDialogHandler(this, EventBus.EventType.ACTION_SAVE_PROJECT);
        saveProjectSilentlyHandler = new EditorActivitySaveCallback(this, EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
        produceProjectHandler = new DisplayUnitHandler(this, EventBus.EventType.ACTION_PRODUCE_PROJECT);
        enableInputOnlyHandler = new EditorDataCallback(this, EventBus.EventType.TIMELINE_ENABLE_INPUT_ONLY);
        previewListener = new EditorBackHandler(this);
        previewTimelineHandler = new EditorActionHandler2(this, EventBus.EventType.PREVIEW_TIMELINE);
        previewAutoScrollHandler = new EditorValueHandler(this, EventBus.EventType.PREVIEW_AUTO_SCROLL);
        previewCompletedHandler = new PreviewRefreshHandler(this, EventBus.EventType.PREVIEW_TIMELINE_COMPLETED);
        previewErrorHandler = new EditorResultCallback(this, EventBus.EventType.PREVIEW_TIMELINE_ERROR);
        voiceRecordingErrorHandler = new AudioRecorderStatusHandler(this, EventBus.EventType.VOICE_RECORDING_ERROR);
        applyRecordedVoiceHandler = EventBus.newSubscriber(EventBus.EventType.ACTION_APPLY_RECORDED_VOICE, new EventBus.Callback() {
            @Override
            public void onEvent(Object args) {
                runOnUiThread(EditorActivity.this::onVoiceRecordingStopped);
            }
        });
        discardRecordedVoiceHandler = EventBus.newSubscriber(EventBus.EventType.ACTION_DISCARD_RECORDED_VOICE, new EventBus.Callback() {
            @Override
            public void onEvent(Object args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runVoiceDiscard();
                    }
                });
            }
        });
        previewPauseHandler = new RefreshEditorHandler(this, EventBus.EventType.PREVIEW_PAUSE_ON_OFF);
        replayRecordedVoiceHandler = new ResumeEditorAction(this, EventBus.EventType.ACTION_REPLAY_RECORDED_VOICE);
        retakeVoiceHandler = EventBus.newSubscriber(EventBus.EventType.ACTION_RETAKE_VOICE_RECORDING, new EventBus.Callback() {
            @Override
            public void onEvent(Object args) {
                runOnUiThread(EditorActivity.this::processPendingRecording);
            }
        });
        enterVoiceOverHandler = new ReloadEventHandler(this, EventBus.EventType.ACTION_ENTER_VOICE_OVER);
        showRecyclerPanelHandler = new PreviewRefreshAction(this, EventBus.EventType.SHOW_RECYCLER_PANEL);
        // HIDE_RECYCLER_PANEL calls setTimelineHidden with false, which fades the timeline
        // switcher in.
        hideRecyclerPanelHandler = EventBus.newSubscriber(EventBus.EventType.HIDE_RECYCLER_PANEL, args -> runOnUiThread(() -> setTimelineHidden(this, false)));
        downloadCompleteHandler = new PostEventHandler(this, EventBus.EventType.DOWNLOAD_UNIT_COMPLETE);
        deleteLibraryUnitHandler = new UnitTagClickHandler(this, EventBus.EventType.DELETE_LIBRARY_UNIT);
        // The preview's prepared event marks the player ready for the clip tools.
        playerReadyEvent = EventBus.newSubscriber(EventBus.EventType.PREVIEW_TIMELINE_PREPARED, new EventBus.Callback() {
            @Override
            public void onEvent(Object args) {
                playerReady = true;
            }
        });
        // pendingActions and taskStack name one deque; pendingTasks is a separate deque for
        // library page steps.
        taskStack = new ArrayDeque<>();
        pendingActions = taskStack;
        activeListeners = visibilityListeners;
        // Library stages start from the default tab at position 0.
        selectedTabId = defaultTabId;
        tabScrollPosition = 0;
        pendingTasks = new ArrayDeque<>();
        eventSubscribers = new EventBus.Subscriber[]{takePictureHandler, recordVideoHandler, recordAudioHandler,
                saveProjectHandler, saveProjectSilentlyHandler, produceProjectHandler, unitSelectedHandler,
                unitsChangedHandler, unitUnselectedHandler, libraryUnitUnselectedHandler, timelineUnitUnselectedHandler,
                enableInputOnlyHandler, previewTimelineHandler, previewCompletedHandler, previewErrorHandler,
                enterVoiceOverHandler, applyRecordedVoiceHandler, discardRecordedVoiceHandler,
                replayRecordedVoiceHandler, retakeVoiceHandler, voiceRecordingErrorHandler, previewAutoScrollHandler,
                titleUnitUpdateHandler, titleUnitBeginUpdateHandler, titleUnitEndUpdateHandler, previewPauseHandler,
                enablePlayHandler, showRecyclerPanelHandler, hideRecyclerPanelHandler, downloadCompleteHandler,
                deleteLibraryUnitHandler, hotKeyHandler, closeTutorialHandler, stabilizeCompleteHandler,
                stabilizeAfterReverseHandler, unselectToResetMovieHandler, playerReadyEvent};
    }

    // Static accessors used by the editor's listener and task classes.


    public static void refreshPreview(EditorActivity activity) {
        activity.refreshPreviewPanel();
    }

    public static ResultTask getLoadCallback(EditorActivity activity) {
        return activity.loadCallback;
    }

    public static ResultTask getSaveCallback(EditorActivity activity) {
        return activity.saveCallback;
    }


    /**
     * The main task deque (taskStack), unlike getTaskStack, which returns the page step deque.
     */
    public static Deque getSessionStack(EditorActivity activity) {
        return activity.taskStack;
    }

    public static void resetTimeline(EditorActivity activity) {
        activity.resetTimeline();
    }



    public static void pausePreview(EditorActivity activity) {
        activity.clipPanel.pauseTimeline();
    }

    /**
     * True while a recorded take is pending.
     */
    public static boolean isPreviewing(EditorActivity activity) {
        return activity.hasPendingProject();
    }

    public static void stopPreview(EditorActivity activity) {
        // Same as Back in voice-over mode (handleBackAction).
        activity.handleBackAction();
    }


    public static View getPreviewView(EditorActivity activity) {
        return activity.previewView;
    }





    public static View getOverlayView(EditorActivity activity) {
        return activity.overlayView;
    }



    public static int getDefaultTabId() {
        return defaultTabId;
    }

    public static int getCurrentTabId(EditorActivity activity) {
        return activity.selectedTabId;
    }

    public static int getCurrentTabPosition(EditorActivity activity) {
        return activity.tabScrollPosition;
    }



    /** The crop preview is the trim controller's preview. */
    public static PreviewController getPreviewController(EditorActivity activity) {
        return activity.clipPanel.overlay;
    }




    public static boolean isSessionActive(EditorActivity activity) {
        return activity.isSessionActive();
    }


    public static View[] getTabViews(EditorActivity activity) {
        return activity.tabViews;
    }


    public static View getTimelineView(EditorActivity activity) {
        return activity.timelineView;
    }


    public static View getTabContentView(EditorActivity activity) {
        return activity.tabContentView;
    }


    public static View.OnTouchListener getConsumeTouchListener(EditorActivity activity) {
        return activity.consumeTouchListener;
    }


    public static InspectorRoom getInspectorRoom(EditorActivity activity) {
        return activity.inspectorRoom;
    }


    /**
     * Blocks clicks on the timeline switcher children.
     */
    public static void enterTimelineMode(EditorActivity activity) {
        activity.setTimelineClickable(false);
    }

    public static boolean isTimelineEnabled(EditorActivity activity) {
        return activity.timelineEnabled;
    }

    /**
     * Restores clicks on the timeline switcher children.
     */
    public static void leaveTimelineMode(EditorActivity activity) {
        activity.setTimelineClickable(true);
    }



    public static Uri getCaptureUri(EditorActivity activity) {
        return activity.cameraUri;
    }

    public static Deque getPendingSessions(EditorActivity activity) {
        return activity.pendingTasks;
    }








    public static boolean isFullscreen(EditorActivity activity) {
        return activity.fullscreen;
    }


    public static View getToolbarView(EditorActivity activity) {
        return activity.toolbarView;
    }



    public static GestureDetector getGestureDetector(EditorActivity activity) {
        return activity.gestureDetector;
    }




    public static void saveProject(EditorActivity activity) {
        // saveProjectInfo also sets hasResult; its returned flag is dropped here.
        activity.saveProjectInfo();
    }


    public static Handler getHandler(EditorActivity activity) {
        return activity.handler;
    }

    public static ObservableScrollView getInspectorScroll(EditorActivity activity) {
        return activity.inspectorScroll;
    }


    public static ObservableScrollView getScrollView(EditorActivity activity) {
        return activity.scrollView;
    }

    public static View getTabHeaderView(EditorActivity activity) {
        return activity.tabHeaderView;
    }



    public static View getLibraryView(EditorActivity activity) {
        return activity.libraryView;
    }
    public EventBus.Subscriber editorEventListener;
    public EventBus.Subscriber timelineEventListener;
    public EventBus.Subscriber recordingEventListener;

    /**
     * Click listener of the save and setting buttons: opens a popup showing only the list items
     * tagged like the button and wires each item to its listener.
     */
    public class SettingsPopup
            implements View.OnClickListener {
        /** The activity of this popup, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;
        public final EditorActivity editor = EditorActivity.this;


        public View contentView;
        public PopupWindow popupWindow;
        public String tag;

        public SettingsPopup(String tag) {
            this.tag = tag;
        }

        // 系统设置
        @Override
        public void onClick(View v) {
            // The tooltip goes before the popup opens.
            EditorActivity.this.dismissToolbarIfShown();
            showPopup(v);
            contentView.findViewById(R.id.item_setting_save_project).setOnClickListener(new EditorPopupSaveClickListener(this));
            contentView.findViewById(R.id.item_setting_save_and_produce_project).setOnClickListener(new EditorPopupResetClickListener(this));
            // 配乐
            contentView.findViewById(R.id.item_setting_sound_mixing).setOnClickListener(new EditorPopupUndoClickListener(this));
            // 激活
            contentView.findViewById(R.id.item_setting_activate).setOnClickListener(new ShareClickListener(this));
            // 帮助
            View helpview = contentView.findViewById(R.id.item_setting_help);
            helpview.setOnClickListener(new TipClickListener(this));
            // Help is disabled while blending is on top and, under an effect session, enabled only
            // for colour adjust; under any other top task it keeps the layout's state.
            PendingAction lastAction = (PendingAction) EditorActivity.getSessionStack(EditorActivity.this).peek();
            if (lastAction instanceof EffectCallback) {
                helpview.setEnabled(((EffectCallback) lastAction).isColorAdjust());
            } else if (lastAction instanceof ControlPanelSetup) {
                helpview.setEnabled(false);
            }
            // 公告
            contentView.findViewById(R.id.item_setting_notices).setOnClickListener(new NoticePageClickListener(this));
            // Rate this app
            contentView.findViewById(R.id.item_setting_rate_this_app).setOnClickListener(new MenuItemClickListener(this));
            // Send feedback
            contentView.findViewById(R.id.item_setting_send_feedback).setOnClickListener(new ActionClickListener(this));
            //  About PDR
            contentView.findViewById(R.id.item_setting_about).
                    setOnClickListener(new OnDialogConfirmListener(this));
            // settings
            contentView.findViewById(R.id.item_setting_settings).setOnClickListener(new OnDialogSettingsListener(this));
            // Tutorial Video
            contentView.findViewById(R.id.item_setting_help_videos).setOnClickListener(new HelpPageClickListener(this));
            // Get PDR for Windows
            contentView.findViewById(R.id.item_setting_pdr_for_windows).setOnClickListener(new EditorPopupClickListener(this));
            // Backup
            contentView.findViewById(R.id.item_setting_backup_project).setOnClickListener(new EditorPopupShareClickListener(this));
        }

        /**
         * Measures the list at its natural size and opens it as a focusable popup to the left of
         * the anchor: x is the anchor's left edge minus the width minus 10, y is 15, and the
         * height is at most the timeline view height minus 30. Example: an anchor at x 1000 with a
         * 300 px wide list gives x 690.
         */
        public final void showPopup(View v) {

            LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup_window_setting_list);
            contentView = getLayoutInflater().inflate(R.layout.layout_setting_list, viewGroup);
            refreshItems(tag);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, widthSpec);
            final int PopupWindowWidth = contentView.getMeasuredWidth();
            final int PopupWindowHeight = contentView.getMeasuredHeight();

            popupWindow = new PopupWindow(EditorActivity.this);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(PopupWindowWidth);
            popupWindow.setHeight(Math.min(EditorActivity.getTimelineView(EditorActivity.this).getHeight() - 30, PopupWindowHeight));
            popupWindow.setFocusable(true);
            // A background drawable, even a transparent one, lets the focusable popup close on
            // outside touches.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final DisplayMetrics dm = getResources().getDisplayMetrics();
            Math.floor(getResources().getDimension(R.dimen.session_button_height) / dm.density);
            int xOff = 10;
            int result[] = new int[2];
            v.getLocationOnScreen(result);
            popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, result[0] - PopupWindowWidth - xOff, 15);
            popupWindow.setOnDismissListener(new PopupDismissListener(this, v));
            // The anchor stays selected until PopupDismissListener handles the dismissal.
            v.setSelected(true);
        }

        /**
         * Fills the item states: activation text and highlight by upgrade mode, the new-notice
         * badge, the activate row hidden when activation is hidden or already bought, backup only
         * when enabled, feedback only for supported languages, and produce disabled and dimmed for
         * a timeline ending at 0 or earlier.
         */
        public final void refreshItems(String tag) {
            TextView tvActivate = (TextView) contentView.findViewById(R.id.text_setting_activate);
            TextView highlight = (TextView) contentView.findViewById(R.id.text_setting_activate_highlight);
            if (IapManager.isIapUpgradeEnabled()) {
                tvActivate.setText(getResources().getString(R.string.get_full_version));
                highlight.setVisibility(View.VISIBLE);
            } else if (AccountState.canActivate()) {
                tvActivate.setText(getResources().getString(R.string.Activate));
                highlight.setVisibility(View.GONE);
            }
            // new notice
            if (FragmentHelper.isNoticeAvailable(CacheStore.ItemType.NoticeItem)) {
                contentView.findViewById(R.id.icon_setting_notices_new_notice).setVisibility(View.VISIBLE);
            }

            // activate/unlock pro power
            LinearLayout activateButton = (LinearLayout) contentView.findViewById(R.id.item_setting_activate);
            if ((!IapManager.isIapUpgradeEnabled() && AccountState.isActivationHidden())
                    || (IapManager.isIapUpgradeEnabled() && (IapManager.isUpgradeUnlocked() || IapManager.getInstance().hasActiveSubscription()))) {
                activateButton.setVisibility(View.GONE);
            }

            // backup
            int visibility = BackupManager.isBackupEnabled() ? View.VISIBLE : View.GONE;
            contentView.findViewById(R.id.item_setting_backup_project).setVisibility(visibility);

            // feedback
            if (!LocaleUtils.isSupportedLanguage()) {
                contentView.findViewById(R.id.item_setting_send_feedback).setVisibility(View.GONE);
            }

            // 禁止无效内容提取
            final long timelineEndTime = EditorActivity.getEditorPanel(EditorActivity.this).getTimelineState().getLatestEndTime();
            if (timelineEndTime <= 0) {
                contentView.findViewById(R.id.item_setting_save_and_produce_project).setEnabled(false);
                contentView.findViewById(R.id.item_setting_save_and_produce_project).setClickable(false);
                contentView.findViewById(R.id.text_setting_save_and_produce_project).setAlpha(0.1f);
            }

            // Every child whose tag differs from the popup's tag is hidden, children with no tag
            // included.
            if (tag != null) {
                LinearLayout listLayout = (LinearLayout) contentView.findViewById(R.id.popup_window_setting_list);
                int len = listLayout.getChildCount();
                for (int i = 0; i < len; i++) {
                    View v = listLayout.getChildAt(i);
                    Object itemTag = v == null ? null : v.getTag();
                    if (v != null && !tag.equals(itemTag)) {
                        v.setVisibility(View.GONE);
                    }
                }
            }

        }}

    /**
     * Handles the delayed messages sent through sendMessageDelayed, whose codes are view ids: the
     * control bar hide, the watermark button fade, the save menu show and the play button check.
     */
    public class MessageHandler extends Handler {
        /** The activity of this handler, for the classes outside EditorActivity. */
        public final EditorActivity activity = EditorActivity.this;

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case R.id.movie_control_bar:
                    EditorActivity.getFullscreenControls(EditorActivity.this).hideControls();
                    break;
                case R.id.close_watermark_button_layout:
                    final View watermarkIndicator = findViewById(R.id.close_watermark_button_layout);
                    watermarkIndicator.animate()
                            .setDuration(1000)
                            .setInterpolator(new AccelerateInterpolator())
                            .alpha(0.0f)
                            .start();
                    break;
                case R.id.btn_fullscreen_portrait_preview:
                    EditorActivity.getSaveMenuController(EditorActivity.this).showSaveMenu();
                    break;
                case R.id.btn_play: {
                    // PlayButtonChecker runs on the UI thread through postTask.
                    EditorActivity.postTask(EditorActivity.this, new PlayButtonChecker(this));
                    break;
                }
                default:
                    break;
            }
        }}

    /**
     * Gesture listener that selects the clip drawn under a touch on the preview.
     */
    public class TimelineTouchListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // onDown returns true so the detector keeps following the gesture.
            onTapAt(e);
            return true;
        }

        public final void onTapAt(MotionEvent e) {
            // While the editor is busy, taps select nothing.
            if (EditorActivity.this.isBusy()) {
                return;
            }
            // get current playhead time
            long playheadTime = EditorActivity.getEditorPanel(EditorActivity.this).getPlaybackPosition();

            // Units at the playhead are tried from the end of the list, so the one drawn on top
            // wins, and the first hit ends the search.
            final List units = EditorActivity.getEditorPanel(EditorActivity.this).getUnitsAt(playheadTime);
            for (int i = units.size() - 1; i >= 0; i--) { // reverse order, the top item first
                final TrackClip u = (TrackClip) units.get(i);
                if (u == null)
                    continue;
                final Point p = new Point(Math.round(e.getX()), Math.round(e.getY()));
                if (hitTest(u.getTimelineClip(), p)) {
                    dismissToolbarIfShown();
                    // In portrait, playback pauses and the selection is posted to the movie view
                    // to run after the pause.
                    if (MovieView.isPortrait()) {
                        EditorActivity.pausePlayback(EditorActivity.this);
                        EditorActivity.this.movieView.post(new ApplyTrackRunnable(this, u, playheadTime, i));
                    } else {
                        selectUnit(u, playheadTime, i);
                    }
                    return;
                }
            }
            // 單次點擊 timeline 空白處，進行取消
            if (EditorActivity.getEditorPanel(EditorActivity.this).hasSelection()) {
                EventBus.postEvent(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            }
        }

        /**
         * Selecting the unit already selected does nothing; otherwise the editor panel seeks to
         * the unit's view and the play mode follows its index.
         */
        public final void selectUnit(TrackClip u, long playheadTime, int id) {
            // check if already selected
            if (EditorActivity.getEditorPanel(EditorActivity.this).getSelectedUnit() == u)
                return;
            // apply selection
            EditorActivity.getEditorPanel(EditorActivity.this).seekUnitView(u, playheadTime);
            applyPipEffect(id);
        }

        // a clip that fails its own test may still be hit as a composite clip
        public final boolean hitTest(MediaClip p, Point point) {
            // && binds before ||: a special item is tested as a TextClip by the trim controller, a
            // composite item by the editor panel, and any other item misses.
            return MediaTypeChecks.isSpecialItem(p)
                    && EditorActivity.getClipPanel(EditorActivity.this).containsPoint((TextClip) p, point)
                    || MediaTypeChecks.isCompositeItem(p)
                    && EditorActivity.getEditorPanel(EditorActivity.this).handlePointTouch((MediaClip2) p, point);
        }

        /**
         * id, the unit's list index, is matched against the PiP track ids; the match picks the
         * mode that leaves that PiP out of the preview, and no match leaves the play mode
         * unchanged.
         */
        public final void applyPipEffect(int id) {
            final MovieController.PlayMode[] mds = new MovieController.PlayMode[]{
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP1_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP2_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP3_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP4_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP5_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP6_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP7_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP8_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP9_EFFECT,
            };
            final int maxTrackCount = DeviceCapabilityManager.getMaxPipTrackCount();
            for (int i = 0; i < maxTrackCount; i++) {
                if (id == TimelineEditor.getPipId(i)) {
                    EditorActivity.getClipPanel(EditorActivity.this).setPlayMode(mds[i]);
                    break;
                }
            }
        }}

    // Static accessors for the fields that the editor's listener, task and step classes read.

    /** The recording range is set once the preview is ready at its start: recording begins there. */
    public static void setPanelRange(EditorActivity activity, View view, long startTime, long endTime) {
        activity.beginRecording(view, startTime, endTime);
    }

    public static EditorPanel getEditor(EditorActivity activity) {
        return activity.editorPanel;
    }

    public static MovieController getMovieController(EditorActivity activity) {
        // The movie timeline held by the trim controller.
        return activity.clipPanel.timeline;
    }

    public static EditorPanel getEditorPanel(EditorActivity activity) {
        return activity.editorPanel;
    }

    public static EditorPanel getTimelineController(EditorActivity activity) {
        return activity.editorPanel;
    }

    public static TrimController getTrimController(EditorActivity activity) {
        return activity.clipPanel;
    }

    public static TrimController getClipPanel(EditorActivity activity) {
        return activity.clipPanel;
    }

    public static EditorToolbarController getClipEditor(EditorActivity activity) {
        return activity.clipEditor;
    }

    public static LibraryPanel getLibraryPanel(EditorActivity activity) {
        return activity.panelManager;
    }

    /**
     * After a library sub-page is popped, the page of the step now on top of the task stack is
     * current again; it was released when the sub-page replaced it, so it reloads.
     */
    public static void restoreLibraryPage(EditorActivity activity) {
        LibraryPageAdapter page = activity.getCurrentItem();
        if (page != null) {
            activity.panelManager.setCurrentItem(page);
            page.refresh();
        }
        updateTabState(activity);
    }

    /**
     * The sort button follows the library page now shown: only device video, photo and music
     * pages sort.
     */
    public static void updateTabState(EditorActivity activity) {
        LibraryPageAdapter page = activity.panelManager.currentItem;
        boolean sortable = page instanceof VideoLibraryLoader || page instanceof PhotoLibraryLoader || page instanceof MusicLibrary;
        activity.findViewById(R.id.btn_sort).setVisibility(sortable ? View.VISIBLE : View.GONE);
    }

    /** Set while a library page opens on one of its sub tabs (new, sound effect, BGM). */
    public static void setSecondaryFlag(EditorActivity activity) {
        activity.subTabShown = true;
    }

    /**
     * This and clearPanelFlag clear the same flag.
     */
    public static void clearSecondaryFlag(EditorActivity activity) {
        activity.subTabShown = false;
    }

    public static void clearPanelFlag(EditorActivity activity) {
        activity.subTabShown = false;
    }

    public static LibraryPanel getPanelManager(EditorActivity activity) {
        return activity.panelManager;
    }

    public static LibraryPanel getLibrary(EditorActivity activity) {
        return activity.panelManager;
    }

    /** The library's page steps (a folder opened in a page); each is also on taskStack, where Back pops it. */
    public static Deque<PendingAction> getTaskStack(EditorActivity activity) {
        return activity.pendingTasks;
    }

    public static Deque<PendingAction> getPendingStack(EditorActivity activity) {
        return activity.pendingTasks;
    }

    /**
     * The fullscreen step recorded in settingsPanel, null when none is open.
     */
    public static FullscreenStep getPendingTask(EditorActivity activity) {
        return activity.settingsPanel;
    }

    public static void setFocusState(EditorActivity activity, FullscreenStep step) {
        // FullscreenStep writes itself here on entry and null on exit.
        activity.settingsPanel = step;
    }

    public static void setCurrentTask(EditorActivity activity, EditorStage stage) {
        // BaseTab.execute passes null here to end the active stage.
        activity.activeStage = stage;
    }

    public static ClipInfo getProjectInfo(EditorActivity activity) {
        return activity.projectInfo;
    }

    public static View getPreviewScreen(EditorActivity activity) {
        return activity.previewScreen;
    }

    public static MediaScannerConnection getMediaScanner(EditorActivity activity) {
        return activity.mediaScanner;
    }

    public static boolean getBusyFlag(EditorActivity activity) {
        return activity.busyFlag;
    }

    public static boolean getLoadingFlag(EditorActivity activity) {
        return activity.loadingFlag;
    }

    public static void setBusy(EditorActivity activity, boolean busy) {
        activity.busyFlag = busy;
    }

    public static KenBurnsController getKenBurnsController(EditorActivity activity) {
        return activity.kenBurnsController;
    }

    public static void setKenBurnsController(EditorActivity activity, KenBurnsController controller) {
        activity.kenBurnsController = controller;
    }

    public static FullscreenControls.ControlBarAnimator getFullscreenControls(EditorActivity activity) {
        return activity.controlBarAnimator;
    }

    public static FullscreenControls.SaveMenuController getSaveMenuController(EditorActivity activity) {
        return activity.saveMenuController;
    }

    public static View getControlBar(EditorActivity activity) {
        return activity.movieControlBar;
    }

    public static View[] getPanelViews(EditorActivity activity) {
        return activity.trackHeaders;
    }

    public static View getTouchTarget(EditorActivity activity) {
        return activity.movieView;
    }

    public static View.OnTouchListener getDefaultTouchListener(EditorActivity activity) {
        return activity.touchListener;
    }

    public static View getBackgroundView(EditorActivity activity) {
        return activity.contentView;
    }

    public static boolean needsOrientationLock(EditorActivity activity) {
        // Same test as isMovieViewSupported.
        return activity.isMovieViewSupported();
    }

    public static int getTabScrollPosition(EditorActivity activity) {
        return activity.tabScrollPosition;
    }

    public static int getSavedTabVisibility(EditorActivity activity) {
        // Returns the grid scroll position, like getTabScrollPosition.
        return activity.tabScrollPosition;
    }

    public static void setSavedHeight(EditorActivity activity, int position) {
        // Writes tabScrollPosition, the library grid position.
        activity.tabScrollPosition = position;
    }


    public static void showPanel(EditorActivity activity, int mainVisibility, int secondaryVisibility, int videoPanelVisibility) {
        activity.showPanelState(mainVisibility, secondaryVisibility, videoPanelVisibility);
    }

    public static EditorPanel getProjectController(EditorActivity activity) {
        return activity.editorPanel;
    }

    public static ResultTask getOperationCallback(EditorActivity activity) {
        return activity.operationCallback;
    }

    public static ResultTask getExportCallback(EditorActivity activity) {
        return activity.resultCallback;
    }

    public static Uri getCameraOutputUri(EditorActivity activity) {
        return activity.cameraUri;
    }

    public static void setVideoUri(EditorActivity activity, Uri uri) {
        activity.cameraUri = uri;
    }

    public static File getCaptureFile(String extension) {
        return createCaptureFile(extension);
    }

    public static boolean isTaskOfClass(EditorActivity activity, Class<?> taskClass) {
        return activity.isTopTask(taskClass);
    }

    public static boolean popTaskWith(EditorActivity activity, Runnable next) {
        return activity.popTask(next);
    }

    public static void pushTaskStep(EditorActivity activity, PendingAction action) {
        // This PendingAction overload pushes without starting; the EditorStage overload below goes
        // through setActiveStage.
        activity.pushTask(action);
    }

    public static void pushTaskStep(EditorActivity activity, EditorStage stage) {
        activity.setActiveStage(stage);
    }

    public static void postTask(EditorActivity activity, Runnable task) {
        activity.runOnUiThread(task);
    }

    public static void postDelayed(EditorActivity activity, Runnable task, int delay) {
        // The int delay widens to long.
        activity.postDelayedTask(task, delay);
    }

    public final boolean isFragmentShown(String tag) {
        return getFragmentManager().findFragmentByTag(tag) != null;
    }

    public final Fragment getFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public static void setLastSelectedTab(EditorActivity activity, int tabId) {
        // This and setCurrentTabId both write selectedTabId.
        activity.selectedTabId = tabId;
    }

    public static void setCurrentTabId(EditorActivity activity, int tabId) {
        activity.selectedTabId = tabId;
    }

    public static void cancelAutoHide(EditorActivity activity, int what) {
        activity.cancelHandlerMessages(what);
    }

    public static void scheduleAutoHide(EditorActivity activity, int what, long delay) {
        activity.sendMessageDelayed(what, delay);
    }

    public static View getEditorContainer(EditorActivity activity) {
        // The editor container is the library room (inspectorRoom).
        return activity.inspectorRoom;
    }

    public static View getFullscreenContainer(EditorActivity activity) {
        // Looked up on each call; it is the same view as panelContainer.
        return activity.findViewById(R.id.water_mark_preview_view);
    }

    public static void runDeferredEdit(EditorActivity activity) {
        // Entering a deferred edit blocks clicks on the timeline switcher children.
        enterTimelineMode(activity);
    }

    public static void applyDeferredEdit(EditorActivity activity) {
        leaveTimelineMode(activity);
    }

    public static void applyCropPanel(EditorActivity activity, View view, TrackClip clip, boolean interactive) {
        setupCropPanelOf(activity, view, clip, interactive);
    }

    public static void removeMessages(EditorActivity activity, int what) {
        activity.cancelHandlerMessages(what);
    }

    public static void postDelayedIndex(EditorActivity activity, int what, long delay) {
        activity.sendMessageDelayed(what, delay);
    }

    public static boolean isRecording(EditorActivity activity) {
        return activity.isRecording;
    }

    public static boolean isSaveInProgress(EditorActivity activity) {
        return activity.saving;
    }

    public static void setSaveInProgress(EditorActivity activity, boolean saving) {
        activity.saving = saving;
    }

    public static void setReady(EditorActivity activity, boolean ready) {
        activity.ready = ready;
    }

    public static boolean isPreviewReady(EditorActivity activity) {
        return activity.playerReady;
    }

    public static void setPlaybackReady(EditorActivity activity, boolean ready) {
        activity.playerReady = ready;
    }

    /** Enters the fullscreen preview as logPreviewFullScreen does, unless a fullscreen step is already pending. */
    public static void openFullScreenPreview(EditorActivity activity) {
        activity.showFinalEditPanel();
    }

    /** Stabilize mode: set after a clip's stabilizer data is made, so the next one opens the stabilize panel. */
    public boolean isStabilizeMode() {
        return stabilizeMode;
    }

    public static PopupWindow getPopupWindow(SettingsPopup popup) {
        return popup.popupWindow;
    }

    public static EditorToolbarController getController(EditorActivity activity) {
        return activity.clipEditor;
    }

    public static void pausePlayback(EditorActivity activity) {
        activity.clipPanel.pauseTimeline();
    }

    /** Menu mode, set while a toolbar menu action runs. */
    public boolean menuMode;
    public final void setMenuMode(boolean menuMode) {
        this.menuMode = menuMode;
    }

    public final boolean isInMenuMode() {
        return menuMode;
    }

    public static boolean isPreviewPlaying(EditorActivity activity) {
        return activity.clipPanel.isPlayingState();
    }

    public static void stopRecording(EditorActivity activity) {
        activity.togglePlayback();
    }

    public static void refreshTimeline(EditorActivity activity) {
        activity.refreshTimeline();
    }

    public static void showTimelinePanel(EditorActivity activity) {
        activity.clipPanel.showTimelinePanel();
    }

    public static void setTimelineClickableOf(EditorActivity activity, boolean clickable) {
        activity.setTimelineClickable(clickable);
    }

    /** The timeline follows the preview's playhead (PREVIEW_AUTO_SCROLL), and so does a recording's range; the player is not seeked. */
    public static void seekToTime(EditorActivity activity, Long positionUs) {
        if (activity.editorPanel == null) {
            return; // like refreshTimeline: the app's handler may run a posted seek after onDestroy
        }
        // Only the editor panel moves here; the trim timeline is not seeked.
        activity.editorPanel.seekTo(positionUs);
        activity.updateRecordingProgress(positionUs);
    }

    public static void showSettingPage(EditorActivity activity) {
        activity.showSettingsDialog();
    }

    public static void togglePlayPause(EditorActivity activity) {
        activity.toggleTrimPlayback();
    }

    public static void showHelpPage(EditorActivity activity) {
        activity.openHelpPage();
    }

    public static boolean isTabSwitching(EditorActivity activity) {
        // Reads stabilizeMode, not the isTabSwitching field.
        return activity.stabilizeMode;
    }

    public static TimelineEditor getTimelineEditor(EditorActivity activity) {
        return activity.getTimelineEditor();
    }

    /** A recording waiting to be applied or discarded holds the editor. */
    public static boolean hasPendingDialog(EditorActivity activity) {
        return activity.hasPendingProject();
    }

    public static boolean hasVisibleOverlay(EditorActivity activity) {
        return activity.isTopTask(ControlPanelSetup.class);
    }

    public static void closeOverlay(EditorActivity activity) {
        // Pops the top task without checking its type, then resets any transition overlay.
        activity.popTask((Runnable) null);
        activity.hideOverlay();
    }

    public static boolean isEditingPanel(EditorActivity activity) {
        return activity.isSessionActive();
    }

    public static void cancelEdit(EditorActivity activity) {
        activity.handleBackAction();
    }

    public static boolean checkSaveOnly(EditorActivity activity) {
        // True unless a produce is running.
        return !activity.producing;
    }

    public static boolean isProduceMode(EditorActivity activity) {
        return activity.producing;
    }

    public static void deleteObject(EditorActivity activity) {
        activity.editorPanel.removeMedia();
    }

    public static void splitClip(EditorActivity activity) {
        activity.editorPanel.splitAtPlayhead();
    }

    /** The retake's last step: a new recording from the take's start, on the same track, to the same end. */
    public static void exitPreviewMode(EditorActivity activity) {
        activity.startVoiceRecording(activity.recordingView, activity.lastTouchTime, activity.recordingEndTime, -1);
    }

    public static void showTips(EditorActivity activity) {
        // This and showTip show the timeline hint, subject only to showHint's guards and not to
        // whether it was seen.
        activity.showHint(activity.getCurrentMode());
    }

    public static void showTip(EditorActivity activity) {
        activity.showHint(activity.getCurrentMode());
    }

    public static void showNoticePage(EditorActivity activity) {
        activity.openNoticePage();
    }

    public static void setPanelLocked(EditorActivity activity, boolean locked) {
        // Writes inputLocked.
        activity.inputLocked = locked;
    }

    /** Ends the discard of the recorded voice: the file deleted (at exit when deleteAtExit), the record button back. */
    public static void setBlocked(EditorActivity activity, boolean deleteAtExit) {
        activity.discardRecordedVoice(deleteAtExit);
    }

    public static void setStabilizeMode(EditorActivity activity, boolean on) {
        activity.stabilizeMode = on;
    }

    public static void setTimelineHidden(EditorActivity activity, boolean hidden) {
        // true fades the timeline switcher out and false fades it in.
        if (hidden) {
            activity.hideTimelineSwitcher();
        } else {
            activity.showTimelineSwitcher();
        }
    }

    /** The effect adjust panel applies edits at once while the effect library is open. */
    public static void setEffectPanelVisible(EditorActivity activity, boolean visible) {
        if (activity.editorPanel != null) {
            activity.editorPanel.effectTools.setAutoApply(visible);
        }
    }

    /** Shows the recorded voice's play button as playing (selected) or stopped. */
    public class EditorStateRunnable implements Runnable {
        public final boolean playing;

        public EditorStateRunnable(boolean playing) {
            this.playing = playing;
        }

        @Override
        public void run() {
            View play = findViewById(R.id.btn_audio_recorded_play);
            if (play != null) {
                play.setSelected(playing);
            }
        }
    }

    /** Play/pause (PREVIEW_PAUSE_ON_OFF) and a preview error: the preview switches its play state. */
    public static void refreshEditor(EditorActivity activity) {
        activity.clipPanel.showTimelinePanel();
    }

    public static void showCaptureError(EditorActivity activity) {
        // Shows the no_available_camera toast.
        App.showShortToast(R.string.no_available_camera);
    }

    public static void setDragging(EditorActivity activity, boolean dragging) {
        // Writes the editor panel's dragging flag directly.
        activity.editorPanel.dragging = dragging;
    }
}
