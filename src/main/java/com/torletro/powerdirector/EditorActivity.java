package com.torletro.powerdirector;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import app.shared.common.media.VideoClip;
import app.shared.editor.ApplyRecordedVoiceSubscriber;
import app.shared.editor.BrowserCallback;
import app.shared.editor.CloseTutorialSubscriber;
import app.editor.ConsumeTouchListener;
import app.shared.editor.CroppingBackClickListener;
import app.shared.editor.CroppingEndRunnable;
import app.shared.editor.DeleteLibraryUnitSubscriber;
import app.shared.editor.DiscardRecordedVoiceSubscriber;
import app.shared.editor.DownloadCompleteSubscriber;
import app.shared.editor.EditorBaseActivity;
import app.shared.editor.EditorTaskListener;
import app.shared.editor.EnablePlaySubscriber;
import app.shared.editor.EnterVoiceOverSubscriber;
import app.editor.EventBus;
import app.shared.editor.HideRecyclerPanelSubscriber;
import app.shared.editor.HotKeySubscriber;
import app.shared.editor.InputOnlySubscriber;
import app.shared.editor.LibraryUnitUnselectedSubscriber;
import app.shared.editor.LoadCallback;
import app.shared.editor.PlaybackCallback;
import app.shared.editor.PreviewAutoScrollSubscriber;
import app.shared.editor.PreviewCompletedSubscriber;
import app.shared.editor.PreviewErrorSubscriber;
import app.shared.editor.PreviewPauseSubscriber;
import app.shared.editor.PreviewStateListener;
import app.shared.editor.PreviewTimelineSubscriber;
import app.shared.editor.ProduceProjectSubscriber;
import app.shared.editor.RecordAudioSubscriber;
import app.shared.editor.RecordVideoSubscriber;
import app.shared.editor.RecordingFinishedRunnable;
import app.shared.editor.RecordingProgressRunnable;
import app.shared.editor.ReplayRecordedVoiceSubscriber;
import app.shared.editor.ResetMovieSubscriber;
import app.shared.editor.RetakeVoiceSubscriber;
import app.shared.editor.SaveCallback;
import app.shared.editor.SaveProjectSilentlySubscriber;
import app.shared.editor.SaveProjectSubscriber;
import app.shared.editor.ShowRecyclerPanelSubscriber;
import app.shared.editor.SidePanelCallback;
import app.shared.editor.StabilizeAfterReverseSubscriber;
import app.shared.editor.StabilizeCompleteSubscriber;
import app.shared.editor.TakePictureSubscriber;
import com.torletro.powerdirector.TimelineTouchListener;
import app.shared.editor.TimelineUnitUnselectedSubscriber;
import app.shared.editor.TitleBeginUpdateSubscriber;
import app.shared.editor.TitleEndUpdateSubscriber;
import app.shared.editor.TitleUpdateSubscriber;
import app.shared.editor.TrackScrollListener;
import app.shared.editor.UnitSelectedSubscriber;
import app.shared.editor.UnitUnselectedSubscriber;
import app.shared.editor.UnitsChangedSubscriber;
import app.shared.editor.VoiceRecordingErrorSubscriber;
import app.shared.editor.layout.LayoutManager;
import app.shared.editor.layout.LayoutMode;
import app.shared.editor.panel.ToolPanel;
import app.shared.editor.preview.PreviewController;
import app.shared.editor.preview.content.PreviewContent;
import app.shared.editor.product.ProductInfo;
import app.shared.editor.project.ProjectHelper;
import app.iap.VoiceRecorder;
import app.shared.editor.tab.TabController;
import app.shared.editor.tab.item.TabItem;
import app.shared.editor.view.MediaBrowser;
import app.shared.editor.view.NavigationView;
import app.shared.editor.view.PlaybackView;
import app.shared.editor.view.ScrollSync;
import app.shared.editor.view.SidePanel;
import app.shared.editor.view.TrackView;
import app.shared.editor.view.library.LibraryView;
import app.shared.editor.view.tools.ToolListView;
import app.shared.editor.view.tools.ToolOptionView;
import app.shared.util.ResultCallback;
import app.shared.util.task.TaskListener;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.InspectorRoom;
import com.torletro.powerdirector.widget.ObservableScrollView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class EditorActivity
        extends EditorBaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,
                   TrackView.Listener,
                   ToolOptionView.Listener,
                   ToolListView.Listener, LibraryView.Host, MediaBrowser.Listener, PlaybackView.Listener, SidePanel.Listener, NavigationView.Listener {

    /**
     * Shows the preview when constructed and hides it in end. Both steps are skipped while the
     * preview controller is null, so a session created before the controller exists never shows
     * anything.
     */
    private class PreviewSession implements Session {
        /**
         * The listener is not used. This behaves exactly like the two-argument constructor.
         */
        public PreviewSession(View view, PreviewContent content, EditorTaskListener listener) {
            this(view, content);
        }

        @Override
        public void end(Runnable runnable) {
            if (EditorActivity.getPreviewController(EditorActivity.this) != null) {
                EditorActivity.getPreviewController(EditorActivity.this).hide();
            }
        }

        public PreviewSession(View view, PreviewContent content) {
            if (EditorActivity.getPreviewController(EditorActivity.this) != null) {
                EditorActivity.getPreviewController(EditorActivity.this).show(view, content);
            }
        }
    }

    /**
     * Two header views that always get the same height and visibility.
     */
    private class TrackPair {
        public final View h1, h2;
        public int height;

        public TrackPair(int h1, int h2) {
            // The headers are looked up by id, so this must run after the content view is set. An
            // id missing from the layout gives a null header. requestLayoutAll skips a null
            // header, but setHeight and setVisibility do not.
            this(EditorActivity.this.findViewById(h1), EditorActivity.this.findViewById(h2));
        }

        public TrackPair(View h1, View h2) {
            this.h1 = h1;
            this.h2 = h2;
        }

        /**
         * Only h1 is read. setVisibility keeps both headers equal, so setting one header's
         * visibility directly would make this value wrong for h2.
         */
        public int getVisibility() { return h1.getVisibility(); }
        /**
         * Returns the last value given to setHeight. It is 0 before any call and is never the
         * measured height.
         */
        public int getHeight() { return height; }
        /**
         * Only the layout params change here. The new height shows after requestLayoutAll or the
         * next layout pass. A null header from a failed id lookup throws here.
         */
        public void setHeight(int height) {
            this.height = height;
            h1.getLayoutParams().height = height;
            h2.getLayoutParams().height = height;
        }
        /**
         * Both headers are set together, which keeps getVisibility true for both of them.
         */
        public void setVisibility(int visibility) {
            h1.setVisibility(visibility);
            h2.setVisibility(visibility);
        }
        public View getHeader1() { return h1; }
        public View getHeader2() { return h2; }
        public void requestLayoutAll() {
            if (h1 != null) h1.requestLayout();
            if (h2 != null) h2.requestLayout();
        }
    }

    private class TitleSession extends TabSessionBase {
        public TitleSession() {
            super(null);
        }

        @Override
        public void end(Runnable runnable) {
            // The tab controller goes back to position 0 before the base session ends. The stored
            // currentTabPosition is kept, and start uses it to restore the position on a later
            // return to this tab.
            EditorActivity.getTabController(EditorActivity.this).setPosition(0);
            super.end(runnable);
        }

        @Override
        public void start() {
            // The base session starts before the title tab is selected and before the stored
            // position is read.
            super.start();
            EditorActivity.getTabController(EditorActivity.this).select(R.id.tab_title);
            // currentTabId still holds the previously active tab at this point. It only becomes
            // the title tab in the else branch.
            if (R.id.tab_title == EditorActivity.getCurrentTabId(EditorActivity.this)) {
                // returning to the title tab restores its last position
                EditorActivity.getTabController(EditorActivity.this).setPosition(EditorActivity.getCurrentTabPosition(EditorActivity.this));
            } else {
                // Coming from another tab, the title tab becomes current and its saved position
                // starts at 0.
                EditorActivity.setCurrentTabId(EditorActivity.this, R.id.tab_title);
                EditorActivity.setCurrentTabPosition(EditorActivity.this, 0);
            }
            EditorActivity.updatePanels(EditorActivity.this, 0, 0, 8);
        }

        /**
         * The listener is not used. This is the same as the no-argument constructor.
         */
        public TitleSession(EditorTaskListener listener) {
            this();
        }
    }

    /**
     * Tab session base for panels. The listener constructor ignores its argument, so both
     * constructors build the same object.
     */
    public abstract class PanelSession extends TabSessionBase {
        public PanelSession() {
            super(null);
        }

        public PanelSession(EditorTaskListener listener) {
            this();
        }
    }

    public class CroppingSession implements Session {
        public CroppingSession(View view, VideoClip clip) {
            // The tool panel is closed first. Then the back button gets its listener and the
            // cropping view is shown for the clip.
            EditorActivity.getToolPanel(EditorActivity.this).close();
            EditorActivity.this.findViewById(R.id.video_cropping_session_btn_back)
                    .setOnClickListener(new CroppingBackClickListener(this, EditorActivity.this));
            EditorActivity.showCroppingSession(EditorActivity.this, view, clip, true);
        }

        @Override
        public void end(Runnable runnable) {
            // Ending is put off until the activity is idle. The caller's runnable goes to
            // CroppingEndRunnable instead of running here.
            EditorActivity.this.runWhenIdle(new CroppingEndRunnable(this, runnable));
        }
    }

    /**
     * Timeline mode is entered in the constructor, so creating the session switches the mode. The
     * mode stays on until end is called.
     */
    public class TimelineSession implements Session {
        public TimelineSession() {
            EditorActivity.enterTimelineMode(EditorActivity.this);
        }

        @Override
        public void end(Runnable runnable) {
            EditorActivity.leaveTimelineMode(EditorActivity.this);
        }
    }

    /**
     * A session tied to a tab. canUpdate tells whether update will take the item.
     */
    public interface TabSession extends Session {
        void refresh();

        void update(TabItem item);

        boolean canUpdate(TabItem item);

        void start();
    }

    /**
     * A mode that has to be ended explicitly. Each implementation decides what it does with the
     * runnable given to end.
     */
    public interface Session {
        void end(Runnable runnable);
    }

    /**
     * A Runnable that reports its outcome through an optional ResultCallback. The callback may
     * stay null, and then succeed and fail do nothing.
     */
    public abstract class CallbackTask<C, E> implements Runnable {
        public ResultCallback<C, E> callback;

        public CallbackTask() {}

        /**
         * Returns this, so the callback can be attached in the same expression that creates the
         * task.
         */
        public CallbackTask<C, E> setCallback(ResultCallback<C, E> callback) {
            this.callback = callback;
            return this;
        }

        public void fail(E error) {
            // The callback is read once into a local, so a setCallback from another thread between
            // the null check and the call cannot cause a NullPointerException. With no callback
            // set, the error is dropped.
            ResultCallback<C, E> current = callback;
            if (current != null) {
                current.onFailure(error);
            }
        }

        public CallbackTask(EditorTaskListener listener) {
            this();
        }

        public void succeed(C result) {
            // Same single read as in fail. With a null callback the result is dropped.
            ResultCallback<C, E> current = callback;
            if (current != null) {
                current.onSuccess(result);
            }
        }
    }

    /**
     * Level and finish events are posted through App.post instead of being handled on the thread
     * that calls the listener. Errors go out on the EventBus as VOICE_RECORDING_ERROR, and time
     * updates are ignored.
     */
    public class VoiceRecorderListener implements VoiceRecorder.Listener {
        public VoiceRecorderListener() {}

        @Override
        public void onLevelChanged(int level) {
            App.post(new RecordingProgressRunnable(this, level));
        }

        public VoiceRecorderListener(EditorTaskListener listener) {
            this();
        }

        @Override
        public void onError(VoiceRecorder.Failure failure) {
            // Sent as VOICE_RECORDING_ERROR, which voiceRecordingErrorHandler is subscribed to.
            EventBus.post(EventBus.EventType.VOICE_RECORDING_ERROR, failure);
        }

        @Override
        public void onFinished(String path) {
            // The recorded file path is passed to the posted runnable unchanged, including when it
            // is null.
            App.post(new RecordingFinishedRunnable(this, path));
        }

        @Override
        public void onTimeChanged(long time) {}
    }

    public interface ToggleListener {
        void onToggle(boolean enabled);
    }

    /**
     * Static and mutable, so it is shared by every instance. Each activity reads it once, in its
     * constructor.
     */
    public static int defaultTabId = R.id.tab_video;
    public ToolPanel toolPanel;
    public VoiceRecorder voiceRecorder;
    public VoiceRecorderListener voiceRecorderListener;
    public ProjectHelper projectHelper;
    public View overlayView;
    public Uri captureUri;
    public ProductInfo productInfo;
    public MediaScannerConnection mediaScanner;
    public View libraryView;
    public InspectorRoom inspectorRoom;
    public View toolbarView;
    public View timelineView;
    public View previewView;
    public Handler handler;
    public LayoutMode layoutMode;
    public ViewSwitcher viewSwitcher;
    public RelativeLayout m_playerWrapper;
    public ImageView m_panelSwitchButtonView;
    public TextView t_controllerTextView;
    public TabSession currentSession;
    public View[] tabViews;
    public View tabHeaderView;
    public View tabContentView;
    public MainSession mainSession;
    public GestureDetector gestureDetector;
    public boolean layoutReady;
    public TrackPair videoTrack;
    public boolean inputLocked;
    public TrackPair overlayTrack;
    public ArrayList<TrackPair> audioHeaderTracks;
    public ArrayList<TrackPair> pipHeaderTracks;
    public ObservableScrollView scrollView;
    public ObservableScrollView inspectorScroll;
    public TabController tabController;
    public PreviewController previewController;
    public LayoutManager layoutManager;
    public boolean firstResume = true;
    public boolean projectLoaded = false;
    public String pendingProducedPath = null;
    /**
     * Volatile, so a write on one thread is seen by reads on other threads. A check followed by a
     * set in two separate statements is still not atomic.
     */
    public volatile boolean busy = false;
    public volatile boolean saving = false;
    public volatile boolean producing = false;
    public long seekAbsTime = 0L;
    public long playStartTime = 0L;
    public long playEndTime = 0L;
    /**
     * Built with a null argument. primaryState and secondaryState are taken from it in the
     * constructor.
     */
    public final StateHolder states = new StateHolder(null);
    public final StateHolder.PrimaryState primaryState;
    public final StateHolder.SecondaryState secondaryState;
    public final List<ToggleListener> toggleListeners;
    public boolean fullscreen;
    public ProjectHelper.Task pendingProjectTask;
    public boolean dialogShown;
    public boolean timelineEnabled;
    public SidePanel sidePanel;
    public TaskListener taskListener;
    public final View.OnTouchListener consumeTouchListener;
    public final View.OnTouchListener timelineTouchListener;
    public final ScrollSync trackScrollListener;
    public CallbackTask<Object, Exception> loadCallback;
    public CallbackTask<Object, Exception> saveCallback;
    /**
     * Both times start at 0, so the first click or touch is always later than the stored value.
     */
    public long lastClickTime;
    public long lastTouchTime;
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
    public final PreviewController.Listener previewListener;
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
     * An ArrayDeque, so pushing a null session throws NullPointerException. The same holds for
     * pendingSessions.
     */
    public final Deque<Session> sessionStack;
    public int currentTabId;
    public int currentTabPosition;
    public final Deque<Session> pendingSessions;
    public final MediaBrowser.Callback browserCallback;
    public final PlaybackView.Callback playbackCallback;
    public final SidePanel.Callback sidePanelCallback;
    public final EventBus.Subscriber[] eventSubscribers;

    public EditorActivity() {
        // Field initializers run before this body, so states is already built here. The two state
        // fields point at its primary and secondary parts; they are the same objects, not separate
        // copies.
        StateHolder holder = states;
        primaryState = holder.primary;
        secondaryState = holder.secondary;
        toggleListeners = new ArrayList<>();
        fullscreen = false;
        pendingProjectTask = null;
        dialogShown = false;
        timelineEnabled = true;
        sidePanel = null;
        // this is handed out before the activity is created, so its views do not exist yet. These
        // objects can only reach views once the activity has been created.
        taskListener = new EditorTaskListener(this);
        consumeTouchListener = new ConsumeTouchListener(this);
        timelineTouchListener = new TimelineTouchListener(this);
        trackScrollListener = new TrackScrollListener(this);
        loadCallback = new LoadCallback(this);
        saveCallback = new SaveCallback(this);
        lastClickTime = 0L;
        lastTouchTime = 0L;
        // Each subscriber is tied to one event type here. Registration uses eventSubscribers,
        // built at the end of this constructor.
        enablePlayHandler = new EnablePlaySubscriber(this, EventBus.EventType.ACTION_ENABLE_PLAY);
        unitsChangedHandler = new UnitsChangedSubscriber(this, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        unitSelectedHandler = new UnitSelectedSubscriber(this, EventBus.EventType.UNIT_SELECTED);
        hotKeyHandler = new HotKeySubscriber(this, EventBus.EventType.KEYBOARD_HOT_KEY);
        unitUnselectedHandler = new UnitUnselectedSubscriber(this, EventBus.EventType.UNIT_UN_SELECTED);
        libraryUnitUnselectedHandler = new LibraryUnitUnselectedSubscriber(this, EventBus.EventType.LIBRARY_UNIT_UN_SELECTED);
        timelineUnitUnselectedHandler = new TimelineUnitUnselectedSubscriber(this, EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
        unselectToResetMovieHandler = new ResetMovieSubscriber(this, EventBus.EventType.UN_SELECT_TIMELINE_UNIT_TO_RESET_MOVIE);
        titleUnitUpdateHandler = new TitleUpdateSubscriber(this, EventBus.EventType.TIMELINE_TITLE_UNIT_UPDATE);
        titleUnitBeginUpdateHandler = new TitleBeginUpdateSubscriber(this, EventBus.EventType.TIMELINE_TITLE_UNIT_BEGIN_UPDATE);
        titleUnitEndUpdateHandler = new TitleEndUpdateSubscriber(this, EventBus.EventType.TIMELINE_TITLE_UNIT_END_UPDATE);
        closeTutorialHandler = new CloseTutorialSubscriber(this, EventBus.EventType.CLOSE_TUTORIAL_DIALOG);
        stabilizeAfterReverseHandler = new StabilizeAfterReverseSubscriber(this, EventBus.EventType.DO_VIDEO_STABILIZE_AFTER_VIDEO_REVERSE_COMPLETE);
        stabilizeCompleteHandler = new StabilizeCompleteSubscriber(this, EventBus.EventType.VIDEO_STABILIZE_COMPLETE);
        takePictureHandler = new TakePictureSubscriber(this, EventBus.EventType.TAKE_PICTURE);
        recordVideoHandler = new RecordVideoSubscriber(this, EventBus.EventType.RECORD_VIDEO);
        recordAudioHandler = new RecordAudioSubscriber(this, EventBus.EventType.RECORD_AUDIO);
        saveProjectHandler = new SaveProjectSubscriber(this, EventBus.EventType.ACTION_SAVE_PROJECT);
        saveProjectSilentlyHandler = new SaveProjectSilentlySubscriber(this, EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
        produceProjectHandler = new ProduceProjectSubscriber(this, EventBus.EventType.ACTION_PRODUCE_PROJECT);
        enableInputOnlyHandler = new InputOnlySubscriber(this, EventBus.EventType.TIMELINE_ENABLE_INPUT_ONLY);
        previewListener = new PreviewStateListener(this);
        previewTimelineHandler = new PreviewTimelineSubscriber(this, EventBus.EventType.PREVIEW_TIMELINE);
        previewAutoScrollHandler = new PreviewAutoScrollSubscriber(this, EventBus.EventType.PREVIEW_AUTO_SCROLL);
        previewCompletedHandler = new PreviewCompletedSubscriber(this, EventBus.EventType.PREVIEW_TIMELINE_COMPLETED);
        previewErrorHandler = new PreviewErrorSubscriber(this, EventBus.EventType.PREVIEW_TIMELINE_ERROR);
        voiceRecordingErrorHandler = new VoiceRecordingErrorSubscriber(this, EventBus.EventType.VOICE_RECORDING_ERROR);
        applyRecordedVoiceHandler = new ApplyRecordedVoiceSubscriber(this, EventBus.EventType.ACTION_APPLY_RECORDED_VOICE);
        discardRecordedVoiceHandler = new DiscardRecordedVoiceSubscriber(this, EventBus.EventType.ACTION_DISCARD_RECORDED_VOICE);
        previewPauseHandler = new PreviewPauseSubscriber(this, EventBus.EventType.PREVIEW_PAUSE_ON_OFF);
        replayRecordedVoiceHandler = new ReplayRecordedVoiceSubscriber(this, EventBus.EventType.ACTION_REPLAY_RECORDED_VOICE);
        retakeVoiceHandler = new RetakeVoiceSubscriber(this, EventBus.EventType.ACTION_RETAKE_VOICE_RECORDING);
        enterVoiceOverHandler = new EnterVoiceOverSubscriber(this, EventBus.EventType.ACTION_ENTER_VOICE_OVER);
        showRecyclerPanelHandler = new ShowRecyclerPanelSubscriber(this, EventBus.EventType.SHOW_RECYCLER_PANEL);
        hideRecyclerPanelHandler = new HideRecyclerPanelSubscriber(this, EventBus.EventType.HIDE_RECYCLER_PANEL);
        downloadCompleteHandler = new DownloadCompleteSubscriber(this, EventBus.EventType.DOWNLOAD_UNIT_COMPLETE);
        deleteLibraryUnitHandler = new DeleteLibraryUnitSubscriber(this, EventBus.EventType.DELETE_LIBRARY_UNIT);
        sessionStack = new ArrayDeque<>();
        // Copies the static default at construction time, so changing defaultTabId later only
        // affects activities constructed after that.
        currentTabId = defaultTabId;
        currentTabPosition = 0;
        pendingSessions = new ArrayDeque<>();
        browserCallback = new BrowserCallback(this);
        playbackCallback = new PlaybackCallback(this);
        sidePanelCallback = new SidePanelCallback(this);
        // The array copies the handler references as they stand at this point, so it has to be
        // built after every handler field is assigned. Several handler fields are not final;
        // assigning a new subscriber to one of them later leaves the old one in this array.
        eventSubscribers = new EventBus.Subscriber[]{takePictureHandler, recordVideoHandler, recordAudioHandler,
                saveProjectHandler, saveProjectSilentlyHandler, produceProjectHandler, unitSelectedHandler,
                unitsChangedHandler, unitUnselectedHandler, libraryUnitUnselectedHandler, timelineUnitUnselectedHandler,
                enableInputOnlyHandler, previewTimelineHandler, previewCompletedHandler, previewErrorHandler,
                enterVoiceOverHandler, applyRecordedVoiceHandler, discardRecordedVoiceHandler,
                replayRecordedVoiceHandler, retakeVoiceHandler, voiceRecordingErrorHandler, previewAutoScrollHandler,
                titleUnitUpdateHandler, titleUnitBeginUpdateHandler, titleUnitEndUpdateHandler, previewPauseHandler,
                enablePlayHandler, showRecyclerPanelHandler, hideRecyclerPanelHandler, downloadCompleteHandler,
                deleteLibraryUnitHandler, hotKeyHandler, closeTutorialHandler, stabilizeCompleteHandler,
                stabilizeAfterReverseHandler, unselectToResetMovieHandler};
    }

    // Static accessors used by the editor's listener and task classes.

    public static boolean isRecordingVoice(EditorActivity activity) {
        return activity.isRecordingVoice();
    }

    public static void refreshPreview(EditorActivity activity) {
        activity.refreshPreview();
    }

    /**
     * Returns the task itself. Setting a callback on it changes where load results go for this
     * activity.
     */
    public static CallbackTask getLoadCallback(EditorActivity activity) {
        return activity.loadCallback;
    }

    public static CallbackTask getSaveCallback(EditorActivity activity) {
        return activity.saveCallback;
    }

    public static void updateTimeline(EditorActivity activity) {
        activity.updateTimeline();
    }

    /**
     * Returns the live deque, not a copy. Anything pushed or popped through it changes this
     * activity's session stack.
     */
    public static Deque getSessionStack(EditorActivity activity) {
        return activity.sessionStack;
    }

    public static void resetTimeline(EditorActivity activity) {
        activity.resetTimeline();
    }

    public static void updateToolbar(EditorActivity activity) {
        activity.updateToolbar();
    }

    public static void closeTutorial(EditorActivity activity) {
        activity.closeTutorial();
    }

    public static void pausePreview(EditorActivity activity) {
        activity.pausePreview();
    }

    public static boolean isPreviewing(EditorActivity activity) {
        return activity.isPreviewing();
    }

    public static void stopPreview(EditorActivity activity) {
        activity.stopPreview();
    }

    public static void startPreview(EditorActivity activity) {
        activity.startPreview();
    }

    public static View getPreviewView(EditorActivity activity) {
        return activity.previewView;
    }

    public static void showLibrary(EditorActivity activity) {
        activity.showLibrary();
    }

    public static boolean isTimelineEmpty(EditorActivity activity) {
        return activity.isTimelineEmpty();
    }

    public static LayoutManager getLayoutManager(EditorActivity activity) {
        return activity.layoutManager;
    }

    public static void enterVoiceOver(EditorActivity activity) {
        activity.enterVoiceOver();
    }

    public static View getOverlayView(EditorActivity activity) {
        return activity.overlayView;
    }

    public static ToolPanel getToolPanel(EditorActivity activity) {
        return activity.toolPanel;
    }

    public static boolean isProjectModified(EditorActivity activity) {
        return activity.isProjectModified();
    }

    /**
     * Reads the shared static default, not any activity's current tab.
     */
    public static int getDefaultTabId() {
        return defaultTabId;
    }

    /**
     * Holds the default tab until a tab session changes it.
     */
    public static int getCurrentTabId(EditorActivity activity) {
        return activity.currentTabId;
    }

    public static int getCurrentTabPosition(EditorActivity activity) {
        return activity.currentTabPosition;
    }

    public static void refreshTracks(EditorActivity activity) {
        activity.refreshTracks();
    }

    public static void updateTrackHeaders(EditorActivity activity) {
        activity.updateTrackHeaders();
    }

    public static PreviewController getPreviewController(EditorActivity activity) {
        return activity.previewController;
    }

    public static MainSession getMainSession(EditorActivity activity) {
        return activity.mainSession;
    }

    public static void updatePlayButton(EditorActivity activity) {
        activity.updatePlayButton();
    }

    public static void releaseResources(EditorActivity activity) {
        activity.releaseResources();
    }

    public static boolean isSessionActive(EditorActivity activity) {
        return activity.isSessionActive();
    }

    public static StateHolder.SecondaryState getSecondaryState(EditorActivity activity) {
        return activity.secondaryState;
    }

    public static View[] getTabViews(EditorActivity activity) {
        return activity.tabViews;
    }

    public static void updateTitleUnit(EditorActivity activity) {
        activity.updateTitleUnit();
    }

    public static View getTimelineView(EditorActivity activity) {
        return activity.timelineView;
    }

    public static void hideSidePanel(EditorActivity activity) {
        activity.hideSidePanel();
    }

    public static View getTabContentView(EditorActivity activity) {
        return activity.tabContentView;
    }

    public static void showSidePanel(EditorActivity activity) {
        activity.showSidePanel();
    }

    public static View.OnTouchListener getConsumeTouchListener(EditorActivity activity) {
        return activity.consumeTouchListener;
    }

    public static void updateLayout(EditorActivity activity) {
        activity.updateLayout();
    }

    public static InspectorRoom getInspectorRoom(EditorActivity activity) {
        return activity.inspectorRoom;
    }

    public static void updateUndoState(EditorActivity activity) {
        activity.updateUndoState();
    }

    public static void enterTimelineMode(EditorActivity activity) {
        activity.enterTimelineMode();
    }

    public static boolean isTimelineEnabled(EditorActivity activity) {
        return activity.timelineEnabled;
    }

    public static void leaveTimelineMode(EditorActivity activity) {
        activity.leaveTimelineMode();
    }

    public static void resumeEditing(EditorActivity activity) {
        activity.resumeEditing();
    }

    public static LayoutMode getLayoutMode(EditorActivity activity) {
        return activity.layoutMode;
    }

    public static Uri getCaptureUri(EditorActivity activity) {
        return activity.captureUri;
    }

    /**
     * Returns the live pending-session deque. Changes made through it are seen by the activity.
     */
    public static Deque getPendingSessions(EditorActivity activity) {
        return activity.pendingSessions;
    }

    public static void applyRecordedVoice(EditorActivity activity) {
        activity.applyRecordedVoice();
    }

    public static boolean canProduce(EditorActivity activity) {
        return activity.canProduce();
    }

    public static void produceProject(EditorActivity activity) {
        activity.produceProject();
    }

    public static void updateVoiceOverButtons(EditorActivity activity) {
        activity.updateVoiceOverButtons();
    }

    public static boolean isVoiceOverMode(EditorActivity activity) {
        return activity.isVoiceOverMode();
    }

    public static void updateZoom(EditorActivity activity) {
        activity.updateZoom();
    }

    public static void discardRecordedVoice(EditorActivity activity) {
        activity.discardRecordedVoice();
    }

    public static boolean isFullscreen(EditorActivity activity) {
        return activity.fullscreen;
    }

    public static void replayRecordedVoice(EditorActivity activity) {
        activity.replayRecordedVoice();
    }

    public static View getToolbarView(EditorActivity activity) {
        return activity.toolbarView;
    }

    public static void hideLibrary(EditorActivity activity) {
        activity.hideLibrary();
    }

    public static TaskListener getTaskListener(EditorActivity activity) {
        return activity.taskListener;
    }

    public static GestureDetector getGestureDetector(EditorActivity activity) {
        return activity.gestureDetector;
    }

    public static void scrollToPlayhead(EditorActivity activity) {
        activity.scrollToPlayhead();
    }

    public static void enableInput(EditorActivity activity) {
        activity.enableInput();
    }

    public static TabController getTabController(EditorActivity activity) {
        return activity.tabController;
    }

    public static void saveProject(EditorActivity activity) {
        activity.saveProject();
    }

    public static void takePicture(EditorActivity activity) {
        activity.takePicture();
    }

    public static Handler getHandler(EditorActivity activity) {
        return activity.handler;
    }

    public static ObservableScrollView getInspectorScroll(EditorActivity activity) {
        return activity.inspectorScroll;
    }

    public static StateHolder.PrimaryState getPrimaryState(EditorActivity activity) {
        return activity.primaryState;
    }

    public static ObservableScrollView getScrollView(EditorActivity activity) {
        return activity.scrollView;
    }

    public static View getTabHeaderView(EditorActivity activity) {
        return activity.tabHeaderView;
    }

    public static boolean isInputOnly(EditorActivity activity) {
        return activity.isInputOnly();
    }

    public static ProductInfo getProductInfo(EditorActivity activity) {
        return activity.productInfo;
    }

    public static View getLibraryView(EditorActivity activity) {
        return activity.libraryView;
    }
}
