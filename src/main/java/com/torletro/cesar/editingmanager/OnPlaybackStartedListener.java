package com.torletro.cesar.editingmanager;

import app.media.Movie;

/**
 * Interface definition for a callback to be invoked when a renderer starts playback of a movie.
 */
public interface OnPlaybackStartedListener {
	/** Renderer starts playback of a movie.*/
	void onPlaybackStarted(EditingManager em, Movie movie);
}
