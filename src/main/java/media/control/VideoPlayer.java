/*
 * Coordinates either interactive playback through a RenderEngine or file output through a
 * VideoProducer, depending on the current Mode. setMode switches between the two by releasing one
 * engine before creating or allowing the other. A movie is validated and split into video and
 * audio segment lists under trackLock, and those lists feed whichever engine is active. Both
 * engines report back through small callback objects that post messages to one EventHandler. That
 * handler turns them into listener calls on the thread whose Looper it was built on. Playback
 * control methods all log and return early when no RenderEngine exists, for example after stop or
 * in production mode.
 */
package media.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import app.media.MediaStream;
import app.media.Movie;
import app.media.MovieValidator;
import app.media.SegmentBuilder;
import app.media.TimeSegment;
import app.media.render.ErrorHandler;
import app.media.render.RenderEngine;
import media.playback.EncodingFormat;
import media.playback.VideoProducer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayer {

    /**
     * PRODUCTION is served by VideoProducer and the other modes by RenderEngine. PLAYBACK_REPEAT
     * additionally seeks to zero and restarts when playback completes.
     */
    public enum Mode {
        NONE, PLAYBACK_NORMAL, PLAYBACK_REPEAT, PRODUCTION;
    }

    /************* Listeners **************/
    public interface ErrorListener {
        void onError(Exception e);
    }

    public interface PreparedListener {
        void onPrepared(VideoPlayer videoPlayer, Movie movie);
    }

    public interface StartedListener {
        void onStarted(VideoPlayer videoPlayer, Movie movie);
    }

    public interface SeekListener {
        void onSeekComplete(VideoPlayer videoPlayer, Movie movie);
    }

    public interface CompletionListener {
        void onCompleted(VideoPlayer videoPlayer, Movie movie);
    }

    public interface ProgressListener {
        boolean onProgress(VideoPlayer videoPlayer, Movie movie, int percent);

        boolean onPreparing(VideoPlayer videoPlayer, Movie movie, int percent);
    }

    public interface PausedListener {
        void onPaused(VideoPlayer videoPlayer, Movie movie);
    }

    public interface SnapshotListener {

        void onSnapshotDone(VideoPlayer videoPlayer, Movie movie);
    }

    /**
     * Registered with ErrorHandler together with this player, so the filter receives the player
     * alongside each error info.
     */
    public interface FrameFilter {

        boolean onError(VideoPlayer videoPlayer, ErrorHandler.ErrorInfo info);
    }

    /************* Listeners END **************/

    // Message types handled by EventHandler
    static final int RENDER_NOP = 0;
    /**
     * PlaybackCallback uses the render engine's event code directly as msg.what, so these playback
     * values are what handleMessage matches against those codes.
     */
    static final int RENDER_PREPARED = 1;
    static final int RENDER_COMPLETE = 2;
    static final int RENDER_SEEK_COMPLETE = 4;
    static final int RENDER_PLAYBACK_STARTED = 5;
    static final int RENDER_PLAYBACK_PAUSED = 6;
    static final int RENDER_PLAYBACK_SNAPSHOT_DONE = 7;
    /**
     * Sent only by ProductionCallback; arg1 carries a progress value for the PREPARING and
     * PROGRESS messages.
     */
    static final int RENDER_PRODUCTION_PROGRESS = 500;
    static final int RENDER_PRODUCTION_PREPARING = 501;
    static final int RENDER_PRODUCTION_PREPARED = 502;
    static final int RENDER_PRODUCTION_COMPLETE = 503;

    public final Context context;
    public RenderEngine renderEngine = null;
    public VideoProducer productionEngine = null;

    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    public SeekListener seekListener;
    public StartedListener startedListener;
    public ProgressListener progressListener;
    public PausedListener pausedListener;
    public SnapshotListener snapshotListener;
    public final MovieValidator streamValidator = new MovieValidator();

    public final boolean debug;
    public boolean useHardware;

    /**
     * Filled by parseTracks and read by setMovie and initProduction; guarded by trackLock during
     * parsing.
     */
    public List<TimeSegment> videoTracks = null;
    public List<TimeSegment> audioTracks = null;
    public final Object trackLock = new Object();

    public final EventHandler handler;
    /**
     * Shared by both PREPARING and PROGRESS messages, so a value repeated across the two kinds is
     * delivered only once.
     */
    public int lastProgress;
    /**
     * Starts at NONE, so the constructor's setMode call does real work for any other mode and
     * returns at once for NONE, which creates no engine.
     */
    public Mode mode = Mode.NONE;
    public boolean mirror;

    public VideoPlayer(Context context, Mode mode, boolean useHardware) {
        this(context, mode, useHardware, false);
    }

    public VideoPlayer(Context context, Mode mode, boolean useHardware, boolean debug) {
        this.context = context;
        Looper looper;
        // Prefers the calling thread's Looper, so listener callbacks run on the thread that built
        // the player; otherwise it falls back to the main Looper.
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }

        logInfo("EditingManager");

        this.useHardware = useHardware;
        this.debug = debug;
        // Runs after useHardware and debug are assigned, because setMode may create a RenderEngine
        // that reads both fields.
        setMode(mode);
    }

    /**
     * Static accessor used by the callback classes to reach the handler that queues their
     * messages.
     */
    public static EventHandler getHandler(VideoPlayer player) {
        return player.handler;
    }

    public final void initProduction(EncodingFormat format) {
        logInfo("initialProduction");

        // Releases any existing producer first, so at most one VideoProducer is held at a time.
        stopProduction();
        // Uses the current track lists and mirror flag. The 2000000L argument is the same value
        // given to the render engine as its frame offset.
        productionEngine = new VideoProducer(context, format, videoTracks, audioTracks, 2000000L, mirror, useHardware, format.hasAudio, debug);
        productionEngine.setListener(new ProductionCallback(this));
        productionEngine.requestStart();

        logInfo("initialProduction END");
    }

    public final void initRenderEngine() {
        // Guards against creating a render engine while in production mode; setMode sets the mode
        // before calling this so that switching away from PRODUCTION does not trip it.
        if (Mode.PRODUCTION == mode) {
            throw new IllegalArgumentException("Production mode cannot use RenderEngine.");
        }

        if (renderEngine != null) {
            logError("initRenderEngine: mRenderEngine already init.");
            return;
        }

        renderEngine = new RenderEngine(context, useHardware, debug);
        renderEngine.setFrameOffsetUs(2000000L);
        renderEngine.setCallback(new PlaybackCallback(this));
        // The render engine's audio switch follows the mirror field, so a mirror value set before
        // the engine exists still takes effect here.
        renderEngine.setAudioEnabled(mirror);
    }

    public final void releaseRenderEngine() {
        if (renderEngine != null) {
            logInfo("releaseRenderEngine");
            renderEngine.release();
            renderEngine = null;
            logInfo("releaseRenderEngine END");
        }
    }

    public void stopProduction() {
        if (productionEngine != null) {
            logInfo("stopProduction");
            productionEngine.requestRelease();
            productionEngine = null;
            logInfo("stopProduction END");
        }
    }

    public final void setMode(Mode mode) {
        // Returning early for an unchanged mode means repeated calls never recreate an engine.
        if (this.mode == mode) {
            return;
        }
        logInfo("Set mode to %s", mode);

        if (Mode.PRODUCTION == mode) {
            // Entering production only releases the render engine; the producer is created later
            // by startProduction.
            releaseRenderEngine();
        } else {
            stopProduction();
            // Assigned before initRenderEngine because that method throws while the mode is still
            // PRODUCTION. Without this, switching from production back to playback would fail.
            this.mode = mode;
            initRenderEngine();
        }
        this.mode = mode;
    }

    public void setExceptionListener(ErrorListener listener) {
        // Stored through the static ErrorHandler rather than on this player.
        ErrorHandler.setExceptionListener(listener);
    }

    public void setFrameFilter(FrameFilter frameFilter) {
        ErrorHandler.setErrorListener(frameFilter, this);
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setStartedListener(StartedListener startedListener) {
        this.startedListener = startedListener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setPausedListener(PausedListener listener) {
        this.pausedListener = listener;
    }

    public final void prepareMovie(Movie movie) {
    }

    public final boolean parseTracks(Movie movie) {
        // The lock is reentrant, so startProduction can hold it around this call and
        // initProduction together.
        synchronized (trackLock) {
            List<MediaStream> streams = new ArrayList<>();
            streams.add(movie.getVideoStream());
            streams.add(movie.getAudioStream());

            // Expects the result in the same order as the stream list, index 0 for video and 1 for
            // audio. If fewer than two lists come back, get throws and false is returned. With a
            // one-element result, videoTracks is already replaced when that happens.
            List<List<TimeSegment>> tracks = SegmentBuilder.buildAllSegments(streams);
            try {
                videoTracks = tracks.get(0);
                audioTracks = tracks.get(1);
                return true;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    public boolean setMovie(Movie movie) {
        if (renderEngine == null) {
            logError("setMovie: mRenderEngine == null");
            return false;
        }

        // Both streams must pass validation before anything is parsed, so a failing movie leaves
        // the current tracks and engine segments unchanged.
        if (!streamValidator.validate(movie.getVideoStream())) {
            logError("setMovie: Video stream validate FAIL");
            return false;
        }
        if (!streamValidator.validate(movie.getAudioStream())) {
            logError("setMovie: Audio stream validate FAIL");
            return false;
        }
        logInfo("setMovie:");
        prepareMovie(movie);
        if (!parseTracks(movie)) {
            logError("setMovie: parseAndSetMovie FAIL");
            return false;
        }

        // Only reached after parseTracks succeeded, so the engine receives the lists just built
        // for this movie.
        renderEngine.setSegments(movie, videoTracks, audioTracks);
        logInfo("setMovie End");
        return true;
    }

    public void setMirror(boolean isMirror) {
        mirror = isMirror;
        // With no engine, only the field changes; initRenderEngine applies it when an engine is
        // next created.
        if (renderEngine != null) {
            renderEngine.setAudioEnabled(mirror);
        }
    }

    public boolean isPlaying() {
        return (renderEngine == null) ? false : renderEngine.isPlayingNow();
    }

    public void pause() {
        if (renderEngine == null) {
            logError("pause: mRenderEngine == null");
            return;
        }
        logInfo("pause");
        renderEngine.pause();
        logInfo("pause END");
    }

    public void setSurface(final SurfaceTexture texture, final Surface surface) {
        if (renderEngine == null) {
            logError("setSurface: mRenderEngine == null");
            return;
        }

        logInfo("setSurface");
        renderEngine.setSurface(texture, surface);
    }

    public void setViewSize(int width, int height) {
        if (renderEngine == null) {
            logError("setViewSize: mRenderEngine == null");
            return;
        }
        logInfo("setViewSize %dx%d", width, height);
        renderEngine.setSurfaceSize(width, height);
    }


    public void prepareAsync(long seekTimeUs) {
        if (renderEngine == null) {
            logError("prepareAsync: mRenderEngine == null");
            return;
        }
        logInfo("prepareAsync: seekTimeUs: %d", seekTimeUs);
        renderEngine.prepare(seekTimeUs);
    }

    public void start() {
        if (renderEngine == null) {
            logError("start: mRenderEngine == null");
            return;
        }
        logInfo("start");
        // The render thread is started before play is requested.
        renderEngine.startRenderThread();
        renderEngine.play();
        logInfo("start END");
    }

    public void stop() {
        if (renderEngine == null) {
            logError("stop: mRenderEngine == null");
            return;
        }
        logInfo("stop");
        // The engine is released and dropped, so later playback calls log an error and return
        // until setMode or initRenderEngine creates a new one.
        renderEngine.release();
        renderEngine = null;
        // Clearing the queue and the movie map together keeps pendingMessages from holding entries
        // whose messages will never be handled.
        handler.removeCallbacksAndMessages(null);
        handler.pendingMessages.clear();
        logInfo("stop END");
    }

    public void seekTo(long msec) {
        // Plain seeks always request an accurate seek.
        seekToAccurate(msec, true);
    }

    public void seekToAccurate(long msec, boolean isAccurate) {
        if (renderEngine == null) {
            logError("seekTo: mRenderEngine == null");
            return;
        }
        renderEngine.seek(msec, isAccurate);
    }

    public void fastSeekTo(long msec) {
        if (renderEngine == null) {
            logError("fastseekTo: mRenderEngine == null");
            return;
        }
        renderEngine.fastSeek(msec);
    }

    public long getCurrentPosition() {
        if (renderEngine == null) {
            logError("getCurrentPosition: mRenderEngine == null");
            // -1 signals that there is no engine; otherwise the position comes from the engine in
            // its own units.
            return -1L;
        }
        return renderEngine.getCurrentPositionUs();
    }

    public long getDuration() {
        if (renderEngine == null) {
            logError("getDuration: mRenderEngine == null");
            return -1L;
        }
        // Duration is taken as the end of the engine's last segment, so it reflects the segments
        // set by setMovie.
        return renderEngine.getLastSegmentEndUs();
    }

    public void startProduction(Movie movie, int outputWidth, int outputHeight, int frameRate, int videoBitRate, int sampleRate, int channelCount, String outputFile, boolean hasAudio) {
        // Production is refused outside PRODUCTION mode, so a call in a playback mode only logs an
        // error.
        if (mode != Mode.PRODUCTION) {
            logError("startProduction Error, wrong mode!!!");
            return;
        }
        logInfo("startProduction");

        // Holds trackLock across parsing and producer creation, so the producer is built from the
        // lists this call just parsed. If parsing fails, no producer is started and any existing
        // one keeps running.
        synchronized (trackLock) {
            if (!parseTracks(movie)) {
                return;
            }
            initProduction(new EncodingFormat(outputWidth, outputHeight, frameRate, videoBitRate, sampleRate, channelCount, outputFile, hasAudio));
        }

        logInfo("startProduction END");
    }

    /************* handler message **************/
    class EventHandler extends Handler {

        public final VideoPlayer owner;
        // Movie attached to each message sent through sendMovieMessage
        public final Map<Message, Movie> pendingMessages = new IdentityHashMap<>();

        public EventHandler(VideoPlayer player, Looper looper) {
            super(looper);
            this.owner = player;
        }

        public boolean sendMovieMessage(Message msg, Movie movie) {
            pendingMessages.put(msg, movie);
            return super.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // The entry is removed as soon as it is read so the map does not grow. Messages sent
            // without sendMovieMessage yield a null movie.
            Movie movie = pendingMessages.get(msg);
            pendingMessages.remove(msg);

            switch (msg.what) {
                case RENDER_NOP:
                    logInfo("RENDER_NOP");
                    break;
                case RENDER_SEEK_COMPLETE:
                    logInfo("RENDER_SEEK_COMPLETE");
                    if (seekListener != null) {
                        seekListener.onSeekComplete(owner, movie);
                    }
                    break;
                case RENDER_COMPLETE:
                    logInfo("RENDER_PLAYBACK_COMPLETE");
                    if (completionListener != null) {
                        completionListener.onCompleted(owner, movie);
                    }
                    // The completion listener runs first; in repeat mode playback then seeks to 0
                    // and is started again.
                    if (Mode.PLAYBACK_REPEAT == mode) {
                        owner.seekTo(0L);
                        owner.start();
                    }

                    break;
                case RENDER_PREPARED:
                    logInfo("RENDER_PREPARED");
                    if (preparedListener != null) {
                        preparedListener.onPrepared(owner, movie);
                    }
                    break;

                case RENDER_PLAYBACK_STARTED:
                    logInfo("RENDER_PLAYBACK_STARTED");
                    if (startedListener != null) {
                        startedListener.onStarted(owner, movie);
                    }
                    break;

                case RENDER_PLAYBACK_PAUSED:
                    logInfo("RENDER_PLAYBACK_PAUSED");
                    if (pausedListener != null) {
                        pausedListener.onPaused(owner, movie);
                    }

                    break;

                case RENDER_PLAYBACK_SNAPSHOT_DONE:
                    logInfo("RENDER_PLAYBACK_SNAPSHOT_DONE");
                    if (snapshotListener != null) {
                        snapshotListener.onSnapshotDone(owner, movie);
                    }
                    break;
                case RENDER_PRODUCTION_PREPARING:
                    // Dropped when equal to the last delivered value. For example, PREPARING 100
                    // followed by PROGRESS 100 delivers only the first, and because lastProgress
                    // starts at 0, an initial 0 is also dropped.
                    if (lastProgress != msg.arg1) {
                        lastProgress = msg.arg1;
                        logInfo("RENDER_PRODUCTION_PREPARING: %d", msg.arg1);
                        if (progressListener != null) {
                            progressListener.onPreparing(owner, movie, msg.arg1);
                        }
                    }
                    break;
                case RENDER_PRODUCTION_PROGRESS:
                    if (lastProgress != msg.arg1) {
                        lastProgress = msg.arg1;
                        logInfo("RENDER_PRODUCTION_PROGRESS: %d", msg.arg1);
                        if (progressListener != null) {
                            progressListener.onProgress(owner, movie, msg.arg1);
                        }
                    }
                    break;
                case RENDER_PRODUCTION_PREPARED:
                    logInfo("RENDER_PRODUCTION_PREPARED");
                    if (preparedListener != null) {
                        preparedListener.onPrepared(owner, movie);
                    }
                    break;
                case RENDER_PRODUCTION_COMPLETE:
                    logInfo("RENDER_PRODUCTION_COMPLETE");
                    if (completionListener != null) {
                        completionListener.onCompleted(owner, movie);
                    }
                    break;
                // Any code not listed above is only logged with its value.
                default:
                    logError("Unknown message type: %d", msg.what);

            }
        }

    }

    /************* handler message END **************/

    public static void logError(final String format, final Object... args) {
    }

    public static void logInfo(final String format, final Object... args) {
    }


}
