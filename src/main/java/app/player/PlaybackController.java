/*
 * Drives preview playback of a Movie through a VideoPlayer, turning requests into prepare, seek,
 * start and pause calls. A successful openSource marks a prepare in flight. Until
 * ListenerAdapter.onPrepared or the ErrorInfo onError clears that flag, seeks, source changes and
 * stopPlayback calls are parked in three slots, each keeping only its latest request, and
 * getCurrentPosition reports seekTarget. Positions live in a cache guarded by the positionCached
 * monitor and are read again from the player once invalidated. Player callbacks that name any
 * Movie other than currentSource are ignored.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import app.diagnostics.StringUtils;
import app.gl.error.ResourceNotFoundException;
import app.media.Movie;
import app.media.render.ErrorHandler;
import media.control.VideoPlayer;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Preview playback. While a prepare is in flight (seeking is true), requests are stored instead of
 * being sent, then replayed from onPrepared. Seek state is guarded by the seeking monitor.
 */
public class PlaybackController extends MediaPlayerBase {

    /**
     * True from a successful setMovie in openSource until onPrepared or the ErrorInfo onError
     * clears it. The object is also the monitor for all seek state; Java monitors are reentrant,
     * so actions replayed inside onPrepared can re-enter seekTo or openSource.
     */
    public final AtomicBoolean seeking = new AtomicBoolean(false);

    /**
     * The position requested most recently during a prepare. OpenAction reads it at replay time,
     * so a seek made after a parked open moves that open's start.
     */
    public AtomicLong seekTarget = new AtomicLong(0);

    /**
     * Source change parked during a prepare; when set, onPrepared replays it instead of notifying
     * the listener.
     */
    public AtomicReference<PlayerAction> queuedSeek = new AtomicReference<>();

    /**
     * Seek parked during a prepare, replayed after the listener's onPrepared; each new seek
     * overwrites it and each open clears it.
     */
    public AtomicReference<PlayerAction> pendingAction = new AtomicReference<>();

    /**
     * stopPlayback request parked during a prepare; pause and the ErrorInfo onError clear it.
     */
    public AtomicReference<PlayerAction> queuedStop = new AtomicReference<>();

    /**
     * The Movie last handed to setMovie, set even when setMovie returns false; callbacks naming
     * any other instance are stale.
     */
    public AtomicReference<Movie> currentSource = new AtomicReference<>();

    /**
     * Together with cachedPosition forms the position cache; this object is its monitor, so value
     * and flag change together.
     */
    public final AtomicBoolean positionCached = new AtomicBoolean(false);

    public final AtomicLong cachedPosition = new AtomicLong(0);

    public PlaybackController(boolean hardwareSharing) {
        super(VideoPlayer.Mode.PLAYBACK_NORMAL, hardwareSharing);
    }

    /**
     * While preparing, the request is stored in queuedStop and replayed after onPrepared.
     */
    public void stopPlayback() {
        synchronized (seeking) {
            if (seeking.get()) {
                // Replayed by onPrepared after any parked seek, through StopAction, which calls
                // this method again once seeking is false.
                queuedStop.set(new StopAction());
            } else {
                // Its caller (MovieController.startPlaybackSession) starts the preview through it:
                // the player is started here, and VideoPlayer.stop would release its render engine.
                player.start();
            }
        }
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Stores a known position, such as a seek target, so reads return it without asking the
     * player.
     */
    public final void cachePosition(long position) {
        synchronized (positionCached) {
            cachedPosition.set(position);
            positionCached.set(true);
        }
    }

    /**
     * Reads the player only when nothing is cached, then keeps that value until the next
     * invalidateCache or cachePosition.
     */
    public final long getPosition() {
        synchronized (positionCached) {
            if (!positionCached.get()) {
                cachedPosition.set(player.getCurrentPosition());
                positionCached.set(true);
            }

            return cachedPosition.get();
        }
    }

    /**
     * While playing, the cached value goes stale, so it is dropped and the player read, the read not
     * kept (past the engine's end, until its end is handled, it would be handed on). While paused,
     * the cached value stands.
     */
    public final long fetchPosition() {
        if (player.isPlaying()) {
            invalidateCache();
            return player.getCurrentPosition();
        }

        return getPosition();
    }

    // Positions handed to the player carry a fixed offset of 40000.
    public final long offsetStartTime(long startTime) {
        // Example: 1000 becomes 41000; zero and negative times become 0 with no offset added.
        return startTime > 0 ? startTime + 40000L : 0;
    }

    public final void invalidateCache() {
        synchronized (positionCached) {
            positionCached.set(false);
        }
    }

    public long getCurrentPosition() {
        synchronized (seeking) {
            // During a prepare the requested target is reported rather than the player's position,
            // so callers see where playback will resume.
            return seeking.get() ? seekTarget.get() : fetchPosition();
        }
    }

    public void pause() {
        synchronized (seeking) {
            if (seeking.get()) {
                // Nothing reaches the player during a prepare; pausing only drops a parked
                // stopPlayback so onPrepared does not replay it.
                queuedStop.set(null);
            } else {
                player.pause();
            }
        }
    }

    @Override
    public void release() {
        // The player is stopped before the base release clears its listeners.
        player.stop();
        super.release();
    }

    public void setSurface(SurfaceTexture texture, Surface surface) {
        player.setSurface(texture, surface);
    }

    public void setVideoSize(int width, int height) {
        player.setViewSize(width, height);
    }

    /**
     * Prepares at startTime without setting seeking or taking its monitor, so later seeks and
     * stops go straight to the player; any parked seek is discarded.
     */
    public void startAt(long startTime) {
        if (released) {
            return;
        }

        seekTarget.set(startTime);
        cachePosition(startTime);
        player.prepareAsync(offsetStartTime(startTime));
        pendingAction.set(null);
    }

    public void start() {
        // Opens Movie.EMPTY at position 0 through openSource, so during a prepare it is parked
        // like any other source change.
        openSource(Movie.EMPTY, 0);
    }

    /**
     * Fast seek. During a prepare it records seekTarget and parks a non-exact SeekAction;
     * otherwise it caches the position, seeks with the offset and replaces any parked seek with a
     * NoopAction. Example: seekTo(2000000) while idle sends fastSeekTo(2040000).
     */
    public void seekTo(long position) {
        synchronized (seeking) {
            PlayerAction action;

            if (seeking.get()) {
                action = new SeekAction(position, false, true);
                seekTarget.set(position);
            } else {
                cachePosition(position);
                action = new NoopAction();
                player.fastSeekTo(offsetStartTime(position));
            }

            pendingAction.set(action);
        }
    }

    /**
     * Same flow as seekTo but through seekToAccurate; during a prepare the SeekAction keeps
     * isForceExact for replay.
     */
    public void seekExact(long position, boolean isForceExact) {
        synchronized (seeking) {
            PlayerAction action;

            if (seeking.get()) {
                action = new SeekAction(position, true, isForceExact);
                seekTarget.set(position);
            } else {
                cachePosition(position);
                action = new NoopAction();
                player.seekToAccurate(offsetStartTime(position), isForceExact);
            }

            pendingAction.set(action);
        }
    }

    public void setMuted(boolean mute) {
        player.setMirror(mute);
    }

    public void openSource(Movie source, long seekPosition) {
        if (released) {
            return;
        }

        synchronized (seeking) {
            if (seeking.get()) {
                // Only the latest source change is kept, and its start position is read from
                // seekTarget when replayed.
                queuedSeek.set(new OpenAction(source));
                seekTarget.set(seekPosition);
            } else {
                // Set before setMovie so callbacks still arriving for the previous Movie are
                // filtered as stale.
                currentSource.set(source);

                // When setMovie returns false, no prepare starts and seeking stays false, so later
                // requests go straight to the player.
                if (this.player.setMovie(source)) {
                    seekTarget.set(seekPosition);
                    seeking.set(true);
                    cachePosition(seekPosition);
                    this.player.prepareAsync(offsetStartTime(seekPosition));
                }
            }

            // Any parked seek was meant for the previous source, so it is dropped in both
            // branches.
            this.pendingAction.set(null);
        }
    }

    /**
     * Replaces all seven callbacks with one adapter. Its new Handler() binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    public void setListener(final PlaybackListener listener) {
        ListenerAdapter adapter = new ListenerAdapter(listener);
        this.player.setPreparedListener(adapter);
        this.player.setSeekListener(adapter);
        this.player.setCompletionListener(adapter);
        this.player.setExceptionListener(adapter);
        this.player.setFrameFilter(adapter);
        this.player.setStartedListener(adapter);
        this.player.setPausedListener(adapter);
    }

    /**
     * Receives every callback registered by setListener, drops those naming a stale source, and
     * resumes parked requests once a prepare finishes.
     */
    class ListenerAdapter
            implements VideoPlayer.PreparedListener, VideoPlayer.SeekListener,
            VideoPlayer.CompletionListener, VideoPlayer.ErrorListener, VideoPlayer.FrameFilter,
            VideoPlayer.StartedListener, VideoPlayer.PausedListener {

        public final PlaybackListener listener;

        /**
         * Missing-resource paths already toasted; shared between onError and ClearReportedPath,
         * which runs later on the handler's thread, hence the synchronized wrapper.
         */
        public final Set<String> reportedPaths;

        public final Handler handler;

        public ListenerAdapter(PlaybackListener listener) {
            this.listener = listener;
            this.reportedPaths = Collections.synchronizedSet(new HashSet<String>());
            this.handler = new Handler();
        }

        @Override
        public void onPrepared(VideoPlayer player, Movie source) {
            synchronized (seeking) {
                // Cleared even when the source turns out stale; the parked slots are then left as
                // they are.
                seeking.set(false);

                if (isStaleSource(source)) {
                    return;
                }

                // A parked source change wins: it normally starts a new prepare, setting seeking
                // again, and the listener hears nothing of this one. That openSource clears the
                // parked seek, while a parked stop waits for the next onPrepared.
                PlayerAction pendingSeek = queuedSeek.getAndSet(null);

                if (pendingSeek == null) {
                    listener.onPrepared();

                    // The parked seek runs before the parked stop, and both reach the player
                    // directly because seeking is now false.
                    PlayerAction pendingAction = PlaybackController.this.pendingAction.getAndSet(null);

                    if (pendingAction != null) {
                        pendingAction.execute();
                    }

                    PlayerAction queuedAction = queuedStop.getAndSet(null);

                    if (queuedAction != null) {
                        queuedAction.execute();
                    }
                } else {
                    pendingSeek.execute();
                }
            }
        }

        @Override
        public void onSeekComplete(VideoPlayer player, Movie source) {
            if (isStaleSource(source)) {
                return;
            }

            listener.onBuffering();
        }

        @Override
        public void onStarted(VideoPlayer player, Movie source) {
            if (isStaleSource(source)) {
                return;
            }

            // Playback starting makes the cached position stale, so the next getPosition reads the
            // player.
            invalidateCache();
            listener.onSeekComplete();
        }

        @Override
        public void onPaused(VideoPlayer player, Movie source) {
            // A pause seen while a prepare is in flight was sent before it (pause sends none then),
            // even if the engine names the new source: the position cached for the prepare stands.
            if (isStaleSource(source) || seeking.get()) {
                return;
            }

            invalidateCache();
            listener.onCompleted();
        }

        /**
         * Compares by identity, so a distinct Movie instance counts as stale even if equal.
         */
        public final boolean isStaleSource(Movie source) {
            return !(source == PlaybackController.this.currentSource.get());
        }

        @Override
        public void onCompleted(VideoPlayer player, Movie source) {
            if (isStaleSource(source)) {
                return;
            }

            invalidateCache();
            listener.onStarted();
        }

        @Override
        public void onError(Exception e) {
            // Other exception types are ignored.
            if (e instanceof ResourceNotFoundException) {
                ResourceNotFoundException actual = (ResourceNotFoundException) e;
                String path = actual.resourceName;

                // Example: the first error for a path toasts and records it; repeats within the
                // next 5000 ms stay silent until ClearReportedPath removes it.
                if (!reportedPaths.contains(path)) {
                    App.showShortToast(App.getFormattedString(R.string.media_not_found_at_timeline, StringUtils.formatTime(actual.timeUs / 1000L), path));
                    reportedPaths.add(path);
                    // Allow the same missing path to be reported again later.
                    handler.postDelayed(new ClearReportedPath(this, path), 5000L);
                }
            }
        }

        /**
         * Any playback error ends the in-flight prepare and drops a parked stop, and the cache is
         * invalidated so the next read goes to the player. Parked seeks and source changes stay in
         * their slots.
         */
        @Override
        public boolean onError(VideoPlayer player, ErrorHandler.ErrorInfo error) {
            invalidateCache();
            seeking.set(false);
            queuedStop.set(null);
            showMediaError(error.errorType.getCode());
            listener.onError();
            return false;
        }
    }

    /**
     * onPrepared is called while the seeking monitor is held, so calls back into this controller
     * from it re-enter that monitor without blocking.
     */
    public interface PlaybackListener {
        public void onStarted();

        public void onSeekComplete();

        public void onCompleted();

        public void onBuffering();

        public void onError();

        public void onPrepared();
    }

    /**
     * A parked request, replayed by onPrepared.
     */
    private interface PlayerAction {
        public void execute();
    }

    private class SeekAction implements PlayerAction {
        public final long position;

        /**
         * Chooses seekExact over seekTo on replay.
         */
        public final boolean exact;

        /**
         * Passed to seekExact as isForceExact.
         */
        public final boolean accurate;

        public SeekAction(long position, boolean exact, boolean accurate) {
            this.position = position;
            this.exact = exact;
            this.accurate = accurate;
        }

        @Override
        public void execute() {
            if (exact) {
                seekExact(position, accurate);
            } else {
                seekTo(position);
            }
        }
    }

    /**
     * Stored after a direct seek so an earlier parked SeekAction is overwritten and nothing is
     * replayed.
     */
    private static class NoopAction implements PlayerAction {
        public NoopAction() {
        }

        @Override
        public void execute() {
            // Do nothing.
        }
    }

    private class OpenAction implements PlayerAction {
        public final Movie movie;

        public OpenAction(Movie movie) {
            this.movie = movie;
        }

        @Override
        public void execute() {
            // Reads seekTarget at replay time rather than when parked, so the latest requested
            // position is used.
            openSource(movie, seekTarget.get());
        }
    }

    private class StopAction implements PlayerAction {
        public StopAction() {
        }

        @Override
        public void execute() {
            // Runs only from onPrepared after seeking is cleared, so this call reaches
            // player.start.
            stopPlayback();
        }
    }
}
