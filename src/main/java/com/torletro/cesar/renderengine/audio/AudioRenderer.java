/*
 * Runs a dedicated thread that pulls AudioBuffers from a listener and writes them to a streaming
 * AudioTrack fixed at 48000 Hz, stereo, 16-bit. playAudio, pauseAudio and stopAudio toggle a stop
 * flag guarded by mBlockObj, and the render loop waits on that lock while stopped until notifyAll
 * wakes it. The track is created in the constructor and recreated by playAudio after stopAudio has
 * released it. releaseRenderer sets the terminate flag, wakes the loop and releases the track,
 * after which run returns.
 */
package com.torletro.cesar.renderengine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

public class AudioRenderer extends Thread
{
	private static final String TAG = "AudioRenderer";
	
	public final static int AT_SAMPLE_RATE = 48000;
	public final static int AT_SAMPLE_SIZE_BYTE = 2;
	public final static int AT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public final static int AT_CHANNEL_COUNT = 2;
	private AudioTrack mAudioTrack = null;
	
	AudioRendererListener mListener = null;
	
	private int mTotalTime = 13;
	
	private Object mBlockObj = new Object();
	
	private boolean mIsStopPlay = true;
	private boolean mTerminated = false;

	public AudioRenderer(){
		super("AudioRenderer");
		initAudioTrack();
	}
	
	/**
	 * Count 5 maps to stereo, and counts not listed fall back to the default configuration.
	 */
	static public int getChannelOutConfig(int channelCount) {
		switch (channelCount) {
		case 1:
			return AudioFormat.CHANNEL_OUT_MONO;
		case 2:
			return AudioFormat.CHANNEL_OUT_STEREO;
		case 4:
			return AudioFormat.CHANNEL_OUT_QUAD;
		case 5:
			return AudioFormat.CHANNEL_OUT_STEREO;
		default:
			break;
		}
		return AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
	}
	
	private void initAudioTrack(){
		if( mAudioTrack == null) {
			Log.i(TAG, "initAudioTrack");

			// Raises the priority of whichever thread calls this, which is the constructor's or
			// playAudio's caller rather than the render thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					AT_SAMPLE_RATE, getChannelOutConfig(AT_CHANNEL_COUNT), AT_AUDIO_FORMAT,
					AudioTrack.getMinBufferSize(AT_SAMPLE_RATE, getChannelOutConfig(AT_CHANNEL_COUNT), AT_AUDIO_FORMAT),
					AudioTrack.MODE_STREAM);
			
			mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
						// periodic sending in number frames
						public void onPeriodicNotification(AudioTrack track) {
						}

						// set end mark in current media, reach the end
						public void onMarkerReached(AudioTrack track) {
						}
					});
			// The marker is mTotalTime seconds in frames, 13 * 48000 = 624000; both callbacks
			// above are empty.
			mAudioTrack.setNotificationMarkerPosition(mTotalTime * AT_SAMPLE_RATE);
		}
	}
	
	
	public void render(){
		while (true) {
			if (mTerminated) {
				break;
			}
			synchronized (mBlockObj) {
				// Waiting in a loop covers spurious wakeups, and termination also ends the wait.
				while (mIsStopPlay && !mTerminated) {
					try {
						mBlockObj.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			AudioRendererListener listener;
			AudioTrack audioTrack;
			// Track and listener are read under the renderer's lock so that stopAudio or
			// setRenderListener cannot change them between the null check and use.
			synchronized(this) {
				audioTrack = this.mAudioTrack;
				listener = this.mListener;
			}
			
			int writelen;
			if (null != listener && audioTrack!=null) {
				//read audio sample
				AudioBuffer audiobuffer = listener.onGetBuffer();
				if (audiobuffer != null && audiobuffer.mBuffer != null) {
					try {
						// Writes from mIndex up to mDataSize without advancing mIndex, so a buffer
						// returned twice is written again from the same position.
						writelen = audioTrack.write(audiobuffer.mBuffer, audiobuffer.mIndex,
								audiobuffer.mDataSize - audiobuffer.mIndex);
					} catch (Exception e) {
						Log.e(TAG, String.format("render write exception: %s",
								e.getMessage()));
						writelen = 0;
					}
					// An exception is treated as writelen 0 and logged above; positive byte counts
					// match no case and pass silently.
					switch (writelen) {
						case AudioTrack.SUCCESS:
							break;
						case AudioTrack.ERROR:
							Log.w(TAG, "ERROR");
							break;
						case AudioTrack.ERROR_BAD_VALUE:
							Log.w(TAG, "ERROR_BAD_VALUE");
							break;
						case AudioTrack.ERROR_INVALID_OPERATION:
							Log.w(TAG, "ERROR_INVALID_OPERATION");
							break;
					}
					
				}
			}
		}
	}
	
	synchronized public void playAudio(){
		initAudioTrack();
		Log.d(TAG, "playAudio");

		synchronized (mBlockObj) {
			// play audio track thread
			if (mIsStopPlay) {
				// play is issued only on the change from stopped to playing, so repeated calls do
				// nothing more.
				mAudioTrack.play();
				mIsStopPlay = false;
				mBlockObj.notifyAll();
			}
		}
	}
	
	synchronized public void pauseAudio(){
		if (mAudioTrack == null) {
			Log.w(TAG, "pauseAudio: mAudioTrack == null");
		} else {
			Log.d(TAG, "pauseAudio");

			synchronized (mBlockObj) {
				if (!mIsStopPlay) {
					mIsStopPlay = true;
					mAudioTrack.pause();
				}
			}
		}
	}
	
	synchronized public boolean isPlaying() {
		synchronized (mBlockObj) {
			return !mIsStopPlay;
		}
	}
	
	synchronized public void stopAudio(){
		if (mAudioTrack == null) {
			Log.w(TAG, "stopAudio: mAudioTrack == null");
		} else {
			Log.d(TAG, "stopAudio");

			// stop audio track thread
			synchronized (mBlockObj) {
				// The flag is set first so the loop stops writing once it next checks, ahead of
				// the track being flushed and released.
				mIsStopPlay = true;
			}
			mAudioTrack.pause();
			mAudioTrack.flush();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	synchronized public void setRenderListener(AudioRendererListener listener){
		mListener = listener;
	}
	
	
	synchronized public void setPeriodicNotification(int periodSec) {
		if (mAudioTrack == null) {
			Log.w(TAG, "setPeriodicNotification: mAudioTrack == null");
		} else {
			// The period is in frames; for example, 2 seconds gives 96000 frames.
			int periodInFrames = AT_SAMPLE_RATE * periodSec;
			mAudioTrack.setPositionNotificationPeriod(periodInFrames);
		}
	}
	
	/**
	 * Returns 0 when there is no track or the query throws.
	 */
	synchronized public int getPlaybackHeadPosition() {
		int playHeadPosInFrames = 0;
		
		if(mAudioTrack == null) {
			Log.w(TAG, "getPlaybackHeadPosition: mAudioTrack == null || mIsStopPlay");
		} else {
			try {
				playHeadPosInFrames = mAudioTrack.getPlaybackHeadPosition();
			} catch (Throwable t) {
				Log.w(TAG, "getPlaybackHeadPosition: ERROR!!", t);
			}
		}
		return playHeadPosInFrames;
	}

	synchronized public void releaseRenderer() {
		// mTerminated is written outside mBlockObj but read inside its wait loop; notify wakes the
		// single render thread so it can see the flag and exit.
		mTerminated = true;
		synchronized (mBlockObj) {
			mBlockObj.notify();
		}
		stopAudio();
	}
	
	@Override
	public void run()
	{
		render();
	}
	
	synchronized public void flush() {
		if (mAudioTrack != null) { 
			mAudioTrack.flush();
		}
	}
}
