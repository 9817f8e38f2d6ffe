/*
 * Buffer owner that can be given a ByteBuffer holder and later released.
 */
package app.player.surface;

import app.player.media.BufferOwner;

import java.nio.ByteBuffer;

public interface ReusableBuffer extends BufferOwner {
    void release();

    void setBuffer(BufferHolder<ByteBuffer> container);
}
