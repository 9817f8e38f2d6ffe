package com.torletro.cesar.editingmanager;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.torletro.cesar.media.ProductionFormat;
import com.torletro.cesar.media.ProductionManager;
import com.torletro.cesar.movie.MediaStream;
import app.media.Movie;
import com.torletro.cesar.movie.MovieValidator;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.movie.SegmentParser;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.cesar.renderengine.RenderEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The EditingManager utility class provides an interface to configure and control playback and production (rendering to file). A Mode must first be selected, after which functionality such as setting the Movie or starting the render engine may take effect.
 * 
 */
public class EditingManager {
	/**
	 * Fixed tag for debug messages; debugLog and debugError do nothing with it or with DEBUG.
	 */
	static private final String TAG = EditingManager.class.getName();
	static private final boolean DEBUG = false;

	private boolean mIsOpenGLES20 = false;

	private RenderEngine mRenderEngine = null;
	private ProductionManager mProductionManager = null;

	/**
	 * All listener callbacks run on this handler's looper. It stays null only when neither the
	 * current thread nor the main thread has a looper.
	 */
	EventHandler mEventHandler = null;

	OnPreparedListener mOnPreparedListener;
	OnCompletionListener mOnCompletionListener;
	OnSeekCompleteListener mOnSeekCompleteListener;
	OnProductionListener mOnProductionListener;
	OnPlaybackStartedListener mOnPlaybackStartedListener;
	OnPlaybackPausedListener mOnPlaybackPausedListener;

	/** The current Mode. */
	Mode mMode = Mode.NONE;

  /**
   * Set lead time for preparing rendering source data (including video effects).
   */
  private static final long LEAD_PREPARE_TIME_US = 1500000;

	/**
	 * Guards mVideoSegments and mAudioSegments while they are replaced and while a
	 * ProductionManager is built from them.
	 */
	private final Object mSegmentLock = new Object();
	private final MovieValidator mMovieValidator = new MovieValidator();
	/** A list of all the video segments that is derived from the movie. */
	private List<Segment> mVideoSegments = null;
	/** A list of all the audio segments that is derived from the movie. */
	private List<Segment> mAudioSegments = null;
  /**
   * These flags are stored here so a render engine created later, and each new ProductionManager,
   * picks up the last value set.
   */
  private boolean mSoftwareDecode;
  private boolean mMultipleOf16;
  private boolean mMultipleOf32;

	/** The previous progress of exporting. */
	int mProgress;

	/**
	 * Creates a new EditingManager instance.
	 * 
	 * @param isOpenGLES20 Set true if using OpenGL ES 2.0.
	 * @param mode Set to PLAYBACK_NORMAL, PLAYBACK_REPEAT or PRODUCTION.
	 */
	public EditingManager(final boolean isOpenGLES20, Mode mode) {
		// Fall back to the main looper when the current thread has no looper
		Looper looper;
		// The calling thread's looper is preferred, so callbacks come back to the thread that
		// created this instance.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else {
			mEventHandler = null;
		}
		debugLog("EditingManager");

		mIsOpenGLES20 = isOpenGLES20;
		// Runs after mIsOpenGLES20 is set, because initRenderEngine passes it to the RenderEngine.
		// With Mode.NONE no engine is created, and every playback call returns early.
		setMode(mode);
	}

	final void debugLog(String message, Object ... args) {
	}
	
	final void debugError(String message, Object ... args) {
	}

  /**
   * Sets the callback to use when the preparation for play back is complete.
   * 
   * @param listener Callback
   */
  public void setOnPreparedListener(OnPreparedListener listener) {
    mOnPreparedListener = listener;
  }

  /**
   * Sets the callback to use when the playback or exporting is complete.
   * 
   * @param listener Callback
   */
  public void setOnCompletionListener(OnCompletionListener listener) {
    mOnCompletionListener = listener;
  }

  /**
   * Sets the callback to use when the EditingManager has finished seeking to a new sample position.
   * 
   * @param listener Callback
   */
  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    mOnSeekCompleteListener = listener;
  }

  /**
   * Sets the callback to use when the rendering engine encounters warnings.
   * 
   * @param listener Callback
   */
  public void setOnWarningListener(OnWarningListener listener) {
    ErrorHandler.setOnWarningListener(listener);
  }

  /**
   * Sets the callback to use when the rendering engine encounters errors.
   * 
   * @param listener Callback
   */
  public void setOnErrorListener(OnErrorListener listener) {
    ErrorHandler.setOnErrorListener(listener, this);
  }

  /**
   * Sets the callback to use when the progress of exporting has changed. 
   * 
   * @param listener Callback
   */
  public void setOnProductionProgressListener(OnProductionListener listener) {
    mOnProductionListener = listener;
  }

  /**
   * Sets the callback to use when playback has started.
   */
  public void setOnPlaybackStartedListener(OnPlaybackStartedListener listener) {
    mOnPlaybackStartedListener = listener;
  }

  /**
   * Sets the callback to use when playback has been paused.
   */
  public void setOnPlaybackPausedListener(OnPlaybackPausedListener listener) {
    mOnPlaybackPausedListener = listener;
  }

	/**
	 * Sets the size of the surface.
	 * 
	 * @param viewWidth Surface width
	 * @param viewHeight Surface height
	 */
	public void setViewSize(int viewWidth, int viewHeight) {
		if (mRenderEngine == null) {
			debugError("setViewSize: mRenderEngine == null");
			return;
		}

		debugLog("setViewSize " + viewWidth + 'x' + viewHeight);
		mRenderEngine.setViewSize(viewWidth, viewHeight);
	}
	
	/**
	 * Sets the working mode of this instance.
	 * 
	 * @param mode Set to PLAYBACK_NORMAL, PLAYBACK_REPEAT or PRODUCTION.
	 */
	private void setMode(Mode mode) {
		// mMode starts as NONE, so passing NONE at construction leaves the instance without an
		// engine.
		if (mMode == mode)
			return;
		
		debugLog("Set mode to " + String.valueOf(mode));
		
		// Playback and production never run together. Entering PRODUCTION drops the engine; a
		// playback mode stops any production first.
		if (Mode.PRODUCTION == mode) {
			releaseRenderEngine();
		} else {
			stopProduction();
			initRenderEngine();
		}

		// Assigned last, so initRenderEngine still sees the previous mode when it checks for
		// PRODUCTION.
		mMode = mode;
	}
	
	/**
	 * Gets the current working mode of this instance.
	 * @return mode Set to PLAYBACK_NORMAL, PLAYBACK_REPEAT or PRODUCTION.
	 */
	public Mode getMode() {
		return mMode;
	}

	/**
	 * Sets the output SurfaceTexture or Surface.
	 * 
	 * @param surfaceTexture SurfaceTexture object
	 * @param surface Surface object
	 */
	public void setSurface(SurfaceTexture surfaceTexture, Surface surface) {
		if (mRenderEngine == null) {
			debugError("setSurface: mRenderEngine == null");
			return;
		}

		debugLog("setSurface");
		mRenderEngine.setSurface(surfaceTexture, surface);
	}
	
	/**
	 * Starts playback of the current movie. Note that no error will be reported if this function is called incorrectly.
	 */
	public void startAsync() {
		if (mRenderEngine == null) {
			debugError("start: mRenderEngine == null");
			return;
		}
		
		debugLog("start");
		// The engine thread is started first, then playback is requested on it.
		mRenderEngine.startRenderEngineThread();
		mRenderEngine.start();
		
		debugLog("start END");
	}
	
	/**
	 * Stops playback of the current movie. Note that no error will be reported if this function is called incorrectly.
	 */
	public void stopAsync() {
		if (mRenderEngine == null) {
			debugError("stop: mRenderEngine == null");
			return;
		}

		debugLog("stop");
		mRenderEngine.stop();
		
		debugLog("stop END");
	}

	/**
	 * Sets the movie to be played back. The video and audio streams are validated and parsed into segments, which are then handed to the render engine. Note that no error will be reported if this function is called incorrectly.
	 * 
	 * @param movie Movie to play back
	 * @return true if the movie was set, false otherwise
	 */
	public boolean setMovie(final Movie movie) {
		// Checks run in order and stop at the first failure. movie must not be null, since its
		// streams are read before anything else.
		boolean result = true;

		if (mRenderEngine == null) {
			debugError("setMovie: mRenderEngine == null");
			result = false;
		} else if (!mMovieValidator.validate(movie.getVideoStream())) {
			debugError("setMovie: Video stream validate FAIL");
			result = false;
		} else if (!mMovieValidator.validate(movie.getAudioStream())) {
			debugError("setMovie: Audio stream validate FAIL");	
			result = false;
		} else {
			// Segments are parsed under mSegmentLock into the shared fields, then handed to the
			// engine.
			if (parseAndSetMovie(movie)) {
				debugLog("setMovie:");
				dumpMovie(movie);
				
				mRenderEngine.updateMovie(movie, mVideoSegments, mAudioSegments);
				debugLog("setMovie End");
			} else {
				debugError("setMovie: parseAndSetMovie FAIL");
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Seeks to the passed in position and prepare for playback. This is asynchronous and will callback when ready.
	 * 
	 * @param seekTimeUs Time to prepare at
	 */
	public void prepareAsync(long seekTimeUs) {
		if (mRenderEngine == null) {
			debugError("prepareAsync: mRenderEngine == null");
			return;
		}

		debugLog("prepareAsync: seekTimeUs:" + seekTimeUs);
		// Returns at once; readiness is reported later through onPrepared on the handler's looper.
		mRenderEngine.prepare(seekTimeUs);
	}

	/**
	 * Pauses the currently playing movie. Note that no error will be reported if this function is called incorrectly.
	 */
	public void pauseAsync() {
		if (mRenderEngine == null) {
			debugError("pause: mRenderEngine == null");
			return;
		}

		debugLog("pause");
		mRenderEngine.pause();
		debugLog("pause END");		
	}

	/**
	 * Seeks to the position seekTimeUs. This function is asynchronous. Note that no error will be reported if this function is called incorrectly.
	 * 
	 * @param seekTimeUs Time to seek to
	 */
	public void seekToAsync(long seekTimeUs) {
		if (mRenderEngine == null) {
			debugError("seekTo: mRenderEngine == null");
			return;
		}
		
		mRenderEngine.seekTo(seekTimeUs);
	}
	
	/**
	 * Similar to seekTo but lets the render engine use its fast seek. This function is asynchronous.
	 * 
	 * @param seekTimeUs Time to seek to
	 */
	public void fastseekToAsync(long seekTimeUs) {
		if (mRenderEngine == null) {
			debugError("fastseekTo: mRenderEngine == null");
			return;
		}
		
		mRenderEngine.fastseekTo(seekTimeUs);
	}

	/**
	 * Gets the duration of the current movie in microseconds.
	 * 
	 * @return the duration of the current movie in microseconds, or -1 if there is no render engine
	 */
	public long getDuration() {
		if (mRenderEngine == null) {
			debugError("getDuration: mRenderEngine == null");
			return -1;
		}

		return mRenderEngine.getDuration();
	}

	/**
	 * Gets the current playback position.
	 * 
	 * @return the current playback position, or -1 if there is no render engine
	 */
	public long getCurrentPosition() {
		if (mRenderEngine == null) {
			debugError("getCurrentPosition: mRenderEngine == null");
			return -1;
		}

		return mRenderEngine.getCurrentPosition();
	}

	/**
	 * Returns whether the movie is currently playing.
	 * 
	 * @return true: playing movie; false: otherwise
	 */
	public boolean isPlaying() {
		if (mRenderEngine == null) {
			return false;
		}

		return mRenderEngine.isPlaying();
	}

	/**
	 * Starts asynchronous exporting of the given movie. Only works in PRODUCTION mode. Note that no error will be reported if this function is called incorrectly.
	 * 
	 * @param movie A valid movie object
	 * @param width Width of the output video
	 * @param height Height of the output video
	 * @param frameRate Frame rate of the output video
	 * @param videoBitRate Bit rate of the output video
	 * @param sampleRate Sample rate of the audio stream
	 * @param VCodecForProduction Video codec of the output video
	 * @param outputPath Path of the output file
	 */
	public void startProduction(final Movie movie, int width, int height, int frameRate, int videoBitRate, int sampleRate, String VCodecForProduction, String outputPath) {
		// Only an instance constructed in PRODUCTION mode can export; in any other mode this
		// returns without a callback.
		if (mMode != Mode.PRODUCTION) {
			debugError("startProduction Error, wrong mode!!!");
			return;
		}

		debugLog("startProduction");

		// The lock is held until the ProductionManager has been built from the segments, so a
		// concurrent setMovie cannot swap them in between. parseAndSetMovie takes the same lock
		// again, which Java monitors allow.
		synchronized (mSegmentLock) {
			if (!parseAndSetMovie(movie)) {
				return;
			} 
			
			initialProduction(new ProductionFormat(width, height, frameRate, videoBitRate, sampleRate, VCodecForProduction), outputPath);
		}
		
		debugLog("startProduction END");
	}

	/**
	 * Pauses production of the current movie. 
	 */
	public void pauseProduction() {
		debugLog("pauseProduction");
		if (mProductionManager != null) {
			mProductionManager.pause(true);
		}
		debugLog("pauseProduction END");
	}

	/**
	 * Resumes production of the current movie.
	 */
	public void resumeProduction() {
		debugLog("resumeProduction");
		
		if (mProductionManager != null) {
			mProductionManager.resume(true);
		}
		
		debugLog("resumeProduction END");
	}

	/**
	 * Stops exporting of the current movie. Note that no error will be reported if this function is called incorrectly.
	 */
	public void stopProduction() {
		if (mProductionManager != null) {
			debugLog("stopProduction");
			mProductionManager.stop();
			// Cleared so that pause and resume become no-ops until a new production starts.
			mProductionManager = null;
			debugLog("stopProduction END");
		}
	}
	
	/**
	 * Creates and configures the render engine.
	 */
	private void initRenderEngine() {
		if (Mode.PRODUCTION == mMode) {
			throw new IllegalArgumentException("Production mode cannot use RenderEngine.");
		}
		
		if (mRenderEngine != null) {
			debugError("initRenderEngine: mRenderEngine already init.");
			return;
		}
		
		mRenderEngine = new RenderEngine(mIsOpenGLES20);
		// 1500000 us gives 1.5 s of lead time for preparing source frames and effects.
		mRenderEngine.setLeadPrepareTimeUs(LEAD_PREPARE_TIME_US);
		mRenderEngine.setOnEventCallbackListener(new RenderEventListener(this));
  	// Applies decode and frame settings that were made before the engine existed.
  	mRenderEngine.setSoftwareDecode(mSoftwareDecode);
  	mRenderEngine.setFrameMultiple(mMultipleOf16, mMultipleOf32);
	}

	private void releaseRenderEngine() {
		if (mRenderEngine != null) {
			debugLog("releaseRenderEngine");
			mRenderEngine.stop();
			// Cleared so that every playback method returns early from here on.
			mRenderEngine = null;
			debugLog("releaseRenderEngine END");
		}
	}
	
	private void initialProduction(final ProductionFormat productionFormat, final String outputPath) {
		debugLog("initialProduction");
		
		// Only one ProductionManager exists at a time; the previous one is stopped before a new
		// one is built.
		stopProduction();

		// Captures the segment lists as they are now. The primitive flags are copied, so later
		// setters do not reach this production.
		mProductionManager = new ProductionManager(productionFormat, mVideoSegments, mAudioSegments, outputPath, LEAD_PREPARE_TIME_US, mSoftwareDecode, mMultipleOf16, mMultipleOf32);
		
		// Forward production events to the event handler
		mProductionManager.setOnEventCallbackListener(new ProductionManager.OnEventListener() {
			@Override
			public void onProduction(int progress) {
				// Events are posted as messages so listeners run on the handler's looper, not on
				// the thread that reports them.
				Message msg = new Message();
				msg.what = 500;
				msg.arg1 = progress;
				msg.arg2 = 0;
				// Sent with the one-argument sendMessage, so no movie is attached and listeners
				// receive a null movie.
				mEventHandler.sendMessage(msg);
			}
			
			@Override
			public void onPrepared() {
				Message msg = new Message();
				// 502 is handled as prepared and 503 as complete; both reach the same listeners as
				// playback.
				msg.what = 502;
				mEventHandler.sendMessage(msg);
			}

			@Override
			public void onCompleted() {
				Message msg = new Message();
				msg.what = 503;
				mEventHandler.sendMessage(msg);
			}

			@Override
			public void onPreparing(int percent) {
				Message msg = new Message();
				// 501 shares mProgress with 500, so a percent equal to the last value of either
				// kind is not reported.
				msg.what = 501;
				msg.arg1 = percent;
				msg.arg2 = 0;
				mEventHandler.sendMessage(msg);
			}
		});
		
		// The listener is attached before start(), so events from the very beginning are
		// forwarded.
		mProductionManager.start();
		
		debugLog("initialProduction END");
	}
	
	private boolean parseAndSetMovie(Movie movie) {
		// startProduction already holds this lock when it calls here.
		synchronized(mSegmentLock) {
			// The insertion order fixes the result indices: 0 is video, 1 is audio.
			List<MediaStream> streams = new ArrayList<MediaStream>();	
			streams.add(movie.getVideoStream());
			streams.add(movie.getAudioStream());

			List<List<Segment>> allSegments = SegmentParser.parseAll(streams);
			mVideoSegments = allSegments.get(0);
			mAudioSegments = allSegments.get(1);
		}

		// Always returns true once parsing returns without throwing.
		return true;
	}

  public void setSoftwareDecode(boolean softwareDecode) {
    mSoftwareDecode = softwareDecode;
    if (mRenderEngine != null) {
      // Pushed to a live engine at once; a production already running keeps the value it started
      // with.
      mRenderEngine.setSoftwareDecode(mSoftwareDecode);
    }
  }
  
  public void setFrameMultiple(boolean multipleOf16, boolean multipleOf32) {
    mMultipleOf16 = multipleOf16;
    mMultipleOf32 = multipleOf32;
    if (mRenderEngine != null) {
      // Pushed to a live engine at once; a production already running keeps the values it started
      // with.
      mRenderEngine.setFrameMultiple(mMultipleOf16, multipleOf32);
    }
  }
  
	private void dumpMovie(Movie movie) {
	}
}
