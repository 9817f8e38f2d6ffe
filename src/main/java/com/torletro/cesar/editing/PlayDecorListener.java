/*
 * Bridges the CESAR engine's callbacks to the app's MoviePlayListener for one CESARPlayer.
 * Callbacks carrying a movie other than the player's latest one are dropped. When a prepare
 * finishes, it ends the player's preparing state and replays the actions queued meanwhile, holding
 * the player's mIsPreparing lock as the player's own methods do. Playback state callbacks also
 * invalidate the player's cached paused position.
 */
package com.torletro.cesar.editing;

import android.os.Handler;
import android.util.Log;

import com.torletro.cesar.editingmanager.EditingManager;
import com.torletro.cesar.exceptions.MediaNotFoundException;
import app.media.Movie;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.util.TimeUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class PlayDecorListener implements EditingManager.OnCompletionListener, EditingManager.OnErrorListener, EditingManager.OnPreparedListener, EditingManager.OnSeekCompleteListener, EditingManager.OnWarningListener, EditingManager.OnPlaybackStartedListener, EditingManager.OnPlaybackPausedListener {
    /**
     * Media paths whose not-found message was shown within the last 5000 ms; entries are removed
     * later from a Handler callback.
     */
    final Set<String> warningFiles;

    final CESARPlayer player;
    private final CESARPlayer.MoviePlayListener listener;
    /**
     * Built in the constructor, so it posts to the Looper of the thread creating this listener.
     */
    private final Handler handler;

    PlayDecorListener(CESARPlayer player, CESARPlayer.MoviePlayListener listener) {
        this.player = player;
        this.listener = listener;
        this.warningFiles = Collections.synchronizedSet(new HashSet<String>());
        this.handler = new Handler();
    }

    /**
     * Identity comparison: only the exact Movie object the player last handed to the engine
     * counts, so callbacks from an earlier movie are discarded even if an equal one was set.
     */
    private boolean isCallbackOutOfDate(Movie movie) {
        boolean isAbandoned = movie != player.mLatestMovie.get();
        if (isAbandoned) Log.w(CESARPlayer.TAG, " > ignore callback bcz out of date");
        return isAbandoned;
    }

    @Override
    public void onPrepared(EditingManager em, Movie movie) {
        synchronized (player.mIsPreparing) {
            // A stale preparation leaves the flag to the movie still preparing.
            if (isCallbackOutOfDate(movie)) return;
            // Reset boolean
            player.mIsPreparing.set(false);
            // A movie set during preparation wins: it is re-applied now that the flag is false,
            // starting a new prepare and clearing any queued seek. onPrepared is not fired, and a
            // queued start waits for the next prepare.
            PlayerAction lastedAction = player.mNextMovieAction.getAndSet(null);
            if (lastedAction == null) {
                listener.onPrepared();
                // After firing prepare callback, check action seek and start
                // are desired or not
                lastedAction = player.mNextSeekAction.getAndSet(null);
                // Seek runs before start, and both reach the engine directly because the flag is
                // already false; monitors are reentrant, so calling back into the player here
                // works.
                if (lastedAction != null) {
                    lastedAction.execute();
                }
                lastedAction = player.mNextStartAction.getAndSet(null);
                if (lastedAction != null) {
                    lastedAction.execute();
                }
            } else {
                lastedAction.execute();
            }
        }
    }

    @Override
    public void onSeekComplete(EditingManager em, Movie movie) {
        if (isCallbackOutOfDate(movie)) return;
        listener.onSeekComplete();
    }

    @Override
    public void onCompletion(EditingManager mp, Movie movie) {
        if (isCallbackOutOfDate(movie)) return;

        // Forces the next position query to read the engine again.
        player.invalidPausedPosition();
        listener.onCompletion();
    }

    @Override
    public void onWarning(Exception warning) {
        // Other warning types are ignored.
        if (warning instanceof MediaNotFoundException) {
            final MediaNotFoundException mediaNotFoundException = (MediaNotFoundException) warning;
            final String mediaPath = mediaNotFoundException.mediaPath;
            // Only show media not found message once in 5sec
            if (!warningFiles.contains(mediaPath)) {
                // Example: a missing file reported twice within 5000 ms shows one message; after
                // the posted removal runs, it can show again.
                String str = App.formatString(R.string.media_not_found_at_timeline, new Object[]{TimeUtil.formatTime(mediaNotFoundException.timecode / 1000), mediaPath});
                App.showMessage(str);
                warningFiles.add(mediaPath);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        warningFiles.remove(mediaPath);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public boolean onError(EditingManager em, ErrorHandler.ErrorDetailInfo errorInfo) {
        Log.e(CESARPlayer.TAG, "onError: (" + errorInfo.error.getCode() + ", " + errorInfo.extra.getCode() + ")");
        
        // Clearing the preparing flag sends later player calls straight to the engine; actions
        // queued during preparation are neither run nor cleared here.
        player.invalidPausedPosition();
        player.mIsPreparing.set(false);
        player.handleErrorMessage(errorInfo.error.getCode());
        listener.onError();
        return false;
    }

    @Override
    public void onPlaybackStarted(EditingManager mp, Movie movie) {
        if (isCallbackOutOfDate(movie)) return;

        player.invalidPausedPosition();
        listener.onPlaybackStarted();
    }

    @Override
    public void onPlaybackPaused(EditingManager mp, Movie movie) {
        if (isCallbackOutOfDate(movie)) return;
        player.invalidPausedPosition();
        listener.onPlaybackPaused();
    }
}
