/*
 * Declares native audio-mixing methods from the claudmixer library, which is loaded once when the
 * class initializes; inputs are addressed by index and fed as byte ranges of buffers, and mixed
 * data is written into a caller's buffer with an int result.
 */
package com.torletro.audio;

import java.nio.ByteBuffer;

public class AudMixer {
    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError and
        // no method here can be called.
        System.loadLibrary("claudmixer");
    }

    public native void setInputCount(int inputCount);

    public native boolean setFormat(int inputIndex, int sampleRate, int channelCount);

    public native void input(int inputIndex, ByteBuffer buffer, int byteOffset, int byteCount);

    public native void setVolume(int inputIndex, int volumeScale);

    public native void setFadeIn(int inputIndex, int fadeIn, int duration);

    public native void setFadeOut(int inputIndex, int fadeOut, int duration);

    public native int output(ByteBuffer byteBuffer);
}
