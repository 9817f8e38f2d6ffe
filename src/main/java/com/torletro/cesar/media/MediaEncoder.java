/*
 * Wraps one encoder codec for a single audio or video track: the constructor tries each encoder
 * listed for the MIME type until one accepts the format, and start() then fetches the input and
 * output buffer arrays that the buffer methods index into. Video input arrives either through the
 * Surface from createInputSurface() or, below API 18, through encodeCurrentFrameBuffer(), which
 * reads the GL frame buffer and converts its RGBA pixels into the chosen YUV layout. Callers pair
 * dequeueInputBuffer() with queueInputBuffer(), and poll drainEncoder() for output, passing each
 * non-negative index to getOutputBuffer() and then to releaseOutputBuffer().
 */
package com.torletro.cesar.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.torletro.media.a.e;
import com.torletro.media.a_2;
import com.torletro.media.b_2;
import com.torletro.media.f;
import com.torletro.media.video.ColorConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaEncoder {
    private final static String TAG = "MediaEncoder";
    private final static boolean DEBUG_LOG = false;
    private final static boolean DEBUG_LOG_BUFFER = false;

    // TIMEOUT_USEC, unit: microseconds for MediaCodec's timeout parameters
    private final int TIMEOUT_USEC = 1000;

    /**
     * API 18 is the level at which MediaCodec can supply an input Surface; below it, video frames
     * have to be converted and copied into input buffers by hand.
     */
    private final static boolean HAVE_INPUT_SURFACE = Build.VERSION.SDK_INT >= 18; // JELLY_BEAN_MR2

    /**
     * Zero, like mInputFrameSize, and the converter and pixel buffer are null, unless the
     * constructor took the color-conversion path.
     */
    private final int mInputColorFormat;
    private final boolean mIsVideo;
    private final String mMimeType;
    private a_2 mCodec;
    private final ColorConverter mColorConverter;
    private final ByteBuffer mPixelBuffer;
    private final int mInputFrameSize;

    private Surface mInputSurface;

    private MediaFormat mOutputFormat;

    // ByteBuffer Arrays
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;

    /**
     * Volatile so that encodeCurrentFrameBuffer(), which is not synchronized, sees start() and
     * stop() made on other threads.
     */
    private volatile boolean mStart;

    MediaEncoder(MediaFormat format) throws IOException {
        mMimeType = format.getString(MediaFormat.KEY_MIME);
        mIsVideo = mMimeType.startsWith("video/");

        // Color conversion is needed only for video on devices without an input Surface; audio and
        // Surface-fed video use the format as given.
        final boolean convertColor = !HAVE_INPUT_SURFACE && mIsVideo;

        debugLog("Mimetype:" + mMimeType + " Format:" + format);
        // Find Encoder
        for (MediaCodecInfo mediaCodecInfo : CodecUtil.getEncodersForType(mMimeType)) {
            // Candidates are tried in list order and the first whose setup does not throw is kept;
            // any Throwable releases the half-built codec and moves on to the next one.
            try {
                if (convertColor) {
                    // Set Color Format
                    MediaCodecInfo.CodecCapabilities caps = mediaCodecInfo.getCapabilitiesForType(mMimeType);
                    // Picks the first planar or semi-planar YUV 4:2:0 format the encoder reports
                    // and writes it into the caller's format object; if none is listed, the format
                    // keeps the color format it already held.
                    for (int colorFormat : caps.colorFormats) {
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                            break;
                        }
                    }
                }

                mCodec = a_2.b(mediaCodecInfo.getName());
                mCodec.a(format, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                if (convertColor) {
                    mCodec.c = 3;
                }

                debugLog("Successed to use encoder: " + mediaCodecInfo.getName());
                break;
            } catch (Throwable t) {
                Log.w(TAG, "Failed to use encoder: " + mediaCodecInfo.getName());
                if (mCodec != null) {
                    mCodec.b();
                    mCodec = null;
                }
            }
        }

        // Reached with a null codec when the list is empty or every candidate threw.
        if (mCodec == null) {
            Log.e(TAG, "No supported encoder: Mimetype:" + mMimeType + " Format:" + format);
            throw new IOException("No supported encoder: Mimetype:" + mMimeType + " Format:" + format);
        }

        if (convertColor) {
            final int width = format.getInteger(MediaFormat.KEY_WIDTH);
            final int height = format.getInteger(MediaFormat.KEY_HEIGHT);

            // Reads back whatever the search loop last wrote into format, which for the encoder
            // that succeeded is its matching YUV format if it listed one.
            mInputColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            mInputFrameSize = e.a(mInputColorFormat, width, height);
            // 2130741384: RGBA pixels as read back from the frame buffer
            mColorConverter = ColorConverter.a(2130741384, mInputColorFormat);
            // Sized from the configured width and height, so encodeCurrentFrameBuffer() must not
            // be asked to read a larger frame.
            mPixelBuffer = ByteBuffer.allocateDirect(e.a(2130741384, width, height)).order(ByteOrder.nativeOrder());
        } else {
            mInputColorFormat = 0;
            mInputFrameSize = 0;
            mColorConverter = null;
            mPixelBuffer = null;
        }
    }

    private void debugLog(String text) {
        if (DEBUG_LOG) Log.i(TAG, text);
    }

    private void debugLogBuffer(String text) {
        if (DEBUG_LOG_BUFFER) Log.i(TAG, text);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    synchronized Surface createInputSurface() {
        // Returns null for audio or below API 18; otherwise the first call creates the Surface and
        // later calls return the same one.
        if (!HAVE_INPUT_SURFACE || !mIsVideo)
            return null;

        debugLog("createInputSurface");
        if (mInputSurface == null) {
            Surface surface = ((f) mCodec.a).a();
            mCodec.d = true;
            mInputSurface = surface;
        }
        return mInputSurface;
    }

    synchronized void flush() {
        debugLog("flush");
        mCodec.e();
        debugLog("flush End");
    }

    synchronized void start() {
        debugLog("start");

        // Cleared so that after a restart drainEncoder() can signal end of input again.
        mEndOfStream = false;

        // Start Encoder
        if (!mStart)
            mCodec.c();

        // Fetched once the codec has started and cached; drainEncoder() refreshes the output array
        // when the codec reports it changed.
        mInputBuffers = mCodec.e;
        mOutputBuffers = mCodec.f;
        mStart = true;

        debugLog("start END");
    }

    synchronized void stop() {
        debugLog("stop");
        mCodec.d();
        mStart = false;
        debugLog("stop END");
    }

    /**
     * Stops first if still running, then releases the Surface, codec and converter; the fields
     * keep their references afterwards.
     */
    synchronized void release() {
        debugLog("release");

        // Stop encoder
        if (mStart)
            stop();

        // Release inputSurface
        if (mInputSurface != null)
            mInputSurface.release();

        // release encoder
        mCodec.b();

        // Release ColorConverter
        if (mColorConverter != null)
            mColorConverter.release();

        debugLog("release END");
    }

    private boolean mEndOfStream;

    synchronized int drainEncoder(MediaCodec.BufferInfo info, boolean endOfStream) {
        debugLogBuffer("drainEncoder(" + endOfStream + ")");

        // Latches the first end-of-stream request, so a Surface-fed encoder is told of end of
        // input only once, however often the caller passes true.
        if (!mEndOfStream && endOfStream) {
            mEndOfStream = endOfStream;

            if (mInputSurface != null) {
                debugLogBuffer("sending EOS to encoder");
                signalEndOfInputStream();
            }
        }

        // Get output from Encoder by ByteBuffer
        final int encoderStatus = mCodec.a(info, TIMEOUT_USEC);
        // With TIMEOUT_USEC at 1000, each poll waits at most 1 ms. The status is returned
        // unchanged: negative values are info codes, and a non-negative value is an output buffer
        // index that the caller must hand back through releaseOutputBuffer().
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
            debugLogBuffer("drainEncoder: try again...");
            if (endOfStream) {
                debugLogBuffer("no output available, spinning to await EOS");
            }
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // not expected for an encoder
            mOutputBuffers = mCodec.f;

        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // should happen before receiving buffers, and should only happen once
            mOutputFormat = mCodec.f();
            // Cached so getOutputFormat() can return it once the caller sees this status.
            debugLog("encoder output format changed: " + mOutputFormat);

        } else if (encoderStatus < 0) {
            Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            // let's ignore it
        }

        return encoderStatus;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void signalEndOfInputStream() {
        if (mCodec.b instanceof b_2) {
            ((b_2) mCodec.b).a(a_2.b(2000000L));
        }
        if (HAVE_INPUT_SURFACE)
            ((f) mCodec.a).a_();
    }

    synchronized MediaFormat getOutputFormat() {
        return mOutputFormat;
    }

    synchronized ByteBuffer getOutputBuffer(int index) {
        // Negative values are status codes, not buffer indexes, so no buffer is returned for them.
        if (index < 0)
            return null;
        return mOutputBuffers[index];
    }

    synchronized void releaseOutputBuffer(int index) {
        if (index >= 0) {
            debugLogBuffer("releaseOutputBuffer:" + index);
            // Clearing resets position and limit before the buffer goes back to the codec; a null
            // slot is skipped.
            if (mOutputBuffers[index] != null)
                mOutputBuffers[index].clear();
            mCodec.a(index, false);
        }
    }

    private int mCurrentInputBufferIndex;

    synchronized ByteBuffer dequeueInputBuffer() {
        debugLogBuffer("dequeueInputBuffer");

        ByteBuffer inputBuffer = null;
        // The index is kept for queueInputBuffer(), so each dequeue must be followed by its queue
        // before the next dequeue; a negative index, meaning no buffer came within 1 ms, yields
        // null.
        mCurrentInputBufferIndex = mCodec.a((long) TIMEOUT_USEC);
        if (mCurrentInputBufferIndex >= 0) {
            inputBuffer = mInputBuffers[mCurrentInputBufferIndex];
            // clear() sets position to 0 and limit to capacity, so the caller writes from the
            // start of the buffer.
            inputBuffer.clear();
        }

        return inputBuffer;
    }

    synchronized void queueInputBuffer(int size, long presentationTimeUs, int flags) {
        debugLogBuffer("queueInputBuffer");
        // Queues from offset 0 of the most recently dequeued buffer.
        mCodec.a(mCurrentInputBufferIndex, 0, size, presentationTimeUs, flags);
    }

    public int getInputColorFormat() {
        return mInputColorFormat;
    }

    /**
     * Reads the current frame buffer and sends it to the encoder input.
     * Must be called in an OpenGL context.
     */
    void encodeCurrentFrameBuffer(int width, int height, long presentationTimeUs) {
        // Skips when a Surface feeds the encoder; the rest relies on the pixel buffer and
        // converter, which the constructor creates only on the color-conversion path.
        if (mInputSurface != null) {
            debugLogBuffer("encodeCurrentFrameBuffer: getInputSurface() in use!");
            return;
        }

        if (!mStart) {
            debugLogBuffer("encodeCurrentFrameBuffer: The encoder is not started!");
            return;
        }

        debugLogBuffer("encodeCurrentFrameBuffer");

        // Read Pixels
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        // At 4 bytes per RGBA pixel every row is a multiple of 4 bytes, so this pack alignment
        // adds no row padding and the pixels fill mPixelBuffer tightly, starting at the
        // bottom-left of the frame buffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);

        // Color Convert to InputColorFormat
        final int index = mCodec.a(-1L);
        // When no input buffer is obtained, the frame is dropped after logging and not retried.
        if (index < 0) {
            Log.e(TAG, "Could not dequeue video encoder input buffer.");
        } else {
            // The converted frame is queued with the size computed from the configured dimensions,
            // not from the width and height passed here.
            mColorConverter.a(mPixelBuffer, mInputBuffers[index], width, height);

            // Queue InputBuffer
            mCodec.a(index, mInputBuffers[index].position(), mInputFrameSize, presentationTimeUs, 0);
        }
    }
}
