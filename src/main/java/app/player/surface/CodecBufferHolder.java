/*
 * Wraps one codec output buffer with its index, and gives the index back to the codec through
 * render or release, asking it to render only for render.
 */
package app.player.surface;

import android.util.Log;

import media.codec.AndroidCodec;

import java.nio.ByteBuffer;

public class CodecBufferHolder implements BufferHolder<ByteBuffer> {

    public AndroidCodec mCodec;
    public ByteBuffer mBuffer;
    public final int mBufferIndex;

    public CodecBufferHolder(AndroidCodec codec, ByteBuffer buffer, int bufferIndex) {

        mCodec = codec;
        mBuffer = buffer;
        mBufferIndex = bufferIndex;
    }

    @Override
    public void render() {
        releaseOutput(true);
    }

    @Override
    public void release() {
        releaseOutput(false);
    }

    @Override
    public String toString() {
        return "CodecBufferHolder [mCodec=" + mCodec
                + ", mBuffer=" + mBuffer
                + ", mBufferIndex=" + mBufferIndex
                + "]";
    }

    /**
     * Only the first call reaches the codec, because clearing mCodec below turns later render or
     * release calls into no-ops.
     */
    public final void releaseOutput(boolean render) {

        final AndroidCodec codec = mCodec;
        if (codec != null) {
            try {
                codec.releaseOutputBuffer(mBufferIndex, render);
            } catch (Throwable e) {
                Log.w(
                        "CodecBufferHolder",
                        "releaseOutputBuffer() failed! Maybe the codec has been released already?",
                        e);
            }
            mCodec = null;
            mBuffer = null;
        }
    }

    @Override
    public ByteBuffer getBuffer() {
        return mBuffer;
    }
}
