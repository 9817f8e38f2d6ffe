package com.torletro.cesar.editingmanager;

/**
 * Constants that set the mode of operation of the EditingManager.
 */
public enum Mode {
	/** No mode. */
	NONE,
	/** Playback (non-repeating). */
	PLAYBACK_NORMAL,
	/** Playback (repeating). */
	PLAYBACK_REPEAT,
	/** Video/audio files exporting. */
	PRODUCTION
}
