/*
 * Signals that a media file could not be found, carrying its path and a timecode as public final
 * fields; the message is built as the path followed by " not found".
 */
package com.torletro.cesar.exceptions;

public class MediaNotFoundException extends CESARException {
	private static final long serialVersionUID = -5408159134329881334L;
	public final String mediaPath;
	public final long timecode;

	@SuppressWarnings("unused")
	private MediaNotFoundException() {
		super();
		mediaPath = null;
		timecode = 0;
	}

	@SuppressWarnings("unused")
	private MediaNotFoundException(Throwable cause) {
		super(cause);
		mediaPath = null;
		timecode = 0;
	}

	public MediaNotFoundException(String mediaPath, long timecode,
			Throwable cause) {
		super(mediaPath + " not found", cause);
		this.mediaPath = mediaPath;
		this.timecode = timecode;
	}

	public MediaNotFoundException(String mediaPath, long timecode) {
		super(mediaPath + " not found");
		this.mediaPath = mediaPath;
		this.timecode = timecode;
	}
}
