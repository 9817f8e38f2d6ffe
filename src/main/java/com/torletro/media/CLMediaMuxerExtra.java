/*
 * Java side of a native media muxer. The static block loads the library and runs init, and the
 * constructor calls setup, which fills mNativeContext. Track, start, stop and release calls go
 * straight to synchronized native methods, which serialize on the instance. writeSampleData checks
 * its arguments before handing primitives to native code.
 */
package com.torletro.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import media.codec.MediaMuxerWrapper;
import com.torletro.media.NativeLibraryLoader;

import java.io.IOException;
import java.nio.ByteBuffer;

import lib.annotation.NativeAccess;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public final class CLMediaMuxerExtra implements MediaMuxerWrapper.Muxer, MediaMuxerWrapper.SampleWriter {
    /**
     * Native handle. It stays 0 when setup fails.
     */
    @NativeAccess // This is used by native code, do not remove or rename
    public long mNativeContext; // accessed by native methods

    static {
        // The library must be loaded before the native init can be called.
        NativeLibraryLoader.load();
        init();
    }

    // Constructor
    public CLMediaMuxerExtra(String path, int format) throws IOException {
        setup(path, format);
        // setup returns nothing, so success can only be read from the handle it sets.
        if (mNativeContext == 0) {
            throw new IOException();
        }
    }

    @Override
    public synchronized native void setOrientationHint(int degrees);

    @Override
    public synchronized native void start();

    @Override
    public synchronized native int addTrack(MediaFormat format);

    @Override
    public synchronized native void stop();

    @Override
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (trackIndex < 0) {
            throw new IllegalArgumentException("trackIndex must not be negative!");
        }
        if (bufferInfo.offset < 0 || bufferInfo.size < 0) {
            throw new IllegalArgumentException("buffer offset and size must not be negative!");
        }
        // The check uses capacity, not limit. With offset 10, size 100 and capacity 100, the sum
        // 110 exceeds the capacity and the call throws.
        if (bufferInfo.offset + bufferInfo.size > byteBuf.capacity()) {
            throw new IllegalArgumentException("buffer offset + size exceeds the buffer capacity!");
        }
        // BufferInfo is unpacked into primitives for the native call.
        nWriteSampleData(trackIndex, byteBuf, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs,
                bufferInfo.flags);
    }

    public final synchronized native void nWriteSampleData(int trackIndex, ByteBuffer byteBuf, int offset, int length,
            long presentationTimeUs, int flags);

    @Override
    public synchronized native void release();

    @Override
    public void finalize() throws Throwable {
        try {
            // Runs release when the object is collected, and super.finalize still runs if release
            // throws.
            release();
        }
        finally {
            super.finalize();
        }
    }

    /*
     * Initialize the native JNI operation for this class.
     */
    public static native void init();

    /*
     * Call native code to setup the native class, dynamically allocate any native resources.
     */
    public final synchronized native void setup(String path, int format);
}
