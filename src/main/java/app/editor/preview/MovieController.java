/*
 * Drives the editor's preview player. It owns one PlaybackController, one Timer and a MovieHandler
 * picked from the source's type, and it turns event-bus messages, seek requests and activity
 * lifecycle calls into player operations. Most public entries rebuild movieHandler through
 * createHandler before acting, so the handler follows the current source type. When the player is
 * not ready, requests park their position, mode and keepPosition, and restoreState or
 * resumePlayback replays them later. On the shared timer, a 100 ms playhead task mirrors the
 * position into the controls and label, a 2 s idle check posts PREVIEW_IDLE, and each handler's 10
 * ms SeekTask coalesces drag seeks.
 */
package app.editor.preview;

import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.BaseActivity;
import app.editor.EventBus;
import app.editor.EventBus.EventType;
import app.editor.EventBus.Subscriber;
import app.iap.ItemBase;
import app.iap.SeekRequest;
import app.iap.SeekRequest.SeekMode;
import app.player.PlaybackController;
import app.timeline.EffectWrapper;
import app.timeline.TimelineEditor;
import app.timeline.TimelineEditor.RenderScope;
import app.timeline.TrackClip;
import app.timeline.Transition;
import app.timeline.source.TimelineSelectionController;
import app.timeline.source.TimelineSource;
import app.timeline.source.TimelineSource.SourceType;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.RulerView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MovieController {

    private static final String TAG = "C";
    /**
     * Two seconds of no activity before IdleCheckTask posts PREVIEW_IDLE; startIdleTimer's literal
     * 2000 ms first delay equals it.
     */
    private static final long IDLE_MILLISECONDS = 2L * DateUtils.SECOND_IN_MILLIS;
    private final PlayerControls controls;
    private BaseActivity activity;
    /**
     * Set to null by release(); the methods that call source.getType() expect a non-null source.
     */
    TimelineSource source;
    private MovieHandler movieHandler;
    private PlaybackController player = null;
    /**
     * True while a session or seek is under way and cleared when playback stops or the movie ends.
     * startPlaybackSession rewinds to the start first only when it is false.
     */
    boolean seeking = false;
    /**
     * Starts true, so isPlaying() reports false until the first session starts.
     */
    private boolean playing = true;
    /**
     * Last requested render mode; seekTo, restoreState and resumePlayback reuse it when no new
     * mode is given.
     */
    volatile PlayMode playMode = PlayMode.NORMAL;
    /**
     * When false, resumeIfReady treats the preview as having been playing: it re-posts
     * PREVIEW_TIMELINE and starts a new session instead of keeping the paused position.
     */
    private volatile boolean keepPosition = true;
    /**
     * Set when a pause arrives before the player is ready; finishPause retries that pause once
     * before releasing the player.
     */
    private volatile boolean seekPending = false;
    /**
     * Set when resume arrives before the player is ready; restoreState calls resumeIfReady again
     * while it is set.
     */
    private volatile boolean pendingPlay = false;
    private TextView playheadLabel;
    private RulerView ruler;
    /**
     * Handed to other classes of this package through getViewRect; seekWithMode passes its width
     * and height to the editor's setViewSize.
     */
    private final Rect viewRect = new Rect(0, 0, 0, 0);
    /**
     * One timer thread runs the playhead, idle and seek tasks. After releaseTimers it is null, and
     * scheduleCallback then schedules nothing.
     */
    private Timer timer = null;
    private TimerTask playheadTask, idleTask;
    /**
     * Wall-clock milliseconds of the last playhead activity, or -1 when no idle countdown is
     * running.
     */
    private long lastActivityTime = -1;
    /**
     * Only counts together with player != null; see isReady.
     */
    private final AtomicBoolean playerReady = new AtomicBoolean(false);
    /**
     * Position in microseconds kept for when the player is not ready, and replayed by restoreState
     * and resumePlayback.
     */
    private final AtomicLong lastSeekPosition = new AtomicLong(0);
    /**
     * These listeners are built during field initialisation, before the constructor body runs, and
     * each holds a reference back to this controller.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new SurfaceListener(this);
    private final PlaybackController.PlaybackListener playerListener = new PlaybackStateListener(this);
    private final Subscriber scrollingListener = new TimelineItemListener(this, EventBus.EventType.TIMELINE_SCROLLING);
    private final Subscriber scrollEndListener = new ProgressRefreshListener(this, EventBus.EventType.TIMELINE_SCROLL_END);
    private final Subscriber enablePlayListener = new BooleanMessageListener(this, EventBus.EventType.ACTION_ENABLE_PLAY);
    private final Subscriber playheadSeekListener = new CaptureResultListener(this, EventBus.EventType.TIMELINE_PLAYHEAD_SEEK);
    /**
     * createPlayer reads it under its own monitor; while it is set, resume and onStop leave the
     * controls alone.
     */
    private final AtomicBoolean releasing = new AtomicBoolean(false);
    private final Subscriber decoderEnsureListener = new PauseFlagListener(this, EventBus.EventType.SYSTEM_ENSURE_DECODER);
    private final Subscriber decoderLiberateListener = new PauseToggleListener(this, EventBus.EventType.SYSTEM_LIBERATE_DECODER);
    private final View.OnClickListener clickListener = new PauseClickListener(this);
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

    public MovieController(BaseActivity activity, TimelineSource source) {
        this.activity = activity;
        this.source = source;

        // Created first because handlers and scheduleCallback schedule their tasks on it; the
        // string only names the timer thread.
        timer = new Timer("MovieController");

        // The controls get the surface, click and seek-bar listeners, which call back into this
        // controller through the static accessors.
        controls = new PlayerControls(this.activity, surfaceListener, clickListener, seekBarListener);

        findViews();

        registerListeners();
        // The handler of the source as given: a decoder request (SYSTEM_ENSURE_DECODER) reaches it before any playback.
        movieHandler = createHandler();
    }

    public static String getTag() {
        return TAG;
    }

    // Static accessors for the listener and task classes of this package.

    static PlaybackController getPlayer(MovieController controller) {
        return controller.player;
    }

    public static PlayerControls getControls(MovieController controller) {
        return controller.controls;
    }

    static AtomicBoolean getPlayerReady(MovieController controller) {
        return controller.playerReady;
    }

    static AtomicBoolean getReleasing(MovieController controller) {
        return controller.releasing;
    }

    static Rect getViewRect(MovieController controller) {
        return controller.viewRect;
    }

    static TextView getPlayheadLabel(MovieController controller) {
        return controller.playheadLabel;
    }

    static TimelineSource getSource(MovieController controller) {
        return controller.source;
    }

    static MovieHandler getMovieHandler(MovieController controller) {
        return controller.movieHandler;
    }

    static boolean isSeeking(MovieController controller) {
        return controller.seeking;
    }

    /**
     * Seeking needs both a player object and the ready flag; see isReady.
     */
    static boolean canSeek(MovieController controller) {
        return controller.isReady();
    }

    /**
     * The player is not created once releasing is set; any construction failure surfaces as
     * IllegalStateException.
     */
    static void startPlayer(MovieController controller, boolean enableSurface) {
        controller.createPlayer(enableSurface);
    }

    /**
     * Releases and drops the player; playerReady itself is not changed here.
     */
    static void resetReady(MovieController controller) {
        controller.releasePlayer();
    }

    static void setControlsEnabled(MovieController controller, boolean enabled) {
        controller.setControlsActive(enabled);
    }

    static void seekFromEvent(MovieController controller, SeekRequest seek) {
        controller.seekFromEventInstance(seek);
    }

    /**
     * Timers go first so that no further playhead, idle or seek ticks get scheduled. Then the
     * player, controls, source and bus subscribers are released. Clearing activity makes
     * updatePlayheadUi a no-op afterwards.
     */
    public void release() {
        releaseTimers();
        releasePlayer();
        releaseControls();
        releaseSource();
        unregisterListeners();

        movieHandler = null;
        activity = null;
    }

    /**
     * cancel drops every scheduled task and purge clears the queue. Nulling the task fields makes
     * isTicking false and lets new tasks be created if a timer existed again.
     */
    private synchronized void releaseTimers() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        playheadTask = null;
        idleTask = null;
    }

    /**
     * Synchronized with the other player and timer bookkeeping, so a release does not interleave
     * with resumeIfReady or pauseIfReady.
     */
    public synchronized void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void releaseControls() {
        controls.postUpgradeEvent();
    }

    private void releaseSource() {
        if (source != null) {
            source.release();
            source = null;
        }
    }

    /**
     * Keep in step with unregisterListeners: every subscriber added here must be removed there, or
     * the bus keeps this controller reachable.
     */
    private void registerListeners() {
        EventBus.register(scrollingListener);
        EventBus.register(scrollEndListener);
        EventBus.register(playheadSeekListener);
        EventBus.register(enablePlayListener);
        EventBus.register(decoderEnsureListener);
        EventBus.register(decoderLiberateListener);
    }

    private void unregisterListeners() {
        EventBus.unregister(scrollingListener);
        EventBus.unregister(scrollEndListener);
        EventBus.unregister(playheadSeekListener);
        EventBus.unregister(enablePlayListener);
        EventBus.unregister(decoderEnsureListener);
        EventBus.unregister(decoderLiberateListener);
    }

    /**
     * Needs the activity's layout already inflated; either view may come back null, which
     * postPlayhead checks for the label.
     */
    private void findViews() {
        playheadLabel = (TextView) activity.findViewById(R.id.timeline_playhead_label);
        ruler = (RulerView) activity.findViewById(R.id.timeline_ruler);
    }

    /**
     * Rebuilds the handler and opens the movie from position 0 in NORMAL mode. Returns false when
     * there is no handler, the player is not ready or opening fails.
     */
    public boolean restart() {
        return resetMovie(0, PlayMode.NORMAL);
    }

    public void prepareTimeline() {
        if (movieHandler != null)
            movieHandler.prepareTimeline();
    }

    /**
     * The position is captured only from a ready player; otherwise the earlier lastSeekPosition is
     * kept. keepPosition is forced true so a later resume does not start a new session.
     */
    private void savePositionAndPause() {
        if (isReady()) {
            player.pause();
            lastSeekPosition.set(player.getCurrentPosition());
        }
        keepPosition = true;
        resetPlayback();
    }

    /**
     * Because of the inverted flag, playing = true marks the preview as paused. Stopping the
     * playhead task and starting the idle countdown means PREVIEW_IDLE follows after two quiet
     * seconds.
     */
    private void resetPlayback() {
        playing = true;
        cancelPlayheadTask();
        startPlayheadTracking();
        updatePlayheadUi();
    }

    /**
     * Starts a fresh playback session on a new handler, then announces the start for the source
     * type.
     */
    public void refreshPlayheadState() {
        prepareHandler();
        onPreviewStarted(source.getType());
    }

    private void prepareHandler() {
        movieHandler = createHandler();
        if (movieHandler != null)
            movieHandler.startPlaybackSession();
    }

    /**
     * The old handler's seek task is cancelled before it is replaced, so two SeekTasks never tick
     * for one controller. ROOM_LIBRARY returns immediately with an EmptyMovieHandler. Unknown
     * types log a warning and yield null, which every caller checks. A TimelineMovieHandler reads
     * the selection when it is constructed.
     */
    MovieHandler createHandler() {
        if (movieHandler != null)
            movieHandler.cancelTimer();
        SourceType sourceType = source.getType();
        MovieHandler handler = null;
        if (SourceType.WHOLE_TIMELINE_ITEMS == sourceType) {
            handler = new WholeTimelineHandler();
        } else if (SourceType.TIMELINE_ITEM == sourceType) {
            handler = new TimelineMovieHandler();
        } else if (SourceType.ROOM_LIBRARY == sourceType) {
            return new EmptyMovieHandler();
        } else {
            Log.w(TAG, "No handler available.");
        }
        return handler;
    }

    /**
     * Reports 0 rather than asking a missing or not-ready player.
     */
    public long getPosition() {
        return !isReady() ? 0 : player.getCurrentPosition();
    }

    public void hidePreview() {
        controls.releasePlayer();
    }

    public boolean isPlaying() {
        // The field playing is true after a pause and false once startPlaybackSession runs: the
        // preview plays while it is false.
        return !playing;
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    private boolean isReady() {
        return player != null && playerReady.get();
    }

    /**
     * Any source other than a TimelineSelectionController counts as inactive.
     */
    private boolean hasActiveSource() {
        return (source instanceof TimelineSelectionController)
                ? ((TimelineSelectionController)source).isTimelineReady() : false;
    }

    /**
     * Clearing lastActivityTime and the idle task keeps PREVIEW_IDLE from firing during a seek;
     * PREVIEW_BUSY is posted instead.
     */
    void stopSeeking() {
        lastActivityTime = -1;
        cancelIdleTimer();
        EventBus.postEvent(EventType.PREVIEW_BUSY);
    }

    /**
     * Stamps the current time and schedules the idle check if none is scheduled; the check then
     * watches this stamp.
     */
    void startPlayheadTracking() {
        lastActivityTime = System.currentTimeMillis();
        startIdleTimer();
    }

    /**
     * Used when a handler sees the movie end or the playhead blocked: it pauses and stores the
     * position, then posts the completed event for the source type.
     */
    public void restartPlayback() {
        savePositionAndPause();
        onPreviewCompleted(source.getType());
    }

    public void resume() {
        if (!releasing.get())
            controls.onResume();
        resumeIfReady();
    }

    /**
     * With a ready player and keepPosition false, PREVIEW_TIMELINE is dispatched at once and a new
     * session starts on a fresh handler. Without a ready player, pendingPlay records the request
     * for restoreState.
     */
    private synchronized void resumeIfReady() {
        if (isReady()) {
            if (!keepPosition) {
                EventBus.dispatchNow(EventType.PREVIEW_TIMELINE);
                prepareHandler();
            }
            pendingPlay = false;
        } else {
            pendingPlay = true;
        }
    }

    public void onStart() {
        restoreState();
    }

    /**
     * An existing handler replays the saved position and mode; with no handler, resetMovie builds
     * one. keepPosition is saved and put back because seekWithMode forces it true when the player
     * is not ready, which would otherwise cancel a pending session restart.
     */
    public synchronized void restoreState() {
        MovieHandler handler = movieHandler;
        boolean keepIt = keepPosition;
        if (handler != null) {
            handler.resumePlayback();
        } else {
            resetMovie(lastSeekPosition.get(), playMode);
        }
        keepPosition = keepIt;
        if (pendingPlay)
            resumeIfReady();
    }

    /**
     * Pauses first so the position is saved while the player still exists, then releases the
     * player held by the controls unless a release is under way.
     */
    public void onStop() {
        pauseIfReady();
        if (!releasing.get())
            controls.releasePlayer();
    }

    public void onDestroy() {
        finishPause();
    }

    /**
     * Since playing = true means paused, playOnResume is true when the preview was already paused,
     * and keepPosition stays true. If it was playing, keepPosition becomes false, so resumeIfReady
     * restarts a session. Without a ready player, seekPending marks the pause for finishPause.
     */
    public synchronized void pauseIfReady() {
        if (isReady()) {
            boolean playOnResume = playing;
            savePositionAndPause();
            keepPosition = playOnResume;
            seekPending = false;
        } else {
            seekPending = true;
        }
    }

    /**
     * Retries a pause that arrived too early, then drops the player.
     */
    private synchronized void finishPause() {
        if (seekPending) {
            pauseIfReady();
        }
        releasePlayer();
    }

    public void stopPlayback() {
        savePositionAndPause();
    }

    /**
     * Rebuilds the handler and seeks to its start; for a selected clip that is the clip's begin,
     * not 0.
     */
    public void beginPreview() {
        movieHandler = createHandler();
        if (movieHandler != null)
            movieHandler.seekToStartOfMovie();
    }

    /**
     * For a whole timeline this seeks to the player's duration; for a selected clip it seeks 40 ms
     * before the clip end; with an effect selected it does nothing.
     */
    public void endPreview() {
        movieHandler = createHandler();
        if (movieHandler != null)
            movieHandler.seekToEndOfMovie();
    }

    /**
     * Positions are microseconds, so 50 * 1000 is 50 ms. For a whole timeline at 9,960,000 with
     * duration 10,000,000, 10,010,000 is not below the duration, so seeking becomes false and the
     * session rewinds to the start. A TrackClip only clears seeking near its end and otherwise
     * leaves it unchanged.
     */
    public void updatePlayState() {
        if (!isReady())
            return;

        // A playing preview is stopped; a paused or stopped one starts a session.
        if (isPlaying()) {
            stopPlayback();
        } else {
            SourceType srcType = source.getType();
            long timestamp = player.getCurrentPosition();
            if (SourceType.WHOLE_TIMELINE_ITEMS == srcType) {
                seeking = (timestamp + 50*1000) < player.getDuration();
            } else if (SourceType.TIMELINE_ITEM == srcType) {
                ItemBase previewItem = source.getSelection();
                if (previewItem != null) {
                    if (previewItem.getData() instanceof TrackClip) {
                        if ((timestamp + 50 * 1000) >= ((TrackClip) previewItem.getData()).getEndUs()) {
                            seeking = false;
                        }
                    } else if (previewItem.getData() instanceof EffectWrapper ||
                            (previewItem.getData() instanceof Transition && activity instanceof EditorActivity)) {
                        seeking = (timestamp + 50 * 1000) < player.getDuration();
                    }
                }
            }

            refreshPlayheadState();
        }
    }

    /**
     * After release() the activity is null and no UI update is posted.
     */
    private void updatePlayheadUi() {
        if (activity == null)
            return;

        activity.runOnUiThread(new VisibilityUpdater(this));
    }

    /**
     * Called from the timer thread by PlayheadTask; posting to the label moves the text update
     * onto the label's thread.
     */
    public void postPlayhead(final long currentPosition) {
        if (playheadLabel == null)
            return;

        playheadLabel.post(new TimeLabelUpdater2(this, currentPosition));
    }

    /**
     * ROOM_LIBRARY posts the media event; every other type, including unknown ones, posts the
     * timeline event.
     */
    public void onPreviewPrepared(SourceType sourceType) {
        switch (sourceType) {
            case ROOM_LIBRARY:
                EventBus.postEvent(EventType.PREVIEW_MEDIA_PREPARED);
                break;
            case TIMELINE_ITEM:
            case WHOLE_TIMELINE_ITEMS:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE_PREPARED);
                break;
            default:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE_PREPARED);
                break;
        }
    }

    public void onPreviewStarted(SourceType sourceType) {
        switch (sourceType) {
            case ROOM_LIBRARY:
                EventBus.postEvent(EventType.PREVIEW_MEDIA);
                break;
            case TIMELINE_ITEM:
            case WHOLE_TIMELINE_ITEMS:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE);
                break;
            default:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE);
                break;
        }
    }

    /**
     * Reopens the movie at the position in the current play mode.
     */
    public boolean seekTo(long startPosition) {
        return resetMovie(startPosition, playMode);
    }

    /**
     * An unchanged mode returns true without touching the player. Asking for VIDEO_ONLY while in
     * NORMAL reopens at startPosition in VIDEO_ONLY.
     */
    public boolean seekIfModeChanged(long startPosition, PlayMode mode) {
        return playMode == mode ? true : resetMovie(startPosition, mode);
    }

    public void onPreviewCompleted(SourceType sourceType) {
        switch (sourceType) {
            case ROOM_LIBRARY:
                EventBus.postEvent(EventType.PREVIEW_MEDIA_COMPLETED);
                break;
            case TIMELINE_ITEM:
            case WHOLE_TIMELINE_ITEMS:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE_COMPLETED);
                break;
            default:
                EventBus.postEvent(EventType.PREVIEW_TIMELINE_COMPLETED);
                break;
        }
    }

    /**
     * The first check runs after 2 s and then every 500 ms. A second call is ignored while a task
     * exists. Expects the timer not to have been released.
     */
    private synchronized void startIdleTimer() {
        if (idleTask != null)
            return;

        final long delay = 2000L;
        final long interval = 500L;
        idleTask = new IdleCheckTask();
        timer.schedule(idleTask, delay, interval);
    }

    private synchronized void cancelIdleTimer() {
        if (idleTask != null)
            idleTask.cancel();
        idleTask = null;
    }

    /** True while the playhead task ticks on the timer, i.e. during a playback session. */
    synchronized boolean isTicking() {
        return playheadTask != null;
    }

    /**
     * Nulling the field also stops a task that is already running, because PlayheadTask returns
     * when it no longer matches.
     */
    synchronized void cancelPlayheadTask() {
        if (playheadTask != null)
            playheadTask.cancel();
        playheadTask = null;
    }

    private void setControlsActive(boolean playing) {
        if (controls != null)
            controls.setPlaying(playing);
    }

    /**
     * playMode is stored before playAt, so the mode survives even when the player is not ready and
     * playAt only parks it. Any Throwable from the handler is logged and reported as false.
     */
    public boolean resetMovie(long startPosition, PlayMode mode) {
        Log.d(TAG, "resetMovie begin:" + startPosition + " us, mode:" + mode);
        boolean initialized = false;
        movieHandler = createHandler();
        if (movieHandler != null) {
            playMode = mode;
            try {
                initialized = movieHandler.playAt(startPosition, mode);
            } catch (Throwable t) {
                Log.e(TAG, "", t);
            }
        }
        return initialized;
    }

    /**
     * Unlike resetMovie, the play mode is kept and the player restarts with startAt at the clamped
     * position instead of reopening the source.
     */
    public boolean refreshMovie(long position) {
        Log.d(TAG, "refreshMovie begin:" + position);
        boolean initialized = false;
        movieHandler = createHandler();
        if (movieHandler != null) {
            try {
                initialized = movieHandler.applySeek(position);
            } catch (Throwable t) {
                Log.e(TAG, "", t);
            }
        }
        return initialized;
    }

    /**
     * Without a ready player, only the target is stored for a later replay.
     */
    private void seekFromEventInstance(SeekRequest seek) {
        if (!isReady()) {
            lastSeekPosition.set(seek.positionUs);
            return;
        }

        long duration = player.getDuration();
        // Clamps into [0, duration]: -5 becomes 0, and 12 s on a 10 s movie becomes 10 s.
        long positionUs = Math.min(Math.max(seek.positionUs, 0L), duration);

        stopSeeking();
        seeking = true;
        // Fast seeks go through the handler's smoothing. Other modes cancel that smoothing and
        // seek directly, exactly for ACCURATE_SEEK.
        if (seek.seekMode == SeekMode.SMART_FAST_SEEK) {
            movieHandler.onPositionChanged(positionUs);
        } else {
            movieHandler.cancelSeekTimer();
            if (seek.seekMode == SeekMode.ACCURATE_SEEK)
                player.seekExact(positionUs, true);
            else
                player.seekTo(positionUs);
            controls.setPosition(positionUs);
        }
    }

    /**
     * Does nothing after release or while a playhead task exists, so starting a session twice does
     * not double the ticks. The first tick comes after 100 ms and then every 100 ms; callback may
     * be null.
     */
    private synchronized void scheduleCallback(final TickCallback callback) {
        if (timer == null)
            return;
        if (playheadTask != null)
            return;

        final long delay = 100L;
        final long interval = 100L;
        playheadTask = new PlayheadTask(callback);
        timer.schedule(playheadTask, delay, interval);
    }

    /**
     * The releasing check runs under that flag's monitor; creation itself runs outside it.
     */
    private void createPlayer(boolean enableSurface) {
        synchronized (releasing) {
            if (releasing.get())
                return;
        }

        try {
            player = new PlaybackController(enableSurface);
            player.setMuted(false);
        } catch (Exception e) {
            // Every construction failure is rethrown unchecked, so startPlayer callers see
            // IllegalStateException.
            throw new IllegalStateException(e);
        }

        // The listener is attached only after the player is built, so no callback arrives for a
        // half-built player.
        player.setListener(playerListener);
    }

    public void seekHandler(long position) {
        movieHandler = createHandler();
        if (movieHandler != null)
            movieHandler.seekTo(position);
    }

    /**
     * Run by PlayheadTask on the timer thread after each position update while the player is
     * ready.
     */
    interface TickCallback {
        public void onTick();
    }

    /**
     * In seekWithMode, VIDEO_ONLY selects RenderScope.VIDEO, each VIDEO_WITHOUT_PIPn_EFFECT
     * selects the RenderScope of the same name, and NORMAL uses the default render info.
     */
    public enum PlayMode {
        NORMAL,
        VIDEO_ONLY,
        VIDEO_WITHOUT_PIP1_EFFECT,
        VIDEO_WITHOUT_PIP2_EFFECT,
        VIDEO_WITHOUT_PIP3_EFFECT,
        VIDEO_WITHOUT_PIP4_EFFECT,
        VIDEO_WITHOUT_PIP5_EFFECT,
        VIDEO_WITHOUT_PIP6_EFFECT,
        VIDEO_WITHOUT_PIP7_EFFECT,
        VIDEO_WITHOUT_PIP8_EFFECT,
        VIDEO_WITHOUT_PIP9_EFFECT
    }

    /**
     * With activity stamped at t = 0, the first check at 2000 ms sees 2000 ≥ 2000 and goes idle.
     * The task cancels itself but stays in idleTask, so startIdleTimer schedules no new one until
     * cancelIdleTimer clears the field.
     */
    private class IdleCheckTask extends TimerTask {
        @Override
        public void run() {
            if (lastActivityTime > 0 &&
                    (System.currentTimeMillis() - lastActivityTime) >= IDLE_MILLISECONDS) {
                Log.i(getTag(), "idle");
                lastActivityTime = -1;
                cancel();
                EventBus.postEvent(EventType.PREVIEW_IDLE);
            }
        }
    }

    private class PlayheadTask extends TimerTask {
        TickCallback callback = null;

        public PlayheadTask(TickCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A cancelled or replaced task can still run once more; the identity check makes that
            // run do nothing.
            if (playheadTask != this)
                return;

            // A blocked handler ends the session: onPlaybackStopped pauses, stores the position
            // and posts the completed event.
            if (movieHandler.isBlocked()) {
                movieHandler.onPlaybackStopped();
                return;
            }

            // Controls, label and callback are updated only from a ready player.
            if (isReady()) {
                long currentPosition = player.getCurrentPosition();
                controls.setPosition(currentPosition);
                postPlayhead(currentPosition);
                if (callback != null)
                    callback.onTick();
            }
        }
    }

    /**
     * Holds the play and seek logic shared by every source type. Subclasses choose the editor,
     * when playback counts as blocked and the per-tick callback. It also owns the smoothing
     * SeekTask and the last smoothed target.
     */
    abstract class MovieHandler {
        /** The controller of this handler, for the tick callbacks outside MovieController. */
        final MovieController movieController = MovieController.this;

        /**
         * Last target given to seekAndScroll, in microseconds, or -1 after cancelSeekTimer;
         * onPositionChanged measures jumps from it.
         */
        private long hasEditorBlock = -1;
        private SeekTask seekTask;

        /**
         * Stops any playback first so the source is reopened from a paused state.
         */
        public boolean playAt(long startPosition, PlayMode mode) {
            onDisabled();
            return seekWithMode(startPosition, mode);
        }

        protected TimelineEditor getMovieEdit() {
            return source.getPreviewItem();
        }

        /**
         * Without a ready player, the position is stored and the mode reset to NORMAL. Otherwise
         * the start is capped at the editor's latest end time, with no reopen.
         */
        boolean applySeek(long startPosition) {
            if (!isReady()) {
                lastSeekPosition.set(startPosition);
                playMode = PlayMode.NORMAL;
                keepPosition = true;
                return false;
            }

            final TimelineEditor movieEdit = getMovieEdit();
            if (movieEdit == null) {
                Log.w(getTag(), "movieEdit == null");
                return false;
            }

            long newPosition = clampPosition(startPosition, movieEdit.getLatestEndTime());
            player.startAt(newPosition);
            return true;
        }

        /**
         * Playback needs an editor that has clips; startPlaybackSession returns early otherwise.
         */
        protected boolean canPlay() {
            final TimelineEditor movieEdit = getMovieEdit();
            if (movieEdit == null) {
                Log.w(getTag(), "movieEdit == null");
                return false;
            }
            return movieEdit.hasClips();
        }

        public abstract boolean isEmpty();

        public abstract boolean isBlocked();

        public abstract TickCallback createCallback();

        public void onMovieEnd() {
            seeking = false;
            restartPlayback();
        }

        /**
         * A no-op when the player is not ready; the parked values then wait for the next
         * restoreState.
         */
        void resumePlayback() {
            if (!isReady())
                return;

            seekWithMode(lastSeekPosition.get(), playMode);
        }

        public void onPlaybackStopped() {
            seeking = false;
            restartPlayback();
        }

        public void seekToStartOfMovie() {
            seekTo(0);
        }

        public void seekToEndOfMovie() {
            if (player == null)
                return;
            seekTo(player.getDuration());
        }

        /**
         * keepPosition is cleared before the ready check, so even a not-ready attempt marks a
         * session as wanted for resumeIfReady. If not already seeking, the playhead rewinds to the
         * start and waits 100 ms before the session begins. Order matters: flags are set before
         * scheduleCallback so the first tick already sees a playing preview.
         */
        public void startPlaybackSession() {
            if (!canPlay())
                return;

            keepPosition = false;

            if (!isReady())
                return;

            stopSeeking();
            if (!seeking) {
                seekToStartOfMovie();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    Log.e(getTag(), e1.toString());
                    // Restores the interrupt flag so callers higher up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            player.stopPlayback();

            seeking = true;
            playing = false;

            scheduleCallback(createCallback());

            updatePlayheadUi();
            setControlsActive(true);
        }

        /**
         * Clears seeking before pausing, so the next session rewinds to the start.
         */
        public void onDisabled() {
            seeking = false;
            stopPlayback();
        }

        public void cancelTimer() {
            if (seekTask != null) {
                seekTask.cancel();
                seekTask = null;
            }
        }

        /**
         * Unlike cancelTimer, this also forgets the last target and clears ready, so the next fast
         * seek counts as a fresh smooth one.
         */
        public void cancelSeekTimer() {
            hasEditorBlock = -1;
            if (seekTask != null) {
                seekTask.setReady(false);
                seekTask.cancel();
                seekTask = null;
            }
        }

        /**
         * Caps only the upper end; a negative start passes through. min(12 s, 10 s) gives 10 s.
         */
        private long clampPosition(long startPosition, long endPosition) {
            return Math.min(startPosition, endPosition);
        }

        /**
         * Resets to NORMAL mode and keeps the current position. Without a ready player, the stored
         * position falls back to 0.
         */
        public void prepareTimeline() {
            keepPosition = true;
            playMode = PlayMode.NORMAL;
            if (!isReady()) {
                lastSeekPosition.set(0);
                return;
            }
            lastSeekPosition.set(player.getCurrentPosition());
            player.start();
        }

        // Jumps of 300 ms or more seek at once and are refined accurately; smaller ones are smoothed by the seek task.
        public void onPositionChanged(long position) {
            // From target 1,000,000, a move to 1,200,000 differs by 200,000, which is below
            // 300,000 and stays smooth; a move to 1,500,000 seeks at once. The first call after a
            // reset (hasEditorBlock = -1) is smooth. A task is recreated only when its smooth flag
            // does not match.
            if (hasEditorBlock < 0 || Math.abs(position - hasEditorBlock) < 300000L) {
                if (seekTask == null || !seekTask.smooth) {
                    cancelTimer();
                    startSeekTimer(true);
                }
                seekAndScroll(position, true);
            } else {
                if (seekTask == null || seekTask.smooth) {
                    cancelTimer();
                    startSeekTimer(false);
                }
                seekAndScroll(position, false);
            }
        }

        /**
         * An accurate exact seek that also auto-scrolls the timeline to the position.
         */
        public void seekTo(final long position) {
            seekInternal(position, position, false, true, true);
        }

        /**
         * A smooth call only hands the target to the seek task. A non-smooth one first makes a
         * quick player.seekTo without scrolling, then still sets the target, so its non-smooth
         * task later refines it with an accurate seek.
         */
        public void seekAndScroll(long position, boolean smooth) {
            hasEditorBlock = position;
            if (!smooth) {
                seekInternal(position, position, true, false, true);
            }
            setSeekPosition(position);
        }

        /**
         * The player goes to min while the auto-scroll event carries max; seekToEndOfMovie uses
         * this.
         */
        public void seekRange(long min, long max) {
            seekInternal(min, max, false, true, true);
        }

        /**
         * Only the controls get the position capped at the duration; the player is given position
         * as passed. With ping set it uses seekTo, otherwise seekExact with the accurate flag.
         */
        public void seekInternal(long position, long max, boolean ping, boolean scroll, boolean accurate) {
            if (!isReady()) {
                lastSeekPosition.set(position);
                return;
            }

            long newPosition = clampPosition(position, player.getDuration());
            controls.setPosition(newPosition);
            if (scroll)
                EventBus.dispatch(EventBus.EventType.PREVIEW_AUTO_SCROLL, max);
            if (ping) {
                player.seekTo(position);
            } else {
                player.seekExact(position, accurate);
            }
        }

        /**
         * Clearing ready makes the task skip its next tick, so a seek waits until the target stops
         * changing.
         */
        private void setSeekPosition(long position) {
            if (seekTask != null) {
                seekTask.setReady(false);
                seekTask.setTarget(position);
            }
        }

        /**
         * On the controller's shared timer: first tick after 50 ms, then every 10 ms.
         */
        private void startSeekTimer(boolean smooth) {
            cancelTimer();
            seekTask = new SeekTask(smooth);
            MovieController.this.timer.schedule(seekTask, 50L, 10L);
        }

        /**
         * Without a ready player, position and mode are parked with keepPosition true. Otherwise
         * the view size is set, idle timing stops and the controls go inactive before the source
         * reopens at the start capped to the latest end time.
         */
        private boolean seekWithMode(long startPosition, PlayMode mode) {
            if (!isReady()) {
                lastSeekPosition.set(startPosition);
                playMode = mode;
                keepPosition = true;
                return false;
            }

            final TimelineEditor movieEdit = getMovieEdit();
            if (movieEdit == null) {
                Log.w(getTag(), "movieEdit == null");
                return false;
            }

            movieEdit.setViewSize(viewRect.width(), viewRect.height());

            stopSeeking();
            seeking = true;

            setControlsActive(false);

            long newPosition = clampPosition(startPosition, movieEdit.getLatestEndTime());

            switch (mode) {
                case VIDEO_ONLY:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP1_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP1_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP2_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP2_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP3_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP3_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP4_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP4_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP5_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP5_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP6_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP6_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP7_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP7_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP8_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP8_EFFECT), newPosition);
                    break;
                case VIDEO_WITHOUT_PIP9_EFFECT:
                    player.openSource(movieEdit.getRenderInfo(RenderScope.VIDEO_WITHOUT_PIP9_EFFECT), newPosition);
                    break;
                default:
                    player.openSource(movieEdit.getRenderInfo(), newPosition);
                    break;
            }

            // With no clips the controls show 0 for both position and duration, whatever start was
            // asked for.
            if (movieEdit.hasClips()) {
                controls.setPosition(newPosition);
                controls.setDurationValue(movieEdit.getLatestEndTime());
            } else {
                controls.setPosition(0);
                controls.setDurationValue(0);
            }

            return true;
        }

        /**
         * A smooth task seeks with accurate = false and a non-smooth task with accurate = true. It
         * never scrolls the timeline; the caller does that.
         */
        private class SeekTask extends TimerTask {

            /**
             * Starts at -1 so the first real target always differs.
             */
            private long lastPosition = -1;
            private long targetPosition = -1;
            private boolean smooth = true;
            private boolean ready;

            public SeekTask(boolean smooth) {
                this.smooth = smooth;
            }

            protected void setReady(boolean ready) {
                this.ready = ready;
            }

            protected void setTarget(long position) {
                targetPosition = position;
            }

            @Override
            public void run() {
                // After cancelTimer or a replacement, a late tick of this task returns.
                if (seekTask != this)
                    return;

                if (isReady() && ready) {
                    // setTarget clears ready, so a seek happens only on a tick that follows one
                    // with no new target. With the 10 ms period, continuous dragging holds the
                    // seek back until the target stays put for a tick. A negative target is
                    // never sought here, and the same target is never sought twice.
                    if (targetPosition >= 0 && targetPosition != lastPosition) {
                        seekInternal(targetPosition, targetPosition, false, false, !smooth);
                        lastPosition = targetPosition;
                    }
                }

                // Arms the next tick; setTarget disarms it again.
                ready = true;
            }
        }
    }

    /**
     * Previews the one item selected at construction. effectSelected is true for an effect, a
     * transition or no selection; otherwise the media is treated as a TrackClip and its begin and
     * end bound the playback.
     */
    class TimelineMovieHandler extends MovieHandler {

        final boolean effectSelected;
        final Object media;

        public TimelineMovieHandler() {
            ItemBase selection = source.getSelection();
            media = selection != null ? selection.getData() : null;
            effectSelected = (media instanceof EffectWrapper) || (media instanceof Transition) || media == null;
        }

        @Override
        public boolean isBlocked() {
            if (media == null || player == null)
                return true;

            if (!effectSelected && media instanceof TrackClip) {
                TrackClip mediaClip = ((TrackClip) media);
                long endUs = mediaClip.getEndUs();
                boolean blocked = (endUs - 40000) <= player.getCurrentPosition();
                if (blocked) {
                    EventBus.dispatch(EventBus.EventType.PREVIEW_AUTO_SCROLL, endUs);
                }
                return blocked;
            }

            return false;
        }

        @Override
        public boolean playAt(long startPosition, PlayMode mode) {
            // The computed position only decides whether a debug line is logged; super.playAt
            // always receives startPosition.
            long newPosition = effectSelected
                    ? ((activity instanceof EditorActivity) ? ((EditorActivity) activity).getCurrentPosition() : startPosition)
                    : ((TrackClip) media).getBeginUs();
            if (newPosition != startPosition)
                Log.d(getTag(), "Wrong position!");
            return super.playAt(startPosition, mode);
        }

        @Override
        protected TimelineEditor getMovieEdit() {
            // Uses the source's default item rather than the preview item the base class asks for.
            return source.getDefaultItem();
        }

        @Override
        public TickCallback createCallback() {
            return new PreviewScrollCallbackA(this);
        }

        @Override
        public void seekToStartOfMovie() {
            // A clip rewinds to its own begin; effects and transitions rewind to 0.
            if (!effectSelected) {
                TrackClip clip = (TrackClip) media;
                seekTo(clip.getBeginUs());
            } else {
                seekTo(0L);
            }
        }

        @Override
        public void seekToEndOfMovie() {
            // For a clip ending at 5,000,000, the player goes to 4,960,000 while the timeline
            // scrolls to 5,000,000. With an effect selected, nothing happens.
            if (!effectSelected) {
                TrackClip clip = (TrackClip) media;
                final long finalPos = clip.getEndUs();
                seekRange(finalPos - 40000, finalPos);
            }
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Chosen for ROOM_LIBRARY sources. It plays from 0 whatever start is asked for, is never
     * blocked and has no tick callback, so its ticks only move the controls and the label.
     */
    private class EmptyMovieHandler extends MovieHandler {

        @Override
        public boolean playAt(long startPosition, PlayMode mode) {
            return super.playAt(0, mode);
        }

        @Override
        public boolean isEmpty() {
            // Empty only for a TimelineSelectionController showing room-library media, a preset, a
            // category or a GIF; any other source is not empty.
            return (source instanceof TimelineSelectionController) && (
                    ((TimelineSelectionController) source).isRoomLibraryMedia()
                            || ((TimelineSelectionController) source).isRoomLibraryPreset()
                            || ((TimelineSelectionController) source).isRoomLibraryCategory()
                            || ((TimelineSelectionController) source).isGifSelected()
            );
        }

        @Override
        public boolean isBlocked() {
            return false;
        }

        @Override
        public TickCallback createCallback() {
            return null;
        }
    }

    /**
     * Plays the whole timeline from the default item, never blocks and uses its own tick callback.
     */
    class WholeTimelineHandler extends MovieHandler {
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        protected TimelineEditor getMovieEdit() {
            return source.getDefaultItem();
        }

        @Override
        public TickCallback createCallback() {
            return new PreviewScrollCallbackB(this);
        }

        @Override
        public boolean isBlocked() {
            return false;
        }
    }
}
