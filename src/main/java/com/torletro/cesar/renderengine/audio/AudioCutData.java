/*
 * Keeps per-cut playback state for one audio cut: the current decoded input sample, the time span
 * it covers, and a resampler that converts it to the output format while applying the cut's
 * time-warp speed. Callers set the source format, create the resampler and configure it with
 * output settings. They then hand in samples through setAudioSample and call doAudioResample,
 * which fills the audio buffer from index 0. updateAudioBufferIndex then moves the read position
 * to match a presentation time. A change of speed reinitialises the resampler, so each resampled
 * part at a different speed costs one reinit.
 */
package com.torletro.cesar.renderengine.audio;

import android.media.AudioFormat;
import android.util.Log;

import com.torletro.cesar.media.MediaSample;
import app.media.Cut;
import com.torletro.cesar.movie.SegmentCut;
import com.torletro.cesar.util.TimeWarp;

import java.util.Arrays;

class AudioCutData
{
	private static final String TAG = "AudioCutData";
	private static final boolean DEBUG_LOG = false;

	private void debugLog(String msg, Object...args) {
		if (DEBUG_LOG)
			Log.d(TAG, String.format(msg, args));
	}
	
	/**
	 * The debug log arguments read cut.getMedia() even when logging is off, so methods that log
	 * need a non-null cut.
	 */
	private Cut cut = null;
	private AudioBuffer audiobuffer = null;
	private AudioBuffer fixedaudiobuffer = null;
	private AudioResampler resampler = null;
	private MediaSample audiosample = null;
	private SegmentCut segmentCut = null;

	private int mInSampleRate = 48000;
	private int mInChannelCount = 2;
	private int mInSampleSize = AudioFormat.ENCODING_PCM_16BIT;
	private int mOutSampleRate = 48000;
	private int mOutChannelCount = 2;
	private int mOutSampleSize = AudioFormat.ENCODING_PCM_16BIT;
	
	private long mSampleStart = -1;
	private long mSampleEnd = -1;
	/**
	 * Boxed Double so setSpeed can compare with equals; it starts at 1.0, so the first
	 * setSpeed(1.0) does not reconfigure.
	 */
	private Double mSpeed = 1.0;
	
	public AudioCutData(Cut cutObj, SegmentCut segmentCut)
	{
		setCut(cutObj);
		setAudioBuffer(new AudioBuffer());
		setFixedAudioBuffer(new AudioBuffer());
		setAudioSample(null);
		setSegmentCut(segmentCut);
	}
	
	/**
	 * to call createResampler twice would result in the first created
	 * AudioResampler never released. So here to force releaseResampler first.
	 */
	public void createResampler() {
		releaseResampler();
		resampler = new AudioResampler();
	}
	
	public void releaseResampler() {
		if( resampler!= null) {
			resampler.release();
			resampler = null;
		}
	}
	
	public AudioResampler getResampler() {
		return resampler;
	}
	
	public void configSourceFormat(int sampleRate, int channelCount, int sampleSize) {
		mInSampleRate = sampleRate;
		mInChannelCount = channelCount;
		mInSampleSize = sampleSize;
	}
	
	private void configResampler() {
		if (resampler != null) {
			int inSampleRate = mInSampleRate;
			// A faster speed gives the resampler a higher nominal input rate, so it produces less
			// output; for example, 48000 at speed 1.5 becomes 72000, and 44100 at 1.5 truncates to
			// 66150, which the mask then lowers to 66148.
			inSampleRate *= mSpeed;
			inSampleRate &= ~(0x03); // round inSampleRate down to a multiple of 4
			debugLog("AudioCutData %s: init resampler as in(%d, %d, %d), speed %s, out(%d, %d, %d)",
					cut.getMedia().getPath(), mInSampleRate, mInChannelCount, mInSampleSize,
					mSpeed,
					mOutSampleRate, mOutChannelCount, mOutSampleSize);
			resampler.setInFreq(inSampleRate);
			resampler.setInCh(mInChannelCount);
			resampler.setInByPS(mInSampleSize);
			resampler.setOutFreq(mOutSampleRate);
			resampler.setOutCh(mOutChannelCount);
			resampler.setOutByPS(mOutSampleSize);
			resampler.init();
		}
	}
	
	/**
	 * Output settings are stored even before createResampler, but configuration only reaches a
	 * resampler that already exists.
	 */
	public void configResampler(AudioIteratorConfig config) {
		mOutSampleRate = config.outputSampleRate;
		mOutChannelCount = config.outputChannelCount;
		mOutSampleSize = config.outputSampleSize;
		configResampler();
	}
	
	public void release() {
		reset();
		releaseResampler();
	}
	
	private void reset(){
		setCut(null);
		setAudioBuffer(null);
		setAudioSample(null);
		setSegmentCut(null);
	}

	public AudioBuffer getAudioBuffer() {
		return audiobuffer;
	}

	public void setAudioBuffer(AudioBuffer buffer) {
		this.audiobuffer = buffer;
	}

	public MediaSample getAudioSample() {
		return audiosample;
	}

	public void setAudioSample(MediaSample audiosample) {
		this.audiosample = audiosample;
		if (this.audiosample != null) {
			// The end time comes from the byte count divided by rate, channels and bytes per
			// sample; for example, 19200 bytes at 48000 Hz, stereo, 2 bytes gives 100000 µs past
			// the start.
			mSampleStart = audiosample.info.presentationTimeUs;
			mSampleEnd = mSampleStart + 
					audiosample.info.size * 1000000L /
					mInSampleRate / mInChannelCount / mInSampleSize;
			debugLog("AudioCutData %s: audioSample (%d, %d)",
					cut.getMedia().getPath(), mSampleStart, mSampleEnd);
		} else {
			mSampleStart = -1;
			mSampleEnd = -1;
		}
	}
	
	public Cut getCut() {
		return cut;
	}

	public void setCut(Cut cut) {
		this.cut = cut;
	}

	public AudioBuffer getFixedAudioBuffer() {
		return fixedaudiobuffer;
	}

	public void setFixedAudioBuffer(AudioBuffer fixedaudiobuffer) {
		this.fixedaudiobuffer = fixedaudiobuffer;
	}
	
	public SegmentCut getSegmentCut() {
		return segmentCut;
	}

	public void setSegmentCut(SegmentCut segmentCut) {
		this.segmentCut = segmentCut;
	}
	
	/**
	 * Half-open range [start, end), and always false while no sample is held.
	 */
	public boolean inSampleRange(long presentationTime) {
		boolean inRange = false;
		
		if (null != audiosample) {
			if (presentationTime >= mSampleStart &&
					presentationTime < mSampleEnd) {
				inRange = true;
			}
		}
		return inRange;
	}
	
	/**
	 * Converts the offset from the sample start into output frames and then bytes; for example,
	 * 10000 µs at 48000 Hz, stereo, 2 bytes gives 480 frames and 1920 bytes. Times at or before
	 * the start give index 0.
	 */
	public void updateAudioBufferIndex(long presentationTime) {
		long diffTime = presentationTime - mSampleStart;
		
		int index = 0;
		if (diffTime > 0) {
			index = (int) (diffTime * mOutSampleRate / 1000000L);
			index = index * mOutChannelCount * mOutSampleSize;
		}
		debugLog("AudioCutData %s: update audioBuffer index as %d, by time %d",
				cut.getMedia().getPath(), index, presentationTime);
		audiobuffer.mIndex = index;
	}

	/**
	 * Reinitialises the resampler only when the value actually changes, so repeated calls with the
	 * same speed skip the reinit.
	 */
	public void setSpeed(Double speed) {
		if (!mSpeed.equals(speed)) {
			mSpeed = speed;
			configResampler();
		}
	}
	
	private void doAudioResampleWithoutEase() {
		AudioBuffer audioBuffer = getAudioBuffer();
		MediaSample audioSample = getAudioSample();
		setSpeed(cut.getTimeWarp().getSpeed());
		
		// The output array is sized from the estimate and then trimmed to the real length, so
		// mDataSize equals the buffer length and reading restarts at 0.
		int estimatedOutSize = resampler.estimateOutputSize(audioSample.info.size);
		byte[] outputBuffer = new byte[estimatedOutSize];
		int size = 0;
		// At offset 0 the backing array is passed directly with the byte count; otherwise the
		// valid bytes are copied out first so the resampler reads from position 0.
		if (audioSample.info.offset == 0) {
			size = resampler.run(audioSample.sample, audioSample.info.size, outputBuffer);
		} else {
			byte[] inBuf = Arrays.copyOfRange(audioSample.sample,
					audioSample.info.offset,
					audioSample.info.offset + audioSample.info.size);

			size = resampler.run(inBuf, audioSample.info.size, outputBuffer);
		}
		audioBuffer.mBuffer = Arrays.copyOfRange(outputBuffer, 0, size);

		audioBuffer.mDataSize = size;
		audioBuffer.mIndex = 0;
		debugLog("doAudioResampleWithoutEase, size %d", size);
	}
	
	/**
	 * The sample is split into parts only when the cut both changes speed and has an ease-in or
	 * ease-out; otherwise a single pass at the cut's speed is used.
	 */
	public void doAudioResample() {
		TimeWarp timeWarp = cut.getTimeWarp();
		final boolean warpNone = Double.valueOf(timeWarp.getSpeed()).equals(1.0);
		final boolean easeNone = (0L == timeWarp.getEaseInDuration() &&
				0L == timeWarp.getEaseOutDuration());
		if (!warpNone && !easeNone) {
			AudioBuffer audioBuffer = getAudioBuffer();
			MediaSample audioSample = getAudioSample();
			int totalSize = 0;

			// Frames before the ease-in end (media time plus mark-in) use the average ease-in
			// speed, frames after the normal-speed span use the average ease-out speed, and the
			// rest use the warp speed; for example, a 4800-frame sample whose ease-in ends 25000
			// µs after its start gets 1200 ease-in frames at 48000 Hz.
			long totalSampleCount = audioSample.info.size / mInChannelCount / mInSampleSize;
			long easeInSampleCount = 0;
			long easeInEndTime = timeWarp.getEaseInMediaTime() + cut.getMarkInTime();
			if (mSampleStart < easeInEndTime) {
				easeInSampleCount = (easeInEndTime - mSampleStart) * mInSampleRate / 1000000L;
				if (easeInSampleCount > totalSampleCount) easeInSampleCount = totalSampleCount;
			}
			long easeOutSampleCount = 0;
			long normalEndTime = timeWarp.getEaseInMediaTime() +
					timeWarp.getNormalSpeedMediaTime() + cut.getMarkInTime();
			if (mSampleEnd > normalEndTime) {
				easeOutSampleCount = (mSampleEnd - normalEndTime) * mInSampleRate / 1000000L;
				if (easeOutSampleCount > totalSampleCount) easeOutSampleCount = totalSampleCount;
			}
			// If the ease-in and ease-out parts together exceed the sample, this goes negative and
			// the normal part is skipped.
			long normalSampleCount = totalSampleCount - easeInSampleCount - easeOutSampleCount;

			byte[] easeIn = null;
			int easeInLen = 0;
			if (easeInSampleCount > 0) {
				setSpeed(timeWarp.getAverageEaseInSpeed());
				int inputSize = (int) (easeInSampleCount * mInChannelCount * mInSampleSize);
				byte[] inBuf = null;
				if (audioSample.info.offset == 0) {
					inBuf = audioSample.sample;
				} else {
					inBuf = Arrays.copyOfRange(audioSample.sample,
							audioSample.info.offset, audioSample.info.offset + inputSize);
				}

				easeIn = new byte[resampler.estimateOutputSize(inputSize)];
				easeInLen = resampler.run(inBuf, inputSize, easeIn);
				// totalSize counts the input bytes used so far, so the next part starts right
				// after this one.
				totalSize += inputSize;
			}
			
			byte[] normal = null;
			int normalLen = 0;
			if (normalSampleCount > 0) {
				setSpeed(timeWarp.getSpeed());
				int inputSize = (int) (mInChannelCount * normalSampleCount * mInSampleSize);
				byte[] inBuf = Arrays.copyOfRange(audioSample.sample,
						audioSample.info.offset + totalSize,
						audioSample.info.offset + totalSize + inputSize);
				normal = new byte[resampler.estimateOutputSize(inputSize)];
				normalLen = resampler.run(inBuf, inputSize, normal);
				totalSize += inputSize;
			}

			byte[] easeOut = null;
			int easeOutLen = 0;
			if (easeOutSampleCount > 0) {
				setSpeed(timeWarp.getAverageEaseOutSpeed());
				int inputSize = (int) (mInChannelCount * easeOutSampleCount * mInSampleSize);
				byte[] inBuf = Arrays.copyOfRange(audioSample.sample,
						audioSample.info.offset + totalSize,
						totalSize + audioSample.info.offset + inputSize);
				easeOut = new byte[resampler.estimateOutputSize(inputSize)];
				easeOutLen = resampler.run(inBuf, inputSize, easeOut);
			}
			
			// From here totalSize counts output bytes instead; the resampled parts are joined in
			// order ease-in, normal, ease-out, and reading restarts at 0.
			totalSize = 0;
			totalSize += easeInLen;
			totalSize += normalLen;
			totalSize += easeOutLen;
			audioBuffer.mBuffer = new byte[totalSize];

			int offset = 0;
			if (easeInLen > 0) {
				System.arraycopy(easeIn, 0, audioBuffer.mBuffer, offset, easeInLen);
				offset += easeInLen;
			}
			if (normalLen > 0) {
				System.arraycopy(normal, 0, audioBuffer.mBuffer, offset, normalLen);
				offset += normalLen;
			}
			if (easeOutLen > 0) {
				System.arraycopy(easeOut, 0, audioBuffer.mBuffer, offset, easeOutLen);
			}

			audioBuffer.mDataSize = totalSize;
			audioBuffer.mIndex = 0;
			debugLog("doAudioResampleWithoutEase, size %d (%d, %d, %d)",
					totalSize, easeInLen, normalLen, easeOutLen);
		} else {
			doAudioResampleWithoutEase();
		}
	}
}
