/*
 * Produces mixed 16-bit PCM audio for a timeline of segments on a background thread. It hands the
 * audio either to an AudioRenderer through a pull callback or to a caller of getAudioBuffer.
 * setSegments supplies the segments and total duration; doRun, started by start(), loads each
 * segment through the ResourceCacheManager, fills one fixed-size buffer per audio cut from decoder
 * samples, mixes them with per-cut weights and fades, and queues the result in 30 ms steps.
 * Samples and format changes reach the per-cut AudioCutData through AIAudioSampleListener, which
 * the constructor registers. mBlockObj coordinates producer and consumers through a water-level
 * flag and queue limits, mPlaybackLock parks the producer while paused or finished, and seekTo
 * passes a pending seek to the loop through mTimeLock.
 */
package com.torletro.cesar.renderengine.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.torletro.cesar.glfx.OESHandler;
import com.torletro.cesar.media.MediaSample;
import app.media.Cut;
import com.torletro.cesar.movie.CutVirtual;
import com.torletro.cesar.movie.Effect;
import com.torletro.cesar.movie.Media;
import com.torletro.cesar.movie.MediaAudio;
import com.torletro.cesar.movie.Segment;
import com.torletro.cesar.movie.SegmentCut;
import com.torletro.cesar.movie.SegmentItem;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.cesar.renderengine.ResourceCacheManager;
import com.torletro.cesar.util.MediaUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AudioIterator {
    private static final String TAG = "AudioIterator";
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_LOG_RUN = false;
    private static final boolean DEBUG_LOG_BUFFER = false;

    final AudioIteratorConfig mConfig;
    /**
     * Size in bytes of every mixed buffer and every per-cut fixed buffer: 30 ms of output frames,
     * for example 1440 frames or 5760 bytes at 48000 Hz with 2-byte samples and 2 channels.
     */
    private final int mFixedBufferSize; //bytes
	/**
	 * Amount doRun adds to playbackTime for each produced buffer, and also the margin past the
	 * global duration before end of stream is declared.
	 */
	private final static long US_PER_WRITE = 30000L;// 30ms

    /**
     * The producer waits once 20 buffers are queued; consumers are released once more than half,
     * that is 11 or more, are queued.
     */
    private static final int QUEUE_SIZE = 20;
    private Thread mThread = null;
    /**
     * Shared monitor for producer and consumers: guards mWaterlevel, mBufReady and mEndOfStream
     * and carries the wait/notify between doRun, onGetBuffer, getAudioBuffer, seekTo, setSegments
     * and stop.
     */
    final Object mBlockObj = new Object();

    private ResourceCacheManager mResourceCacheManager = null;
    private AudioRenderer mAudioRenderer = null;
    private List<Segment> mAudioSegments = null;
    /**
     * FIFO of finished mixed buffers; every access locks the queue object itself, so it can be
     * read both inside and outside mBlockObj.
     */
    private Queue<AudioBuffer> mMixedBufferQueue = new LinkedList<AudioBuffer>();

    OnPositionUpdateListener mOnPositionUpdateListener;

    private int mFlags = 0;
    private boolean mTerminated = false;
    /**
     * Set by doRun once the queue passes half full or at end of stream; cleared by onGetBuffer
     * when it finds the queue empty, which makes the renderer callback wait for a refill.
     */
    boolean mWaterlevel = false;
    /**
     * Cleared by seekTo, setSegments and an empty queue in getAudioBuffer; while false,
     * onGetBuffer discards what it polls and returns null and getAudioBuffer blocks, so buffers
     * made before a seek or a new segment list are withheld until doRun sets it again.
     */
    boolean mBufReady = false;
    private boolean mEndOfStream = false;
    /**
     * True once startAudioRenderer has run; only then does doRun restart the renderer on a new
     * segment list or a seek.
     */
    private boolean mIsAudioRenderer = false;

    /**
     * Pending seek position in microseconds, -1 when none; written by seekTo, then read and reset
     * to -1 by doRun under mTimeLock.
     */
    private long mSeekTimeUs = -1;
    /**
     * Timeline position that corresponds to renderer head position 0; getCurrPosition adds the
     * played duration to it.
     */
    private long mPlaybackStartTimeUs = 0;
    private long mCurrPosUs = 0;
    /**
     * Total timeline length from setSegments; doRun ends the stream once playbackTime exceeds it
     * by more than US_PER_WRITE.
     */
    private long mGlobalDurationUs = 0;

    private AIAudioSampleListener mAudioSampleListener = new AIAudioSampleListener(this);
    private final Object mSegmentLock = new Object();
    private final Object mPlaybackLock = new Object();
    private final Object mTimeLock = new Object();

    private final static int PERIOD_TIME = 1;

    /**
     * Per-cut decode and buffer state for the loaded segment, rebuilt by updateCutDataList on
     * every segment load; AIAudioSampleListener searches it for the callback's cut.
     */
    ArrayList<AudioCutData> mCurrAudioCutDataList = new ArrayList<AudioCutData>();

    /**
     * Registers the sample listener at once so samples requested later by getMediaSample can reach
     * their AudioCutData.
     */
    public AudioIterator(AudioIteratorConfig config, ResourceCacheManager rcrManager) {
        mConfig = config;
        mResourceCacheManager = rcrManager;
        debugLog("AudioIterator:");
        initialSinkListener();
        // The rate is multiplied by 30000 before dividing by 1,000,000 so the frame count
        // truncates only once, e.g. 44100 Hz gives 1323 whole frames.
        mFixedBufferSize = (int)(mConfig.outputSampleRate * US_PER_WRITE / 1000000 *
                        mConfig.outputSampleSize * mConfig.outputChannelCount);
        assert (mFixedBufferSize % (mConfig.outputSampleSize * mConfig.outputChannelCount)) == 0:
                "Buffer size must be multiple of audio frame size.";
    }

    /**
     * Creates the renderer and installs the pull callbacks; startAudioRenderer, startPlayback and
     * getCurrPosition each check for a null renderer and do nothing with it until this has run.
     */
    public void initialAudioRenderer() {
        mAudioRenderer = new AudioRenderer();
        mAudioRenderer.setPeriodicNotification(PERIOD_TIME);
        initialRendererListener();
    }

    private void initialRendererListener(){
        if (mAudioRenderer != null) {
            debugLog("initialRendererListener:");
            mAudioRenderer.setRenderListener(new AudioRendererListener() {
                // Called by the renderer to pull the next mixed buffer; blocks until doRun has
                // queued enough, and may return null.
                @Override
                public AudioBuffer onGetBuffer() {
                    debugLogBuffer("onGetBuffer");
                    AudioBuffer audioBuf = null;
                    // An empty queue lowers the water level, so the wait below lasts until doRun
                    // has queued more than half of QUEUE_SIZE again, the stream ends, or stop is
                    // called.
                    if (getMixedBufferSize() == 0) {
                        mWaterlevel = false;
                    }
                    synchronized (mBlockObj) {
                        while(!mWaterlevel && !mTerminated && !mEndOfStream){
                            try {
                                debugLogBuffer("onGetBuffer... waiting... mWaterlevel == false");
                                mBlockObj.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The buffer is polled even when mBufReady is false, so after a seek or new
                    // segment list it is dropped and null returned; notify wakes doRun if it waits
                    // on a full queue.
                    audioBuf = getOneMixedBuffer();
                    synchronized (mBlockObj) {
                        if (mBufReady==false)
                        {
                            audioBuf = null;
                        }
                        mBlockObj.notify();
                    }
                    debugLogBuffer("onGetBuffer DONE");
                    return audioBuf;
                }

                // Reports the position computed by getCurrPosition rather than the msec value
                // passed in.
                @Override
                public void onCurrentPlayBackTime(int msec) {
                    if (mOnPositionUpdateListener != null) {
                        long currPos = getCurrPosition();
                        mOnPositionUpdateListener.onPositionUpdate(currPos);
                    }
                }

                @Override
                public void onPlayBackComplete() {
                    debugLog("on Audio PlayBack Complete: ");
                }
            });
        }
    }

    private void initialSinkListener(){
        if (mResourceCacheManager != null) {
            debugLog("initialSinkListener");
            mResourceCacheManager.addSampleListener(mAudioSampleListener);
        }
    }

    private void removeSinkListener(){
        if (mResourceCacheManager != null) {
            debugLog("initialSinkListener");
            mResourceCacheManager.removeSampleListener(mAudioSampleListener);
        }
    }

    public long getCurrPosition() {
        synchronized(mTimeLock) {
            // Recomputes the position only while the renderer plays; otherwise the last computed
            // value, or the one set by seekTo or reset, is returned. The head position is divided
            // by a fixed 48000 per second: 24000 after a seek to 2,000,000 µs gives 2,500,000 µs.
            if (mAudioRenderer != null && mAudioRenderer.isPlaying()) {
                long headPos = mAudioRenderer.getPlaybackHeadPosition();

                mCurrPosUs = mPlaybackStartTimeUs +
                        (long)(headPos / 48000.0 * 1000000);
            }
            return mCurrPosUs;
        }
    }

    /**
     * Returns the first segment, in list order, whose end time is at or after startTimeUs, so a
     * time exactly on a boundary maps to the segment ending there. Returns -1 for a null list or a
     * time past every segment, which makes doRun load nothing and queue unmixed buffers.
     */
    private int getAudioSegmentIndexByTime(List<Segment> segmentList, long startTimeUs) {
        debugLogRun("getAudioSegmentIndexByTime: " + startTimeUs);
        int index = -1;
        if (segmentList != null) {
            for(int i=0; i<segmentList.size(); i++) {
                if (segmentList.get(i).getEndTime() >= startTimeUs) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Hands the segment back to the cache manager; a null segment, or a manager already cleared at
     * the end of doRun, is ignored.
     */
    private void releaseSegment(Segment segment) {
        if (segment != null && mResourceCacheManager != null) {
            debugLogRun("releaseSegment: segment " + segment);
            mResourceCacheManager.releaseSegment(segment, null, null);
            debugLogRun("releaseSegment: END, segment " + segment);
        }
    }

    /**
     * Only records the target; the actual repositioning happens on the next doRun pass, which
     * takes mSeekTimeUs. After end of stream, reset first clears the flag, so doRun stops parking
     * and startPlayback is accepted again.
     */
    public void seekTo(long usec) {
        debugLog("seekTo: " + usec);
        if (isEndOfStream()) {
            reset();
        }
        // Withholds buffers queued for the old position until doRun has refilled past the water
        // level.
        synchronized (mBlockObj) {
            mBufReady = false;
        }
        synchronized (mTimeLock) {
            mSeekTimeUs = usec;
            mPlaybackStartTimeUs = mSeekTimeUs;
            mCurrPosUs = mSeekTimeUs;
            // Flushing discards what the renderer already holds for the old position.
            if (mAudioRenderer != null) {
                mAudioRenderer.flush();
            }
        }
        debugLog("seekTo: " + usec + " END");
    }

	/**
	 * Returns the segment at index, or null for a null or empty list or an out-of-range index, in
	 * which case nothing is loaded. Otherwise the cache manager is asked to load or preload it;
	 * doRun only uses the load path.
	 */
	private Segment loadSegmentByIndex(List<Segment> segmentList, int index, boolean isPreLoad) {
        final Segment segment;
        if (segmentList != null && segmentList.size() > 0) {
            debugLogRun("loadSegmentByIndex: index:" + index + " preload:" + isPreLoad);

            // Check index range.
            if (index < 0 || index >= segmentList.size()) {
                segment = null;
            } else {
                segment = segmentList.get(index);
            }
            // Check if segment is valid.
            if (segment != null) {
                if (isPreLoad) {
                    debugLogRun("loadSegmentByIndex: preload segment:" + segment);
                    mResourceCacheManager.preloadSegment(segment, null, null);
                } else {
                    debugLogRun("loadSegmentByIndex: load segment:" + segment);
                    mResourceCacheManager.loadSegment(segment, null);
                }
            }
            debugLogRun("loadSegmentByIndex: END index:" + index + " preload:" + isPreLoad);
        } else {
            segment = null;
        }
        return segment;
    }

    /**
     * Fills each track's fixed buffer with exactly mFixedBufferSize bytes from the track's source
     * buffer, pulling further samples as the source runs dry. When a buffer is full its index is
     * rewound to 0 so prepareMixedBuffer reads it from the start.
     */
    private void prepareFixedBuffer(ArrayList<AudioCutData> currAudioCutDataList) {
        if (currAudioCutDataList.size() == 0) {
            debugError("prepareFixedBuffer currAudioCutDataList==0");
            return;
        }
        debugLogBuffer("prepareFixedBuffer: trackCount:" + currAudioCutDataList.size());
        for (int trackCount = 0; trackCount < currAudioCutDataList.size(); trackCount++) {
            AudioCutData cutData = currAudioCutDataList.get(trackCount);
            final AudioBuffer preBuf = cutData.getFixedAudioBuffer();
            AudioBuffer srcBuf = cutData.getAudioBuffer();
            // A track without a current sample gets a new buffer flagged EOF and ready, so the
            // mixer still finds one buffer per track.
            if (cutData.getAudioSample() == null) {
                final AudioBuffer emptyBuffer = new AudioBuffer(mFixedBufferSize);
                emptyBuffer.mIndex = 0;
                emptyBuffer.mEOF = true; //empty buffer.
                emptyBuffer.mIsReady = true;
                cutData.setFixedAudioBuffer(emptyBuffer);
            } else {
                if (srcBuf != null) {
                    debugLogBuffer("prepareFixedBuffer: track " + trackCount + ", sample time"
                            + srcBuf.mPresentationTimeUs);
                    // Each step copies as much unread source as fits. With 5760 bytes of capacity,
                    // 2000 filled and 1500 unread, all 1500 are copied, the source index rewinds
                    // and the next sample is fetched. With 4000 unread, 3760 are copied and the
                    // source keeps 240 bytes for the next call.
                    preBuf.mIsReady = false;
                    while(!preBuf.mIsReady) {
                        int srcSizeRemaining = srcBuf.mDataSize - srcBuf.mIndex;
                        int desSizeRemaining = preBuf.mDataSize - preBuf.mIndex;
                        boolean haveEnoughBytes = desSizeRemaining >= srcSizeRemaining? true: false;
                        if(haveEnoughBytes) {
                            System.arraycopy(srcBuf.mBuffer, srcBuf.mIndex, preBuf.mBuffer,
                                    preBuf.mIndex, srcSizeRemaining);
                            preBuf.mIndex += srcSizeRemaining;
                            srcBuf.mIndex = 0;
                        } else {
                            System.arraycopy(srcBuf.mBuffer, srcBuf.mIndex, preBuf.mBuffer,
                                    preBuf.mIndex, desSizeRemaining);
                            preBuf.mIndex += desSizeRemaining;
                            srcBuf.mIndex += desSizeRemaining;
                        }

                        // The source was used up: fetch the next sample in decode order (seek time
                        // -1).
                        if (haveEnoughBytes) {
                            MediaSample sample = getMediaSample(cutData, -1);
                            // With no further sample, the rest of the fixed buffer is zeroed and
                            // the track's sample and source are cleared; from the next call on,
                            // this track takes the empty EOF branch above.
                            if (sample == null || sample.sample == null || sample.isReachedEOS()) {// EOF done.
                                for (int i=preBuf.mIndex; i<preBuf.mDataSize; i++) {
                                    preBuf.mBuffer[i] = 0;
                                }
                                preBuf.mIndex = preBuf.mDataSize;
                                preBuf.mEOF = true;
                                cutData.setAudioSample(null);
                                cutData.setAudioBuffer(null);
                                debugLogBuffer("Set EOS for cut " + cutData.getCut());
                            } else {
                                cutData.doAudioResample();
                            }
                        }

                        // Ready only when the index reaches the array length; the index is then
                        // reset so the mixer reads from the start.
                        if (preBuf.mIndex == preBuf.mBuffer.length) {
                            preBuf.mIsReady = true;
                            preBuf.mIndex = 0;
                        }
                    }
                }
            }
        }
        debugLogBuffer("prepareFixedBuffer DONE");
    }

    /**
     * Asks the cache manager to seek (seekTime other than -1) or step to the next sample, then
     * reads the result back from cutData, where AIAudioSampleListener.onSampleRead stores
     * delivered samples. The sample is cleared first so an old one cannot be taken as the result.
     * The loop ends on stop or when the cut has no cache slot (-1), and the three caught
     * exceptions turn into a null return.
     */
    private MediaSample getMediaSample(AudioCutData cutData, long seekTime) {
        debugLogRun("getMediaSample: " + cutData.getCut() +", mediaSeekTo:" + seekTime);
        MediaSample sample = null;
        try {
            boolean hasNext = true;
            cutData.setAudioSample(null);

            while (!mTerminated && mResourceCacheManager.getCutSlotId(cutData.getCut())!= -1) {
                if (seekTime != -1) {
                    mResourceCacheManager.seekToAudioSample(cutData.getCut(), seekTime);
                } else {
                    hasNext = mResourceCacheManager.nextSample(cutData.getCut());
                }
                sample = cutData.getAudioSample();
                // No more samples from ResourceCacheManager.
                if (!hasNext) {
                    break;
                }
                // Skip samples without data and keep reading.
                if (sample == null || sample.sample == null) {
                    // After a seek that yields no data, the search goes on with plain next-sample
                    // reads instead of seeking again.
                    seekTime = -1;
                    continue;
                }

                break;
            }
        } catch (UnsupportedOperationException e1) {
            sample = null;
        } catch (UnknownError e2) {
            sample = null;
        } catch (IOException e3) {
            sample = null;
        }
        if (sample != null && sample.sample != null) {
            debugLogRun("getMediaSample: END: " + cutData.getCut() + ", seekTo " + seekTime
                    + ", sample time " + sample.info.presentationTimeUs
                    + ", size " + sample.info.size + ", EOF " + sample.isReachedEOS());
        } else {
            debugLogRun("getMediaSample: END: " + cutData.getCut() + ", seekTo " + seekTime + ", sample null");
        }
        return sample;
    }

    /**
     * Positions every cut of the current list for playbackTime, which is a seek target or -1 when
     * continuing after a segment change. A cut without a resampler is new and gets one.
     * MediaUtil.getMediaSeek gives a media position; for an existing cut, -1 means leave it as is.
     * Otherwise the sample at that position is fetched, unless the current sample already covers
     * it, in which case only the buffer index moves.
     */
    private void initAudioCutData(long playbackTime, boolean isSeek) {
        if (mCurrAudioCutDataList != null) {
            debugLogRun("initAudioCutData: currPosUs:" + playbackTime + ", isSeek " + isSeek
                    + ", AudioCutDataList size:" + mCurrAudioCutDataList.size());
            for(int i=0; i<mCurrAudioCutDataList.size(); i++) {
                AudioCutData cutData = mCurrAudioCutDataList.get(i);
                if (cutData.getCut().getMarkInTime() < 0) {
                	debugError("initAudioCutData: getMarkInTime < 0");
                }
                boolean isNewData = false;
                if(cutData.getResampler() == null){
                    cutData.createResampler();
                    isNewData = true;
                }
                long mediaSeekTime = MediaUtil.getMediaSeek(cutData.getCut(), playbackTime, isNewData, isSeek, false);
                if (isNewData || -1 != mediaSeekTime) {
                    if (!cutData.inSampleRange(mediaSeekTime)) {
                        MediaSample sample = getMediaSample(cutData, mediaSeekTime);
                        // A usable sample gets a new fixed buffer. On a seek the source buffer is
                        // replaced too, before resampling and moving the index to the seek point.
                        if (sample != null && sample.sample != null) {
                            cutData.setFixedAudioBuffer(new AudioBuffer(mFixedBufferSize));
                            cutData.setAudioSample(sample);
                            if (isSeek) {
                                cutData.setAudioBuffer(new AudioBuffer());
                            }
                            debugLogRun("initAudioCutData: cut:" + cutData.getCut() + " isNewData:" + isNewData + " mediaSeek:" + mediaSeekTime);
                            if (cutData.getAudioBuffer() != null) {
                                cutData.doAudioResample();
                                cutData.updateAudioBufferIndex(mediaSeekTime);
                            }
                        } else {
                            // Without a sample all three are cleared, and prepareFixedBuffer then
                            // substitutes an empty EOF buffer for this cut.
                            cutData.setAudioSample(null);
                            cutData.setAudioBuffer(null);
                            cutData.setFixedAudioBuffer(null);
                        }
                    } else {
                        debugLogRun("initAudioCutData: use old sample for " + cutData.getCut());
                        if (-1 != mediaSeekTime) {
                            cutData.updateAudioBufferIndex(mediaSeekTime);
                        }
                    }
                }
            }
            debugLogRun("initAudioCutData DONE");
        }
    }

    /**
     * Releases each entry of target, the old list, whose cut object is not found by reference in
     * instance, the new list; a null instance releases all of them.
     */
    private void removeUnusedCutData(ArrayList<AudioCutData> instance,
    		ArrayList<AudioCutData> target) {
		if (target == null)
			return;
    	debugLogRun("removeUnusedCutData");
    	for(int i=0; i<target.size(); i++) {
    		boolean matched = false;
    		for(int j=0; instance != null && j<instance.size(); j++) {
    			if (instance.get(j).getCut() == target.get(i).getCut()) {
    				matched = true;
    				break;
    			}
    		}
    		if (!matched) {
                debugLogRun("removeUnusedCutData: index:" + i + " path:" + target.get(i).getCut().getMedia().getPath());
                target.get(i).release();
    		}
    	}
    	debugLogRun("removeUnusedCutData DONE");
    }

    /**
     * Builds the AudioCutData list for the segment's audio cuts in item order, skipping virtual
     * cuts and non-audio media. An existing entry whose cut is equal is reused together with its
     * resampler, sample and buffers, so a cut continuing across segments keeps its position.
     * Returns null for a null segment.
     */
    private ArrayList<AudioCutData> getNewCutList(Segment currAudioSegment, long playbackTime, ArrayList<AudioCutData> instance) {
		if (currAudioSegment == null)
			return null;
		debugLogRun("getNewCutList");
	    ArrayList<AudioCutData> target = new ArrayList<AudioCutData>();
    	for (SegmentItem segmentItem : currAudioSegment.getItemList()) {
    		if (segmentItem instanceof SegmentCut) {
    	    	SegmentCut segmentCut = (SegmentCut)segmentItem;
    	    	Cut cut = segmentCut.getCut();
    	    	Media media = cut.getMedia();
    			if (cut instanceof CutVirtual)
    				continue;
    			if (!(media instanceof MediaAudio))
    				continue;
				boolean matched = false;
				AudioCutData cutData = null;
				if (instance != null) {
					for(AudioCutData item : instance) {
						if (item.getCut().equals(cut)) {
							matched = true;
							cutData = item;
							break;
						}
					}
				}
				if (matched) {
					debugLogRun("getNewCutList, reuse for " + cut);
					target.add(cutData);
				} else {
					debugLogRun("getNewCutList, new for " + cut);
					target.add(new AudioCutData(cut, segmentCut));
				}
    		}
    	}
    	debugLogRun("getNewCutList DONE: size:" + target.size());
    	return target;
    }

    /**
     * The new list is built before releasing, so reused entries survive, and only then is the
     * field swapped.
     */
    private void updateCutDataList(Segment currAudioSegment, long playbackTime) {
        ArrayList<AudioCutData> newAudioCutDataList = getNewCutList(currAudioSegment, playbackTime, mCurrAudioCutDataList);
        removeUnusedCutData(newAudioCutDataList, mCurrAudioCutDataList);
        mCurrAudioCutDataList = newAudioCutDataList;
    }

    /**
     * Queues a fixed-size buffer without writing any mixed samples into it, stamped with the time
     * and current flags; used when there is nothing to mix and for the final end-of-stream buffer.
     */
    private void prepareNullMixedBuffer(long playbackTime) {
        debugLogBuffer("prepareNullMixedBuffer");
        final AudioBuffer preparedBuf = new AudioBuffer(mFixedBufferSize);
        preparedBuf.mPresentationTimeUs = playbackTime;
        preparedBuf.mFlags = mFlags;
        addToMixedBuffer(preparedBuf);
        debugLogBuffer("prepareNullMixedBuffer DONE: preparedBuf.mPresentationTimeUs:" + preparedBuf.mPresentationTimeUs);
    }

    /**
     * Mixes the tracks' fixed buffers into a new buffer stamped with playbackTime. AudioComposer's
     * per-cut weights for this time are used only when the map has at least one entry per track;
     * otherwise every track plays at 1.0. The first effect's fade-in and fade-out are evaluated at
     * the cut's current sample time, so one factor applies to the whole buffer.
     */
    private void prepareMixedBuffer(Segment segment, ArrayList<AudioCutData> currAudioCutDataList, long playbackTime) {
        if (currAudioCutDataList.size() == 0) {
            debugError("prepareMixedBuffer currAudioCutDataList==0");
            return;
        }

        Map<Cut, Double> mAudioMap = AudioComposer.compileAudioRendererMap(segment, playbackTime);
        int trackCount = currAudioCutDataList.size();
        debugLogBuffer("prepareMixedBuffer: Time " + playbackTime + ",  trackCount:" + trackCount);
        final AudioBuffer preparedBuf = new AudioBuffer(mFixedBufferSize);
        // Steps by two, the size of one 16-bit sample.
        for (int i=0; i < mFixedBufferSize; i+=2) {
            int sum = 0;
            for(int num=0; num < trackCount; num++){
                double weight = 1.0;

                if (mAudioMap!=null && mAudioMap.size()>=trackCount) {
                    AudioCutData cutData = currAudioCutDataList.get(num);
                    Cut cut = cutData.getCut();
                    weight = mAudioMap.get(cut);
                    List<Effect> effectList = cut.getEffectList();
                    if (effectList!=null && effectList.size()>0) {
                        if (cutData.getAudioSample() != null) {
                            long sampleUs = cutData.getAudioSample().info.presentationTimeUs;
                            Effect effCT = effectList.get(0);

                            // Apply Fade in.
                            double fadeInWeight = effCT.getAudioEffect().getFadeIn().calculateFadeWeightOfSample(sampleUs);
                            weight *= fadeInWeight;

                            // Apply Fade out.
                            double fadeOutWeight = effCT.getAudioEffect().getFadeOut().calculateFadeWeightOfSample(sampleUs);
                            weight *= fadeOutWeight;
                        }
                    }
                }
                // Each weighted track sample is cast to short before being summed in an int, and
                // the sum is then clamped: 20000 and 18000 at weight 1.0 give 38000, stored as
                // 32767.
                sum += (short) (currAudioCutDataList.get(num).getFixedAudioBuffer().getSample(i)*weight);
            }
            preparedBuf.setSample(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum)));
        }
        preparedBuf.mPresentationTimeUs = playbackTime;
        preparedBuf.mFlags = mFlags;

        addToMixedBuffer(preparedBuf);

        debugLogBuffer("prepareMixedBuffer DONE: preparedBuf.mPresentationTimeUs:" + preparedBuf.mPresentationTimeUs);
    }

    /**
     * Starts the producer thread only once; later calls do nothing. Anything thrown by doRun goes
     * to ErrorHandler.
     */
    public void start() {
        debugLog("start");
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(
                            android.os.Process.THREAD_PRIORITY_AUDIO);
                    try {
                        doRun();
                    } catch (Throwable e) {
                        ErrorHandler.handle(e);
                    }
                }
            }, "AudioIterator");

            debugLog("start: Thread.start...");
            mThread.start();
        }
    }

    /**
     * Starts the renderer and pauses it at once, so it is ready but silent until startPlayback;
     * meanwhile doRun parks because the renderer is not playing.
     */
    public void startAudioRenderer() {
        if (mAudioRenderer != null) {
            mIsAudioRenderer = true;
            mAudioRenderer.start();
            mAudioRenderer.pauseAudio();
        }
    }

    /**
     * Sets the termination flag and wakes waiters on both monitors, so doRun leaves its full-queue
     * wait or its parked state, sees mTerminated and runs its cleanup; the wait in onGetBuffer
     * also ends on mTerminated.
     */
    public void stop() {
        debugLog("stop");
        removeSinkListener();
        mTerminated = true;
        synchronized (mBlockObj) {
            mBlockObj.notifyAll();
        }
        synchronized (mPlaybackLock) {
            mPlaybackLock.notify();
        }

        debugLog("stop End");
    }

    /**
     * Producer loop on the thread from start(). Each pass handles, in order: a new segment list,
     * parking while finished or paused, a pending seek, loading the current segment, and then
     * exactly one of end of stream, moving to the next segment, or producing one 30 ms buffer.
     */
    final void doRun() {
        clearMixedBuffer();
        Segment bufSegment = null;
        Segment preSegment = null;
        List<Segment> segmentList = null;
        boolean mDoLoadSegment = false;
        int index = -1;
        // Seek target handed to initAudioCutData; reset to -1 after each produced buffer, so later
        // segment loads continue rather than seek.
        long startTimeUs = -1;
        long playbackTime = 0;
        while (true) {
            if (mTerminated)
                break;
            debugLogRun("doRun(" + playbackTime + ")");
            final List<Segment> audioSegments = getSegments();
            // A new list restarts the timeline at 0 with the first segment and clears old output;
            // the continue lets termination and parking be checked before anything loads.
            if (audioSegments != null) {
                index = 0;
                segmentList = audioSegments;
                playbackTime = 0;
                mDoLoadSegment = false;
                mEndOfStream = false;
                if (mIsAudioRenderer) {
                    resetAudioRenderer();
                }
                clearMixedBuffer();

                continue;
            }
            // Parks while finished, or while a renderer exists and is not playing; setSegments,
            // startPlayback, startProduction and stop notify this lock. With no renderer the loop
            // keeps producing, held back only by the queue limit.
            if (mEndOfStream || (mAudioRenderer != null && !mAudioRenderer.isPlaying())) {
                synchronized (mPlaybackLock) {
                    try {
                        mPlaybackLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                continue;
            }
            long seekTimeUs;
            synchronized (mTimeLock) {
                seekTimeUs = mSeekTimeUs;
                mSeekTimeUs = -1;
            }
            // The old segment becomes preSegment, so it is released after the target segment loads
            // unless both are the same.
            if (seekTimeUs >= 0) {
                // Handle a pending seek.
                debugLogRun("doRun(" + playbackTime + "), seeking " + seekTimeUs);
                playbackTime = seekTimeUs;
                startTimeUs = seekTimeUs;
                index = getAudioSegmentIndexByTime(segmentList, startTimeUs);
                mDoLoadSegment = false;
                if (mIsAudioRenderer) {
                    resetAudioRenderer();
                }
                clearMixedBuffer();
                preSegment = bufSegment;
            }
            // mDoLoadSegment is set even when no segment was found, so a missing segment is not
            // looked up again on every pass; a load counts as a seek only when startTimeUs is set.
            if (!mDoLoadSegment) {
                bufSegment = loadSegmentByIndex(segmentList, index, false);
                debugLogRun("doRun(" + playbackTime + "), load segment:" + bufSegment);
                if (bufSegment != null) {
                    updateCutDataList(bufSegment, startTimeUs);
                    initAudioCutData(startTimeUs, startTimeUs != -1);
                    if (preSegment != bufSegment) {
                    	releaseSegment(preSegment);
                    }
                }
                mDoLoadSegment = true;
            }
            // Starting from 0 with a duration of 1,000,000 µs, buffers are made up to 1,020,000
            // and this branch first fires at 1,050,000. It queues one last buffer flagged
            // END_OF_STREAM and releases consumers, and the next pass parks on mEndOfStream.
            if (playbackTime > (mGlobalDurationUs + US_PER_WRITE)) {
                debugLogRun("doRun(" + playbackTime + "), End of Stream");
                releaseSegment(preSegment);
                releaseSegment(bufSegment);
                mFlags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                prepareNullMixedBuffer(playbackTime);
                synchronized (mBlockObj) {
                    mEndOfStream = true;
                    mWaterlevel = true;
                    mBufReady = true;
                    mBlockObj.notifyAll();
                }
            } else if ((bufSegment != null) && (playbackTime >= bufSegment.
                    getEndTime())) {
                debugLogRun("doRun(" + playbackTime + "), End of Segment"
                        + bufSegment);
                // Reaching a segment's end produces no buffer on this pass; the next pass loads
                // the following segment without seeking and rebuilds the cut list.
                preSegment = bufSegment;
                index++;
                mDoLoadSegment = false;
            } else {
                synchronized (mBlockObj) {
                    // At 20 queued buffers the producer waits once for a consumer's notify or stop
                    // before mixing the next buffer.
                    if(getMixedBufferSize() >= QUEUE_SIZE){
                        try {
                            debugLogBuffer("Mixed buffer queue is full... Waiting...");
                            mBlockObj.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Mixing needs a valid segment index and at least one audio cut; otherwise
                // prepareNullMixedBuffer fills the slot so the timeline still advances.
                if (index != -1 && mCurrAudioCutDataList != null
                        && mCurrAudioCutDataList.size()!=0) {
                    prepareFixedBuffer(mCurrAudioCutDataList);
                    prepareMixedBuffer(bufSegment, mCurrAudioCutDataList, playbackTime);
                } else {
                    prepareNullMixedBuffer(playbackTime);
                }
                synchronized (mBlockObj) {
                    // Consumers are released once more than half the queue is filled, or at end
                    // of stream.
                    if(getMixedBufferSize() > QUEUE_SIZE/2){
                        // The 11th queued buffer is the first to release consumers.
                        mWaterlevel = true;
                        mBufReady = true;
                        mBlockObj.notify();
                        debugLogBuffer("Mixed buffer queue is filling correctly...");
                    }
                    playbackTime += US_PER_WRITE;
                }
                startTimeUs = -1;
                debugLogRun("doRun(" + playbackTime + "), End");
            }
        }
        // Cleanup after stop: both segments, the renderer and the listener are released, and the
        // manager reference is dropped.
        if (bufSegment != null) {
        	releaseSegment(bufSegment);
        }
        if (preSegment != null) {
        	releaseSegment(preSegment);
        }
        if (mAudioRenderer != null) {
            mAudioRenderer.releaseRenderer();
            mAudioRenderer = null;
        }

        mResourceCacheManager.removeSampleListener(mAudioSampleListener);
        mResourceCacheManager = null;
        synchronized (mSegmentLock) {
            mAudioSegments = null;
        }
        debugLogRun("doRun DONE");
    }

    /**
     * Restarts a playing renderer by stopping and playing it again; a paused one is left as is.
     * mAudioRenderer is not null-checked here, and doRun calls this only when mIsAudioRenderer is
     * set.
     */
    private void resetAudioRenderer() {
        if (mAudioRenderer.isPlaying()) {
            debugLogRun("resetAudioRenderer: stop and play");
            mAudioRenderer.stopAudio();
            mAudioRenderer.playAudio();
        }
    }

    /**
     * Hands a pending segment list to doRun once: it is read and cleared under this object's
     * monitor, the same one setSegments holds.
     */
    private synchronized List<Segment> getSegments() {
        List<Segment> segments = mAudioSegments;
        mAudioSegments = null;
        return segments;
    }

    /**
     * segments must not be null, since its size is read for the log message even with logging off.
     * Clears mBufReady so consumers get nothing made for the old list, and wakes doRun if it is
     * parked.
     */
    public synchronized void setSegments(final List<Segment> segments, long duration) {
        debugLog("setSegment: segments.size = " + segments.size());
        synchronized (mBlockObj) {
            mBufReady = false;
        }
        mGlobalDurationUs = duration;
        mAudioSegments = segments;
        synchronized (mPlaybackLock) {
            mPlaybackLock.notify();
        }
    }

    final int getMixedBufferSize() {
        synchronized (mMixedBufferQueue) {
            return mMixedBufferQueue.size();
        }
    }

    private void addToMixedBuffer(AudioBuffer buffer) {
        synchronized (mMixedBufferQueue) {
            debugLogBuffer("addToMixedBuffer");
            mMixedBufferQueue.add(buffer);
        }
    }

    private void clearMixedBuffer() {
        synchronized (mMixedBufferQueue) {
            debugLogBuffer("clearMixedBuffer");
            mMixedBufferQueue.clear();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    final AudioBuffer getOneMixedBuffer() {
        synchronized (mMixedBufferQueue) {
            debugLogBuffer("getOneMixedBuffer");
            return mMixedBufferQueue.poll();
        }
    }

    /**
     * Refuses after end of stream until seekTo has reset; wakes doRun so it leaves its parked
     * state now that the renderer plays.
     */
    public void startPlayback() {
        if (mAudioRenderer == null) {
            debugError("startPlayback: mAudioRenderer == null");
            return;
        }
        if (isEndOfStream()) {
            debugError("startPlayback: isEndOfStream()");
            return;
        }
        debugLog("startPlayback");
        mAudioRenderer.playAudio();
        synchronized (mPlaybackLock) {
            mPlaybackLock.notify();
        }
    }

    public void pausePlayback() {
        if (mAudioRenderer != null) {
            debugLog("pausePlayback");
            mAudioRenderer.pauseAudio();
        }
    }

    public void stopPlayback() {
        if (mAudioRenderer != null) {
            debugLog("stopPlayback");
            mAudioRenderer.stopAudio();
        }
    }

    /**
     * Wakes a parked doRun without changing renderer state.
     */
    public void startProduction(){
        synchronized (mPlaybackLock) {
            mPlaybackLock.notify();
        }
    }

    /**
     * All three debug flags are false, so these helpers log nothing, although callers still build
     * their message strings.
     */
    final void debugLog(String message) {
        if (DEBUG_LOG) {
            Log.i(TAG, message);
        }
    }

    private void debugError(String message) {
        if (DEBUG_LOG) {
            Log.e(TAG, message);
        }
    }

    final void debugLogRun(String message) {
        if (DEBUG_LOG_RUN) {
            Log.i(TAG, message);
        }
    }

    final void debugLogBuffer(String message) {
        if (DEBUG_LOG_BUFFER) {
            Log.i(TAG, message);
        }
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mOnPositionUpdateListener = listener;
    }

    public boolean isEndOfStream() {
         synchronized (mBlockObj) {
                 return mEndOfStream;
             }
    }

    /**
     * The renderer, if any, is stopped. Position and flags go back to the start, and the
     * end-of-stream flag set by doRun is cleared.
     */
    private void reset() {
        debugLogBuffer("reset");
        // seekTo calls this before storing its own target, so the zeroed position lasts only until
        // seekTo overwrites it.
        synchronized (mBlockObj) {
            mEndOfStream = false;
            mPlaybackStartTimeUs = 0L;
            mCurrPosUs = 0L;
            mFlags = 0;
        }
        if (mAudioRenderer != null) {
            mAudioRenderer.stopAudio();
        }
    }

    /**
     * Pull path for a caller that uses no renderer: blocks until doRun has passed the water level
     * or reached end of stream, takes the oldest buffer, and wakes doRun if fewer than 20 remain,
     * in case it waits on a full queue.
     */
    public AudioBuffer getAudioBuffer() {
        debugLogBuffer("getAudioBuffer");
        AudioBuffer audioBuf;
        synchronized (mBlockObj) {
            // An empty queue forces a wait even if the water level was reached earlier, for
            // example when the consumer has caught up with the producer.
            if (getMixedBufferSize() == 0) {
                mBufReady = false;
            }
            while (!mBufReady) {
                try {
                    mBlockObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (mMixedBufferQueue) {
                audioBuf = mMixedBufferQueue.poll();
            }
            if (getMixedBufferSize() < QUEUE_SIZE) {
                mBlockObj.notify();
            }
        }
        debugLogBuffer("getAudioBuffer DONE");
        return audioBuf;
    }

    /**
     * Routes cache manager callbacks to the AudioCutData whose cut is the same object as the
     * callback's cut, searching the current list.
     */
    class AIAudioSampleListener implements ResourceCacheManager.SampleListener{
        final AudioIterator audioIterator;

        AIAudioSampleListener(AudioIterator encoder) {
            audioIterator = encoder;
        }

        /**
         * Stores the sample on the matching cut data, where getMediaSample reads it back; returns
         * false when no cut in the current list matches.
         */
        @Override
        public boolean onSampleRead(Cut cut, OESHandler oes, MediaSample mediaSample) {
            AudioCutData targetCutData = null;
            for (AudioCutData cutData : audioIterator.mCurrAudioCutDataList) {
                if (cut == cutData.getCut()) {
                    targetCutData = cutData;
                    break;
                }
            }
            if (targetCutData == null) {
                if (mediaSample.info == null) {
                    audioIterator.debugLogRun("onSampleRead but sample.info was null");
                } else {
                    audioIterator.debugLogRun("onSampleRead " + mediaSample.info.presentationTimeUs + ", no target found for " + cut);
                }
                return false;
            }
            if (mediaSample.info != null) {
                audioIterator.debugLogRun("onSampleRead " + mediaSample.info.presentationTimeUs + ", for " + targetCutData.getCut().getMedia().getPath());
            }
            targetCutData.setAudioSample(mediaSample);
            return true;
        }

        /**
         * Ignores formats whose MIME type does not contain "audio". For a matching cut, the
         * decoder's sample rate and channel count become the source format, the sample size comes
         * from the output config, and the resampler is then configured for the output config.
         */
        @Override
        public boolean onOutputFormatChanged(Cut cut, OESHandler oes,
                MediaFormat newFormat) {
            if (newFormat == null || newFormat.getString(MediaFormat.KEY_MIME).indexOf("audio") == -1) {
                return false;
            }
            AudioCutData targetCutData = null;
            for (AudioCutData cutData : audioIterator.mCurrAudioCutDataList) {
                if (cut == cutData.getCut()) {
                    targetCutData = cutData;
                    break;
                }
            }
            if (targetCutData == null) {
                audioIterator.debugLogRun("onOutputFormatChanged, no target found for " + cut);
                return false;
            }
            int sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleSize = audioIterator.mConfig.outputSampleSize;
            audioIterator.debugLogRun("onOutputFormatChanged, for cut " + cut
                    + ", Samplerate " + sampleRate
                    + ", ChannelCount " + channelCount
                    + ", SampleSize" + sampleSize);
            targetCutData.configSourceFormat(sampleRate, channelCount, sampleSize);
            targetCutData.configResampler(audioIterator.mConfig);
            return true;
        }

        /**
         * The overload without a sample is not used for audio and always reports false.
         */
        @Override
        public boolean onSampleRead(Cut cut, OESHandler oes) {
            return false;
        }
    }
}
