/*
 * Hosts a full-screen player that previews either a saved project or one video file. The video
 * file path is used when the intent carries a video file extra; otherwise the project path is
 * used. onCreate creates the UI handler, acquires the EventBus and binds the views. It then builds
 * the preview engine and its MovieController, wires the auto-hiding control bar and registers
 * event subscribers before the chosen Previewer loads a timeline. The shared timelineReady flag is
 * cleared whenever a timeline is loaded or a seek is dispatched, and set again through
 * markTimelineReady. onDestroy undoes this setup: it unregisters subscribers, releases the
 * controller and engine, releases the EventBus and drops pending handler messages.
 */
package com.torletro.powerdirector.project;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.editor.BaseActivity;
import app.editor.EventBus;
import app.ui.dialog.ConfirmDialog;
import app.timeline.source.FixedTimelineSource;
import app.editor.preview.MovieController;
import app.project.ui.ClipInfo;
import app.project.ui.PreviewDownloadClickListener;
import app.project.ui.PreviewRebuildCallback;
import app.project.ui.PreviewerBackClickListener;
import app.project.ui.PreviewerFadeListener;
import app.project.ui.PreviewerLongCallback;
import app.project.ui.PreviewerPostTask;
import app.project.ui.PreviewerProgressHandler;
import app.project.ui.PreviewerReadyHandler;
import app.project.ui.PreviewerResultListener;
import app.project.ui.PreviewerSeekCallback;
import app.project.ui.PreviewerStartTask;
import app.project.ui.PreviewerTouchModeListener;
import app.project.ui.PreviewerTouchReleaseListener;
import app.project.ui.PreviewerVisibilityListener;
import app.project.ui.ProjectManager;
import app.project.ui.WatermarkToggleListener;
import app.iap.DeviceCapabilityManager;
import app.iap.ProUtil;
import app.iap.SeekRequest;
import app.iap.TextFitUtil;
import app.preview.parcel.PreviewHelper;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;

import java.util.ArrayList;

/**
 * The public static methods below forward to private fields and inner-class members of the
 * instance passed in, so classes outside this file can reach them.
 */
public class PreviewerActivity extends BaseActivity {
    /**
     * Exactly one implementation is chosen in onCreate. Its onCreate runs only after the views,
     * engine and controller exist, so implementations may call loadTimeline and use
     * playbackController right away.
     */
    private interface Previewer {

        void onCreate(final Bundle savedInstanceState);

        void onSaveInstanceState(final Bundle outState);

    }

    private final ControlBarController controlBarController = new ControlBarController();
    private final ViewBinder viewBinder = new ViewBinder();
    private final PreviewEventHandler eventHandler = new PreviewEventHandler();
    private View rootResizedScreen;
    private View editorPreviewScreen;
    private View movieControlBar;
    private View movieView;
    private View leaveFullscreenButton;
    /**
     * Volatile so that a change made on one thread is visible to a read through isTimelineReady on
     * another thread.
     */
    private volatile boolean timelineReady = false;
    /**
     * Created in ViewBinder.initPlaybackEngine and released then nulled in onDestroy; loadTimeline
     * does nothing while it is null.
     */
    private FixedTimelineSource previewEngine;
    private MovieController playbackController;
    private Previewer previewer;

    /**
     * Assigned before viewBinder.initialize() because both the control bar and the watermark
     * button post delayed messages to it during setup. It is nulled in onDestroy, which is why
     * scheduleHide and showControls check it for null.
     */
    private Handler handler;

    // Finish with result.
    private void finishWithResult() {
        // Leaving by the back key always reports RESULT_OK, never a cancel.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewer);
        // Must come before initialize(): with a null handler, scheduleHide returns silently and
        // the bar would never auto-hide.
        handler = new UiHandler();
        // Balanced by EventBus.release() in onDestroy; subscribers are registered between the two
        // calls.
        EventBus.acquire();
        viewBinder.initialize();
        eventHandler.registerListeners();
        // Only the presence of the extra decides the mode; even an empty string selects the video
        // file previewer.
        final boolean isVideoPreview = getIntent().getStringExtra("VideoListerActivity.PREVIEW_VIDEO_FILE") != null;
        if (isVideoPreview) {
            previewer = new VideoFilePreviewer();
        } else {
            previewer = new ProjectPreviewer();
        }
        // The project path fills projectInfo here, so the orientation check below can only run
        // after this call.
        previewer.onCreate(savedInstanceState);
        if (previewer instanceof ProjectPreviewer) {
            ProjectPreviewer projectPreviewer = (ProjectPreviewer) previewer;
            ClipInfo projectInfo = projectPreviewer.getProjectInfo();
            // An aspect ratio of 2 locks the screen to portrait. Any other value, or a missing
            // project, leaves the orientation unchanged.
            if (projectInfo != null && projectInfo.getAspectRatio() == 2) { // force to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Subscribers are removed first so no event reaches the controller or engine after they
        // are released below.
        eventHandler.unregisterListeners();
        // The display-change subscriber is registered by ViewBinder.setupControlBar, so it is
        // removed separately from the six event handler subscribers.
        EventBus.unregister(controlBarController.displayChangeListener);
        EventBus.dispatchNow(EventBus.EventType.RELEASE_THUMBNAIL_MANAGER);
        if (playbackController != null) {
            // The controller is released before the engine it was built on.
            playbackController.release();
            playbackController = null;
        }
        if (previewEngine != null) {
            previewEngine.release();
            previewEngine = null;
        }
        previewer = null;
        EventBus.release();
        // Clears pending hide and watermark-fade messages so none runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing only calls onStop on the controller; actual playback is stopped later in onStop.
        playbackController.onStop();
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (playbackController != null) {
            playbackController.restart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackController != null) {
            playbackController.resume();
        }
        // Any Throwable from re-showing the controls is swallowed so that resuming still
        // completes.
        try {
            controlBarController
                    .showControls()
                    .scheduleHide();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // previewer is nulled in onDestroy, hence the guard.
        if (previewer != null) {
            previewer.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        playbackController.stopPlayback();
        super.onStop();
    }

    /**
     * Replaces the engine's timeline and restarts the controller. It then clears timelineReady so
     * readers wait for the next markTimelineReady, refreshes the playhead and recomputes the
     * watermark margins for the new timeline.
     */
    void loadTimeline(TimelineEditor timelineEditor) {
        if (previewEngine == null) {
            return;
        }
        previewEngine.setTimeline(timelineEditor);
        playbackController.restart();
        timelineReady = false;
        playbackController.refreshPlayheadState();
        viewBinder.updateWatermark();
    }

    public static Handler getHandler(PreviewerActivity activity) { return activity.handler; }

    public static MovieController getPlaybackController(PreviewerActivity activity) { return activity.playbackController; }

    public static boolean isTimelineReady(PreviewerActivity activity) { return activity.timelineReady; }

    public static View getLeaveFullscreenButton(PreviewerActivity activity) { return activity.leaveFullscreenButton; }

    public static View getMovieControlBar(PreviewerActivity activity) { return activity.movieControlBar; }

    public static void loadTimeline(PreviewerActivity activity, TimelineEditor timelineEditor) { activity.loadTimeline(timelineEditor); }

    /**
     * The control bar state field has no other accessor; listeners outside this file move it
     * between the state constants.
     */
    public static int getControlBarState(ControlBarController controller) { return controller.state; }

    public static void setControlBarState(ControlBarController controller, int state) { controller.state = state; }

    public static void seekTo(PreviewEventHandler handler, long timeUs, boolean isAccurate) { handler.performSeek(timeUs, isAccurate); }

    public static void seekTo(PreviewEventHandler handler, long timeUs) { handler.seekTo(timeUs); }

    public static void markTimelineReady(PreviewEventHandler handler) { handler.markTimelineReady(); }

    /**
     * Only clears timelineReady; playback itself is not touched here.
     */
    public static void pauseTimeline(PreviewEventHandler handler) { handler.markTimelineBusy(); }

    public static void acknowledge(ProjectPreviewer previewer, String projectName) { previewer.acknowledge(projectName); }

    public static void reportMissingClips(ProjectPreviewer previewer, ArrayList<String> missingClipNames, TimelineEditor timelineData) {
        previewer.reportMissingClips(missingClipNames, timelineData);
    }

    // Shows and auto-hides the movie control bar and the leave-fullscreen button.
    public class ControlBarController {
        public final PreviewerActivity activity = PreviewerActivity.this;
        /**
         * Only stateHidden is tested in this file, by isHidden; the other values are written
         * through setControlBarState.
         */
        final int stateInitial = -1;
        final int stateShowing = 0;
        final int stateShown = 1;
        final int stateHiding = 3;
        final int stateHidden = 4;
        volatile int state = stateInitial;
        final TimeInterpolator showInterpolator = new DecelerateInterpolator();
        final TimeInterpolator hideInterpolator = new AccelerateInterpolator();
        final long hideDelayMs = 3000L;
        /**
         * The hide message uses the control bar's view id as its what value, which keeps it
         * distinct from the watermark message that uses the button layout id.
         */
        final int hideMessageWhat = R.id.movie_control_bar;
        final Animator.AnimatorListener showListener = new PreviewerVisibilityListener(this);
        final Animator.AnimatorListener hideListener = new PreviewerFadeListener(this);
        final EventBus.Subscriber displayChangeListener
                = new PreviewerResultListener(this, EventBus.EventType.REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS);
        final View.OnTouchListener controlBarTouchListener = new PreviewerTouchModeListener(this);
        final View.OnTouchListener movieViewTouchListener = new PreviewerTouchReleaseListener(this);

        public boolean isHidden() {
            return state == stateHidden;
        }

        /**
         * Removing before sending means repeated calls restart the countdown instead of queuing
         * several hides. For example, calls at 0 s and 2 s hide the bar once, at 5 s.
         */
        public void scheduleHide() {
            if (handler == null) {
                return;
            }
            handler.removeMessages(hideMessageWhat);
            handler.sendEmptyMessageDelayed(hideMessageWhat, hideDelayMs);
        }

        /**
         * Cancels any pending hide so a running countdown cannot retract the bar just shown. The
         * button fades to full opacity and the bar slides back to translation 0. The method
         * returns this so scheduleHide can be chained.
         */
        public ControlBarController showControls() {
            if (handler != null) {
                handler.removeMessages(hideMessageWhat);
            }
            if (leaveFullscreenButton != null) {
                leaveFullscreenButton.animate().setInterpolator(showInterpolator).alpha(1f).setListener(showListener)
                        .start();
            }
            movieControlBar.animate().setInterpolator(showInterpolator).translationY(0f).setListener(showListener)
                    .start();
            return this;
        }

        /**
         * Slides the bar down by exactly its own height, just out of its resting place, with an
         * accelerating curve. The leave button, when present, fades to transparent.
         */
        public void hideControls() {
            if (handler != null) {
                handler.removeMessages(hideMessageWhat);
            }
            if (leaveFullscreenButton != null) {
                leaveFullscreenButton.animate().setInterpolator(hideInterpolator).alpha(0f).setListener(hideListener)
                        .start();
            }
            movieControlBar.animate().setInterpolator(hideInterpolator)
                    .translationY(movieControlBar.getHeight()).setListener(hideListener).start();
        }
    }

    public final class PreviewEventHandler {
        public final PreviewerActivity activity = PreviewerActivity.this;
        /**
         * Each subscriber is bound to one event type. All six are registered in onCreate and
         * unregistered in onDestroy through the two methods below.
         */
        private final EventBus.Subscriber timelineListener
                = new PreviewerLongCallback(this, EventBus.EventType.PREVIEW_TIMELINE);
        private final EventBus.Subscriber autoScrollListener
                = new PreviewerSeekCallback(this, EventBus.EventType.PREVIEW_AUTO_SCROLL);
        private final EventBus.Subscriber timelineCompletedListener
                = new PreviewerPostTask(this, EventBus.EventType.PREVIEW_TIMELINE_COMPLETED);
        private final EventBus.Subscriber timelineErrorListener
                = new PreviewerStartTask(this, EventBus.EventType.PREVIEW_TIMELINE_ERROR);
        private final EventBus.Subscriber pauseToggleListener
                = new PreviewerReadyHandler(this, EventBus.EventType.PREVIEW_PAUSE_ON_OFF);
        private final EventBus.Subscriber timelineScrollListener
                = new PreviewerProgressHandler(this, EventBus.EventType.PERFORM_TIMELINE_SCROLL);
        private void unregisterListeners() {

            EventBus.unregister(timelineListener);
            EventBus.unregister(timelineCompletedListener);
            EventBus.unregister(timelineErrorListener);
            EventBus.unregister(autoScrollListener);
            EventBus.unregister(pauseToggleListener);
            EventBus.unregister(timelineScrollListener);
        }

        /**
         * An accurate seek or a smart fast seek is sent as a TIMELINE_SCROLLING event, and
         * timelineReady is cleared until it is marked ready again.
         */
        private void performSeek(long timeUs, boolean isAccurate) {
            SeekRequest seekRequest = isAccurate
                    ? new SeekRequest(timeUs, SeekRequest.SeekMode.ACCURATE_SEEK)
                    : new SeekRequest(timeUs, SeekRequest.SeekMode.SMART_FAST_SEEK);
            EventBus.dispatch(EventBus.EventType.TIMELINE_SCROLLING, seekRequest);
            timelineReady = false;
        }

        private void registerListeners() {

            EventBus.register(timelineListener);
            EventBus.register(timelineCompletedListener);
            EventBus.register(timelineErrorListener);
            EventBus.register(autoScrollListener);
            EventBus.register(pauseToggleListener);
            EventBus.register(timelineScrollListener);
        }

        private void markTimelineReady() {
            timelineReady = true;
        }

        private void seekTo(long time) {
        }

        private void markTimelineBusy() {
            timelineReady = false;
        }

        PreviewEventHandler() {
        }
    }

    /**
     * A non-static inner handler; onDestroy removes all its messages and nulls it.
     */
    private @SuppressLint("HandlerLeak")
    class UiHandler extends Handler {
        boolean hintShown = false;
        @Override
        public void handleMessage(final Message msg) {
            // The hide message simply retracts the controls; it is posted by scheduleHide.
            if (msg.what == controlBarController.hideMessageWhat)
                controlBarController.hideControls();
            else if (msg.what == R.id.close_watermark_button_layout) {
                // The first watermark message defers once if the controls are visible. Example:
                // setup posts at 2 s with the bar shown, so hintShown becomes true and a new
                // message is posted for 4 s. At 4 s the button fades out over one second. If the
                // bar is already hidden at 2 s, it fades at once. hintShown is never reset.
                if (hintShown || controlBarController.isHidden()) {
                    findViewById(R.id.close_watermark_button_layout).animate()
                            .setDuration(1000L)
                            .setInterpolator(new AccelerateInterpolator())
                            .alpha(0f)
                            .start();
                } else {
                    hintShown = true;
                    removeMessages(R.id.close_watermark_button_layout);
                    sendEmptyMessageDelayed(R.id.close_watermark_button_layout, 2000L);
                }
            }
        }
    }

    public final class ViewBinder {
        public final PreviewerActivity activity = PreviewerActivity.this;

        /**
         * Runs after bindViews and before setupViews; the engine must exist before updateWatermark
         * or loadTimeline use it.
         */
        void initPlaybackEngine() {
            previewEngine = new FixedTimelineSource();
            playbackController = new MovieController(PreviewerActivity.this, previewEngine);
        }

        void bindViews() {
            rootResizedScreen = findViewById(R.id.root_resized_screen);
            editorPreviewScreen = findViewById(R.id.editor_preview_screen);
            movieControlBar = findViewById(R.id.movie_control_bar);
            movieView = findViewById(R.id.movie_view);
            leaveFullscreenButton = findViewById(R.id.leave_fullscreen);
        }

        /**
         * Margins are stored as fractions of the watermark view's size. For example, a right
         * margin of 0.05 on a 1000 px wide view gives an offset of 50 px. A negative offset on
         * either axis leaves the current margins unchanged.
         */
        void updateWatermark() {
            WaterMarkRelativeLayout watermarkEditor = (WaterMarkRelativeLayout) findViewById(R.id.water_mark_preview_view);
            if (watermarkEditor != null) {
                TimelineEditor timelineEditor = previewEngine.getPreviewItem();
                if (timelineEditor != null) {
                    int watermarkOffsetX = (int) (timelineEditor.getWaterMarkRightMargin() * watermarkEditor.getWidth());
                    int watermarkOffsetY = (int) (timelineEditor.getWaterMarkBottomMargin() * watermarkEditor.getHeight());
                    if (watermarkOffsetX >= 0 && watermarkOffsetY >= 0) {
                        watermarkEditor.setWatermarkMargins(watermarkOffsetX, watermarkOffsetY);
                    }
                }
            }
        }

        void setupControlBar() {
            TextFitUtil.setHorizontalMargins(editorPreviewScreen, 0, 0);
            // The bar starts offset down by its own height, and showControls below animates it
            // back up to 0.
            movieControlBar.setTranslationY(movieControlBar.getHeight());
            // Unregistered in onDestroy rather than by PreviewEventHandler.unregisterListeners.
            EventBus.register(controlBarController.displayChangeListener);
            movieControlBar.setOnTouchListener(controlBarController.controlBarTouchListener);
            controlBarController
                    .showControls()
                    .scheduleHide();
            rootResizedScreen.setBackgroundColor(getResources().getColor(R.color.movie_background));
            movieView.setOnTouchListener(controlBarController.movieViewTouchListener);
        }

        void setupLeaveButton() {
            leaveFullscreenButton.setOnClickListener(new PreviewerBackClickListener(this));
        }

        /**
         * The leave button is set up first, then the control bar, then the watermark button; only
         * the last depends on premium status.
         */
        void setupViews() {
            setupLeaveButton();
            setupControlBar();
            setupWatermarkButton();
        }

        private void setupWatermarkButton() {
            View closeButton = findViewById(R.id.close_watermark_button_layout);
            // Non-premium users get no click listener, opacity change or scheduled fade for the
            // button.
            if (!ProUtil.isPremium()) {
                return;
            }
            closeButton.setOnClickListener(new WatermarkToggleListener(this, closeButton));
            closeButton.setAlpha(1f);
            handler.removeMessages(R.id.close_watermark_button_layout);
            // Starts the hint sequence in UiHandler: a first check after 2000 ms, then a possible
            // second wait before the fade.
            handler.sendEmptyMessageDelayed(R.id.close_watermark_button_layout, 2000);
        }


        void initialize() {
            bindViews();
            initPlaybackEngine();
            setupViews();
        }

    }

    public class ProjectPreviewer implements Previewer {
        public final PreviewerActivity activity = PreviewerActivity.this;

        /**
         * Filled from the intent extra first, or from the saved bundle when the intent has none;
         * it stays null if neither supplies it.
         */
        private ClipInfo projectInfo;
        private String logTag = "ProjectPreviewer";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            loadFromIntent(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (projectInfo != null) {
                // Saved under the same key that loadFromIntent reads back after recreation.
                outState.putParcelable("Preview.Activity.Project.Info", projectInfo);
            }
        }

        private void loadFromIntent(Bundle savedInstanceState) {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            projectInfo = intent.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
            // The intent extra wins over saved state; the bundle is consulted only when the extra
            // is absent.
            if (projectInfo == null && savedInstanceState != null && savedInstanceState.containsKey("Preview.Activity.Project.Info")) {

                projectInfo = savedInstanceState.getParcelable("Preview.Activity.Project.Info");

            }
            intent.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME");
            // Without project info no project is opened, and getProjectInfo keeps returning null.
            if (projectInfo == null) {
                return;
            }

            openProject(projectInfo, savedInstanceState);
        }

        /**
         * A non-null saved bundle means recreation, so the project model is exported rather than
         * opened afresh. Both paths pass a callback holding the indeterminate progress dialog and
         * the project info.
         */
        private void openProject(final ClipInfo projectInfo, Bundle savedInstanceState) {
            boolean restore = savedInstanceState != null;
            final ProgressDialog wait = ProgressDialog.show(PreviewerActivity.this, null, App.getStringRes(R.string.Please_wait), true);
            PreviewRebuildCallback callback = new PreviewRebuildCallback(this, wait, projectInfo);

            if (restore) {
                Log.v(logTag, " > restore Timeline from last saved state.");
                ProjectManager.exportProjectModel(projectInfo, callback);
            } else {
                ProjectManager.openProjectAsync(projectInfo, callback);
            }
        }

        /**
         * A dialog is shown only for a non-null, non-empty list and when isActiveForAds() is true.
         * A single name uses the singular message, and two or more use the plural one.
         */
        private void reportMissingClips(final ArrayList<String> missingClipNames, final TimelineEditor timelineData) {
            if (missingClipNames == null) {
                return;
            }
            if (missingClipNames.isEmpty()) {
                return;
            }
            if (!isActiveForAds()) {
                return;
            }
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getString(R.string.app_name));
            dialog.setContent(getString(missingClipNames.size() > 1 ? R.string.load_project_clips_missing : R.string.load_project_clip_missing));
            StringBuilder sb = new StringBuilder();
            for (String clipName : missingClipNames) {
                sb.append(clipName);
                sb.append("\n");
            }
            // The list is non-empty here, so at least one trailing newline exists. For example,
            // ["a","b"] builds "a\nb\n", which becomes "a\nb".
            sb.deleteCharAt(sb.length() - 1);
            dialog.setDetailText(sb.toString());
            // Only the first button slot gets a listener; the labels are OK there and Detail in
            // the fourth slot. The dialog cannot be dismissed by cancelling.
            dialog.setButtons(new PreviewDownloadClickListener(this, timelineData, dialog), null, null, null);
            dialog.setCancelable(false);
            dialog.setButtonTextRes(R.string.btn_ok, null, null, R.string.btn_detail);
            dialog.show(getFragmentManager(), null);
        }

        public ClipInfo getProjectInfo() {
            return projectInfo;
        }

        private void acknowledge(String i) {
        }
    }

    private class VideoFilePreviewer implements Previewer {

        private String logTag = "VideoFilePreviewer";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The file path comes from the same extra that onCreate tested for presence.
            Intent intent = getIntent();
            String audioURI = intent.getStringExtra("VideoListerActivity.PREVIEW_VIDEO_FILE");
            TrackClip videoClip = PreviewHelper.createVideoClip(audioURI);
            // The timeline is sized from the device's maximum picture-in-picture and audio track
            // counts before the single clip is inserted.
            TimelineEditor timelineEditor = TimelineEditor.create(
                    DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
            timelineEditor.insertEffect(TimelineEditor.getFirstIndex(), -1, videoClip);
            // Loading here relies on the engine and controller already existing, which
            // ViewBinder.initialize guarantees.
            loadTimeline(timelineEditor);
            playbackController.updatePlayState();
        }

        /**
         * Nothing is saved; after recreation getIntent still returns the same intent, so onCreate
         * rebuilds the timeline from its extra.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {

        }
    }
}
