/*
 * Renders a movie from lists of video and audio segments into one output file, driving every stage
 * from a single handler thread. The public start, pause, resume and stop calls only post messages,
 * and HandlerCallback maps each one to a do* method, so production state changes on that thread;
 * the renderer listener touches only the init flags and mBlockObj. Preparation checks free space,
 * writes a PNG snapshot for each video cut and points the cut at that image, creates the
 * production session, then starts the renderer and the audio iterator. Each doProcess step writes
 * one audio buffer, may render one video frame and wait on mBlockObj until it is drawn, drains the
 * session, and posts the next step until end of stream, when doComplete releases everything. A
 * pause with release drops the renderer and encoder, and a resume with recovery rebuilds them from
 * the muxer's last video timestamp.
 */
package com.torletro.cesar.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.torletro.cesar.exceptions.DecoderIllegalStateException;
import com.torletro.cesar.exceptions.MediaNotFoundException;
import com.torletro.cesar.exceptions.NoSupportedEncoderException;
import com.torletro.cesar.exceptions.UnknownPrepareAudioException;
import com.torletro.cesar.exceptions.UnknownPrepareVideoException;
import com.torletro.cesar.exceptions.VideoDecoderIllegalStateException;
import com.torletro.cesar.movie.CutVirtual;
import com.torletro.cesar.movie.Media;
import com.torletro.cesar.movie.MediaImage;
import com.torletro.cesar.movie.MediaVideo;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.movie.SegmentCut;
import com.torletro.cesar.movie.SegmentItem;
import com.torletro.cesar.movie.SegmentParser;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.cesar.renderengine.ErrorHandler$Error;
import com.torletro.cesar.renderengine.ErrorHandler$Extra;
import com.torletro.cesar.renderengine.ResourceCacheManager;
import com.torletro.cesar.renderengine.VideoIterator;
import com.torletro.cesar.renderengine.VideoIterator$VideoRendererListener;
import com.torletro.cesar.renderengine.audio.AudioBuffer;
import com.torletro.cesar.renderengine.audio.AudioIterator;
import com.torletro.cesar.renderengine.audio.AudioIteratorConfig;
import com.torletro.cesar.util.DeviceUtil;
import com.torletro.media.video.ad;
import com.torletro.media.video.y;
import com.torletro.media.video.z;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the process communication and operation between 
 * video producer and show interface.
 */

public class ProductionManager {
	/* If there is less disk space, stop producing */
    private static final long MINIMUM_FREE_SIZE_BYTES = 100*1024*1024; // 100MB
    private static final String TAG = "ProductionManager";
    /**
     * Subdirectory of mCacheDirectory that holds the snapshot PNGs and a .nomedia marker.
     */
    private static final String sCacheProductionDirectory = ".produce";
    /**
     * Joined with the current size of mCacheFiles, so snapshots are named snapshot-0, snapshot-1
     * and so on.
     */
    private static final String sCachePrefixFilename = "snapshot-";
    /**
     * Monitor shared by the handler thread, which waits on it after requesting a frame, and by
     * onDrawFrame and doResume, which notify it.
     */
    final Object mBlockObj = new Object();
    /**
     * Created in doPrepare only when a muxer is requested, and kept through a pause with release
     * so doResumeRecoverProduction can recover its encoder.
     */
    MediaProductionSession mProductionSession = null;
    /**
     * Its width and height may already be rounded down in place by adjustOutputFormatIfNeeded
     * before any format is built from them.
     */
    private final ProductionFormat mProductionFormat;
    // Production status
    private ProductionManager$ProductionStatus mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_NONE;
    /**
     * Shared by both iterators and released once, in doRelease.
     */
    private final ResourceCacheManager	mResourceCacheManager;
    // Production callback listener
    private OnEventListener mOnEventListener = null;
    /**
     * Held by reference, so doPreprocessing rewrites cuts inside the caller's segments to point at
     * snapshot images.
     */
    private final List<Segment> mVideoSegments;
    private final List<Segment> mAudioSegments;
    /**
     * Stopped and set to null by both release paths; recovery builds a new instance.
     */
    private VideoIterator mVideoIterator = null;
    private AudioIterator mAudioIterator = null;
    /**
     * Written from the renderer's callback while doPrepareVideo polls it, which is why both init
     * flags are volatile.
     */
    volatile boolean mVideoRendererInitDone = false;
    private volatile boolean mVideoRendererInitFailed = false;
    // Flags
    private boolean mTerminated = false;
    /**
     * Set once the presentation time reaches mTotalProduceTime; together with mTerminated it makes
     * the finally block of doProcess call doComplete(false).
     */
    private boolean mEndOfStream = false;
    // Segment related parameters
    private int 	mCurrVideoSegmentIndex = 0;
    /**
     * End time of the current segment, recorded when a switch to the next segment is being
     * considered.
     */
    private long 	mCurrVideoSegmentEndTimeUs;
    /**
     * A value of -1 means no switch is pending; otherwise it is the index that replaces the
     * current segment.
     */
    private int 	mNextVideoSegmentIndex 	= -1;
    // Current produce frame index, for video and audio pts
    private int 	mCurrFrameIndex = 0;
    /**
     * PTS of the last audio buffer written; it drives the end-of-stream test, the segment lead
     * test and progress.
     */
    private long 	mPresentationTime = 0;
    /**
     * Default only; the constructor always overwrites it with cacheDir.
     */
    private String mCacheDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Paths of the snapshots written so far; clearCacheFiles deletes them and empties the list.
     */
    private final List<String> mCacheFiles = new ArrayList<String>();
    /**
     * Integer division, so one frame lasts 33333 us rather than an exact thirtieth of a second.
     */
    private final long mVideoTimeStamp;
    private final MediaFormat mVideoFormat, mAudioFormat;
    /**
     * Larger of the two last segment end times; 0 when both lists are empty.
     */
    private final long mTotalProduceTime;
	/**
	 * Bound to a dedicated HandlerThread, so every message and every do* method runs on that one
	 * thread.
	 */
	private final Handler mHandler;
    /**
     * How far before the current segment's end the next segment is scheduled for switching.
     */
    private final long mLeadPrepareTimeUs;

    public ProductionManager(ProductionFormat productionFormat, List<Segment> videoSegments, List<Segment> audioSegments, String cacheDir, long leadPrepareTimeUs, boolean isSoftwareDecode, boolean isFMQuality, boolean isFMPerformance) {
    	Logger.debugLog("ProductionManager constructor");
    	// Must come before productionFormat is read below, so the video format and the renderer
    	// view size both see the aligned dimensions.
    	adjustOutputFormatIfNeeded(productionFormat);
    	// Resource cache manager
        mResourceCacheManager = new ResourceCacheManager();
		mResourceCacheManager.setSoftwareDecode(isSoftwareDecode);
		mResourceCacheManager.setFrameMultiple(isFMQuality, isFMPerformance);
        mCurrVideoSegmentIndex = 0;
        mNextVideoSegmentIndex = -1;
        mPresentationTime = 0;
        mEndOfStream = false;
        AudioIteratorConfig AudioConf = new AudioIteratorConfig();
        AudioConf.outputSampleRate = productionFormat.mSampleRate;
        AudioConf.outputChannelCount = productionFormat.mChannelCount;
        mProductionFormat = productionFormat;
        // 30 fps
        mVideoTimeStamp = 1000000L / 30;
        mVideoFormat = MediaSession.createVideoFormat("video/avc", productionFormat.mWidth, productionFormat.mHeight, productionFormat.mBitRateVideo, 30, 1);
        mAudioFormat = MediaSession.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, productionFormat.mSampleRate, productionFormat.mChannelCount, 128000);
		// Both iterators share one ResourceCacheManager, whose decode settings were configured
		// just above.
		mVideoIterator	= new VideoIterator(false, true, mResourceCacheManager);
		mAudioIterator = new AudioIterator(AudioConf, mResourceCacheManager);
		// Keep reference.
		mVideoSegments = videoSegments;
		mAudioSegments = audioSegments;
		long videoTime = 0;
		long audioTime = 0;
		// An empty list leaves its end time at 0.
		if (mVideoSegments.size() > 0) {
			Segment lastSegment = mVideoSegments.get(mVideoSegments.size() - 1);
			videoTime = lastSegment.getEndTime();
		}
		if (mAudioSegments.size() > 0) {
			Segment lastSegment = mAudioSegments.get(mAudioSegments.size() - 1);
			audioTime = lastSegment.getEndTime();
		}
		// For example, video ending at 10,000,000 us and audio at 12,000,000 us give 12,000,000,
		// so production runs until the later track ends.
		mTotalProduceTime = videoTime > audioTime ? videoTime : audioTime;
		// The thread is quit only in doRelease; until then it keeps serving posted messages.
		final HandlerThread handlerThread = new HandlerThread("ProductionHandlerCallback");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper(), new HandlerCallback(this));

		// Setup cache directory
		Logger.debugLog("setCacheDirectory: " + cacheDir);
		// A null value here makes doPreprocessing skip snapshotting, leaving video cuts as they
		// are.
		mCacheDirectory = cacheDir;
 
        // Setup lead prepare time
        Logger.debugLog("setLeadPrepareTimeUs");
        mLeadPrepareTimeUs = leadPrepareTimeUs;
        
        Logger.debugLog("ProductionManager constructor end");
    }

	// Video render callback
    private final VideoIterator$VideoRendererListener mVideoRendererListener = new VideoIterator$VideoRendererListener() {
		@Override
		public void onInitialize(boolean success) {
            // Success sets done and failure sets failed, so the wait in doPrepareVideo ends either
            // way.
            mVideoRendererInitFailed = !success;
            mVideoRendererInitDone = success;
		}

		@Override
		public void onFinish() {}

		@Override
		public void onDrawFrame() {
            // Called while doProcess holds the lock in wait, so this notify wakes that step once
            // the frame has been drawn.
            synchronized(mBlockObj) {
				mBlockObj.notify();
        	}
		}
    };
    
	final void doRelease() {
		// doStopProcessing runs first so that mTerminated is set and a step blocked on mBlockObj
		// is woken before the iterators and session go away.
		Logger.debugLog("doRelease");
		// Perform complete callback
		doStopProcessing();
		// Clear cached files
		clearCacheFiles();
		if (mAudioIterator != null) {
			mAudioIterator.stop();
		}
		mAudioIterator = null;
		if (mVideoIterator != null) {
			mVideoIterator.stop();
		}
		mVideoIterator = null;
		if (mProductionSession != null) {
			mProductionSession.release();
		}
		mProductionSession = null;
		mResourceCacheManager.release();
		// quitSafely, available from API 18, lets messages already due finish; older releases use
		// quit, which drops pending messages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mHandler.getLooper().quitSafely();
		} else {			
			mHandler.getLooper().quit();
		}
        // Set last, because doStopProcessing may call doResume, which would otherwise set the
        // status to PRODUCING.
        mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_RELEASE;
		Logger.debugLog("doRelease end");
	}

	private void doComplete(final boolean errorHappen) {
		Logger.debugLog("doComplete");
        // The guard keeps a second completion from releasing again; doRelease leaves RELEASE,
        // which is then replaced by FINISHED.
        if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_RELEASE) {
        	doRelease();
        	mStatus  = ProductionManager$ProductionStatus.PRODUCTION_STATUS_FINISHED;
            mCurrFrameIndex	= 0;
        }
        // On error the partial output file and any snapshots are removed.
        if (errorHappen) {
        	Log.w(TAG, "errorHappens... deleting file...");
    		File f = new File(mProductionFormat.mOutputPath);
        	if (f.exists())
        		f.delete();
    		clearCacheFiles();
        }
		// onCompleted fires only after a normal end of stream; an error completion never reports
		// it.
		if (mOnEventListener != null && mEndOfStream && !errorHappen) {
			Logger.logProduceEnd(System.nanoTime());
			mOnEventListener.onCompleted();
			clearCacheFiles();
		}
		Logger.debugLog("doComplete end");
	}

	final void doPause(final boolean release) {
		Logger.debugLog("doPause");
		// A finished production ignores pause; only a PRODUCING status becomes PAUSE, which stops
		// doProcess from queueing further steps.
		if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_FINISHED) {
			if (mStatus == ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING)
				mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_PAUSE;
			// With release set, the renderer and encoder are dropped while the production session
			// itself is kept.
			if (release)	
				doPauseReleaseProduction();
			Logger.debugLog("doPause end");
		}
	}
	
	/**
	 * mTerminated stops doProcess from queueing more steps. When not PRODUCING, doResume(false)
	 * also notifies mBlockObj.
	 */
	private void doStopProcessing() {
		Logger.debugLog("doStopProcessing");
		mTerminated = true;
        if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING) {
			doResume(false);
        }
		Logger.debugLog("doStopProcessing end");
	}

	final void doStart() {
		// If doPrepare returns early for low disk space, the step posted next fails its own disk
		// check and ends in doComplete(true); if doPrepare throws, no step is posted.
		Logger.debugLog("doStart");
		// true, true, true = create muxer, prepare video, prepare audio
		doPrepare(true, true, true);
		// Start process
		mHandler.sendEmptyMessage(MESSAGE_PROCESS);
		Logger.debugLog("doStart end");
	} 

	final void doResume(final boolean isPauseRelease) {
		Logger.debugLog("doResume");
		if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_FINISHED) {
			// Read before the status changes, because only a resume from PAUSE may queue a new
			// step.
			final boolean wasPaused = mStatus == ProductionManager$ProductionStatus.PRODUCTION_STATUS_PAUSE;
			// A pause-released production stays marked RELEASE until doResumeRecoverProduction has
			// rebuilt it.
			if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_RELEASE)
				mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING;
            // Wakes a step still waiting for a frame, so it can finish and drain.
            synchronized(mBlockObj) {
				mBlockObj.notify();
			}
			// The hasMessages test keeps two step chains from running at once when a step was
			// still queued.
			if (!isPauseRelease && wasPaused && !mTerminated && !mHandler.hasMessages(MESSAGE_PROCESS))
				mHandler.sendEmptyMessage(MESSAGE_PROCESS);
			// Recovery posts its own step after rebuilding the encoder and renderer.
			if (isPauseRelease)
				doResumeRecoverProduction();		
			Logger.debugLog("doResume end");
		}
	}

	final void doProcess() throws InterruptedException {
    	try {
	        Logger.debugLogProcess("doProcess");
	        try {
				// Check disk space before writing more data
				if (!mEndOfStream && !checkDiskSpace(mProduceFilePath)) {
					// Complete
					doComplete(true);
					return;
				}	        
				
				if (mTerminated)
					return;
				// Check whether switching to next segment
				if (mVideoSegments.size() > mCurrVideoSegmentIndex + 1 && mNextVideoSegmentIndex < 0) {
					// For example, a segment ending at 5,000,000 us with a 1,000,000 us lead is
					// scheduled to switch once the audio time reaches 4,000,000 us.
					Segment segment = mVideoSegments.get(mCurrVideoSegmentIndex);
					if ((segment.getEndTime() - mPresentationTime) <= mLeadPrepareTimeUs) {
						mNextVideoSegmentIndex = mCurrVideoSegmentIndex + 1;
					}
					// Recorded even when no switch is scheduled yet, so the switch test below
					// compares against the current segment's end.
					mCurrVideoSegmentEndTimeUs = segment.getEndTime();
				}
				
				// Audio
				//-------------------------------------------------------------------------------
				AudioBuffer audioBuffer = mAudioIterator.getAudioBuffer();
				// Exactly one audio buffer is written per step, and the presentation time follows
				// the audio rather than the video.
				MediaCodec.BufferInfo bufferinfo = new MediaCodec.BufferInfo();
				bufferinfo.set(0, audioBuffer.mDataSize, audioBuffer.mPresentationTimeUs, audioBuffer.mFlags);
				mProductionSession.writeAudioSampleData(audioBuffer.mBuffer, bufferinfo);
				mPresentationTime = audioBuffer.mPresentationTimeUs;
				// Video
				//-------------------------------------------------------------------------------
				long videoTime = (long)(mCurrFrameIndex * 1000000L / 30);
				// The switch happens at the first frame whose time reaches the recorded end; the
				// next index is current plus one, so it is never 0 when set.
				if (mNextVideoSegmentIndex > 0 && videoTime >= mCurrVideoSegmentEndTimeUs) {
					// Reset video segment
					mVideoIterator.resetSegment(mVideoSegments.get(mNextVideoSegmentIndex));
					mCurrVideoSegmentIndex = mNextVideoSegmentIndex;
					mNextVideoSegmentIndex = -1;
				}
				Logger.debugLog("Video/Audio/Total production time: " + videoTime + "/" + mPresentationTime + "/" + mTotalProduceTime);
				// Frame time is index times 1000000 / 30, so frame 45 is at 1,500,000 us; at most
				// one frame is rendered per step, and only when it is not later than the audio
				// buffer.
				if (videoTime <= audioBuffer.mPresentationTimeUs) {
					// Advanced before rendering, so a step that throws does not render the same
					// frame again.
					mCurrFrameIndex++;
					// next is called while holding the lock, so the notify from onDrawFrame cannot
					// come before wait releases it.
					synchronized(mBlockObj) {
						try {
							mVideoIterator.setPresentationTime(videoTime);
							mVideoIterator.prepareNext(videoTime, mVideoTimeStamp, false, false, false);
							mVideoIterator.next(videoTime);
						} catch (Exception e) {
							// The condition also holds when no switch is pending (-1); the error
							// is rethrown with the path of the first cut in the current segment
							// that has media.
							if (e instanceof IllegalStateException &&
								mNextVideoSegmentIndex < mVideoSegments.size()) {
								Segment segment = mVideoSegments.get(mCurrVideoSegmentIndex);
								for (SegmentItem item : segment.getItemList()) {
									if (item instanceof SegmentCut) {
										SegmentCut cut = (SegmentCut) item;
										CutVirtual cutvir = cut.getCut();
										Media media = cutvir.getMedia();
										if (media != null)
											throw new VideoDecoderIllegalStateException(media.getPath(), e.getMessage(), e);
									}
								}
							}
							throw e;
						}
						// Wait until the frame has been drawn
						Logger.debugLogProcess("waiting... VideoIterator::next");
						// Released by onDrawFrame, or by doResume during pause, stop or release.
						mBlockObj.wait();
					}
				}
				// With a total of 12,000,000 us, the first audio buffer at or past that time ends
				// the stream.
				if (mPresentationTime >= mTotalProduceTime) {
					Logger.debugLog("EndOfStream");
					mEndOfStream = true;
					mTerminated = true;
				}
				try {
					mProductionSession.drain(videoTime, mPresentationTime, mEndOfStream);
				} catch (IllegalStateException e) {
					// The session is released here before rethrowing, so the error completion that
					// follows finds nothing left to drain.
					doRelease();					
					throw e;
				}
				// A pause during this step leaves the status changed, so the finally block below
				// does not queue another step.
				if (mStatus != ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING) {
					// Paused: no further step is queued here; doResume queues the next one.
					Logger.debugLogProcess("paused... ProductionSession::drain");
				}
				if (mOnEventListener != null) {
					// Float division: 6,000,000 of 12,000,000 gives 50; a total of 0 gives NaN or
					// Infinity, which cast to 0 or Integer.MAX_VALUE, then min caps at 100.
					int progress = (int) ((float)mPresentationTime / mTotalProduceTime * 100);
                    mOnEventListener.onProduction(Math.min(progress, 100));
				}
	        } finally {
	        	// This also runs when the step threw. Unless mTerminated was set or production is
	        	// paused, the next step is still queued.
	        	if (mEndOfStream && mTerminated) {
	        		 // Both flags set means the stream reached its end, so the production is
	        		 // completed normally.
	        		 doComplete(false);
	        	} else if (!mTerminated && mStatus == ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING) {
		        	mHandler.sendEmptyMessage(MESSAGE_PROCESS);
	        	}
	        	Logger.debugLogProcess("doProcess end");
	        }      
    	} catch (Throwable throwable) {
    		// The original Throwable, including the checked InterruptedException, reaches
    		// HandlerCallback without wrapping.
    		throw rethrowUnchecked(throwable);
    	}
		return;
	}

	// Rethrows the original throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so no check happens at run time; the RuntimeException return
		// type only lets callers write throw.
		throw (T) thrown;
	}

    private void checkProductionFormat(ProductionFormat productionFormat) {
        Log.d(TAG, "checkProductionFormat: GLVendorEncoder16Limitation: before: " + productionFormat);
		// Rounds down to a multiple of 16: a height of 1080 loses 8 and becomes 1072, while 720
		// stays the same; the passed object is changed in place.
		if ((productionFormat.mWidth % 16) > 0)
            productionFormat.mWidth -= productionFormat.mWidth % 16;
        if ((productionFormat.mHeight % 16) > 0)
            productionFormat.mHeight -= productionFormat.mHeight % 16;
        Log.d(TAG, "checkProductionFormat: GLVendorEncoder16Limitation: after: " + productionFormat);
	}

	private void adjustOutputFormatIfNeeded(ProductionFormat productionFormat) {
		// The encoders on these platforms need 16-aligned output dimensions
    	if ((Build.MANUFACTURER.equalsIgnoreCase("Acer") && Build.HARDWARE.startsWith("mt")) ||
    			(Build.MANUFACTURER.equalsIgnoreCase("THL") && Build.MODEL.startsWith("thl"))) {
    		checkProductionFormat(productionFormat);
    	}
	}

    private boolean checkDiskSpace(String path) {
    	boolean canWriteBitmap = true;		
    	long freeSpace = DeviceUtil.getFreeSpaceBytes(path);
    	Logger.debugLogProcess("freeSize: " + path + " " + freeSpace + " bytes");
    	// Under 100 MB free, a STORAGE_FULL error is reported and mTerminated is set, which stops
    	// the loop in doPreprocessing and any further steps.
    	if (freeSpace < MINIMUM_FREE_SIZE_BYTES) { 
    		ErrorHandler.handle(ErrorHandler.makeErrorDetailInfo(
    				ErrorHandler$Error.STORAGE_FULL, 
    				ErrorHandler$Extra.EXTRA_NONE, 
    				"Producing fail!"));
    		canWriteBitmap = false;
    		mTerminated = true;
    	}
    	return canWriteBitmap;
    }
	private void doPreprocessing() {
		Logger.debugLog("doPreprocessing");
		// Recovery keeps the snapshots of the first pass tracked.
		if (mProductionSession == null)
			mCacheFiles.clear();
		// Video cuts are replaced by snapshots only when a cache directory was given.
		if (mCacheDirectory != null) {
			String strPath = mCacheDirectory + File.separator + sCacheProductionDirectory + File.separator;
			File cacheDir = new File(strPath);
			cacheDir.mkdirs();
			// Put .nomedia to help exclude it from gallery
			File noMediaFile = new File(strPath, ".nomedia");
		    try {
		    	noMediaFile.createNewFile();
		    } catch(IOException e) {
				Logger.debugLog("Could not create .nomedia: " + e.getMessage());
		    }			
			// Parse all video frames (cut) from all segments
			List<CutVirtual> cuts = SegmentParser.getAllCutVirtual(mVideoSegments);			
			// Checks mTerminated on each cut, so a low-disk stop ends snapshotting early.
			for (int i = 0; !mTerminated && i < cuts.size(); i++) {
				CutVirtual cut = cuts.get(i);				
				// Get video frame if media item of this cut is video (MediaVideo)
				Media media = cut.getMedia();
				// On recovery, cuts already replaced by MediaImage fail this test, so no snapshots
				// are made twice.
				if (media instanceof MediaVideo) {
					// Naming by list size keeps names unique, because a recovery pass does not
					// clear the list.
					String filePath = getVideoFrame(sCachePrefixFilename + mCacheFiles.size(), media.getPath(), cut.getFrameTimeUs());
					mCacheFiles.add(filePath);
					// Update media path
					media = new MediaImage();  
					media.setPath(filePath);
					// The cut now refers to the PNG, so rendering reads an image instead of
					// decoding the video.
					cut.setMedia(media);
				}
				// Progress report
				if (mOnEventListener != null) {
					// Four cuts report 0, 24, 49 and 74; the value stays below 100, and onPrepared
					// marks the end of preparation.
					mOnEventListener.onPreparing(i * 99 / cuts.size());
				}
			}
			Logger.debugLog("doPreprocessing end");
		}
	}

	private String getVideoFrame(String strFileName, String filePath, long timeUs) {		
        String strBitmapPath = mCacheDirectory + File.separator +
		 					   sCacheProductionDirectory + File.separator + strFileName;
		Logger.debugLog("getVideoFrame: " + filePath + " " + strBitmapPath + " " + timeUs);

        Bitmap bitmap = null;
        y fr = null;
        try {
			// A missing source becomes FileNotFoundException, mapped below to
			// MediaNotFoundException.
			if(!(new File(filePath).exists()))
				throw new FileNotFoundException();

        	z builder = new z(filePath);
        	builder.e = true; // Enable accurate mode to request precise frame
			fr = builder.a();
			fr.b();

			try {
				bitmap = fr.a(timeUs, ad.CLOSEST); // Accurate mode: need to specify a closer timestamp
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "Cannot extract video frame.", e);
				// If we cannot extract image, just create black image for producing as workaround. 
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
				// A 1x1 black image still gives the cut a file to render, so one failed extraction
				// does not stop production.
				bitmap.eraseColor(Color.BLACK);
			}

		    // Written to the cache path that is returned and then tracked in mCacheFiles by the
		    // caller.
		    FileOutputStream out = new FileOutputStream(new File(strBitmapPath)); 
		    bitmap.compress(Bitmap.CompressFormat.PNG , 100, out);
		    out.close();

        } catch(FileNotFoundException e) {
            throw new MediaNotFoundException(filePath, timeUs);
        } catch(IOException e) {
        	throw new RuntimeException(e);
        } catch(RuntimeException e) {
			// Any runtime failure is classified again: a source that has disappeared counts as
			// missing media, anything else as a decoder state error.
			if(!(new File(filePath).exists()))
				throw new MediaNotFoundException(filePath, timeUs);
			throw new VideoDecoderIllegalStateException(filePath, e.getMessage(), e);
        } finally {
        	// Runs on success and on every failure once fr was created.
        	if (fr != null) {
        		fr.c();
        	}
        }
        
    	return strBitmapPath;
    }
	
	/**
	 * Parent directory of the output file, for example a/b for a/b/movie.mp4; set in doPrepare and
	 * checked by every step.
	 */
	private String mProduceFilePath;

    private void doPrepare(boolean needMuxer, boolean needVideo, boolean needAudio){
    	Logger.debugLog("doPrepare");
    	Logger.logProduceStart(System.nanoTime());
    	// Reset on every prepare, so a recovery starts a new step chain after the earlier stop.
    	mTerminated = false;
        mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_PRODUCING;
        mNextVideoSegmentIndex = -1;
    	File produceFile = new File(mProductionFormat.mOutputPath);
    	mProduceFilePath = produceFile.getAbsolutePath().substring(0, produceFile.getAbsolutePath().lastIndexOf(File.separator));
        // Check disk space before producing. 
        if (!checkDiskSpace(mProduceFilePath)) {
        	// If there is not enough disk space, stop producing
        	return;
        } else {        
	        // Parse all video segments
	        doPreprocessing();
			// Any failure while creating the session is reported as NoSupportedEncoderException.
			if (needMuxer) {
				try {
			        mProductionSession = MediaSession.createProductionSession(mProductionFormat.mOutputPath, mVideoFormat, mAudioFormat);
				} catch (Throwable thr) {
					throw new NoSupportedEncoderException(thr);
				}
			}
			// Video is prepared after the session because the renderer draws into the session's
			// input surface.
			if (needVideo) {
				try {
					doPrepareVideo();
				} catch (IllegalStateException e) {
					throw new DecoderIllegalStateException(e);
				} catch (Throwable thr) {
					throw new UnknownPrepareVideoException(thr);
				}
			}
			if (needAudio) {
				try {
					doPrepareAudio();
				} catch (IllegalStateException e) {
					throw new DecoderIllegalStateException(e);
				} catch (Throwable thr) {
					throw new UnknownPrepareAudioException(thr);
				}
			}
			// Also runs on recovery, where needMuxer is false and the existing session is started
			// again.
			mProductionSession.start();
			// Set first video segment
			mVideoIterator.resetSegment(mVideoSegments.get(mCurrVideoSegmentIndex));	
			// onPrepared is skipped if a low-disk check stopped preparation.
			if (mOnEventListener != null && !mTerminated) {
				mOnEventListener.onPrepared();
			}
			Logger.debugLog("doPrepare end");
        }
    }
    
    /**
     * Message codes; HandlerCallback dispatches on its own constants with the same values, so the
     * two sets must change together.
     */
    private static final int MESSAGE_START 	= 0;
    private static final int MESSAGE_PROCESS = 1;
    private static final int MESSAGE_RESUME = 2;
    private static final int MESSAGE_PAUSE = 3;
    private static final int MESSAGE_RELEASE = 4;

    public void start() {
    	mHandler.sendEmptyMessage(MESSAGE_START);
	}
    
    public void pause(boolean release){
    	// Removing queued steps first means no step runs between the pause request and its
    	// handling.
    	mHandler.removeMessages(MESSAGE_PROCESS);
        final Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_PAUSE;
        // Boxed Boolean, unboxed by HandlerCallback before doPause is called.
        msg.obj = release;
        mHandler.sendMessage(msg);
    }
    
    public void resume(boolean isPauseRelease){
        final Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_RESUME;
        msg.obj = isPauseRelease;
        mHandler.sendMessage(msg);
    }
    
    public void stop() {
    	// Queued steps are dropped so the release is handled ahead of further production work.
    	mHandler.removeMessages(MESSAGE_PROCESS);
    	mHandler.sendEmptyMessage(MESSAGE_RELEASE);
	}
	
	public void setOnEventCallbackListener(OnEventListener listener) {
		// Read on the handler thread, where every callback below is invoked.
		mOnEventListener = listener;
	}

    /**
     * The session must already exist, because its input surface becomes the render target. The
     * loop polls every 10 ms until onInitialize reports; a failed initialization throws
     * IllegalStateException.
     */
    private void doPrepareVideo(){
    	mVideoIterator.setVideoRendererListener(mVideoRendererListener);
		mVideoIterator.setViewSize(mProductionFormat.mWidth, mProductionFormat.mHeight);
    	mVideoIterator.setSurface(null, mProductionSession.getInputSurface());
    	mVideoIterator.EnablePresentationTime(true);
    	mVideoIterator.startGLRender();
		mResourceCacheManager.setMaxImageSize(2048);
        while (!mVideoRendererInitDone && !mVideoRendererInitFailed) {
            Log.w(TAG, "doPrepareVideo: Video renderer does not initialize correctly... waiting...");
            SystemClock.sleep(10);
        }
        if (!mVideoRendererInitDone) {
            throw new IllegalStateException("Video renderer failed to initialize");
        }
     }

    private void doPrepareAudio(){
    	mAudioIterator.start();
        // The audio length comes from the video segments' end time, not from mTotalProduceTime.
        mAudioIterator.setSegments(mAudioSegments, getDuration());
		mAudioIterator.seekTo(0);
		mAudioIterator.startProduction();
    }

	private long getDuration() {
    	// 0 when there are no video segments.
    	return mVideoSegments.size() > 0 ? mVideoSegments.get(mVideoSegments.size() - 1).getEndTime() : 0;
    }	
	
	private void clearCacheFiles() {
		// A failed delete is ignored; the list is cleared regardless, so later calls do nothing.
		for (String strFile : mCacheFiles) {
			if ((new File(strFile)).delete())
				Logger.debugLog("clearCacheFiles: deleted: " + strFile);
		}
		mCacheFiles.clear();
	}

	// Release the media encoder while production is paused, and recover it when production is resumed.
	private void doPauseReleaseProduction() {
		Logger.debugLog("doPauseReleaseProduction");
		// RELEASE makes the doResume call inside doStopProcessing keep this status and queue no
		// step.
		mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_RELEASE;
		if (mVideoIterator != null) {
			mVideoIterator.stop();
		}
		mVideoIterator = null;
		if (mProductionSession != null) {
			// Only the encoder is released; the session stays, so recovery can rebuild from its
			// muxer state.
			mProductionSession.releaseEncoder(true, false);
		}
		// Sets mTerminated and wakes any step still waiting for a frame.
		doStopProcessing();
		Logger.debugLog("doPauseReleaseProduction end");
	}
	
	private void doResumeRecoverProduction() {
    	Logger.debugLog("doResumeRecoverProduction");
		// After a full doRelease the session is gone and recovery is not possible.
		if(mProductionSession == null)
		{
			Log.w(TAG, "mProductionSession has been released !");
			return;
		}
		
		try {
	    	mProductionSession.recoverEncoder(mVideoFormat, null);
		} catch (IOException e) {
			Log.e(TAG, "recoverEncoder fail!" + e);
    		ErrorHandler.handle(ErrorHandler.makeErrorDetailInfo(
    				ErrorHandler$Error.MEDIA_ERROR_IO, 
    				ErrorHandler$Extra.EXTRA_NONE, 
    				"recoverEncoder fail!"));
			// On failure the production stays in RELEASE with mTerminated set, so no steps run.
			return;
		}
		
		
		/* Recover frames index for video production 
		 * For example: 
		 * --------------------------
		 * 0 | 33333 | 66666 | 99999 | ...
		 * --------------------------
		 * 0 | 30.00 | 60.00 | 90.00 | ...
		 * --------------------------
		 * If accurate muxerPTS is 90000, the returned frame index = (int)(90000/33333)= (int)[2.70] = 2,
		 * However, we shall produce the next frame: (2 + 1) = 3 if it's recovered  
		 */
		long muxerPTS = mProductionSession.getMuxerVideoTimeUs();
		mCurrFrameIndex = (int)(muxerPTS / mVideoTimeStamp) + 1;

		// A new iterator is needed because the pause-release path stopped the old one and set it
		// to null.
		mVideoIterator = new VideoIterator(false, true, mResourceCacheManager);
		// doPrepare, called next, replaces this with PRODUCING.
		mStatus = ProductionManager$ProductionStatus.PRODUCTION_STATUS_RESUME;
		// false, true, false = only prepare video
		doPrepare(false, true, false);
		// Start produce
		mHandler.sendEmptyMessage(MESSAGE_PROCESS);		
		Logger.debugLog("doResumeRecoverProduction");
	}	

	/**
	 * Callbacks run on the production handler thread: onPreparing during snapshotting, onPrepared
	 * after preparation, onProduction after each step, and onCompleted after a normal end.
	 */
	public interface OnEventListener {

		void onCompleted();
		void onPreparing(int progress);
		void onPrepared();
		void onProduction(int progress);	
	}

	/**
	 * Handles the production messages on the production handler thread.
	 */
	static class HandlerCallback implements Handler.Callback {
		final ProductionManager productionManager;
	
		/**
		 * Same values as the MESSAGE_* constants in the enclosing class.
		 */
		final static private int START = 0;
		final static private int PROCESS = 1;
		final static private int RESUME = 2;
		final static private int PAUSE = 3;
		final static private int RELEASE = 4;
	
		HandlerCallback(ProductionManager parent) {
		    productionManager = parent;
		}
	
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case START:
					productionManager.doStart();
					return true;
				case PROCESS:
					productionManager.doProcess();
					return true;
				case RESUME:
					// The Boolean placed in msg.obj by resume is unboxed here.
					productionManager.doResume((Boolean)msg.obj);
					return true;
				case PAUSE:
					productionManager.doPause((Boolean)msg.obj);
					return true;
				case RELEASE:
					productionManager.doRelease();
					return true;
				default:
					return false;
				}
			} catch (Throwable t) {
				// Catch every error/exception which may occur while handling a message
				ErrorHandler.handle(t);
				// A throwing PROCESS step has already queued its next step in its finally block
				// unless mTerminated was set or production was paused.
				return false;
			}
		}
	}

	/**
	 * Provides all the logging used by ProductionManager.
	 * It acts as an independent module for convenient and safe on/off logging.
	 */
	static class Logger {
	    private static final String TAG = "ProductionManager";
	    /**
	     * Both flags are false, so debugLog prints nothing; debugLogProcess has an empty body.
	     */
	    private static final boolean DEBUG_LOG = false;
	    private static final boolean DEBUG_LOG_RUN = false;
	    /**
	     * Static, so concurrent productions overwrite each other's start time.
	     */
	    static long startTime;

		private Logger() {}
    
		static void debugLog(String msg) {
	        if (DEBUG_LOG) {
	            Log.d(TAG, msg);
	        }
	    }
    
	    static void debugLogProcess(String msg) {
	    }
    
	    static void logProduceStart(long startTimeNs) {
	    	startTime = startTimeNs;
	    }
    
	    static void logProduceEnd(long endTimeNs) {
	    	// Nanoseconds divided by 1,000,000 give milliseconds; this line is logged whatever the
	    	// debug flags are.
	    	long interval = (endTimeNs - startTime) / 1000000;
	    	Log.i(TAG, "Total time: " + interval + "ms");
	    }
	}
}
