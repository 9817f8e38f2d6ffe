package com.torletro.cesar.editingmanager;

import app.media.Movie;

/**
 * This Interface definition for a callback to be invoked when the progress of exporting has changed.
 */
public interface OnProductionListener {
	/**
	 * EventHandler ignores the returned value; percent is delivered only when it changes.
	 */
	boolean onProgressChanged(EditingManager em, Movie movie, int percent);
	boolean onPreparingProgressChanged(EditingManager em, Movie movie, int percent);
}
