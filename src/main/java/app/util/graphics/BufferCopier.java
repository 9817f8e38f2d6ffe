/*
 * Copies bytes starting at a ByteBuffer's position into a new buffer of the same kind (direct or
 * heap) and byte order. By default it copies all remaining bytes, or size bytes after setSize.
 */
package app.util.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 复制一个 ByteBuffer 到新的 ByteBuffer 中，
 * 并确保复制过程中不会干扰原 Buffer 的读取。
 */
public final class BufferCopier {
    public final ByteBuffer source;
    public int size;
    public boolean direct;
    public ByteOrder order;

    /**
     * 作用：初始化相关依赖与内部状态。
     * @param source source 源对象/source 引用
     */
    public BufferCopier(ByteBuffer source) {
        this.source = source;
        direct = source.isDirect();
        size = source.remaining();
        order = source.order();
    }

    public BufferCopier setSize(int size) {
        this.size = size;
        return this;
    }

    /**
     * 作用：复制当前数据到新的对象/缓冲区中。
     * @return 返回 复制结果
     */
    public ByteBuffer copy() {
        ByteBuffer copy = (direct
                ? ByteBuffer.allocateDirect(size)
                : ByteBuffer.allocate(size));
        copy.order(order);
        // Because copyInto restores dest's position, the returned copy is at position 0 and ready
        // to read.
        copyInto(copy);
        return copy;
    }

    public final void copyInto(ByteBuffer dest) {
        int posBegin = source.position();
        int limitBegin = source.limit();
        int destPos = dest.position();
        // The limit is narrowed to position+size so put moves exactly size bytes. For example,
        // position 4 with size 10 copies bytes 4..13. Both positions and the source limit are
        // restored even if this throws.
        try {
            ((Buffer) source).limit(posBegin + size);
            dest.put(source);
        } finally {
            ((Buffer) dest).position(destPos);
            ((Buffer) source).limit(limitBegin).position(posBegin);
        }
    }
}
