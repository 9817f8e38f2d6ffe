package app.audio.render;

import java.nio.ByteBuffer;

/**
 * Byte buffer whose read and write offset is kept in position, not in the ByteBuffer's own
 * position. capacity mirrors the allocated size.
 */
public class DirectBuffer {
    public ByteBuffer buffer = null;
    public int position = 0;
    public int capacity = 0;

    public int flags = 0;
    public long timestamp = 0;
    public boolean finished = false;
    public boolean ready = false;

    public DirectBuffer(int capacity) {
        allocate(capacity);
    }

    public DirectBuffer() {
    }

    /**
     * Replaces any earlier buffer, so previous contents are dropped and position restarts at 0.
     */
    public void allocate(int capacity) {
        // Array-backed as on Android, where getArray and the audio track read its array.
        this.buffer = ByteBuffer.allocate(capacity);
        this.position = 0;
        this.capacity = capacity;
    }

    public void advance(int size) {
        this.position += size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    final public byte[] getArray() {
        return (null != buffer) ? buffer.array() : null;
    }

    public int remaining() {
        return capacity - position;
    }

    public int getCapacity() {
        return capacity;
    }

    public int arrayPosition() {
        return buffer.arrayOffset() + position;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Reads from the source's current position and leaves the source's position unchanged.
     */
    public void appendFrom(DirectBuffer srcBuffer, int size) {
        append(srcBuffer.getArray(), srcBuffer.arrayPosition(), size);
    }

    /**
     * Writes data into the buffer at the current position.
     * @param src           the array in which the data is present
     * @param startPosition the location from where the data is coming
     * @param size          the size of the byte buffer being passed
     */
    public void append(byte[] src, int startPosition, int size) {
        int remaining = src.length - startPosition;
        if (size > remaining)
            throw new IllegalArgumentException("Size " + size + " exceeded over " + remaining);

        if (startPosition < 0 || startPosition > src.length) {
            throw new ArrayIndexOutOfBoundsException(
                    "Unexpected value of " + startPosition + "/" + src.length);
        }

        // A new buffer is allocated only when the space after position is below size. The bytes
        // before position are copied into it and position is kept.
        if (buffer == null || capacity - position < size) {
            ByteBuffer old = buffer;
            int kept = (old == null) ? 0 : position;
            allocate(kept + size);
            if (old != null) {
                System.arraycopy(old.array(), old.arrayOffset(), buffer.array(),
                        buffer.arrayOffset(), kept);
                position = kept;
            }
        }

        System.arraycopy(src, startPosition, buffer.array(), buffer.arrayOffset() + position,
                size);
        position += size;
    }

    /**
     * Fills the remaining space of the buffer with the given value.
     * @param val (Byte) value to fill.
     */
    public void fill(byte val) {
        byte[] buf = buffer.array();
        int remain = capacity - position;

        // Writes from position up to capacity and leaves position equal to capacity, so
        // remaining() becomes 0.
        int from = arrayPosition();
        for (int i = 0; i < remain; i++) {
            buf[from + i] = val;
        }

        position += remain;
    }
}
