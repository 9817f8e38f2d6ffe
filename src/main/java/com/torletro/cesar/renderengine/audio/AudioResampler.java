/*
 * Wraps a native audio resampler whose pointer lives in mInstance. The constructor creates the
 * native object, and the setters pass it the input and output bytes per sample, channel count and
 * frequency. init, estimateOutputSize and run forward to it, and release frees it. Apart from the
 * check in release, each method hands mInstance to the native side without checking it, so after
 * release they pass 0.
 */
package com.torletro.cesar.renderengine.audio;

import app.marker.NativePtr;

public class AudioResampler {
    static {
		System.loadLibrary("AudioResampler");
    }

    /**
     * Pointer returned by nativeCreate, and set to 0 once release has freed it.
     */
    @NativePtr
    public long mInstance;

    public AudioResampler() {
        mInstance = nativeCreate();
    }

    public void init() {
        nativeInit(mInstance);
    }

    public void setInBytesPerSample(int bytes) {
        nativeSetInByPS(mInstance, bytes);
    }

    public void setInChannels(int channels) {
        nativeSetInCh(mInstance, channels);
    }

    public void setInFrequency(int rate) {
        nativeSetInFreq(mInstance, rate);
    }

    public void setOutBytesPerSample(int bytes) {
        nativeSetOutByPS(mInstance, bytes);
    }
    
    public void setOutChannels(int channels) {
        nativeSetOutCh(mInstance, channels);
    }

    public void setOutFrequency(int rate) {
        nativeSetOutFreq(mInstance, rate);
    }

    public int estimateOutputSize(int in_samples) {
        return nativeEstimateOutputSize(mInstance, in_samples);
    }

    public void release() {
        // Zeroing mInstance after freeing makes a second release return early instead of passing
        // the same pointer to nativeRelease again.
        if (mInstance == 0)
            return;
        nativeRelease(mInstance);
        mInstance = 0;
    }

    public int run(
            byte[] input_data,
            int in_samples,
            byte[] output_data) {
        // Passes both arrays and the input sample count straight through and returns the native
        // result unchanged.
        return nativeRun(mInstance, input_data, in_samples, output_data);
    }

    public final native long nativeCreate();

    public final native void nativeInit(long instance);

    public final native void nativeSetInCh(long instance, int channels);

    public final native void nativeSetOutCh(long instance, int channels);

    public final native void nativeSetInByPS(long instance, int bytes);

    public final native void nativeSetOutByPS(long instance, int bytes);

    public final native void nativeSetInFreq(long instance, int rate);

    public final native void nativeSetOutFreq(long instance, int rate);

    public final native int nativeEstimateOutputSize(long instance, int in_samples);

    public final native void nativeRelease(long instance);

    public final native int nativeRun(long instance, byte[] input_data, int in_samples, byte[] output_data);

}
