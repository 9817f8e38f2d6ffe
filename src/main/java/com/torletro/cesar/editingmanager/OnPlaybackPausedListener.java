package com.torletro.cesar.editingmanager;

import app.media.Movie;

/**
 * Interface definition for a callback to be invoked when a renderer pauses playback of a movie.
 */
public interface OnPlaybackPausedListener {
	/** Renderer pauses playback of a movie.*/
	void onPlaybackPaused(EditingManager em, Movie movie);
}
