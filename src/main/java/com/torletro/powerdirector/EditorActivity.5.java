package com.torletro.powerdirector;
import android.app.DialogFragment;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import app.core.cloud.device.DeviceIdUtil;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.EditorActivityErrorHandler;
import app.editor.EditorActivityIntegerCallback;
import app.editor.EditorIntRunnable;
import app.editor.EditorLayoutRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.ForwardUpdateRunnable;
import app.editor.PreviewTaskFactory;
import app.editor.RunAfterCloseRunnable;
import app.editor.ViewSwitcherHideListener;
import app.editor.ViewSwitcherShowListener;
import app.editor.VoiceDiscardTask;
import app.editor.VolumeChangedListener;
import app.tagmanager.TagContainerManager;
import app.core.editor.library.Drawer;
import app.core.editor.library.item.LibraryItem;
import app.library.ui.LibraryListAdapter2;
import app.editor.preview.KenBurnsController;
import app.editor.preview.TrimController;
import app.project.ui.backup.BackupManager;
import app.iap.FlurryAnalytics;
import app.iap.VoiceRecorder;
import app.editor.preview2.TimelineController;
import app.clip.fx.PipTimelineController;
import app.core.editor.tip.TaskHost;
import app.core.EditorToolbarController;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.FadeDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.TextEditDialog;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.core.editor.ui.panel.EditorAdjustFragment;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.diagnostics.StringUtils;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, SpeedControlFragment.SpeedControlHost,
        EffectFragment.EffectHost, BlendingFragment.BlendingHost, EditorAdjustFragment.ProviderHost, AudioMixingDialog.VolumeListenerProvider,
        VolumeDialog.VolumeHost, KenBurnsDialog.ListenerProvider, KenBurnsFragment.RoiListenerProvider {

    // Pending tasks, stack-based controller
    public final Deque<PendingAction> taskStack;
    public String pendingName = null;
    public volatile boolean busyFlag = false;
    public boolean suspended;
    public final View.OnTouchListener touchListener;
    public Handler handler;
    public boolean recordingActive;
    public ArrayList<TrackPair> panels;
    public final FullscreenController.ControlBarAnimator controlBarAnimator;
    public final FullscreenController.SaveMenuController saveMenuController;
    public Drawer panelManager;
    // Timeline editing panel
    public TimelineController editorPanel;
    // Clip trimming tool
    public TrimController clipPanel;
    public ViewSwitcher viewSwitcher;
    public VoiceRecorder voiceRecorder;
    public volatile boolean pendingStop = false;
    public volatile boolean loadingFlag = false;
    public MediaScannerConnection mediaScanner;
    public EditorToolbarController clipEditor;
    public long clipLimit = 0L;
    public boolean layoutListening;
    public EventBus.Subscriber recordStatusEvent;
    public EventBus.Subscriber trimHandle;
    public final EventBus.Subscriber recordSaveEvent;
    public final EventBus.Subscriber projectLoadEvent;
    public final EventBus.Subscriber projectSaveEvent;
    public final EventBus.Subscriber playerReadyEvent;
    public final EventBus.Subscriber errorListener;
    public final EventBus.Subscriber[] eventSubscribers;
    public int savedX;
    public View contentView;

    private class TrackPair {
        public final View firstView;
        public int height;
        public final View secondView;

        public TrackPair(int firstViewId, int secondViewId) {
            this(findViewById(firstViewId), findViewById(secondViewId));
        }

        /**
         * Writes the layout params of both views without requesting a layout. Callers must follow
         * this with requestLayoutAll for the change to show.
         */
        public void setHeight(int height) {
            this.height = height;
            firstView.getLayoutParams().height = height;
            secondView.getLayoutParams().height = height;
        }

        public void setVisibility3(int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }

        public View getFirstView() {
            return firstView;
        }

        /**
         * Reports only the first view. Callers rely on both views being kept in step through
         * setVisibility3.
         */
        public int getVisibility() {
            return firstView.getVisibility();
        }

        public int getHeight2() {
            return height;
        }

        public void requestLayoutAll() {
            if (firstView != null) {
                firstView.requestLayout();
            }
            if (secondView != null) {
                secondView.requestLayout();
            }
        }

        public TrackPair(View firstView, View secondView) {
            this.firstView = firstView;
            this.secondView = secondView;
        }

        public View getSecondView() {
            return secondView;
        }
    }

    private class ControlPanelSetup implements PendingAction {
        /**
         * The control panel is attached as soon as this object is constructed, and execute
         * detaches it again. Both steps do nothing while there is no editor panel.
         */
        public ControlPanelSetup(View view, PipTimelineController pipController) {
            if (getEditorPanel(EditorActivity.this) != null) {
                getEditorPanel(EditorActivity.this).attachControlPanel(view, pipController);
            }
        }

        @Override
        public void execute(Runnable runnable) {
            if (getEditorPanel(EditorActivity.this) != null) {
                getEditorPanel(EditorActivity.this).detachControlPanel();
            }
        }
    }

    public class CropSession implements PendingAction {
        /**
         * Construction starts the crop session: it prepares the crop, wires the back button to
         * cancel, and sets up the crop panel for the given clip.
         */
        public CropSession(View view, TrackClip trackClip) {
            getCropController(EditorActivity.this).prepareCrop();
            findViewById(R.id.video_cropping_session_btn_back).setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            setupCropPanelOf(EditorActivity.this, view, trackClip, true);
        }

        @Override
        public void execute(Runnable runnable) {
            // Closing is deferred through the panel task queue rather than done inline. The given
            // runnable travels with that close.
            postPanelTask(new RunAfterCloseRunnable(this, runnable));
        }
    }

    public interface EditorStage extends PendingAction {
        void stop();

        void applyItem(LibraryListAdapter2 item);

        boolean acceptsItem(LibraryListAdapter2 item);

        void start();
    }

    public interface PendingAction {
        void execute(Runnable runnable);
    }

    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        public VoiceRecordListener() {
        }

        @Override
        public void onElapsed(long millisPassed) {
        }

        @Override
        public void onLevel(int level) {
            // Level and file-ready callbacks are posted to the main thread before they reach the
            // views. Status changes go out as an asynchronous event instead.
            App.runOnMainThread(new EditorIntRunnable(this, level));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String path) {
            App.runOnMainThread(new EditorStringRunnable(this, path));
        }
    }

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
        // The duration is in microseconds, so this rejects clips shorter than 2 seconds. The 2
        // passed to the warning string must match this limit if the limit changes.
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
        editorActivity.startAudioRecording();
    }

    public static void setupCropPanelOf(EditorActivity editorActivity, View view, TrackClip trackClip, boolean z) {
        editorActivity.setupCropPanel(view, trackClip, z);
    }

    /**
     * Like the other static setters here, this returns the value it assigned.
     */
    public static boolean setRecordingActive(EditorActivity editorActivity, boolean z) {
        editorActivity.recordingActive = z;
        return z;
    }

    public static void setHighlightOf(EditorActivity editorActivity, boolean z) {
        editorActivity.setHighlight(z);
    }

    public static boolean setLoadingFlag(EditorActivity editorActivity, boolean z) {
        editorActivity.loadingFlag = z;
        return z;
    }

    public static boolean setPendingStop(EditorActivity editorActivity, boolean z) {
        editorActivity.pendingStop = z;
        return z;
    }

    public static boolean setBusyFlag(EditorActivity editorActivity, boolean z) {
        editorActivity.busyFlag = z;
        return z;
    }

    public static void discardRecordedVoiceOf(EditorActivity editorActivity, boolean z) {
        editorActivity.discardRecordedVoice(z);
    }

    public static void switchViewSwitcherOf(EditorActivity editorActivity, boolean z) {
        editorActivity.switchViewSwitcher(z);
    }

    public static void postForwardUpdateOf(EditorActivity editorActivity, boolean z) {
        editorActivity.postForwardUpdate(z);
    }

    public static boolean setSuspended(EditorActivity editorActivity, boolean z) {
        editorActivity.suspended = z;
        return z;
    }

    public static int setSavedX(EditorActivity editorActivity, int i) {
        editorActivity.savedX = i;
        return i;
    }

    public static void sendStatus(EditorActivity editorActivity, String str) {
        editorActivity.onStatus(str);
    }

    public static KenBurnsController setEditorProject(EditorActivity editorActivity, KenBurnsController controller) {
        editorActivity.kenBurnsController = controller;
        return controller;
    }

    public final void registerLayoutListener() {
        // The flag is cleared before the listener is added, so the next global layout callback
        // starts from a fresh state.
        layoutListening = false;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void registerEvents() {
        EventBus.registerAll(eventSubscribers);
    }

    public final void onVoiceRecordingStopped() {
        if (isBusy()) {
            return;
        }
        dismissToolbarIfShown();
        // The recorded file is handed to the media scanner only while the scanner is connected.
        // The name is cleared afterwards so the same file is not scanned twice.
        if (hasPendingProject() && mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.scanFile(pendingName, null);
            pendingName = null;
        }
        clipEditor.setMenuVisible(true);
        setAudioRecordVisibility(true);
        clipEditor.applyAudioRecordedLayout(false);
        editorPanel.setTouchEnabled(true);
        clipPanel.seekToCurrent();
    }

    public final void resetRecordingState() {
        if (voiceRecorder == null) {
            return;
        }
        // When the player is ready, recording is cancelled with the loading flag raised and the
        // stop request cleared. This branch returns before the session and project checks below.
        if (isPlayerReady()) {
            pendingStop = false;
            loadingFlag = true;
            voiceRecorder.cancelRecording();
            dismissToolbarIfShown();
            clipPanel.seekToCurrent();
            setRecordButtonEnabled(true);
            setRecordButtonActive(false);
            setRecordTextHighlight(false);
            editorPanel.finishAudioTrack();
            return;
        }
        // Cancelling an active session also drops the busy flag and the pending file name. Without
        // that, a later discard would still see the old state.
        if (isSessionActive()) {
            voiceRecorder.cancelRecording();
            dismissToolbarIfShown();
            clipPanel.seekToCurrent();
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

    public final void popAllTasks() {
        PendingAction top = taskStack.peek();
        // The tab selection and grid scroll are saved before the stack is emptied. This happens
        // only when the top entry is a tab with no pending items, so a later TabSwitchTask can
        // restore the same scroll position.
        if (top instanceof BaseTab && !((BaseTab) top).hasPendingItems()) {
            savedX = panelManager.getSelectedTabId();
            savedY = panelManager.getGridScrollX();
        }
        // Keeps popping until popTask reports nothing was removed. The loop ends only once popTask
        // returns false.
        while (popTask((Runnable) null)) {
        }
    }

    public final void resetEditor() {
        // A recording tied to a pending project is stopped first, so its file is handled before
        // the recording state is reset and the panels are cleared.
        if (hasPendingProject()) {
            onVoiceRecordingStopped();
        }
        resetRecordingState();
        setAudioRecordVisibility(false);
        clipEditor.setMenuVisible(false);
        activeTrackView = null;
        clipStart = 0L;
        clipEnd = 0L;
        clipLimit = 0L;
        clipEditor.resetPanels();
        refreshTrackLayout(false, false);
    }

    public final void refreshPanel() {
        editorPanel.refresh();
    }

    public final void unselectTimelineUnit() {
        dismissToolbarIfShown();
        // With a pending project the discard path takes over, and TIMELINE_UNIT_UN_SELECTED is not
        // posted from here.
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

    public abstract class BaseModeState extends BaseTab {
        public final LibraryItem libraryItem;

        public BaseModeState(LibraryItem libraryItem) {
            super();
            this.libraryItem = libraryItem;
        }

        public LibraryItem getLibraryItem() {
            return libraryItem;
        }
    }

    private class TabSwitchTask extends BaseTab {
        public TabSwitchTask() {
            super();
        }

        @Override
        public void execute(Runnable runnable) {
            // The grid scroll is reset before the base execute runs, so leaving this tab does not
            // carry its scroll into the next one.
            getPanelManager(EditorActivity.this).setGridScrollX(0);
            super.execute(runnable);
        }

        @Override
        public void start() {
            super.start();
            getPanelManager(EditorActivity.this).selectTab(R.id.tab_title);
            // The saved scroll is restored only when this tab was the last one saved. Otherwise
            // this tab becomes the saved one, with its scroll reset to 0.
            if (R.id.tab_title == getSavedX(EditorActivity.this)) {
                getPanelManager(EditorActivity.this).setGridScrollX(getSavedY(EditorActivity.this));
            } else {
                setSavedX(EditorActivity.this, R.id.tab_title);
                setSavedY(EditorActivity.this, 0);
            }
            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    public final void showBlendingPanel() {
        removeFragmentByTag(BlendingFragment.class.getName());
    }

    public final void showKenBurnsFragment() {
        removeFragmentByTag(KenBurnsFragment.class.getName());
    }

    public final void showEffectAdjustFragment() {
        removeFragmentByTag(EditorAdjustFragment.class.getName());
    }

    public final void dismissKenBurnsDialog() {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(KenBurnsDialog.class.getName());
        if (fragment != null) {
            // Allowing state loss lets the dialog be dismissed even after the activity state has
            // been saved, where a plain dismiss would throw.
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
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChild(useSecond ? 1 : 0);
        }
        // The highlight is cleared even when there is no switcher.
        setHighlight(false);
    }

    public final void dismissTextEditDialog() {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public final void postForwardUpdate(boolean flag) {
        runOnUiThread(new ForwardUpdateRunnable(this, flag));
    }

    public final void showProduceDialog() {
        removeFragmentByTag(TaskHost.ProduceTask.class.getName());
    }

    public final void setAudioRecordVisibility(boolean visible) {
        // GONE, not INVISIBLE, so the hidden record controls give up their layout space.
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

    public final void updateTimelineHeight(int position) {
        // The track heights are resized only for a non-negative position, when none of the tab and
        // PIP stages listed here is active, and not when the last visible track is at index 2 or
        // below while either secondary track is visible.
        if (position >= 0
                && !(activeStage instanceof TabSwitchTask)
                && !(activeStage instanceof PipVideoTab)
                && !(activeStage instanceof PipPhotoTab)
                && !(activeStage instanceof StickerTab)
                && !(getLastVisibleTrackIndex() <= 2
                        && (getSecondaryVisibility(0) == View.VISIBLE || getSecondaryVisibility(1) == View.VISIBLE))) {
            int min = getResources().getDimensionPixelSize(R.dimen.timeline_pip_height_2);
            int lineH = getResources().getDimensionPixelSize(R.dimen.timeline_vp_height);
            // Position 0 uses the normal main-track height and room for 3 PIP lines. Any position
            // above 0 uses the second height and 4 lines. The PIP area height is the line count
            // times the PIP line height, e.g. 4 * min.
            int pipLines = 3;
            if (position > 0) {
                lineH = getResources().getDimensionPixelSize(R.dimen.timeline_vp_height_2);
                pipLines = 4;
            }
            // Comparing against the cached height makes repeated calls with the same position skip
            // all the layout work. The cache only stays correct if every height change goes
            // through setHeight.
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

    public final void runVoiceDiscard() {
        if (!hasPendingProject() || isBusy()) {
            return;
        }
        // The flag is raised and the recorded-audio button disabled before any background work
        // starts. The early return above keeps a call made while busy from starting a second
        // discard.
        busyFlag = true;
        findViewById(R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(false);
        // Runs the discard on a single background thread and chains the follow-up work
        ExecutorService executor = Executors.newSingleThreadExecutor();
        k.a.j_2 chain = new k.a.a.a_2(executor)
                .a(new VoiceDiscardTask(this))
                .a(new PreviewTaskFactory(this, executor));
        chain.a(new EditorActivityIntegerCallback(this));
        chain.a(new EditorActivityErrorHandler(this));
    }

    public final void setAudioLevel(int level) {
        // Level in decibels, clamped to 0..90 and mapped onto the drawable's 0..10000 range
        double levelDb = 0;
        if (level > 0) {
            levelDb = 20 * Math.log10((double) level / 1);
        }
        // Converts the amplitude to decibels before clamping. For example, level 1000 gives 60 dB
        // and an image level of 10000 * 60 / 90 = 6666. Level 0 or below stays at 0 dB, and any
        // level above about 31623 clamps to 90 and fills the bar at 10000.
        int clampedLevel = (int) levelDb;
        clampedLevel = Math.max(clampedLevel, 0);
        clampedLevel = Math.min(clampedLevel, 90);
        ImageView audioLevelBar = (ImageView) findViewById(R.id.audio_level_bar);
        if (audioLevelBar != null) {
            audioLevelBar.setImageLevel(10000 * clampedLevel / 90);
        }
    }

    public void showTimelineSwitcher() {
        if (!isEnabled()) {
            return;
        }
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), com.google.ads.conversiontracking.R.attr.allowShortcuts);
        // Both switcher animations run for 500 ms. The animation is built even when the switcher
        // view is absent, in which case it is never started.
        animation.setDuration(500);
        animation.setAnimationListener(new ViewSwitcherShowListener(this, viewSwitcher));
        if (viewSwitcher != null) {
            viewSwitcher.startAnimation(animation);
        }
    }

    public void setControlsVisible(boolean z) {
        int visibility = timelineLayout.getVisibility();
        boolean isEnable = visibility == View.VISIBLE && scrollView.getVisibility() == View.VISIBLE && videoTrack.getVisibility() == View.VISIBLE;
        // Returns early when the timeline, scroll view and video track already match the requested
        // state. That avoids resetting the switcher and layout rules again.
        if (isEnable == z) {
            return;
        }
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        if (z) {
            timelineLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            videoTrack.setVisibility3(View.VISIBLE);
            viewSwitcher.setDisplayedChild(0);
            // Posted to run later on the UI thread rather than inline, once the visibility changes
            // above have been queued.
            timelineLayout.post(new EditorLayoutRunnable(this));
        } else {
            timelineLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            videoTrack.setVisibility3(View.GONE);
            viewSwitcher.setDisplayedChild(1);
        }
        // In square or portrait movie modes the preview and content layout rules are left
        // unchanged; only the visibilities switch.
        boolean is3gpp = MovieView.isSquare() || MovieView.isPortrait();
        if (!is3gpp) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            if (z) {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_timeline_container);
            } else {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_timeline_switcher);
            }
            previewLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) contentView2.getLayoutParams();
            if (z) {
                // An anchor of 0 removes the START_OF and END_OF rules, so the content view stops
                // being placed between the side control panels.
                layoutParams2.addRule(RelativeLayout.START_OF, 0);
                layoutParams2.addRule(RelativeLayout.END_OF, 0);
            } else {
                layoutParams2.addRule(RelativeLayout.START_OF, R.id.editor_control_panel_right);
                layoutParams2.addRule(RelativeLayout.END_OF, R.id.editor_control_panel_left);
            }
            contentView2.setLayoutParams(layoutParams2);
        }
    }

    public void hideTimelineSwitcher() {
        if (!isEnabled()) {
            return;
        }
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.editor_timeline_switcher);
        Animation animationIn = AnimationUtils.loadAnimation(App.getAppContext(), com.google.ads.conversiontracking.R.attr.sectionType);
        animationIn.setDuration(500);
        animationIn.setAnimationListener(new ViewSwitcherHideListener(this, switcher));
        if (switcher != null) {
            switcher.startAnimation(animationIn);
        }
    }

    public final void setRecordTextHighlight(boolean highlighted) {
        TextView tv = (TextView) findViewById(R.id.audio_record_text);
        if (tv == null) {
            return;
        }
        tv.setTextColor(highlighted ? Color.RED : Color.WHITE);
        // Changing the highlight also resets the level bar to 0.
        setAudioLevel(0);
    }

    public final void logPreviewFullScreen() {
        Map<String, String> eventParams = new HashMap<>();
        String deviceUid = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (editorPanel != null) {
            TimelineEditor timelineSession = editorPanel.getTimelineState();
            if (timelineSession != null) {
                String projectName = timelineSession.getProjectName();
                // The device id and project name are concatenated before hashing. The same project
                // name on two devices therefore gives two different project ids.
                String idHex = deviceUid + projectName;
                String encodedId = DeviceIdUtil.hash(new String[]{idHex});
                if (encodedId != null) {
                    eventParams.put("projectId", "" + encodedId);
                }
                int selection = timelineSession.getSelectionIndex();
                // Selections 0 and 1 are reported as landscape and 2 and 3 as portrait. Any other
                // value sends no movieMode.
                if (selection == 0 || selection == 1) {
                    eventParams.put("movieMode", "landscape");
                } else if (selection == 2 || selection == 3) {
                    eventParams.put("movieMode", "portrait");
                }
                FlurryAnalytics.logEventWithParams("edit_on_click_preview_full_screen", eventParams);
            }
        }
        // The final edit panel is shown whether or not the event could be logged.
        showFinalEditPanel();
    }

    public abstract class AbstractTab extends BaseTab {
        public AbstractTab() {
            super();
        }
    }

    @Override
    public String getRewardedAdUnitId() {
        // The remotely configured unit id is used when present. An empty value falls back to the
        // matching string resource.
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

    public final TaskHost.TipPosition getTipPosition() {
        return MovieView.isPortrait()
                ? TaskHost.TipPosition.LEFT_PORTRAIT_TIP
                : TaskHost.TipPosition.LEFT_TIP;
    }

    public LibraryListAdapter2 getCurrentItem() {
        // The first matching type wins. Returns null when the top of the mode stack is none of
        // these or the stack is empty.
        if (modeStack.peek() instanceof EffectItemTab) {
            return ((EffectItemTab) modeStack.peek()).getItem();
        }
        if (modeStack.peek() instanceof AssetItemTab) {
            return ((AssetItemTab) modeStack.peek()).getClipBase();
        }
        if (modeStack.peek() instanceof BaseModeState) {
            return ((BaseModeState) modeStack.peek()).getLibraryItem();
        }
        return null;
    }

    public int getLastVisibleTrackIndex() {
        // Assumes the editor panel exists. Unlike getTimelineEditor, this has no null check.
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
        return editorPanel.getPanelView();
    }
}
