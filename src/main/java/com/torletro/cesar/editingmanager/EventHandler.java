package com.torletro.cesar.editingmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media.Movie;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * EventHandler is a internal message handler of the EditingManager.
 * 
 */
class EventHandler extends Handler {

	// The EditingManager whose listeners and state are used.
	final EditingManager outer;

	// Movie attached to each queued message, removed once the message is handled.
	private final Map<Message, Movie> mMovieList = new IdentityHashMap<Message, Movie>();
	/**
	 * EditingManager passes the same instance for both outer and this field.
	 */
	private final EditingManager mEditingManager;
	
	/**
	 * Creates a new EventHandler instance.
	 * 
	 * @param outerClass EditingManager instance
	 * @param manager EditingManager instance
	 * @param looper Looper to handle messages on
	 */
	public EventHandler(EditingManager outerClass, EditingManager manager, Looper looper) {
		super(looper);
		outer = outerClass;
		mEditingManager = manager;
	}
	
	/**
	 * Queue a message to be received for processing.
	 * 
	 * @param msg Message
	 * @param movie Input movie
	 * @return the message was successfully placed in to the message queue
	 */
	public boolean sendMessage(Message msg, Movie movie) {
		// The entry is keyed by message identity and removed in handleMessage. Messages sent with
		// the one-argument sendMessage get no entry.
		mMovieList.put(msg, movie);
		return super.sendMessage(msg);
	}

	/**
	 * This function processes all messages that have been queued for this instance. These messages come from the RenderEngine and ProductionManager.
	 * @param msg Message
	 */
	@Override
	public void handleMessage(Message msg) {		

		// movie is null for messages queued without one, which includes every production event.
		Movie movie = mMovieList.get(msg);
		mMovieList.remove(msg);

		switch (msg.what) {
		case 0:
			outer.debugLog("RENDER_NOP");
			break;
			
		case 1:
			outer.debugLog("RENDER_PREPARED");
			if (outer.mOnPreparedListener != null) {
				outer.mOnPreparedListener.onPrepared(mEditingManager, movie);
			}
			break;

		case 2:
			outer.debugLog("RENDER_PLAYBACK_COMPLETE");
			if (outer.mOnCompletionListener != null) {
				outer.mOnCompletionListener.onCompletion(mEditingManager, movie);
			}
			// Repeat mode seeks to 0 and restarts only after the completion listener has run.
			if (Mode.PLAYBACK_REPEAT == outer.mMode) {
				mEditingManager.seekToAsync(0);
				mEditingManager.startAsync();
			}
			break;

		case 4:
			outer.debugLog("RENDER_SEEK_COMPLETE");
			if (outer.mOnSeekCompleteListener != null) {
				outer.mOnSeekCompleteListener.onSeekComplete(mEditingManager, movie);
			}
			break;

		case 5:
			outer.debugLog("RENDER_PLAYBACK_STARTED");
			if (outer.mOnPlaybackStartedListener != null) {
				outer.mOnPlaybackStartedListener.onPlaybackStarted(mEditingManager, movie);
			}
			break;

		case 6:
			outer.debugLog("RENDER_PLAYBACK_PAUSED");
			if (outer.mOnPlaybackPausedListener != null) {
				outer.mOnPlaybackPausedListener.onPlaybackPaused(mEditingManager, movie);
			}
			break;

		case 500:
			// A repeated percent is not reported again. For example, 42 followed by 42 gives one
			// callback.
			if (outer.mProgress != msg.arg1) {
				outer.mProgress = msg.arg1;
				outer.debugLog("RENDER_PRODUCTION_PROGRESS: " + msg.arg1 + '%');
				if (outer.mOnProductionListener != null) {
					outer.mOnProductionListener.onProgressChanged(mEditingManager, movie, msg.arg1);
				}
			}
			break;
		case 501:
			// mProgress is shared with progress messages, so a preparing percent equal to the last
			// progress percent is dropped.
			if (outer.mProgress != msg.arg1) {
				outer.mProgress = msg.arg1;
				outer.debugLog("RENDER_PRODUCTION_PREPARING: " + msg.arg1 + '%');
				if (outer.mOnProductionListener != null) {
					outer.mOnProductionListener.onPreparingProgressChanged(mEditingManager, movie, msg.arg1);
				}
			}
            break;

		case 502:
			outer.debugLog("RENDER_PRODUCTION_PREPARED");
			// Production preparation reuses the playback prepared listener.
			if (outer.mOnPreparedListener != null) {
				outer.mOnPreparedListener.onPrepared(mEditingManager, movie);
			}
			break;
		case 503:
			outer.debugLog("RENDER_PRODUCTION_COMPLETE");
			if (outer.mOnCompletionListener != null) {
				outer.mOnCompletionListener.onCompletion(mEditingManager, movie);
			}
			break;
			
		default:
			outer.debugError("Unknown message type " + msg.what);
		}
		
	}
};
