/*
 * Wraps one codec object for a single media track. The constructor picks and configures it from a
 * MediaFormat, with a software retry for video. Callers then start it, pair dequeueInputBuffer
 * with queueInputBuffer, and dequeue, read and release output buffers before calling stop or
 * release. Cached input and output buffer arrays are taken at start and refreshed when the output
 * buffers change. All methods except the constructor and start are synchronized on the instance. A
 * static counter tracks started video decoders for debug logging.
 */
package com.torletro.cesar.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.torletro.cesar.util.DeviceUtil;
import com.torletro.media.a_2;
import com.torletro.media.j;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaDecoder {

    private static final String TAG = "MediaDecoder";
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_LOG_BUFFER = false;
    private static void debugLog(String msg) {}
    private static void debugLogBuffer(String msg) {}

    // To registry how much video codec be used
    private static AtomicInteger sVideoCodecUsageCounter = new AtomicInteger(0);

    private final String mMediaPath;
    private final String mMimetype;
    private final a_2 mCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Written by dequeueInputBuffer and read by queueInputBuffer, so each queue must follow one
     * dequeue that returned a buffer. A negative index from a failed dequeue is passed through
     * unchanged.
     */
    private int mCurrentInputBufferIndex;
    /**
     * stop and release call mCodec.d() only when this is set, which start sets only after
     * mCodec.c() returns.
     */
    private boolean mCodecStarted = false;

    //  Whether output buffers are rendered to the configured surface on release
    private boolean bRenderToSurface = false;

    /**
     * avoidSoftwareDecoder is read to choose the decode mode and overwritten on success. A MIME
     * type that is neither video nor audio leaves mCodec null, so every later method logs and
     * returns early.
     */
    MediaDecoder(MediaFormat format, Surface s, String mediaPath, AtomicBoolean avoidSoftwareDecoder) throws IOException {
        mMediaPath = mediaPath;

        mMimetype = format.getString(MediaFormat.KEY_MIME);

        boolean stillUseSoftwareDecode = false;
        stillUseSoftwareDecode = DeviceUtil.stillUseSoftwareDecode(format, avoidSoftwareDecoder.get());

        // Held in a local so the outer catch can call b() on a partly configured codec before
        // wrapping the error.
        a_2 codec = null;
        try {
            if (mMimetype.startsWith("video/")) {
                codec = a_2.a(mMimetype, stillUseSoftwareDecode);

                Surface surface = null;
                try {
                    // The given Surface is passed only when codec.a is an instance of j; otherwise
                    // the codec is configured without one.
                    surface = (codec.a instanceof j) ? s : null;
                    codec.a(format, surface, 0);
                    Log.i(TAG,"Create decoder " + codec.i() + ", with stillUseSoftwareDecode flag " + stillUseSoftwareDecode + ", using surface " + (surface != null));
                } catch (IllegalStateException ex) {
                    codec.b();

                    // When software decoding was already chosen there is no second attempt and the
                    // exception is rethrown.
                    if(stillUseSoftwareDecode){
                        // Clearing codec stops the outer catch from calling b() a second time on
                        // the codec just handled.
                        codec = null;
                        throw ex;
                    }
                    if(!stillUseSoftwareDecode){
                        // Fall back to a software decoder
                        codec = a_2.a(mMimetype, /*prefer_software_decoder*/ true);

                        // If this second configure also throws, the outer catch calls b() on the
                        // backup codec and reports an IOException.
                        surface = (codec.a instanceof j) ? s : null;

                        codec.a(format, surface, 0);
                        Log.i(TAG, "Create backup decoder " + codec.i() + ", with stillUseSoftwareDecode flag " + stillUseSoftwareDecode + ", using surface " + (surface != null));
                    }
                }
                // surface reflects whichever attempt succeeded, so the flag follows the codec
                // actually kept.
                if (surface != null) { // Render to surface.
                    bRenderToSurface = true;
                }
            } else if (mMimetype.startsWith("audio/")) {
                codec = a_2.a(mMimetype);
                codec.a(format, null, 0);
            }
        } catch (Throwable t) {
            if(codec != null){
                codec.b();
            }
            // Any Throwable, errors included, is wrapped with the original as its cause.
            throw new IOException("Cannot create and configure MediaDecoder!", t);
        }

        // Video rendering to a surface stores false; audio, or video configured without a surface,
        // stores true.
        avoidSoftwareDecoder.set(!bRenderToSurface);

        mCodec = codec;
    }

    /**
     * If c() throws, mCodecStarted stays false and the buffer arrays stay unset. The video counter
     * rises only after a successful start.
     */
    void start() throws IOException {
        if (mCodec == null) {
            Log.w(TAG, "start: mCodec==null");
            return;
        }
        try{
            debugLog("start");
            mCodec.c();
            mCodecStarted = true;
            mInputBuffers = mCodec.e;
            mOutputBuffers = mCodec.f;
        } catch (Throwable t) {
            throw new IOException("Cannot start MediaDecoder!", t);
        }
        if(mMimetype.startsWith("video/")) {
            debugLog(" > video decoder count: " + sVideoCodecUsageCounter.incrementAndGet());
        }
        debugLog("start END");
    }

    /**
     * Returns null for a negative index or for any thrown error, which is logged, not rethrown.
     * clear resets position and limit so the caller writes from offset 0.
     */
    synchronized ByteBuffer dequeueInputBuffer(long timeoutUs) {
        if (mCodec == null) {
            Log.w(TAG, "dequeueInputBuffer: mCodec==null");
            return null;
        }
        ByteBuffer dur = null;
        try {
            mCurrentInputBufferIndex = mCodec.a(timeoutUs);
            debugLogBuffer("dequeueInputBuffer: index:" + mCurrentInputBufferIndex);
            if (mCurrentInputBufferIndex >= 0) {
                dur = mInputBuffers[mCurrentInputBufferIndex];
                dur.clear();
            }
        } catch (Throwable t) {
            Log.w(TAG, "dequeueInputBuffer: error...", t);
        }
        return dur;
    }

    synchronized void queueInputBuffer(int size, long presentationTimeUs, int flags) {
        if (mCodec == null) {
            Log.w(TAG, "queueInputBuffer: mCodec==null");
            return;
        }
        debugLogBuffer("queueInputBuffer: index:" + mCurrentInputBufferIndex);
        // Queues size bytes from offset 0 of the last dequeued buffer; unlike dequeueInputBuffer,
        // exceptions propagate.
        mCodec.a(mCurrentInputBufferIndex, 0, size, presentationTimeUs, flags);
    }

    /**
     * Returns -1 without a codec, the same value as MediaCodec.INFO_TRY_AGAIN_LATER. Other
     * negative info codes come back unchanged, so callers must check the sign before
     * getOutputBuffer.
     */
    synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (mCodec == null) {
            Log.w(TAG, "dequeueOutputBuffer: mCodec==null");
            return -1;
        }
        int index = mCodec.a(info, timeoutUs);
        switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                debugLog("dequeueOutputBuffer: index:" + index + " INFO_OUTPUT_BUFFERS_CHANGED");
                mInputBuffers = mCodec.e;
                mOutputBuffers = mCodec.f;
                break;
        }

        return index;
    }

    synchronized ByteBuffer getOutputBuffer(int index) {
        if (mCodec == null) {
            Log.w(TAG, "getOutputBuffer: mCodec==null");
            return null;
        }

        ByteBuffer dur = null;
        // Negative info codes yield null rather than an array index error.
        if(index >= 0 && mOutputBuffers[index] != null) {
            debugLogBuffer("getOutputBuffer: mOutputBuffers[index].capacity:" + mOutputBuffers[index].capacity());
            dur = mOutputBuffers[index];
        } else {
            debugLogBuffer("getOutputBuffer: null");
        }
        return dur;
    }

    /**
     * Negative indexes are ignored. bRenderToSurface is passed along, so only decoders configured
     * with a surface pass true.
     */
    synchronized void releaseOutputBuffer(int index) {
        if (mCodec == null) {
            Log.w(TAG, "releaseOutputBuffer: mCodec==null");
            return;
        }
        if(index >= 0) {
            debugLogBuffer("releaseOutputBuffer: index:" + index);
            ByteBuffer byteBuffer = mOutputBuffers[index];
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            mCodec.a(index, bRenderToSurface);
            debugLogBuffer("releaseOutputBuffer: index:" + index + " END");
        }
    }

    synchronized MediaFormat getOutputFormat() {
        if (mCodec == null) {
            Log.w(TAG, "getOutputFormat: mCodec==null");
            return null;
        }
        return mCodec.f();
    }

    synchronized void flush() {
        if (mCodec == null) {
            Log.w(TAG, "flush: mCodec==null");
            return;
        }
        debugLog("flush");
        mCodec.e();
        debugLog("flush END ");
    }

    synchronized String getMimetype() {
        return mMimetype;
    }

    synchronized void stop() {
        if (mCodec == null) {
            Log.w(TAG, "stop: mCodec==null");
            return;
        }
        debugLog("stop");
        if(mCodecStarted) {
            mCodec.d();
            mCodecStarted = false;
        }
        debugLog("stop END");
    }

    /**
     * Runs the same started-only d() step as stop, then b(). For video it also decrements the
     * debug counter.
     */
    synchronized void release() {
        if (mCodec == null) {
            Log.w(TAG, "release: mCodec==null");
            return;
        }
        debugLog("release");
        if(mCodecStarted) {
            mCodec.d();
            mCodecStarted = false;
        }
        mCodec.b();
        debugLog("release END");

        if (mMimetype.startsWith("video/")) {
           debugLog(" > video decoder count: " + sVideoCodecUsageCounter.decrementAndGet());
        }
    }
}
