package com.torletro.powerdirector;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.ViewSwitcher;
import app.editor.BaseActivity;
import app.editor.CropBackClickListener;
import app.editor.EditorActivityTaskRunnable;
import app.editor.EditorIntRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.InvalidateClipsTask;
import app.editor.MediaScanListener;
import app.editor.MediaScanRetryRunnable;
import app.editor.MissingClipsDialogListener;
import app.editor.ProjectLoadCallback;
import app.editor.RecordingFailCallback;
import app.editor.RecordingPrepareTask;
import app.editor.RecordingStartCallback;
import app.editor.RunAfterCloseRunnable;
import app.editor.RunWhenReadyTask;
import app.editor.ScrollToEndRunnable;
import app.editor.ShowCutPanelTask;
import app.editor.ShowPanelTask;
import app.editor.TimelineLayout;
import app.editor.audio.AudioController;
import app.editor.hint.HintManager;
import app.editor.library.model.BuiltInEntry;
import app.editor.library.model.FileEntry;
import app.editor.library.model.LibraryEntry;
import app.library.ui.CloudStickerLibrary;
import app.library.ui.LibraryListAdapter2;
import app.editor.preview.EditSession;
import app.editor.preview.TrimController;
import app.editor.project.Project;
import app.editor.project.TimelineLoader;
import app.iap.Analytics;
import app.iap.DeviceCapabilityManager;
import app.iap.VoiceRecorder;
import app.editor.preview2.TimelineController;
import app.editor.EditorDragListener;
import app.clip.fx.PipTimelineController;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.media.cache.CachePaths;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.StabilizeSetting;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.Transition;
import app.diagnostics.AsyncCallback;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.InspectorRoom;
import com.torletro.stabilizer.StabilizerProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, SpeedControlFragment.SpeedControlHost,
        EffectFragment.EffectHost, BlendingFragment.BlendingHost, EffectAdjustFragment.ProviderHost,
        AudioMixingDialog.VolumeListenerProvider, VolumeDialog.VolumeHost, KenBurnsDialog.ListenerProvider,
        KenBurnsFragment.RoiListenerProvider {
    public AudioController audioController;
    public VoiceRecorder voiceRecorder;
    public HintManager hintManager;
    public View recordingView;
    public View contentPanel;
    public InspectorRoom inspectorRoom;
    public View panelContainer;
    public Handler handler;
    public EditSession activeSession;
    public ViewSwitcher viewSwitcher;
    public EditorStage activeStage;
    public View[] trackViews;
    public TimelineController timelineController;
    public TrimController clipPanel;
    public boolean isFirstLaunch = true;
    public String recordedFilePath = null;
    public volatile boolean isRecording = false;
    public volatile boolean isRecordingStopped = false;
    public long recordingStartTime = 0L;
    public long recordingEndTime = 0L;
    public long recordingLimitTime = 0L;
    public final List<ActiveListener> activeListeners;
    public boolean hintBlocked;
    public HintManager.HintDialog hintDialog;
    public final View.OnTouchListener previewTouchListener;
    public ResultCallback<Object, Exception> resultCallback;
    public final EventBus.Subscriber projectSubscriber;
    public final EventBus.Subscriber playbackSubscriber;
    public final EventBus.Subscriber exportSubscriber;
    public final EventBus.Subscriber librarySubscriber;
    public final EventBus.Subscriber timelineSubscriber;
    public final EventBus.Subscriber recordingSubscriber;
    public final EventBus.Subscriber settingsSubscriber;
    public final Deque<PendingAction> pendingActions;

    /**
     * The constructor opens the control panel and execute closes it. Both do nothing without a
     * timeline controller. The callback is not invoked.
     */
    private class ControlPanelSetup implements PendingAction {
        @Override
        public void execute(Runnable callback) {
            if (accessTimelineController(EditorActivity.this) != null) {
                accessTimelineController(EditorActivity.this).closeControlPanel();
            }
        }

        public ControlPanelSetup(View view, PipTimelineController pipController) {
            if (accessTimelineController(EditorActivity.this) != null) {
                accessTimelineController(EditorActivity.this).openControlPanel(view, pipController);
            }
        }
    }

    /**
     * Two views that always share height and visibility. Visibility is read from the first view
     * only.
     */
    private class TrackPair {
        public int height;
        public final View firstView;
        public final View secondView;

        public TrackPair(int firstViewId, int secondViewId) {
            this(EditorActivity.this.findViewById(firstViewId), EditorActivity.this.findViewById(secondViewId));
        }

        /**
         * Changes only the layout params. requestLayoutAll is needed for the new height to take
         * effect.
         */
        public void setHeight(int height) {
            this.height = height;
            firstView.getLayoutParams().height = height;
            secondView.getLayoutParams().height = height;
        }

        public void setVisibility(int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }

        public View getFirstView() {
            return firstView;
        }

        public int getVisibility() {
            return firstView.getVisibility();
        }

        public void requestLayoutAll() {
            View first = firstView;
            if (first != null) {
                first.requestLayout();
            }
            View second = secondView;
            if (second != null) {
                second.requestLayout();
            }
        }

        public TrackPair(View firstView, View secondView) {
            this.firstView = firstView;
            this.secondView = secondView;
        }

        public int getHeight2() {
            return height;
        }

        public View getSecondView() {
            return secondView;
        }
    }

    private class TabSwitchTask extends BaseTab {
        public TabSwitchTask() {
            super(null);
        }

        @Override
        public void execute(Runnable callback) {
            // The scroll offset is reset before the base class handles the action.
            accessTabs(EditorActivity.this).setScrollOffset(0);
            super.execute(callback);
        }

        /**
         * The saved scroll offset is restored only if the title tab was already selected.
         * Otherwise the title tab is recorded with offset 0.
         */
        @Override
        public void start() {
            super.start();
            accessTabs(EditorActivity.this).selectTab(R.id.tab_title);
            if (R.id.tab_title == accessSelectedTabId(EditorActivity.this)) {
                accessTabs(EditorActivity.this).setScrollOffset(accessSavedTabOffset(EditorActivity.this));
            } else {
                accessSetSelectedTabId(EditorActivity.this, R.id.tab_title);
                accessSetSavedTabOffset(EditorActivity.this, 0);
            }
            accessShowPanelState(EditorActivity.this, 0, 0, View.GONE);
        }
    }

    /**
     * The constructor clears the track selection, wires the back button and shows the clip panel.
     * execute finishes the session and runs the callback once it has closed.
     */
    public class CropSession implements PendingAction {
        public CropSession(View anchor, TrackClip clip) {
            accessTimelineTrack(EditorActivity.this).resetSelection();
            EditorActivity.this.findViewById(R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CropBackClickListener(this, EditorActivity.this));
            accessShowClipPanel(EditorActivity.this, anchor, clip, true);
        }

        @Override
        public void execute(Runnable callback) {
            EditorActivity.this.finishSession(new RunAfterCloseRunnable(this, callback));
        }
    }

    /**
     * Fullscreen editing begins in the constructor and ends in execute. The callback is not
     * invoked.
     */
    public class DeferredEditAction implements PendingAction {
        public DeferredEditAction() {
            accessBeginFullscreenEdit(EditorActivity.this);
        }

        @Override
        public void execute(Runnable callback) {
            accessEndFullscreenEdit(EditorActivity.this);
        }
    }

    public interface EditorStage extends PendingAction {
        void finish();

        void addItem(LibraryListAdapter2 item);

        boolean canSelect(LibraryListAdapter2 item);

        void start();
    }

    public interface PendingAction {
        void execute(Runnable callback);
    }

    public class VoiceRecordListener implements VoiceRecorder.Listener {
        public VoiceRecordListener() {}

        /**
         * Level and file callbacks are posted through App. Status is posted asynchronously through
         * EventBus.
         */
        @Override
        public void onLevel(int level) {
            App.post(new EditorIntRunnable(this, level));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String tempFile) {
            App.post(new EditorStringRunnable(this, tempFile));
        }

        @Override
        public void onElapsed(long elapsedTime) {}
    }

    public interface ActiveListener {
        void onActiveChanged(boolean isActive);
    }

    /**
     * A missing panel is skipped. The dimension is converted to pixels before it is applied to
     * both views.
     */
    public final void updateTrackHeight(int channel, int heightResource) {
        if (isPanelMissing(channel)) {
            return;
        }
        getPanel(channel).setHeight(getResources().getDimensionPixelSize(heightResource));
        getPanel(channel).requestLayoutAll();
    }

    public final void runOnUi(Runnable body) {
        runOnUiThread(new EditorActivityTaskRunnable(this, body));
    }

    public static boolean isSelectableItem(LibraryEntry entry) {
        if (entry == null) {
            return false;
        }
        // Reads as (FileEntry and not a downloaded cloud sticker) or BuiltInEntry. Null and every
        // other entry type are not selectable.
        return entry instanceof FileEntry && !isCloudItem(entry) || entry instanceof BuiltInEntry;
    }

    /**
     * Silently skipped when the UI is not ready or hints are blocked. Open popups are closed
     * before the hint appears.
     */
    public final void showHint(HintManager.HintType type) {
        if (!isUiReady()) {
            return;
        }
        if (hintBlocked) {
            return;
        }
        dismissPopups();
        hintDialog = hintManager.show(type, getFragmentManager());
    }

    public final void updateTrackLayoutFor(TimelineEditor timeline) {
        boolean largeTracks = false;
        int audioVisibility = getSecondaryVisibility(0);
        // Defaults are 3 rows, side margins on and small tracks. The branches below only lower or
        // switch these.
        int trackRowCount = 3;
        int rowsWithAudio = 2;
        boolean sideMargins = true;
        // This branch applies when both secondary panels are gone. Only pip panels 2 and up are
        // toggled, and one empty track past the last used one stays visible. For example, last
        // used track 1 gives 2, so panel 2 is shown.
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
            // With nothing beyond pip 0 in use, the rows are 2, or 3 with audio, and the margins
            // follow whether audio exists.
            if (lastTrack < 1) {
                sideMargins = hasAudio;
                trackRowCount = rowsWithAudio;
            }
        } else {
            // This is reached only when panel 0 is gone and both secondary panels are visible.
            trackRowCount = 2;
        }
        applyTimelineDimens(largeTracks, sideMargins, trackRowCount);
    }

    public final void addVisibilityListener(ActiveListener listener) {
        activeListeners.add(listener);
    }

    /**
     * The range is updated only while recording and while the clip panel is showing.
     */
    public final void updateRecordingProgress(long position) {
        if (isRecordingActive() && clipPanel.isShowing()) {
            timelineController.setRecordingRange(recordingStartTime, position);
        }
    }

    @Override
    public KenBurnsFragment.RoiListener getRoiListener() {
        EditSession session = this.activeSession;
        return session != null ? session.getRoiListener() : null;
    }

    /**
     * Ignored while the preview or project is busy. A missing recorder or a failed prepare shows a
     * toast and leaves all state unchanged.
     */
    public final void startVoiceRecording(View view, long startTime, long endTime, int trackIndex) {
        if (!isPreviewBusy() && !isProjectBusy()) {
            VoiceRecorder recorder = voiceRecorder;
            if (recorder == null) {
                App.showToast(R.string.text_message_error_setup_audio_recorder);
                return;
            }
            if (!recorder.prepare(getBaseContext() != null ? getApplicationContext() : null)) {
                App.showToast(R.string.text_message_error_setup_audio_recorder);
                return;
            }
            dismissPopups();
            setControlsLocked(true);
            audioController.setRecording(true);
            if (trackIndex != -1) {
                timelineController.setRecordingTrack(trackIndex);
            }
            // The recording range starts empty at startTime and grows through
            // updateRecordingProgress.
            timelineController.setRecordingRange(startTime, startTime);
            // Flags are reset before the asynchronous preparation starts, so the callbacks see a
            // fresh state.
            setRecordingStarted(false);
            isRecording = true;
            isRecordingStopped = false;
            // A new single-thread executor is created for every recording attempt.
            ExecutorService service = Executors.newSingleThreadExecutor();
            k.a.j_2 promise = new k.a.a.a_2(service).a(new RecordingPrepareTask(this, startTime));
            promise.a(new RecordingStartCallback(this, view, startTime, endTime));
            promise.a(new RecordingFailCallback(this, view, startTime, endTime));
        }
    }

    public View getTrackView(int channel) {
        TrackPair panel = getSecondaryPanel(channel);
        if (panel == null) {
            return null;
        }
        return panel.getFirstView();
    }

    public final void setTrackVisibility(int channel, int visibility) {
        if (isSecondaryPanelMissing(channel)) {
            return;
        }
        getSecondaryPanel(channel).setVisibility(visibility);
    }

    public final void beginRecording(View view, long startTime, long endTime) {
        if (voiceRecorder == null) {
            return;
        }
        recordingView = view;
        // Cleared so a path from an earlier recording is not taken for this one.
        recordedFilePath = null;
        recordingStartTime = startTime;
        recordingEndTime = endTime;
        // The limit starts equal to the requested end time.
        recordingLimitTime = endTime;
        setRecordingStarted(true);
        showRecordingControls(true);
        setRecordingIndicator(true);
        voiceRecorder.start();
    }

    /**
     * Does nothing once the view is scrolled. The scroll runs 125 ms later rather than
     * immediately.
     */
    public void scrollDownIfAtTop(ScrollView view) {
        if (view.getScrollY() > 0) {
            return;
        }
        postDelayedTask(new ScrollToEndRunnable(this, view), 125L);
    }

    public void showClipEditor(View view, TrackClip clip) {
        App.post(new ShowPanelTask(this, view, clip));
    }

    public void showCutEditor(View view, TrackClip clip, CutConfig cutConfig) {
        App.post(new ShowCutPanelTask(this, view, clip, cutConfig));
    }

    public void runWhenReady(Runnable runnable) {
        App.post(new RunWhenReadyTask(this, runnable));
    }

    /**
     * Only an existing FileEntry whose file name is a key in the downloaded cloud stickers counts.
     * The match is by name, not full path. Any exception counts as not cloud.
     */
    public static boolean isCloudItem(LibraryEntry entry) {
        if (entry == null) {
            return false;
        }
        if (entry instanceof FileEntry) {
            String path = ((FileEntry) entry).getFilePath();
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

    /**
     * A null uri is not scanned. A retry is posted 500 ms later instead.
     */
    public final void scanMedia(Uri uri) {
        if (uri != null) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{uri.getPath()}, null, new MediaScanListener(this));
        } else {
            postDelayedTask(new MediaScanRetryRunnable(this), 500L);
        }
    }

    public void openTransitionLibrary(Transition transition) {
        // Ignored when a transition session or deferred edit is already at the top, so a second
        // one is never stacked.
        if (!isTopTask(TransitionSession.class) && !isTopTask(DeferredEditAction.class)) {
            Analytics.logEvent("edit_open_transition_library", new HashMap<>());
            pausePreview();
            pushTask(new TransitionSession(transition));
        }
    }

    public final void loadProject(Project project, Bundle bundle) {
        // A non-null bundle only selects the restore path. Its contents are not read here.
        boolean restore = bundle != null;
        ProgressDialog dialog = ProgressDialog.show(this, null,
                App.getStringRes(R.string.Please_wait), true);
        ProjectLoadCallback callback = new ProjectLoadCallback(this, dialog, project);
        if (restore) {
            Log.v("EditorActivity", " > restore Timeline from last saved state.");
            TimelineLoader.restore(project, callback);
        } else {
            TimelineLoader.load(project, callback);
        }
    }

    public final void checkStabilizerData(TimelineEditor timeline, AsyncCallback<Void, Void> callback) {
        HashMap<MediaClip, Integer> clipTracks = timeline.getMediaTrackMap();
        // A null or empty map reports unchanged without touching any clip.
        if (clipTracks == null || clipTracks.size() == 0) {
            callback.onUnchanged();
            return;
        }
        // Holds track values, so it can repeat a track when several of its clips are invalidated.
        ArrayList<Integer> invalidated = new ArrayList<>();
        for (Map.Entry<MediaClip, Integer> entry : clipTracks.entrySet()) {
            MediaClip clip = entry.getKey();
            if (clip.getStabilizeSetting() == null) {
                continue;
            }
            String path = clip.getFilePath();
            if (!new File(path).exists()) {
                continue;
            }
            try {
                // A cache path with no '.' makes substring throw. The catch then leaves that clip
                // unchanged.
                String cachePath = CachePaths.getCacheFile(new File(path)).toString();
                // stabilizer data sits beside the cache file with a ".stbl" extension
                String dataPath = cachePath.substring(0, cachePath.lastIndexOf('.')).concat(".stbl");
                File dataFile = new File(dataPath);
                boolean exists = dataFile.exists();
                // Stabilizer data is kept only when the file exists and StabilizerProcessor
                // accepts it for this clip. Otherwise the setting is cleared, any stale file is
                // deleted and the clip's track value is recorded.
                if (exists && StabilizerProcessor.querySuitableDataFile(path, dataPath)) {
                    continue;
                }
                clip.setStabilizeSetting((StabilizeSetting) null);
                if (exists) {
                    dataFile.delete();
                }
                invalidated.add(entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Exactly one callback runs. The project is saved silently only when some clip lost its
        // stabilizer data.
        if (invalidated.size() == 0) {
            callback.onUnchanged();
        } else {
            App.post(new InvalidateClipsTask(this, invalidated));
            EventBus.post(EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
            callback.onChanged();
        }
    }

    public final void showMissingClipsDialog(ArrayList<String> missingPaths, TimelineEditor timeline, boolean flag) {
        if (missingPaths == null) {
            return;
        }
        if (missingPaths.isEmpty()) {
            return;
        }
        if (!isUiReady()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleText(getString(R.string.app_name));
        // The plural message is used when more than one clip is missing.
        dialog.setMessage(getString(missingPaths.size() > 1 ? R.string.load_project_clips_missing
                : R.string.load_project_clip_missing));
        StringBuilder builder = new StringBuilder();
        for (String path : missingPaths) {
            builder.append(path);
            builder.append("\n");
        }
        // Drops the trailing newline. The list is known to be non-empty here, so one is always
        // present. For example, ["a", "b"] gives "a\nb".
        builder.deleteCharAt(builder.length() - 1);
        dialog.setDetail(builder.toString());
        dialog.setButtonListeners(new MissingClipsDialogListener(this, flag, timeline, dialog), null, null, null);
        // The dialog can be closed only through its buttons.
        dialog.setCancelable(false);
        dialog.setButtonLabels(Integer.valueOf(R.string.btn_ok), null, null,
                Integer.valueOf(R.string.btn_detail));
        dialog.show(getFragmentManager(), null);
        // Runs only when the dialog was actually shown.
        updateTrackLayoutFor(timeline);
    }

    public final void showClipPanel(View anchorView, TrackClip trimmedClip, boolean z) {
        if (clipPanel == null) {
            return;
        }
        dismissPopups();
        clipPanel.showTrimPopup(anchorView, trimmedClip, z);
    }

    public void showHint(HintManager.HintType type, Runnable onDismiss) {
        if (!isUiReady()) {
            return;
        }
        if (hintBlocked) {
            return;
        }
        dismissPopups();
        hintDialog = hintManager.show(type, getFragmentManager(), onDismiss);
    }

    /**
     * Returns true only when a hint was shown. Drag items that are not DragInfo, or that lack a
     * clip, give false.
     */
    public final boolean showTrackHint(Object item) {
        if (!(item instanceof EditorDragListener.DragInfo)) {
            return false;
        }
        TrackClip clip = (TrackClip) ((EditorDragListener.DragInfo) item).getPayload();
        if (clip == null) {
            return false;
        }
        Clip content = clip.getClip();
        if (content == null) {
            return false;
        }
        prepareForHint();
        HintManager.HintType type;
        if (MediaTypeChecks.isPipMedia(content)) {
            if (!HintManager.HintType.VP_TRACK.shouldShow()) {
                return false;
            }
            clipPanel.dismissPopup();
            type = HintManager.HintType.VP_TRACK;
        } else {
            // Clips that are neither pip media nor titles never get a hint.
            if (!MediaTypeChecks.isTitle(content) || !HintManager.HintType.TEXT_TRACK.shouldShow()) {
                return false;
            }
            clipPanel.dismissPopup();
            // The multi-track text hint is used when pip track 1 is shown.
            type = isPipTrackShown(1) ? HintManager.HintType.TEXT_MULTI_TRACK : HintManager.HintType.TEXT_TRACK;
        }
        showHint(type);
        return true;
    }

    public final void showHintIfNeeded(HintManager.HintType type) {
        if (type.shouldShow()) {
            showHint(type);
        }
    }

    /**
     * Looks at the tail of the deque. An empty deque gives false.
     */
    public final boolean isTopTask(Class<?> taskClass) {
        PendingAction action = pendingActions.peekLast();
        if (action == null) {
            return false;
        }
        return taskClass.isInstance(action);
    }

    public final void pushTask(PendingAction action) {
        pendingActions.push(action);
    }

    /**
     * Only one stage at a time. A call while a stage is active is ignored. The new stage is also
     * pushed as a pending action.
     */
    public final void setActiveStage(EditorStage stage) {
        if (activeStage != null) {
            return;
        }
        stage.start();
        setTimelineClickable(false);
        inspectorRoom.setVisibility(View.VISIBLE);
        panelContainer.setVisibility(View.GONE);
        setControlsLocked(true);
        activeStage = stage;
        pushTask((PendingAction) activeStage);
    }

    public final void showPanelState(int mainVisibility, int secondaryVisibility, int videoPanelVisibility) {
        videoTrack.setVisibility(mainVisibility);
        setPanelVisibility(0, secondaryVisibility);
        setTrackVisibility(0, videoPanelVisibility);
        // layout the tracks properly
        refreshTrackLayout(true, !(mainVisibility == View.VISIBLE && secondaryVisibility == View.VISIBLE
                && videoPanelVisibility == View.VISIBLE));
    }

    /**
     * The second argument is true unless main, secondary and video panels are all visible. A true
     * first argument keeps an already visible audio panel even when there are no audio effects.
     */
    public void refreshTrackLayout(boolean cullTrimClips, boolean hasTabClip) {
        int pipVisibility = getPanelVisibility(0);
        // When all three are visible the row count is fixed at 3. The audio panel shows if audio
        // track 1 has effects or a DeferredEditAction is at the top.
        if (pipVisibility == View.VISIBLE && videoTrack.getVisibility() == View.VISIBLE
                && getSecondaryVisibility(0) == View.VISIBLE) {
            DeviceCapabilityManager.getMaxPipTrackCount();
            TimelineController controller = timelineController;
            int audioTrackHandles = controller != null
                    ? controller.getTimelineState().getEffectCount(TimelineEditor.getAudioId(1)) : 0;
            boolean showAddButton = isTopTask(DeferredEditAction.class);
            layoutTracks(pipVisibility, audioTrackHandles <= 0 && !showAddButton ? View.GONE : View.VISIBLE, 3, hasTabClip);
        } else {
            int secondaryTrackCount;
            // A visible pip panel counts as two rows, a visible secondary panel 0 adds one, and a
            // shown audio panel adds one more. For example, pip gone, secondary 0 visible and one
            // audio effect give 0 + 1 + 1 = 2 rows.
            if (pipVisibility == View.VISIBLE) {
                secondaryTrackCount = 2;
            } else {
                secondaryTrackCount = 0;
            }
            if (getSecondaryVisibility(0) == View.VISIBLE) {
                secondaryTrackCount++;
            }
            TimelineController controller = timelineController;
            int audioTrackCount = controller != null
                    ? controller.getTimelineState().getEffectCount(TimelineEditor.getAudioId(1)) : 0;
            int audioVisibility = getSecondaryVisibility(0);
            // With no audio effects the panel is hidden, unless the first argument is true and it
            // is already visible.
            if (audioTrackCount == 0 && (!cullTrimClips || audioVisibility != View.VISIBLE)) {
                audioVisibility = View.GONE;
            }
            layoutTracks(pipVisibility, audioVisibility,
                    audioVisibility == View.VISIBLE ? secondaryTrackCount + 1 : secondaryTrackCount, hasTabClip);
        }
    }

    public final int findLastVisibleTrack(TimelineEditor project) {
        int trackIndex;
        // Scans from the highest pip track downward and stops at the first that has effects. It
        // returns -1 when every pip track is empty. For example, with 4 tracks and effects only on
        // tracks 0 and 2, it returns 2.
        for (trackIndex = DeviceCapabilityManager.getMaxPipTrackCount() - 1;
             trackIndex >= 0 && project.getEffectCount(TimelineEditor.getPipId(trackIndex)) == 0; trackIndex--) {}
        return trackIndex;
    }

    public final void layoutTracks(int pipVisibility, int audioPanelVisibility, int trackRowCount, boolean hasTabClip) {
        if (timelineController == null) {
            return;
        }
        setTrackVisibility(1, audioPanelVisibility);
        boolean largeTracks = false;
        int audioRows = audioPanelVisibility == View.VISIBLE ? 1 : 0;
        int lastVisibleTrack = findLastVisibleTrack(timelineController.getTimelineState());
        // One extra track beyond the last used one is shown, to hold the clip.
        if (hasTabClip) {
            lastVisibleTrack++;
        }
        // Stays 2 when the track panels are not shown.
        int newTrackRowCount = 2;
        // Below 2 the index is raised to 1 when both secondary panels are gone. It is raised to 0
        // when panel 0 and secondary 0 are visible and no pip track is used.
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
        int pipPanelCount = 0;
        // Index 0 is never touched here. pipPanelCount counts only the panels this loop makes
        // visible.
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
        if (getPanelVisibility(0) == View.VISIBLE && getSecondaryVisibility(0) == View.VISIBLE) {
            // Track panels are off only when nothing beyond pip 0 is in use and the audio panel is
            // hidden.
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
            // Rows are capped at 3. For example, 2 pip panels plus 1 audio row give 3.
            if (pipPanelCount + audioRows >= 3) {
                trackRowCount = 3;
            }
            // && binds tighter than ||. Large tracks apply when pip is visible with track 2 or
            // higher in use and fewer than 3 rows, or when both secondary panels are gone and
            // there are at least 3 rows.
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

    public final void applyTimelineDimens(boolean largeTracks, boolean sideMargins, int trackRowCount) {
        int vpTrackDimenId = largeTracks ? R.dimen.timeline_vp_height_2 : R.dimen.timeline_vp_height;
        int headHeightId;
        int pipHeightId;
        int audioHeightId;
        // sideMargins selects the "_2" set of head, pip and audio dimensions. largeTracks only
        // affects the main track height.
        if (sideMargins) {
            headHeightId = R.dimen.timeline_head_height_2;
            pipHeightId = R.dimen.timeline_pip_height_2;
            audioHeightId = R.dimen.timeline_audio_height_2;
        } else {
            headHeightId = R.dimen.timeline_head_height;
            pipHeightId = R.dimen.timeline_pip_height;
            audioHeightId = R.dimen.timeline_audio_height;
        }
        TimelineLayout.setHeaderHeight(getResources().getDimensionPixelSize(headHeightId));
        setTrackHeightRes(vpTrackDimenId);
        updateTrackHeight(0, pipHeightId);
        updateAudioTrackHeight(0, audioHeightId);
        updateAudioTrackHeight(1, audioHeightId);
        // Height of the non-main area equals the audio track height times the rows. For example, 3
        // rows of 40 px give 120 px. The same value goes to the tracks and their headers so the
        // two stay aligned.
        int heightPx = getResources().getDimensionPixelSize(audioHeightId) * trackRowCount;
        findViewById(R.id.tracks_of_not_main).getLayoutParams().height = heightPx;
        findViewById(R.id.timeline_headers_of_not_main).getLayoutParams().height = heightPx;
    }
}
