package com.torletro.cesar.editing;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.torletro.cesar.editingmanager.EditingManager;
import app.media.Movie;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps CESAR playback. Movie, seek and start requests made while a movie is preparing are queued
 * and replayed from the prepared callback. State changes are guarded by the mIsPreparing monitor.
 */
public class CESARPlayer extends CESARProxy {
    private static final boolean DEBUG = false;
    
    static final String TAG = CESARPlayer.class.getName();

    // Offset in microseconds added to positions passed to CESAR.
    private static final int US_PER_FRAME = 40000;
    
    // True while CESAR is preparing a movie.
    final AtomicBoolean mIsPreparing = new AtomicBoolean(false);

    // The position parameter of the latest seek action.
    private AtomicLong mNextSeekPosition = new AtomicLong(0);
    
    /**
     * Pending requests recorded during preparation. Each slot keeps only the latest request, and a
     * queued movie takes precedence over seek and start.
     */
    AtomicReference<PlayerAction> mNextMovieAction = new AtomicReference<PlayerAction>();
    AtomicReference<PlayerAction> mNextSeekAction = new AtomicReference<PlayerAction>();
    AtomicReference<PlayerAction> mNextStartAction = new AtomicReference<PlayerAction>();

    /**
     * The movie most recently handed to CESAR; callbacks about any other movie are ignored as out
     * of date.
     */
    AtomicReference<Movie> mLatestMovie = new AtomicReference<Movie>();

    /**
     * The cached position is meaningful only while this flag is set. Both change together under
     * the flag's monitor.
     */
    private final AtomicBoolean mIsValidPausedPosition = new AtomicBoolean(false);
    private AtomicLong mPausedPosition = new AtomicLong(0);
    
    /**
     * Caches a requested position, so reads before CESAR catches up return the target rather than
     * CESAR's earlier position.
     */
    private void updatePausedPosition(long position) {
        synchronized (mIsValidPausedPosition) {
            mPausedPosition.set(position);
            mIsValidPausedPosition.set(true);
        }
    }
    
    final void invalidPausedPosition() {
        synchronized (mIsValidPausedPosition) {
            mIsValidPausedPosition.set(false);
        }
    }
    
    /**
     * Reads CESAR only when the cache is invalid, then returns the cached value until it is
     * invalidated again.
     */
    private long syncPausedPosition() {
        synchronized (mIsValidPausedPosition) {
            if (!mIsValidPausedPosition.get()) {
                mPausedPosition.set(mCESAR.getCurrentPosition());
                mIsValidPausedPosition.set(true);
            }
            return mPausedPosition.get();
        }
    }
    
    /*
     * Return a accurate time.
     * 
     * If CESAR is playing, then the CESAR time will be precise.
     *
     * If CESAR is not playing, then the playback is pause or seek. We
     * assume CESAR has finish seek successfully, so we can use saved
     * paused position.
     * 
     * @return  current time in microseconds
     */
    private long getCurrentPosition() {
        // During playback the cache would go stale, so it is dropped and CESAR is read on every
        // call.
        if (mCESAR.isPlaying()) {
            invalidPausedPosition();
        }
        return syncPausedPosition();
    }
    
    @Override
    public void release() {
        // Playback is stopped before the base release runs.
        mCESAR.stopAsync();
        super.release();
    }

    public CESARPlayer() {
        super(EditingManager.Mode.PLAYBACK_NORMAL);
    }

    public void setSurface(android.graphics.SurfaceTexture appSurfaceTexture, Surface mediaCodecSurface) {
        mCESAR.setSurface(appSurfaceTexture, mediaCodecSurface);
    }


    public void setViewSize(int iviewWidth, int iviewHeight) {
        mCESAR.setViewSize(iviewWidth, iviewHeight);
    }

    public void setSoftwareDecode(boolean bSoftwareDecode) {
        mCESAR.setSoftwareDecode(bSoftwareDecode);
    }

    /**
     * Seek to the specified time position.
     * 
     * @param timeUs
     *            in microseconds
     */
    public void seekToAsync(long timeUs) {
        synchronized (mIsPreparing) {
            PlayerAction action;
            // While preparing, the seek is deferred to onPrepared and its time becomes the
            // reported position.
            if (mIsPreparing.get()) { // during preparing
                action = new SeekAction(this, timeUs, true);
                mNextSeekPosition.set(timeUs);
            } else { // after preparing
                // NoAction replaces any seek queued earlier, so onPrepared never replays an older
                // seek over this one.
                updatePausedPosition(timeUs);
                action = new NoAction(this);
                mCESAR.seekToAsync(convertAdaptedPosition(timeUs));
            }
            mNextSeekAction.set(action);
        }
    }

    /**
     * Fast seek to the specified time position.
     * 
     * @param timeUs
     *            in microseconds
     */
    public void fastseekToAsync(long timeUs) {
        synchronized (mIsPreparing) {
            PlayerAction action;
            if (mIsPreparing.get()) { // during preparing
                // Same deferral as seekToAsync, but replayed as a fast seek.
                action = new SeekAction(this, timeUs, false);
                mNextSeekPosition.set(timeUs);
            } else { // after preparing
                updatePausedPosition(timeUs);
                action = new NoAction(this);
                mCESAR.fastseekToAsync(convertAdaptedPosition(timeUs));
            }
            mNextSeekAction.set(action);
        }
    }

    private long convertAdaptedPosition(long timeUs) {
        // Positive times are shifted one frame later, e.g. 1,000,000 becomes 1,040,000. Zero and
        // negative times map to 0.
        return (timeUs > 0) ? (timeUs + US_PER_FRAME) : 0;
    }

    public void setMoviePlayListener(MoviePlayListener listener) {
        // Set callbacks
        PlayDecorListener l = new PlayDecorListener(this, listener);
        mCESAR.setOnPreparedListener(l);
        mCESAR.setOnSeekCompleteListener(l);
        mCESAR.setOnCompletionListener(l);
        mCESAR.setOnWarningListener(l);
        mCESAR.setOnErrorListener(l);
        mCESAR.setOnPlaybackStartedListener(l);
        mCESAR.setOnPlaybackPausedListener(l);
    }

    public void pauseAsync() {
        synchronized (mIsPreparing) {
            // During preparation, pausing only cancels a queued start; nothing reaches CESAR.
            if (mIsPreparing.get()) { // during preparing
                // Cancel the next start action
                mNextStartAction.set(null);
            } else { // after preparing
                mCESAR.pauseAsync();
            }
        }
    }

    public void clearMovie() {
        // Goes through setMovie, so during preparation it is queued like any other movie change.
        setMovie(Movie.EMPTY_MOVIE, 0);
    }

    public void setMovie(Movie movie, long timeUs) {
        // Without a CESAR instance the request is dropped.
        if (mCESAR != null) {
            synchronized (mIsPreparing) {
                if (mIsPreparing.get()) { // during preparing
                    // Only the last movie requested during preparation is kept; it is prepared
                    // when the current preparation ends.
                    mNextMovieAction.set(new SetMovieAction(this, movie, timeUs));
                    mNextSeekPosition.set(timeUs);
                } else { // after preparing
                    // Set before preparing, so callbacks still arriving for the previous movie are
                    // treated as out of date.
                    mLatestMovie.set(movie);
                    // Prepare player
                    if (mCESAR.setMovie(movie)) {
                        // The preparing flag and cached target are set before prepareAsync, so
                        // position reads during preparation return timeUs.
                        mNextSeekPosition.set(timeUs);
                        mIsPreparing.set(true);
                        updatePausedPosition(timeUs);
                        mCESAR.prepareAsync(convertAdaptedPosition(timeUs));
                    } else {
                        Log.e(TAG, "setMovie to CESAR failed.");
                    }
                }
                // Cancel the out-date seek action
                mNextSeekAction.set(null);
            }
        }
    }

    public void startAsync() {
        synchronized (mIsPreparing) {
            if (mIsPreparing.get()) { // during preparing
                // Only one start is kept, and pauseAsync during preparation clears it.
                mNextStartAction.set(new StartAction(this));
            } else { // after preparing
                mCESAR.startAsync();
            }
        }
    }

    public long getDurationUs() {
        return mCESAR.getDuration();
    }

    /**
     * Return the current playback position.
     * 
     * @return current time in microseconds
     */
    public long getCurrentPositionUs() {
        synchronized (mIsPreparing) {
            if (mIsPreparing.get()) {
                // during preparing, return the latest seek time
                return mNextSeekPosition.get();
            } else {
                return getCurrentPosition(); // after preparing
            }
        }
    }

    /** @return true if it is playing. */
    @Deprecated
    public boolean isPlaying() {
        return mCESAR.isPlaying();
    }

    /**
     * Callbacks forwarded after out-of-date movie callbacks are dropped; errors are forwarded
     * unfiltered.
     */
    public interface MoviePlayListener {
        public void onPrepared();

        public void onCompletion();

        public void onError();
        
        public void onSeekComplete();

        public void onPlaybackStarted();

        public void onPlaybackPaused();
    }
}
