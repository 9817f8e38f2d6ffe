package com.torletro.cesar.renderengine;

import android.util.Log;

import com.torletro.cesar.editingmanager.EditingManager;
import com.torletro.cesar.editingmanager.EditingManager.OnErrorListener;
import com.torletro.cesar.editingmanager.EditingManager.OnWarningListener;
import com.torletro.cesar.exceptions.DecoderIllegalStateException;
import com.torletro.cesar.exceptions.MediaNotFoundException;
import com.torletro.cesar.exceptions.NoSupportedEncoderException;
import com.torletro.cesar.exceptions.UnknownPrepareAudioException;
import com.torletro.cesar.exceptions.UnknownPrepareVideoException;
import com.torletro.cesar.exceptions.VideoDecoderIllegalStateException;
import com.torletro.cesar.movie.Media;
import com.torletro.cesar.movie.MediaAudio;
import com.torletro.cesar.movie.MediaColorPattern;
import com.torletro.cesar.movie.MediaImage;
import com.torletro.cesar.movie.MediaVideo;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Reactive tool for decoding errors from a variety of underlying engine-level
 * causes.
 * 
 */
public class ErrorHandler {
	private static final String TAG = "ErrorHandler";
	/**
	 * Held weakly so this static handler does not keep the editing manager alive; once it is
	 * collected, handled errors are only logged and no listener is called.
	 */
	private static WeakReference<EditingManager> mEditingManager = null;
	private static OnErrorListener mOnErrorListener = null;
	private static OnWarningListener mOnWarningListener = null;

	/**
	 * Errors which can be caused from engine.
	 */
	public enum Error {
		/**
		 * Several codes equal the android.media.MediaPlayer error codes; listeners receive them
		 * through getCode(), so existing values should not be renumbered.
		 */
		MEDIA_ERROR_UNKNOWN					(1), 
		MEDIA_ERROR_IO							(-1004),
		MEDIA_ERROR_UNSUPPORTED			(-1010),
		MEDIA_ERROR_NO_ENCODER				(-1011),
		MEDIA_ERROR_DECODER					(-1012),
		MEDIA_ERROR_PREPARE					(-1013),
		// Bit stream information is not around what engine required. 
		MEDIA_ERROR_MALFORMED				(-1007),
		
		// Bit stream is not standard MP4 file.
		MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK(200),
		MEDIA_ERROR_SERVER_DIED(100),
		MEDIA_ERROR_TIMED_OUT(-110),
		
		MEDIA_NOT_FOUND					 	(-9001),
		STORAGE_FULL				 	(-8001);
		
		private final int errorCode;
		Error(int errorCode) {
			this.errorCode = errorCode;
		}
		

		public final int getCode() {
			return errorCode;
		}
	}
	

	public static final class ErrorDetailInfo {
		public final Error error;
		public final Extra extra;
		public final String errorText;
		public final String mediaPath;
	
		ErrorDetailInfo(Error error, Extra extra, String errorText, String mediaPath) {
			this.error = error;
			this.extra = extra;
			this.errorText = errorText;
			this.mediaPath = mediaPath;
		}
		@Override
		public final String toString() {
			// errorText is not part of this string, so the log line written by handle shows only
			// error, extra and path.
			return error + "\n" + extra + "\n" + mediaPath;
		}
	}
	
	/**
	 * Errors which may happen to some media. The media type cause the exception needs to appended into {@link ErrorDetailInfo}.
	 */
	public enum Extra {		
		EXTRA_NONE			(0),
		EXTRA_VIDEO				(1),
		EXTRA_AUDIO				(2),
		EXTRA_IMAGE				(3),
		EXTRA_SEEK				(4),
		EXTRA_COLORPATTERN		(5);
		
		private final int extraCode;
		Extra(int extraCode) {
			this.extraCode = extraCode;
		}
		
		public final int getCode() {
			return extraCode;
		}
	}
	
	/**
	 * Create the error detail information.
	 * 
	 * @param error				The error type.
	 * @param extra				The extra type. 
	 * @param errorText		The detail information.
	 * @return The detail information.
	 */
	public static ErrorDetailInfo makeErrorDetailInfo(Error error, Extra extra, String errorText) {
		// An empty path marks errors that are not tied to a particular media file.
		return makeErrorDetailInfoWithPath(error, extra, errorText, "");
	} 
	
	/**
	 * Create the error detail information.
	 * 
	 * @param error				The error type.
	 * @param extra				The extra type. 
	 * @param errorText		The detail information.
	 * @param mediaPath		The path of media.
	 * @return The detail information.
	 */
	public static ErrorDetailInfo makeErrorDetailInfoWithPath(Error error, Extra extra, String errorText, String mediaPath) {
		return new ErrorDetailInfo(error, extra, errorText, mediaPath);
	}
	
	/**
	 * Create the error detail information.
	 * 
	 * @param error				The error type.
	 * @param errorText		The detail information.
	 * @param media				The media caused the error
	 * @return The detail information.
	 */
	public static ErrorDetailInfo makeErrorDetailInfoWithMedia(Error error, String errorText, Media media) {
		// Media types not matched below keep EXTRA_NONE. The first matching branch wins, so a
		// subclass must be tested before its parent type.
		Extra extra = Extra.EXTRA_NONE;
		if( media instanceof MediaAudio ) {
			extra = Extra.EXTRA_AUDIO;
		} else if( media instanceof MediaVideo ) {
			extra = Extra.EXTRA_VIDEO;
		} else if( media instanceof MediaImage ) {
			extra = Extra.EXTRA_IMAGE;
		} else if( media instanceof MediaColorPattern ) {
			extra = Extra.EXTRA_COLORPATTERN;
		}
		
		return new ErrorDetailInfo(error, extra, errorText, media.getPath());
	}
	
	/**
	 * Pass the error detail information to the one, implements {@link OnErrorListener}, who set via {@link #setOnErrorListener(OnErrorListener, EditingManager)}.
	 * Notify user by onError().
	 * 
	 * @param errorDetailInfo The detail information.
	 */
	public static void handle(ErrorDetailInfo errorDetailInfo) {
		Log.e(TAG, errorDetailInfo.toString());
		// Every error is logged first, even when no listener or editing manager is available to
		// receive it.
		EditingManager editingManager = mEditingManager == null ? null : (EditingManager)mEditingManager.get();
		if( editingManager != null && mOnErrorListener != null ) {
			mOnErrorListener.onError(editingManager, errorDetailInfo);
		}
	}
	
	/**
	 * Pass exception to this class, and the class tags it, 
	 * print it into log and pass it to error listening function.
	 * 
	 * @param e The exception needs to handled.
	 */
	public static void handle(Throwable e) {
		// The first matching branch wins, so an exception type must be tested before any type it
		// extends; a broader check placed earlier would hide the narrower mapping.
		if (e instanceof NoSupportedEncoderException) {
			Log.w(TAG, "No supported encoder error!", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_NO_ENCODER, Extra.EXTRA_NONE, e.toString()));
		} else if(e instanceof UnknownPrepareVideoException) {
			Log.w(TAG, "UnknownPrepareVideoException!", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_PREPARE, Extra.EXTRA_VIDEO, e.toString()));
		} else if(e instanceof UnknownPrepareAudioException) {
			Log.w(TAG, "UnknownPrepareAudioException!", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_PREPARE, Extra.EXTRA_AUDIO, e.toString()));
		} else if (e instanceof IOException) {
			Log.w(TAG, "", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_IO, Extra.EXTRA_NONE, e.toString()));
		} else if (e instanceof MediaNotFoundException) {
			Log.w(TAG,"", e);
			handle(makeErrorDetailInfoWithPath(Error.MEDIA_NOT_FOUND, Extra.EXTRA_NONE, e.toString(), ((MediaNotFoundException)e).mediaPath));
		} else if(e instanceof VideoDecoderIllegalStateException) { // Decoder called method in wrong state. 
			Log.w(TAG, "Failed to handle video cut.", e);
			handle(makeErrorDetailInfoWithPath(Error.MEDIA_ERROR_UNSUPPORTED, Extra.EXTRA_VIDEO, e.toString(), ((VideoDecoderIllegalStateException)e).getMediaPath()));
		} else if(e instanceof DecoderIllegalStateException) { // Decoder called method in wrong state. 
			Log.w(TAG, "Decoder illegal state exception!", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_DECODER, Extra.EXTRA_NONE, e.toString()));
		} else { // An exception other than above.
			Log.w(TAG, "", e);
			handle(makeErrorDetailInfo(Error.MEDIA_ERROR_UNKNOWN, Extra.EXTRA_NONE, e.toString()));					
		}
	}


	/**
	 * Sets the listener to be notified, together with the given editing manager, when an error is handled.
	 */
	public static void setOnErrorListener(OnErrorListener onErrorListener, EditingManager editingManager) {
		// Both fields are static, so one listener serves the whole process; each call replaces the
		// previous listener and editing manager.
		ErrorHandler.mOnErrorListener = onErrorListener;
		mEditingManager = new WeakReference<EditingManager>(editingManager);
	} 
	
	public static void setOnWarningListener(OnWarningListener onWarningListener) {
		ErrorHandler.mOnWarningListener = onWarningListener;
	} 
	
	/**
	 * Unlike handle, nothing is logged here; without a listener the warning is dropped.
	 */
	public static void warn(Exception e) {
		if (mOnWarningListener != null) {
			mOnWarningListener.onWarning(e);
		}
	}
}
