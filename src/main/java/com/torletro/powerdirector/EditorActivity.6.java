package com.torletro.powerdirector;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.EditorActivityCheckedRunnable;
import app.editor.EditorActivityCropListener;
import app.editor.EditorActivityVideoCropper;
import app.editor.EditorDialogDismissListener;
import app.editor.EditorIntRunnable;
import app.core.editor.EditorStateRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.RunAfterCloseRunnable;
import app.drive.ui.LibraryPanel;
import app.library.ui.LibraryListAdapter2;
import app.library.ui.MusicLibrary;
import app.core.editor.library.model.LibraryItem;
import app.editor.preview.MovieController;
import app.editor.preview.TrimController;
import app.project.ui.ClipInfo;
import app.iap.DeviceCapabilityManager;
import app.iap.ItemBase;
import app.iap.VoiceRecorder;
import app.editor.preview2.TimelineController;
import app.clip.fx.PipTimelineController;
import app.core.EditorToolbarController;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.effect.adjust.EffectAdjustFragment;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class EditorActivity extends BaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,
        SpeedControlFragment.SpeedControlHost,
        EffectFragment.EffectHost,
        BlendingFragment.BlendingHost,
        EffectAdjustFragment.ProviderHost,
        AudioMixingDialog.VolumeListenerProvider,
        VolumeDialog.VolumeHost, KenBurnsDialog.ListenerProvider,
        KenBurnsFragment.RoiListenerProvider {

    private static final String TAG = "EditorActivity";
    private static final String FRAGMENT_TAG_CONVERT_VIDEO = "FragmentTagVideoConversion";
    private static final String PROJECT_INFO = "Editor.Activity.Project.Info";

    /**
     * Actions are pushed and popped LIFO. popTask runs each one as it leaves the stack.
     */
    public final Deque<PendingAction> taskStack;
    public int savedX;
    public int savedY;

    public EditorStage activeStage;
    public boolean busy;

    public TimelineController editorPanel;
    public TrimController clipPanel;
    public ViewSwitcher viewSwitcher;
    public EditorToolbarController clipEditor;
    public LibraryPanel panelManager;
    public ClipInfo projectInfo;
    public ArrayList<TrackPair> panels;
    public String pendingName = null;
    public long lastTouchTime = 0L;
    public long clipEnd = 0L;
    public long clipLimit = 0L;
    public VoiceRecorder voiceRecorder;

    public final List<ActiveListener> visibilityListeners;

    public final View.OnTouchListener touchListener;

    public final EventBus.Subscriber finishCallback;
    public final EventBus.Subscriber playbackListener;

    /**
     * The file lands in a 100PDR_Capture folder under DCIM, named PDR_ plus a timestamp plus
     * extension. extension is appended as given, so it must carry its own dot. Nothing here makes
     * the name unique within one timestamp.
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
        for (ActiveListener listener : visibilityListeners) {
            listener.onActiveChanged(visible);
        }
    }

    /**
     * Does nothing, not even the UI reset, unless a recorder exists and a recorded file is
     * pending. With image true the file is only scheduled for deletion when the JVM exits.
     * Otherwise it is deleted at once, with exit-time deletion as a fallback.
     */
    public final void discardRecordedVoice(boolean image) {
        if (voiceRecorder == null || pendingName == null) return;

        File file = new File(pendingName);
        Log.w(TAG, "onDiscardRecordedVoice file");
        if (file.exists()) {
            if (image) {
                file.deleteOnExit();
            } else {
                // File.delete reports failure only through its return value, so the existence
                // check below catches a delete that did not happen.
                file.delete();
                if (file.exists()) {
                    file.deleteOnExit();
                }
            }
        }

        // Cleared before the UI is restored, so a second call returns early at the guard above.
        pendingName = null;
        editorPanel.finishAudioTrack();
        clipEditor.setMenuVisible(true);
        setVoiceRecordingVisible(true);
        clipEditor.applyAudioRecordedLayout(false);
        editorPanel.setTouchEnabled(true);

        findViewById(R.id.btn_audio_recorded_videoPhotoAudio).setEnabled(true);
    }

    /**
     * Has no effect while the activity is not enabled. It touches only the switcher's direct
     * children.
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
     * If index matches the pip id of track i, the preview skips that track's effect
     * (VIDEO_WITHOUT_PIP<i+1>_EFFECT). With no match it plays NORMAL.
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

            // playModes has nine entries, so a match is only valid for i below nine.
            int maxPipCount = DeviceCapabilityManager.getMaxPipTrackCount();
            for (int i = 0; i < maxPipCount; i++) {
                if (index == TimelineEditor.getPipId(i)) {
                    playMode = playModes[i];
                    break;
                }
            }
            clipPanel.seekAdjustedForMode(editorPanel.getTimelineController(), playMode);
        }
    }

    /**
     * The intent extra takes priority. Saved state is read only when the intent carries no project
     * info. With a null intent nothing is set.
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

    private class ControlPanelSetup implements PendingAction {

        public ControlPanelSetup(View container, PipTimelineController target) {
            if (editorPanel != null) {
                editorPanel.attachPipControls(container, target);
            }
        }

        @Override
        public void execute(Runnable finishListener) {
            if (editorPanel != null) {
                editorPanel.resetVideoTrack();
            }
        }
    }

    /**
     * The task runs only through runIfNotBusy on the trim controller, so clipPanel must already
     * exist.
     */
    public void postPanelTask(Runnable task) {
        clipPanel.runIfNotBusy(task);
    }

    private class LibraryTask implements PendingAction {

        public LibraryTask() {
            if (editorPanel != null) {
                editorPanel.showEditDialog();
                setEffectByIndex(editorPanel.getEffectIndex());
            }
        }

        @Override
        public void execute(Runnable finishListener) {
            if (editorPanel != null) {
                editorPanel.reloadLibraryTab();
            }
        }
    }

    /**
     * Enabling clears the animation that was started when the button was disabled.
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
                    com.google.ads.conversiontracking.R.attr.cameraTargetLng);
            recordButton.startAnimation(animation);
        }
    }

    public final void setRecordButtonActive(boolean active) {
        View recordButton = findViewById(R.id.btn_audioRecord);
        if (recordButton == null) {
            return;
        }
        recordButton.setSelected(active);
        // The screen stays on for as long as recording is shown as active.
        recordButton.setKeepScreenOn(active);
    }

    /**
     * Remembers the library tab id and grid scroll only when the top task is a BaseTab with no
     * pending items. The loop then pops every EditorStage off the top. It stops at the first other
     * kind of task, or when the stack is empty, because peek then returns null and instanceof is
     * false.
     */
    public void setReadyState(boolean ready) {
        if (taskStack.peek() instanceof BaseTab && !((BaseTab) taskStack.peek()).hasPendingItems()) {
            savedX = panelManager.getSelectedTabId();
            savedY = panelManager.getGridScrollX();
        }

        while (taskStack.peek() instanceof EditorStage) {
            EditorActivity.this.popTask(null);
        }
        busy = ready;
        EditorActivity.this.tryShowEditPanel();
    }

    /**
     * A null list throws, but an index out of range, negative included, returns null. The
     * isPanelMissing and visibility helpers rely on that and treat such indexes as missing.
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
     * Same contract as getPanel, applied to audioTracks.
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

    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {

        public VoiceRecordListener() {}

        @Override
        public void onLevel(final int level) {
            // Recorder callbacks may arrive off the main thread, so level and file-ready updates
            // are reposted to it. Status goes to the event bus asynchronously.
            App.runOnMainThread(new EditorIntRunnable(this, level));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(final String name) {
            App.runOnMainThread(new EditorStringRunnable(this, name));
        }

        @Override
        public void onElapsed(long elapse) {
        }
    }

    public final void loadClip(String name) {
        // Kept so discardRecordedVoice can delete this file if the recording is thrown away.
        pendingName = name;
        LibraryItem voiceItem = MusicLibrary.createVoiceItem(name);
        // The end is the smallest of the three bounds. For example, lastTouchTime 2000, duration
        // 5000, clipEnd 6000 and clipLimit 10000 give 6000, so the clip is cut at clipEnd.
        long endTime = Math.min(Math.min(lastTouchTime + voiceItem.getDuration(), clipEnd), clipLimit);
        editorPanel.addLibraryUnit(voiceItem, lastTouchTime, endTime);

        setVoiceRecordingVisible(false);
        clipEditor.showAudioRecordedMenu(false, true);
        clipPanel.seekWithMode(lastTouchTime, MovieController.PlayMode.NORMAL);
        setRecordButtonEnabled(true);
        setRecordButtonActive(false);
        setRecordingStarted(false);
    }

    public final void setPanelHeight(int dimenResid) {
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

    public final boolean isPanelVisible(int panelIndex) {
        if (isPanelMissing(panelIndex)) {
            return false;
        }
        return getPanelVisibility(panelIndex) == View.VISIBLE;
    }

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
        TrackPair panelRef = getPanel(panelIndex);
        if (panelRef == null) {
            return null;
        }
        return panelRef.getFirstView();
    }

    public final void setPanelVisibility(int panelIndex, int visibility) {
        if (isPanelMissing(panelIndex)) {
            return;
        }
        getPanel(panelIndex).setVisibility3(visibility);
    }

    public final void removeFragmentByTag(String tag) {
        Fragment convertDialog = getFragmentManager().findFragmentByTag(tag);
        if (convertDialog != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(convertDialog);
            // Allowing state loss lets this run after onSaveInstanceState without an
            // IllegalStateException. The removal may be lost if the state is then restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * A conversion dialog that survived recreation is replaced by a failure notice. The notice
     * reuses the same tag, so a later lookup by FRAGMENT_TAG_CONVERT_VIDEO finds the notice.
     */
    public final void restoreState(Bundle savedInstanceState) {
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

        restoreTabs();
        restoreSuspended();
        restoreLayout();
        restoreControllers();
        restoreButtons();
        restoreVolume();
        restoreHelpAd();
        restoreTitle();
    }

    private class TabSwitchTask extends BaseTab {

        public TabSwitchTask() {
            super();
        }

        @Override
        public void execute(Runnable finishListener) {
            panelManager.scrollToPosition(0);
            super.execute(finishListener);
        }

        /**
         * The saved scroll is restored only when returning to the title tab. Switching from
         * another tab records the title tab with scroll 0.
         */
        @Override
        public void start() {
            super.start();
            panelManager.selectTab(R.id.tab_title);
            if (R.id.tab_title == savedX) {
                panelManager.scrollToPosition(savedY);
            } else {
                savedX = R.id.tab_title;
                savedY = 0;
            }
            applyTrackLayout(0, 0, 8);
        }
    }

    public abstract class AbstractTab extends BaseTab {

        public AbstractTab() {
            super();
        }
    }

    /**
     * Returns false and does nothing when the stack is empty. Otherwise it runs the popped action
     * with listener. When that empties the stack, it posts the active effect, or a plain refresh
     * if there is none, and makes the timeline clickable again. This happens only when both
     * clipEditor and editorPanel exist.
     */
    public final boolean popTask(Runnable listener) {
        if (!taskStack.isEmpty()) {
            EditorActivity.this.taskStack.pop().execute(listener);
            if (taskStack.isEmpty()) {
                if (clipEditor != null && editorPanel != null) {
                    ItemBase item = editorPanel.getActiveEffect();
                    if (item != null) {
                        clipEditor.postClipChanged(item);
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
     * The colours are ARGB values. Each target is null-checked on its own, so a missing one does
     * not block the others.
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
     * The constructor resets the cropping controller, wires the back button and starts an
     * interactive trim at once. Closing is deferred through postPanelTask.
     */
    public class CropSession implements PendingAction {

        public CropSession(View container, TrackClip anchor) {
            EditorActivity.getCroppingController(EditorActivity.this).reset();
            EditorActivity.this.findViewById(R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            setupCropPanel(container, anchor, true);
        }

        @Override
        public void execute(Runnable finishListener) {
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, finishListener));
        }
    }

    /**
     * The toolbar is dismissed before the trim session starts.
     */
    public final void setupCropPanel(View view, TrackClip clip, boolean interactive) {
        dismissToolbarIfShown();
        clipPanel.startTrim(view, clip,
                new EditorActivityVideoCropper(this),
                new EditorActivityCropListener(this),
                interactive);
    }

    public interface EditorStage extends PendingAction {
        void finish();

        void addItem(LibraryListAdapter2 selection);

        boolean canSelect(LibraryListAdapter2 selection);

        void start();
    }

    public interface ActiveListener {
        void onActiveChanged(boolean visible);
    }

    public interface PendingAction {
        void execute(Runnable finishListener);
    }

    public final void cancelHandlerMessages(int what) {
        Handler messageHandler = handler;
        if (messageHandler != null) {
            messageHandler.removeMessages(what);
        }
    }

    public void setTransitionDurationEnabled(boolean enabled) {
        findViewById(R.id.btn_show_transition_duration).setEnabled(enabled);
    }

    // Keeps two views (e.g. a track and its header) at the same height and visibility
    private class TrackPair {

        public final View firstView;
        public final View secondView;
        public int height;

        public int getHeight2() {
            return height;
        }

        public View getFirstView() {
            return firstView;
        }

        public View getSecondView() {
            return secondView;
        }

        /**
         * Writes the layout params directly. The new height shows only after requestLayoutAll,
         * which is why setPanelHeight calls it next.
         */
        public void setHeight(int h) {
            height = h;
            firstView.getLayoutParams().height = h;
            secondView.getLayoutParams().height = h;
        }

        public void setVisibility3(int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }

        /**
         * Reads only firstView. setVisibility3 keeps both views the same.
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

        public TrackPair(View v1, View v2) {
            this.firstView = v1;
            this.secondView = v2;
        }

        /**
         * Both views are looked up in the activity's current content view.
         */
        public TrackPair(int id1, int id2) {
            this(EditorActivity.this.findViewById(id1), EditorActivity.this.findViewById(id2));
        }
    }

    public final void postStateUpdate(boolean state) {
        App.runOnMainThread(new EditorStateRunnable(this, state));
    }

    /**
     * Does nothing unless both controllers exist. The timeline seeks first, then the trim panel
     * follows by the same position.
     */
    public void seekTo(long positionUs) {
        TimelineController editor = editorPanel;
        if (editor == null) {
            return;
        }
        if (clipPanel == null) {
            return;
        }
        editor.seekTo(positionUs);
        clipPanel.seekTimelineBy(positionUs);
    }

    @Override
    public BlendingFragment.BlendingPresetCallback getCallback() {
        return editorPanel == null ? null : editorPanel.getBlendingCallback();
    }

    @Override
    public EffectFragment.EffectCallback getCallback2() {
        return editorPanel == null ? null : editorPanel.getAudioSettings();
    }

    @Override
    public SpeedControlFragment.SpeedControlCallback getSpeedControlCallback() {
        return editorPanel == null ? null : editorPanel.getOverlaySettings();
    }

    @Override
    public EffectAdjustFragment.TrackState getTrackState() {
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
    public KenBurnsDialog.MotionListener getDialogListener() {
        return kenBurnsListener;
    }

    public void postToUi(Runnable target) {
        App.runOnMainThread(new EditorActivityCheckedRunnable(this, target));
    }

    public void refreshTimelineItem(TimelineEditor item) {
        updateTimelineLayout(item);
    }

    /**
     * Three cases. With project info, the existing project is opened. With only a name, a new
     * project takes that name and the aspect ratio, which is -1 when the extra is absent, and
     * NewProjectTask is pushed. Otherwise the title and name fall back to the untitled string.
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
                isNewProject = false;
                openProject(info, savedInstanceState);
            } else if (projectName != null) {
                setProjectTitle(projectName);
                TimelineController editor = editorPanel;
                if (editor != null) {
                    // The project name and aspect ratio are applied only if the timeline
                    // controller exists. The title above is set either way.
                    editor.getProject().setName(projectName);
                    editorPanel.getProject().setAspectRatio(aspectRatio);
                }
                pushTask(new NewProjectTask());
            } else {
                setProjectTitle(App.getStringRes(R.string.untitled_project));
                TimelineController editor = editorPanel;
                if (editor != null) {
                    editor.getProject().setName(App.getStringRes(R.string.untitled_project));
                }
            }
        }
    }
}
