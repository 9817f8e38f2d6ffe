/*
 * Holds a block of 16-bit PCM audio bytes together with a read position, a valid length and
 * playback flags, and reads or writes single samples in little-endian byte order.
 */
package com.torletro.cesar.renderengine.audio;

public class AudioBuffer {
	public byte[] mBuffer = null;
	public int mIndex = 0;
	public int mDataSize = 0;
	public int mFlags = 0;
	public float mVolume = 0;
	public long mPresentationTimeUs = 0;
	public boolean mIsReady = false;
	public boolean mEOF = false;
	
	public AudioBuffer(){};
	
	public AudioBuffer(int bufferSize){
		mBuffer = new byte[bufferSize];
		mDataSize = bufferSize;
	}
	
	public void setIndex(int index){
		mIndex = index;
	}

	public int getIndex(){
		return mIndex;
	}
	
	public short getSample(int index){
		// The low byte is at index and the high byte at index+1, so index+1 must lie inside
		// mBuffer.
		short sample = (short) (((mBuffer[index+1] & 0xff) << 8) | (mBuffer[index] & 0xff));
		return sample;
	}
	
	public void setSample(int index, short sample){
		mBuffer[index] = (byte)sample;            
        mBuffer[index+1] = (byte)(sample>>8);
	}
}
