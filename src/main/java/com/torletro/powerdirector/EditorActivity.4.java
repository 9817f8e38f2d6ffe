package com.torletro.powerdirector;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import app.render.StorageUtils;
import app.diagnostics.FileUtils;
import app.common.permission.AppPermission;
import app.common.permission.PermissionHelper;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.EditorDeferredAction;
import app.editor.EditorIntRunnable;
import app.editor.EditorSilentListener;
import app.editor.EditorStringRunnable;
import app.editor.EditorUnitCallback;
import app.editor.ErrorHandler;
import app.editor.EventBus;
import app.editor.PostRenderCallback;
import app.editor.PrepareTaskFactory;
import app.editor.RateDialog;
import app.editor.RefreshTimelineRunnable;
import app.editor.RestartVoiceRecordingTask;
import app.editor.RunAfterCloseRunnable;
import app.editor.ThumbnailScrollPanel;
import app.editor.cloud.DriveManager;
import app.cloud.drive.upload.SignInManager;
import app.editor.dialog.DialogManager;
import app.drive.ui.LibraryPanel;
import app.library.ui.LibraryListAdapter2;
import app.editor.media.DeviceFeatures;
import app.iap.VoiceRecorder;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.source.TimelineSelectionController;
import app.editor.preview2.EffectAdjustPanel;
import app.editor.preview2.TimelineController;
import app.editor.timeline.track.PipTimelineMode;
import app.clip.fx.TimelineTrack;
import app.core.ActionPreferences;
import app.core.EditorToolbarController;
import app.editor.preview.TrimController;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.RemindPermissionDialog;
import app.ui.dialog.ReverseDialog;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.engine.timeline.AudioClip;
import app.engine.timeline.Stabilization;
import app.engine.timeline.Timeline;
import app.engine.timeline.TimelineClip;
import app.engine.timeline.TimelineUnit;
import app.engine.timeline.VideoClip;
import com.torletro.powerdirector.feedback.EditFeedbackActivity;
import com.torletro.powerdirector.widget.InspectorRoom;
import com.torletro.powerdirector.widget.ObservableScrollView;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorActivity extends BaseActivity implements
        ViewTreeObserver.OnGlobalLayoutListener,
        SpeedControlFragment.SpeedControlHost,
        EffectFragment.EffectHost,
        BlendingFragment.BlendingHost,
        EffectAdjustFragment.ProviderHost,
        AudioMixingDialog.VolumeListenerProvider,
        VolumeDialog.VolumeHost,
        KenBurnsDialog.ListenerProvider,
        KenBurnsFragment.RoiListenerProvider {
    private static final String LOG_TAG = "EditorActivity";

    private static final String PROJECT_INFO = "Editor.Activity.Project.Info";
    private static final String CAMERA_URI = "Editor.Activity.Camera.Uri";

    public EditorToolbarController clipEditor;
    public VoiceRecorder voiceRecorder;
    public VoiceRecordListener recorderListener;
    public DialogManager dialogManager;
    public Uri cameraUri;
    public ClipInfo projectInfo;
    public MediaScannerConnection mediaScanner;
    public View timelineView;
    public InspectorRoom inspectorRoom;
    public View contentView2;
    public Handler handler;
    public ViewSwitcher viewSwitcher;
    public TextView controller;
    public EditorStage activeStage;
    public SettingsSession settingsPanel;
    public boolean isPanelShown;
    public TrackPair rulerTrack;
    public ArrayList<TrackPair> audioTracks;
    public ObservableScrollView trackScrollView;
    public LibraryPanel panelManager;
    public TimelineController editorPanel;
    public TrimController clipPanel;
    public boolean hasResult = false;
    public long lastTouchTime = 0L;
    public final ControlBar.Animator controlBarAnimator;
    public final List<Availability> visibilityListeners;
    public DialogManager.State dialogState;
    public boolean isTabSwitching;
    public KenBurnsDialog activeDialog2;
    public final View.OnTouchListener touchListener;
    public long sessionMillis;
    public long resumeTimeMillis;
    public final EventBus.Listener editEventListener;
    public EventBus.Listener extraEventListener;
    public final EventBus.Listener panelEventListener;
    public final TimelineController.ReadyCallback previewListener;
    public final EventBus.Listener trackEventListener;
    public final Deque<PendingAction> taskStack;
    public int selectedTabId;
    public int tabScrollPosition;
    public final Deque<PendingAction> pendingTasks;
    public final AudioMixingDialog.VolumeListener volumeListener;
    public final VolumeDialog.VolumeController volumeController;
    public final KenBurnsDialog.MotionListener motionListener;

    private class ControlPanelSetup implements PendingAction {
        /**
         * The constructor shows the control panel and execute hides it again when the task is
         * popped. Both check for null because editorPanel is nulled in onDestroy.
         */
        public ControlPanelSetup(View view, PipTimelineMode mode) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).showControlPanel(view, mode);
            }
        }

        @Override
        public void execute(Runnable onPopRun) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).hideControlPanel();
            }
        }
    }

    public class CropSession implements PendingAction {
        /**
         * Creating the task starts the session and binds the back button to cancel it.
         */
        public CropSession(View focusView, TimelineUnit unit) {
            EditorActivity.getSessionController(EditorActivity.this).beginSession();
            findViewById(com.torletro.powerdirector.DRA140414_02.R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            EditorActivity.showUnitSession(EditorActivity.this, focusView, unit, true);
        }

        @Override
        public void execute(Runnable onPopRun) {
            // onPopRun is handed on, to run after the panel has closed. It may be null when popped
            // from onBackPressed.
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, onPopRun));
        }
    }

    public interface EditorStage extends PendingAction {
        void start();
        void finish();
        void addItem(LibraryListAdapter2 item);
        boolean canSelect(LibraryListAdapter2 item);
    }

    public interface PendingAction {
        /**
         * Called when the action is popped off the task stack. onPopRun may be null.
         */
        void execute(Runnable onPopRun);
    }

    private class TabSwitchTask extends BaseTab {
        public TabSwitchTask() {
            super();
        }

        @Override
        public void execute(Runnable onPopRun) {
            // The list is scrolled back to 0 before the base close logic runs.
            EditorActivity.getLibraryTabs(EditorActivity.this).scrollTo(0);
            super.execute(onPopRun);
        }

        @Override
        public void start() {
            super.start();
            EditorActivity.getLibraryTabs(EditorActivity.this).selectTab(com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
            // The saved scroll is reused only when the last selected tab is tab_title. Switching
            // from another tab records tab_title and starts at scroll 0.
            if (com.torletro.powerdirector.DRA140414_02.R.id.tab_title != EditorActivity.getSelectedTabId(EditorActivity.this)) {
                EditorActivity.setSelectedTabId(EditorActivity.this, com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
                EditorActivity.setTabScrollPosition(EditorActivity.this, 0);
            } else {
                EditorActivity.getLibraryTabs(EditorActivity.this).scrollTo(EditorActivity.getTabScrollPosition(EditorActivity.this));
            }
            EditorActivity.updateTrackVisibility(EditorActivity.this, 0, 0, View.GONE);
        }
    }

    private class TrackPair {
        public int height;
        public final View firstView;
        public final View secondView;

        public TrackPair(int id1, int id2) {
            this(EditorActivity.this.findViewById(id1), EditorActivity.this.findViewById(id2));
        }

        public TrackPair(View firstView, View secondView) {
            this.firstView = firstView;
            this.secondView = secondView;
        }

        public int getHeight2() {
            return height;
        }

        /**
         * Only the layout params are changed here. requestLayoutAll must follow for the new height
         * to take effect.
         */
        public void setHeight(int height) {
            this.height = height;
            this.firstView.getLayoutParams().height = height;
            this.secondView.getLayoutParams().height = height;
        }

        public void setVisibility3(int visibility) {
            this.firstView.setVisibility(visibility);
            this.secondView.setVisibility(visibility);
        }

        public View getFirstView() {
            return firstView;
        }

        public View getSecondView() {
            return secondView;
        }

        /**
         * Visibility is read from firstView only. setVisibility3 keeps both views equal.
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
    }

    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        public VoiceRecordListener() {}

        @Override
        public void onElapsed(long millis) {
            // ignore
        }

        @Override
        public void onLevel(int level) {
            // Level and file callbacks are moved onto the main thread before they reach the UI.
            // Status errors go straight to the EventBus.
            App.runOnMainThread(new EditorIntRunnable(this, level));
        }

        @Override
        public void onFileReady(String path) {
            App.runOnMainThread(new EditorStringRunnable(this, path));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.dispatch(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    postDelayedTask(new RateDialog(this), 500L);
                }
                return;

            case 1001:
                // A refused authorization resets the drive state, signs out and leaves the current
                // screen. A granted one opens the folder view.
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
                   // The returned data URI wins. cameraUri, which is kept across recreation by
                   // onSaveInstanceState, is the fallback when the camera returns no data.
                   Uri uri = null;
                   if (data != null && data.getData() != null) {
                       // Video captured and saved to fileUri specified in the Intent
                       uri = data.getData();
                   }
                   else {
                       // Video captured and saved to fileUri specified in the Uri
                       uri = cameraUri;
                   }
                   if (uri != null) {
                       scanMediaFile(uri);
                       String path = FileUtils.getPathFromUri(getApplicationContext(), uri);
                       if (path != null) {
                           // A result can arrive with no library stage open, so a MediaTab is
                           // pushed first to give the selection a target.
                           if (null == activeStage) {
                               pushTask(new MediaTab());
                           }
                           if (activeStage instanceof PipVideoTab) {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_pip_video, path);
                           } else {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_video, path);
                           }
                           // The remembered tab is always tab_video with scroll 0, even when the
                           // PiP video tab was the one selected above.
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
                   if (uri != null) {
                       scanMediaFile(uri); // For gallery update
                       String path = FileUtils.getPathFromUri(getApplicationContext(), uri);
                       if (path != null) {
                           if (null == activeStage) {
                               pushTask(new MediaTab());
                           }
                           if (activeStage instanceof PipPhotoTab) {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_pip_photo, path);
                           } else {
                               panelManager.selectTabByName(com.torletro.powerdirector.DRA140414_02.R.id.tab_photo, path);
                           }
                           // The remembered tab is always tab_photo with scroll 0, even when the
                           // PiP photo tab was the one selected above.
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
            if (resultCode != RESULT_OK) {
                // The error dialog reuses request code 1002, so its result comes back to this
                // case. A code of 0 is success in GoogleApiAvailability and is not logged.
                int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 1002).show();
                } else if (errorCode != 0) {
                    Log.d(LOG_TAG, "Unknown Google Play Service Error");
                }
            }
            break;
            default:
                // Codes not listed, such as 48159 from openFeedback2, go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first step that consumes it: pending project, task stack, toolbar
        // popup, timeline selection. Only then does the activity finish.
        if (hasPendingProject()) {
            clearPendingProject();
            return;
        }

        // peek reads the head of taskStack before popTask removes it, so the popped task can still
        // be inspected below.
        PendingAction task = taskStack.peek();
        // The library tab and scroll position are kept only when a tab is closed with nothing
        // pending. TabSwitchTask later restores that scroll if the same tab is chosen again.
        if (task instanceof BaseTab && !((BaseTab) task).hasPendingItems()) {
            selectedTabId = panelManager.getSelectedTabId();
            tabScrollPosition = panelManager.getGridScrollX();
        }
        final boolean finished = popTask((Runnable) null);
        if (finished) {
            if (task instanceof ColorPresetTab) {
                //update ui effect control bar
                ensureVisiblePanel();
                showEffect(getCurrentEffectTab(), EffectAdjustPanel.EffectType.ColorAdj, null);
            }
            else if (task instanceof ControlPanelSetup) {

                hideOverlay();
            }
            return;
        }

        if (clipEditor.setPopupVisible(true)) {
            return;
        }

        if (editorPanel.hasSelection()) {
            EventBus.dispatchNow(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            return;
        }

        // hasResult is set by saveProjectInfo, so any save, even a failed one, makes the caller
        // see RESULT_OK.
        if (hasResult) {
            setResult(RESULT_OK);
        }
        setReadyState(false);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Preview stops only when the device turns to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TimelineController panel = editorPanel;
            if (panel != null) {
                panel.stopPreview();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new UiHandler();
        initProjectInfo(savedInstanceState);

        // Initialize all views
        initViews();

        // The EventBus must be acquired before the panels are built. onDestroy releases it after
        // the last dispatch.
        EventBus.acquire();

        // Timeline track limits are set from device features before any panel that builds a
        // timeline is created.
        Timeline.init(DeviceFeatures.getMaxPipTrackCount(), DeviceFeatures.getMaxAudioTrackCount());

        // Initialize panels
        panelManager = new LibraryPanel(this);
        editorPanel = new TimelineController(this);
        editorPanel.setReadyCallback(previewListener);
        clipPanel = new TrimController(this, new TimelineSelectionController(editorPanel));

        clipEditor = new EditorToolbarController(this, editorPanel);

        DriveManager.getInstance().init(this);

        // --- Dialog initialization ---
        dialogManager = new DialogManager(this);
        // Voice recorder
        recorderListener = new VoiceRecordListener();
        voiceRecorder = new VoiceRecorder();
        voiceRecorder.addListener(recorderListener);

        // Initialize panel UI
        bindTimeline(editorPanel);
        initPanels();
        initTimeline();
        initLayout();
        connectMediaScanner();

        // The project is loaded last, once views, panels and the media scanner are ready.
        loadProjectFromIntent(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        VoiceRecorder recorder = voiceRecorder;
        if (recorder != null) {
            // Recording is cancelled before the listener is removed, so a final callback can still
            // reach it.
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
        TimelineController panel = editorPanel;
        if (panel != null) {
            panel.releaseResources();
            editorPanel = null;
        }
        EditorToolbarController toolbar = clipEditor;
        if (toolbar != null) {
            toolbar.release();
            clipEditor = null;
        }
        DialogManager dialogs = dialogManager;
        if (dialogs != null) {
            dialogs.release(false);
            dialogManager = null;
        }
        DriveManager.getInstance().clearEditorActivity();
        removeLayoutListener();
        logVoiceOverAction();
        visibilityListeners.clear();
        // The thumbnail release is dispatched while the EventBus is still acquired.
        EventBus.dispatchNow(EventBus.EventType.RELEASE_THUMBNAIL_MANAGER);
        TrimController trim = clipPanel;
        if (trim != null) {
            trim.releaseAll();
            clipPanel = null;
        }
        MediaScannerConnection connection = mediaScanner;
        if (connection != null) {
            connection.disconnect();
            mediaScanner = null;
        }
        EventBus.release();

        timelineView = null;
        inspectorRoom = null;

        // Pending posts are dropped so that nothing runs against the nulled fields after destroy.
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
        TimelineUnit unit = getCurrentUnit();
        if (unit != null) {
            TimelineClip clip = unit.getTimelineClip();
            if (clip instanceof VideoClip) {
                VideoClip videoClip = (VideoClip) clip;
                Stabilization stabilize = videoClip.getStabilization();
                if (stabilize != null) {
                    if (stabilize.isNoCut()) {
                        videoClip.setStabilization((Stabilization) null);
                    }
                    else if (stabilize.isEnabled()) {
                        // isTabSwitching marks that stabilization was switched off here, so
                        // onResume turns it back on. A no-cut stabilization is removed outright
                        // and is not restored.
                        isTabSwitching = true;
                        stabilize.setEnabled(false);
                        videoClip.setStabilization(stabilize);
                    }
                }
            }
        }

        // clipPanel, editorPanel and panelManager are used without null checks here. They are set
        // in onCreate and nulled only in onDestroy.
        clipPanel.trimTrackState();
        editorPanel.cancelPlayback();
        panelManager.performItemAction();
        togglePlayback();

        View view = contentView2.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.effect_adjust_view);
        if (view instanceof EffectAdjustView) {
            ((EffectAdjustView) view).onPause();
        }
        // If onResume never ran, the duration is 0. Otherwise it is wall-clock time since resume,
        // reported in whole seconds. For example, 95,400 ms becomes 95 s because integer division
        // truncates.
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
        TrimController trim = clipPanel;
        if (trim != null) {
            trim.stopTimeline();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        dismissRemindPermissionDialog();

        // cameraUri is restored so that a camera result delivered after recreation can still be
        // resolved.
        if (savedInstanceState.containsKey(CAMERA_URI)) {
            cameraUri = (Uri) savedInstanceState.getParcelable(CAMERA_URI);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TimelineUnit unit = getCurrentUnit();
        if (unit != null) {
            TimelineClip clip = unit.getTimelineClip();
            if (clip instanceof VideoClip) {
                VideoClip videoClip = (VideoClip) clip;
                Stabilization stabilize = videoClip.getStabilization();
                // Stabilization is re-enabled only if onPause disabled it, so a clip the user left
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
            // Controls are reshown only when a settings panel is open. Any throwable is logged and
            // resume goes on.
            if (settingsPanel != null) {
                try {
                    ControlBar.Animator controlBar = controlBarAnimator;
                    controlBar.showControlsNow();
                    controlBar.showControls();
                } catch (Throwable thr) {
                    Log.e(LOG_TAG, "Throwable : " + thr);
                }
            }
        }
        View view = contentView2.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.effect_adjust_view);
        if (view instanceof EffectAdjustView) {
            ((EffectAdjustView) view).onResume();
        }
        EditorToolbarController toolbar = clipEditor;
        if (toolbar != null) {
            toolbar.updateEditNew();
        }

        // Sign-in is initialized on every resume.
        SignInManager.getInstance().init(this);
    }

    /**
     * The clears run after super so that they also drop the state super just wrote, including the
     * view hierarchy. When storage is low and Endpoint is the top task, or a KenBurns dialog is
     * open, nothing is restored on recreation, including cameraUri and projectInfo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Uri uri = cameraUri;
        if (uri != null) {
            outState.putParcelable(CAMERA_URI, uri);
        }
        if (saveProjectInfo()) {
            outState.putParcelable(PROJECT_INFO, projectInfo);
        }
        super.onSaveInstanceState(outState);
        if (StorageUtils.isStorageLow() && isTopTask(Endpoint.class)) {
            outState.clear();
        }
        if (activeDialog2 != null) {
            outState.clear();
            // activeDialog2 is reset so that the next save, with no dialog open, keeps its state.
            activeDialog2 = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionPreferences ap = new ActionPreferences();
        ap.checkNewExpiry();
    }

    @Override
    public void onStop() {
        // Selection is released before the activity stops.
        clipPanel.releaseSelection();
        super.onStop();
    }

    public final void toggleTrimPlayback() {
        // The toggle is ignored while a background job holds the busy flag.
        if (isBusy()) {
            return;
        }
        // With the timeline panel shown, playback seeks to the last touch time and the state is
        // set to not playing. Otherwise it resumes and the state is set to playing.
        if (clipPanel.hasTimelinePanel()) {
            clipPanel.hideTimelinePanel();
            clipPanel.seekByCurrent(lastTouchTime);
            clipPanel.refreshPlayback();
            postUpdateState(false);
        } else {
            clipPanel.resumePlayback();
            postUpdateState(true);
        }
    }

    public final void requestVoiceRecording() {
        if (PermissionHelper.hasPermission(this, AppPermission.MICROPHONE)) {
            ThumbnailScrollPanel.show();
        } else {
            showAudioRecordPermissionDialog();
        }
    }

    public final void processPendingRecording() {
        dismissToolbarIfShown();
        // Runs only for a pending project and when not busy. The button is disabled and busyFlag
        // set before the chain starts, so a second tap does nothing.
        if (hasPendingProject() && !isBusy()) {
            findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(false);
            busyFlag = true;
            // One single-thread executor is shared by the restart and prepare steps, so they run
            // in order.
            ExecutorService e = Executors.newSingleThreadExecutor();
            k.a.j_2 task = new k.a.a.a_2(e).a(new RestartVoiceRecordingTask(this)).a(new PrepareTaskFactory(this, e));
            task.a(new PostRenderCallback(this));
            task.a(new ErrorHandler(this));
        }
    }

    public final void dismissRemindPermissionDialog() {
        String name = RemindPermissionDialog.class.getName();
        if (isFragmentShown(name)) {
            Fragment fragment = getFragmentByTag(name);
            if (fragment != null) {
                ((RemindPermissionDialog) fragment).getDialog().cancel();
                removeFragmentByTag(name);
                // The deferred action runs one second after the dialog is removed, on the looper
                // of the calling thread.
                new Handler().postDelayed(new EditorDeferredAction(this), 1000L);
            }
        }
    }

    public void showSpeedControlPanel(View anchor) {
        dismissToolbarIfShown();
        showTrackIfEnabled(DialogManager.PanelType.VIDEO_SPEED);
        // A speed session is pushed only when the tail of taskStack is not one already, so
        // repeated taps do not stack duplicates.
        if (!(taskStack.peekLast() instanceof SpeedSession)) {
            pushTask(new SpeedSession(anchor));
        }
    }

    public void showStabilizeControlPanel(View anchor) {
        dismissToolbarIfShown();
        showTrackIfEnabled(DialogManager.PanelType.VIDEO_STABILIZE);
        // A stabilize session is pushed only when the tail of taskStack is not one already.
        if (!(taskStack.peekLast() instanceof StabilizeSession)) {
            pushTask(new StabilizeSession(anchor));
        }
    }

    public void stabilizeClip(View view) {
        if (editorPanel == null)
            return;
        // Without a view, the selected unit is checked. With one, the unit tagged on the view is
        // checked. Only video clips go on, and the view is passed through as is, even when null.
        if (view == null) {
            TimelineUnit unit = getCurrentUnit();
            if (unit == null)
                return;
            TimelineClip clip = unit.getTimelineClip();
            if (clip == null)
                return;
            if (!(clip instanceof VideoClip))
                return;
        }
        else {
            TimelineUnit unit = (TimelineUnit) view.getTag(com.torletro.powerdirector.DRA140414_02.R.id.timeline_unit);
            if (unit == null)
                return;
            TimelineClip clip = unit.getTimelineClip();
            if (clip == null)
                return;
            if (!(clip instanceof VideoClip))
                return;
        }
        editorPanel.stabilizeView(view);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // The timeline is refreshed after every launch for a result.
        runOnUiThread(new RefreshTimelineRunnable(this));
    }

    public void hideOverlay() {
        TimelineController panel = editorPanel;
        if (panel == null) {
            return;
        }
        panel.hideControlOverlay();
    }

    public void showReverseDialog() {
        if (editorPanel == null) {
            return;
        }
        final TimelineUnit unit = getCurrentUnit();
        if (unit == null) {
            return;
        }
        TimelineClip clip = unit.getTimelineClip();
        if (clip == null) {
            return;
        }
        boolean reversed;
        String filePath;

        // Only video and audio clips can be reversed. Other clip types return without a dialog.
        if (clip instanceof VideoClip) {
            VideoClip videoClip = (VideoClip) clip;
            reversed = videoClip.isReverse();
            filePath = videoClip.getReverseSourcePath();
        }
        else if (clip instanceof AudioClip) {
            AudioClip audioClip = (AudioClip) clip;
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

    public final boolean saveProjectInfo() {
        // hasResult is set even when createProjectInfo returns null. The return value reports only
        // whether there is project info to save.
        hasResult = true;
        Timeline ts = editorPanel.getTimelineState();
        projectInfo = ProjectManager.createProjectInfo(projectInfo, ts);
        return projectInfo != null;
    }

    public void scrollToTracks() {
        ScrollView scroller = (ScrollView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_of_not_main);
        scrollTracks(scroller);
    }

    public TimelineUnit getCurrentUnit() {
        return editorPanel == null ? null : editorPanel.getSelectedUnit();
    }

    public void ensureVisiblePanel() {
        TimelineController panel = editorPanel;
        if (panel == null) {
            return;
        }
        // The touched view is released only when no clip view is found.
        if (panel.findClipView() == null) {
            editorPanel.releaseTouchedView();
        }
    }

    public View getCurrentView() {
        return editorPanel == null ? null : editorPanel.findClipView();
    }

    public void openFeedback2() {
        Intent intent = new Intent();
        intent.setClass(this, EditFeedbackActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", projectInfo);
        startActivityForResult(intent, 48159);
    }

    public TimelineTrack getTimelineController() {
        return editorPanel == null ? null : editorPanel.getClipTrack();
    }
}
