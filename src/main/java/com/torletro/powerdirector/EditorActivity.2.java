package com.torletro.powerdirector;

import android.content.Intent;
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
import app.editor.OpenEffectLibraryListener;
import app.core.editor.RecordLevelRunnable;
import app.core.editor.RecordedFileRunnable;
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
import app.library.ui.LibraryListAdapter2;
import app.project.ui.ClipInfo;
import app.editor.preview2.TimelineController;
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
        void finish();

        void addItem(LibraryListAdapter2 item);

        boolean canSelect(LibraryListAdapter2 item);

        void start();
    }

    /** Task kept on the editor task stack; it runs the given callback when it is closed. */
    public interface PendingAction {
        void execute(Runnable next);
    }

    /** Task that attaches a PiP controller to the timeline while it is active. */
    private class ControlPanelSetup implements PendingAction {

        /**
         * Attaching happens as soon as the task is created. Closing it through execute resets the
         * video track. Every step checks for a null timeline controller, so both do nothing
         * without one.
         */
        public ControlPanelSetup(View view, PipTimelineController pipController) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).attachPipController(view, pipController);
            }
        }

        @Override
        public void execute(Runnable onFinished) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetVideoTrack();
            }
        }
    }

    /** Task that keeps the timeline in selection mode while the library is open. */
    private class LibraryTask implements PendingAction {

        /**
         * Creating the task switches the timeline into selection mode and applies the effect for
         * the clip track index. execute later resets the audio track.
         */
        public LibraryTask() {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).enterSelectionMode();
                EditorActivity.this.setEffectByIndex(getTimelineController(EditorActivity.this).findClipTrackIndex());
            }
        }

        @Override
        public void execute(Runnable onFinished) {
            if (getTimelineController(EditorActivity.this) != null) {
                getTimelineController(EditorActivity.this).resetAudioTrack();
            }
        }
    }

    private class TabSwitchTask extends BaseTab {

        public TabSwitchTask() {
        }

        @Override
        public void execute(Runnable onFinished) {
            // The switcher goes back to child 0 before the base task finishes closing.
            getTabSwitcher(EditorActivity.this).setDisplayedChild(0);
            super.execute(onFinished);
        }

        @Override
        public void start() {
            super.start();
            getTabSwitcher(EditorActivity.this).selectTab(com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
            if (com.torletro.powerdirector.DRA140414_02.R.id.tab_title == getCurrentTabId(EditorActivity.this)) {
                getTabSwitcher(EditorActivity.this).setDisplayedChild(getSavedTabVisibility(EditorActivity.this));
            } else {
                setCurrentTabId(EditorActivity.this, com.torletro.powerdirector.DRA140414_02.R.id.tab_title);
                setSavedHeight(EditorActivity.this, 0);
            }

            showPanel(EditorActivity.this, 0, 0, 8);
        }
    }

    /** Video cropping session; closing it restores the editor before continuing. */
    public class CropSession implements PendingAction {

        /**
         * The cropper is reset before the back button and crop panel are set up, so the session
         * starts from a cleared state. The back button's listener gets this session.
         */
        public CropSession(View view, TrackClip clip) {
            getVideoCropper(EditorActivity.this).reset();
            EditorActivity.this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            applyCropPanel(EditorActivity.this, view, clip, true);
        }

        @Override
        public void execute(Runnable onFinished) {
            // Closing is deferred through the panel task queue. onFinished is handed to the
            // runnable rather than run here.
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, onFinished));
        }
    }

    /** Forwards voice recorder callbacks to the UI thread and the event bus. */
    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {

        public VoiceRecordListener() {
        }

        /**
         * Level updates and the finished file path are passed to the main thread through
         * runnables. Status changes go to the event bus instead.
         */
        @Override
        public void onLevel(int level) {
            App.runOnMainThread(new RecordLevelRunnable(this, level));
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            // Every status is posted as a recording error event, asynchronously.
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String recordedFilePath) {
            App.runOnMainThread(new RecordedFileRunnable(this, recordedFilePath));
        }

        /**
         * Elapsed-time updates are ignored.
         */
        @Override
        public void onElapsed(long elapsed) {
        }
    }

    /** A timeline track row paired with its header view; both share height and visibility. */
    private class TrackPair {

        public int height;
        public final View firstView;
        public final View secondView;

        public TrackPair(int id1, int id2) {
            this(EditorActivity.this.findViewById(id1), EditorActivity.this.findViewById(id2));
        }

        /**
         * This only changes the layout params. Call requestLayoutAll afterwards so the new height
         * is measured.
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
         * Only the first view is read; setVisibility keeps both views equal, so either one gives
         * the same answer.
         */
        public int getVisibility() {
            return firstView.getVisibility();
        }

        /**
         * The null checks let a pair built from ids that were not found still be laid out without
         * a crash.
         */
        public void requestLayoutAll() {
            if (firstView != null) {
                firstView.requestLayout();
            }

            if (secondView != null) {
                secondView.requestLayout();
            }
        }

        public TrackPair(View av1, View av2) {
            firstView = av1;
            secondView = av2;
        }

        public int getHeight() {
            return height;
        }

        public View getSecondView() {
            return secondView;
        }
    }

    public ViewSwitcher viewSwitcher;
    public ImageView recyclerButton;
    public final Deque<PendingAction> taskStack;
    public boolean suspended;
    public TimelineController editorPanel;
    public TrimController clipPanel;
    public TabSwitcher tabSwitcher;
    public ClipInfo projectInfo;
    public View movieView;
    public ArrayList<TrackPair> panels;
    public ArrayList<TrackPair> audioTracks;
    public EventBus.Subscriber trimHandle;
    public EventBus.Subscriber fadeHandle;
    public EventBus.Subscriber volumeHandle;
    public EventBus.Subscriber panHandle;
    public EventBus.Subscriber zoomHandle;
    public EventBus.Subscriber speedHandle;
    public EventBus.Subscriber cropHandle;
    public EventBus.Subscriber rotateHandle;
    public EditorToolbarController clipEditor;
    public VoiceRecorder voiceRecorder;
    public View timelineView;
    public TrackPair rulerTrack;
    public TrackPair videoTrack;
    public int savedX;
    public int savedY;
    public final View.OnTouchListener touchListener;
    public final VolumeDialog.VolumeController trimListener;

    public void openFeedback() {
        Intent faqIntent = new Intent();
        faqIntent.setClass(this, FAQSendFeedbackActivity.class);
        faqIntent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", projectInfo);
        // The project info travels as an extra, and 48158 is the request code returned with the
        // result.
        startActivityForResult(faqIntent, 48158);
    }

    public void showDurationDialog() {
        if (editorPanel == null) {
            return;
        }

        // Clamp to 0.5s..10s and round to a tenth of a second (durations are in microseconds).
        long duration = editorPanel.getSelectedUnitDuration();
        if (duration < 500000L) {
            duration = 500000L;
        } else if (duration <= 10000000L) {
            // Example: 3,456,789 µs / 100,000 = 34.56789, rounded to 35, / 10 = 3.5 s, stored as
            // 3,500,000 µs. Math.round rounds halves up, so 2,250,000 µs becomes 2.3 s.
            double durationRatio = duration;
            durationRatio /= 100000.0D;
            durationRatio = (double) Math.round(durationRatio);
            durationRatio /= 10.0D;
            duration = (long) (durationRatio * 1000000.0D);
        } else {
            duration = 10000000L;
        }

        TransitionOptionsDialog.TransitionOptions options = new TransitionOptionsDialog.TransitionOptions();
        options.setDuration(duration);

        final TransitionOptionsDialog dialog = new TransitionOptionsDialog();
        dialog.setOptions(options);
        dialog.setShowTransitionsCheck(false);
        dialog.setShowPhotosCheck(true);
        dialog.setShowPipsCheck(true);
        dialog.setShowDefaultCheck(true);
        dialog.setTitle(getString(com.torletro.powerdirector.DRA140414_02.R.string.image_duration));
        // The lower bound matches the 0.5 s floor applied above, so the preset value is never
        // below what the dialog accepts.
        dialog.setMinDuration(500000L);
        dialog.setMaxDuration(9500000L);
        dialog.setApplyListener(new DurationChangedListener(this));
        dialog.show(getFragmentManager(), null);
    }

    public final void popPreviewTask() {
        // peekLast returns null on an empty deque, and instanceof is false for null, so an empty
        // stack pops nothing. Null is passed as the follow-up callback.
        if (taskStack.peekLast() instanceof ControlPanelSetup) {
            popTask(null);
        }
    }

    public final void bindHeaderButtons() {
        EditorActivityClickListener titleListener = new EditorActivityClickListener(this);

        // One listener serves both header tabs; a tab view that is absent is left unbound.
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
     * The order matters. Each pop removes only the current top, and only if it has the expected
     * type. A library task sitting above a preview task is removed first, which lets
     * popPreviewTask see the preview task. Reordering these calls changes which tasks are cleared.
     * When this runs on the UI thread, runOnUiThread runs the reset runnable at once, before the
     * later pops.
     */
    public void clearTransientTasks() {
        popHideActionTask();
        postDeferredUpdate();
        popLibraryTask();
        popMaskPanelTask();
        popPreviewTask();
    }

    public final void buildAudioTracks() {
        // The list is replaced before any early return, so on a missing container or inflater it
        // is empty rather than null.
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

        int[] res_id = new int[2];
        int v = 0;
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_audio1;
        ++v;
        // Only two header icons exist, so getMaxAudioTrackCount must not exceed 2 or res_id[v]
        // goes out of bounds.
        res_id[v] = com.torletro.powerdirector.DRA140414_02.R.drawable.icon_timeline_track_audio2;

        for (v = 0; v < DeviceCapabilityManager.getMaxAudioTrackCount(); ++v) {
            View vT = inflater.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.layout_timeline_track_content, null, false);
            if (vT == null) {
                continue;
            }

            // Audio tracks are placed below the PiP tracks.
            body.addView(vT, DeviceCapabilityManager.getMaxPipTrackCount() + v);

            // A row is always added to the track body, but it is paired and listed only when the
            // header layout is present. Without the header, audioTracks stays shorter than the
            // number of rows.
            if (findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_header) != null) {
                ImageView iV = new ImageView(this.getApplicationContext());
                // The image is added before its layout params are read. addView gives it default
                // params, and before that getLayoutParams would return null.
                vW.addView(iV, DeviceCapabilityManager.getMaxPipTrackCount() + v);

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

    public final void postDeferredUpdate() {
        this.runOnUiThread(new ResetBackStackRunnable(this));
    }

    public final void buildPipTracks() {
        // As with the audio list, panels is reset first and stays empty if a container is missing.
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

        // Nine header icons exist, so getMaxPipTrackCount must not exceed 9.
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

            // A PiP row without the header layout is added to the body but not kept in panels.
            if (findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_header) != null) {
                ImageView iV = new ImageView(this.getApplicationContext());
                vW.addView(iV, v);

                ViewGroup.LayoutParams layoutParams = iV.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                // The first PiP header uses its own height; every later row uses the second PiP
                // height.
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

    public final void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // A value of 2 is InputMethodManager.HIDE_NOT_ALWAYS. Without a focused view there is
            // no window token, so nothing is hidden.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }
    }

    public final void initTrackRows() {
        rulerTrack = new TrackPair(com.torletro.powerdirector.DRA140414_02.R.id.track_of_ruler,
                com.torletro.powerdirector.DRA140414_02.R.id.timeline_header_ruler);
        videoTrack = new TrackPair(com.torletro.powerdirector.DRA140414_02.R.id.track_of_vp,
                com.torletro.powerdirector.DRA140414_02.R.id.timeline_header_video);

        buildPipTracks();
        buildAudioTracks();
    }

    public final void popLibraryTask() {
        if (taskStack.peekLast() instanceof LibraryTask) {
            popTask(null);
        }
    }

    public final void bindHomeButton() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_home).setOnClickListener(new EditorBackListener(this));
    }

    public final void postLibraryUpdate() {
        runOnUiThread(new RefreshEditorRunnable2(this));
    }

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
        if (taskStack.peekLast() instanceof HideAction) {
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
        if (taskStack.peekLast() instanceof MaskPanel) {
            popTask(null);
        }
    }

    /**
     * Save and setting share the popup class and differ only by the key string.
     */
    public final void bindSaveButton() {
        final View saveButton = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_save_menu);
        saveButton.setOnClickListener(new SettingsPopup("save"));
    }

    public final void popCropSessionTask() {
        if (taskStack.peekLast() instanceof CropSession) {
            popTask(null);
        }
    }

    public final void bindSettingButton() {
        final View settingButton = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_setting);
        settingButton.setOnClickListener(new SettingsPopup("setting"));
    }

    /**
     * setContentView must come first, since every findViewById below and in the bind methods
     * depends on the inflated layout.
     */
    public final void initViews() {
        LayoutInflater inflater = this.getLayoutInflater();
        timelineView = inflater.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.activity_editor, null);
        this.setContentView(timelineView);

        inspectorRoom = (InspectorRoom) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_rooms);
        contentView = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.root_resized_screen);
        contentView2 = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.editor_preview_screen);

        timelineContainer = this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.layout_timeline_container);
        // The array size must equal headerIds.length.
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
        gestureDetector = new GestureDetector(this, new TimelineTouchListener());
        movieView.setOnTouchListener(touchListener);
        // The Ken Burns touch listener is installed only in portrait.
        if (MovieView.isPortrait()) {
            this.setTouchListener(kenBurnsListener);
        }

        scrollView = (ObservableScrollView) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.timeline_headers_of_not_main);
        scrollView.setVerticalScrollBarEnabled(false);

        tracksScrollView = (ObservableScrollView) this.findViewById(com.torletro.powerdirector.DRA140414_02.R.id.tracks_of_not_main);
        tracksScrollView.setVerticalScrollBarEnabled(false);

        // Track rows are built after both scroll views are found, and the scroll listeners are
        // attached afterwards.
        initTrackRows();

        // The header column and the track column each get their own scroll listener.
        ScrollSyncListener syncListener = new ScrollSyncListener(this);
        scrollView.setScrollViewListener(syncListener);

        EditorScrollListener scrollListener = new EditorScrollListener(this);
        tracksScrollView.setScrollViewListener(scrollListener);

        ToggleClickListener showTimelineListener = new ToggleClickListener(this);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btnShowTimeLine).setOnClickListener(showTimelineListener);
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btnHideTimeLine).setOnClickListener(showTimelineListener);

        initLibraryViews();
    }

    public final void updateTimelineSwitcher() {
        final View timelineSwitcher = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.editor_timeline_switcher);
        // GONE rather than INVISIBLE, so a disabled switcher takes no space.
        timelineSwitcher.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * A drag listener is attached only to the views that exist in the inflated layout.
     */
    public final void initLibraryViews() {
        viewSwitcher = (ViewSwitcher) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_top_panel);
        libraryRecycler = (RelativeLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_recycler);
        recyclerButton = (ImageView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_recycler);
        recyclerTitle = (TextView) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.title_recycler);
        if (libraryRecycler != null) {
            EditorDragListener2 dragListener = new EditorDragListener2(this);
            libraryRecycler.setOnDragListener(dragListener);
        }

        RelativeLayout libraryTabs = (RelativeLayout) findViewById(com.torletro.powerdirector.DRA140414_02.R.id.library_tabs);
        if (libraryTabs != null) {
            EditorDragListener editorDragListener = new EditorDragListener(this);
            libraryTabs.setOnDragListener(editorDragListener);
        }
    }

    /**
     * This must run after initViews, because every bind method looks up views in the content view
     * set there.
     */
    public final void initUi() {
        bindSettingButton();
        bindSaveButton();
        bindHomeButton();
        bindHeaderButtons();
        bindRecordButton();
        bindLibraryButtons();
        bindFullscreenButtons();
        showWatermarkCloseButton();
        updateTimelineSwitcher();
        layoutTracks(8, 8, 2, false);
    }

    public final void enterAudioRecordMode() {
        // The editor bars are hidden before the menu and timeline are shown, and the
        // audio-recorded layout is applied last.
        setEditorBarsVisible(false);

        clipEditor.setMenuVisible(true);
        setTimelineVisible(true);
        clipEditor.applyAudioRecordedLayout(false);

        View btnAudioHeadBack = findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audio_recorded_back);
        btnAudioHeadBack.setOnClickListener(new EditorActivityToggleClickListener(this));
    }

    public final void bindRecordButton() {
        findViewById(com.torletro.powerdirector.DRA140414_02.R.id.btn_audioRecord).setOnClickListener(new VoiceOverClickListener(this));
    }

    /**
     * This is true only when a ControlPanelSetup is the current task.
     */
    public boolean isPreviewTaskTop() {
        return isTopTask(ControlPanelSetup.class);
    }

}
