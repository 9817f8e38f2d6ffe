package media.transcode;

import java.nio.ByteBuffer;

/**
 * The samples ClipDecoder moves around: compressed samples waiting for a decoder input buffer, and
 * decoded output copied out of the decoder before its buffer is released.
 */
public class Frame {

    /**
     * A compressed sample read from the extractor into its own buffer, sized like the decoder's
     * input buffers. A negative timeUs marks end of stream.
     */
    public static class BufferSample {
        public final ByteBuffer data;
        public int size;
        public long timeUs;
        public int flags;

        public BufferSample(ByteBuffer like) {
            this.data = like.isDirect() ? ByteBuffer.allocateDirect(like.capacity()) : ByteBuffer.allocate(like.capacity());
        }
    }

    /**
     * A decoded sample. The bytes from offset to offset + size are copied, so the codec's output
     * buffer can be released at once.
     */
    public static class OutputSample extends Frames.DecodedFrame {
        public OutputSample(ByteBuffer buffer, int offset, int size, long presentationTimeUs, int flags, long durationUs) {
            super(copy(buffer, offset, size), presentationTimeUs, durationUs, flags);
        }

        public static ByteBuffer copy(ByteBuffer buffer, int offset, int size) {
            ByteBuffer src = buffer.duplicate();
            src.limit(offset + size);
            src.position(offset);
            ByteBuffer out = ByteBuffer.allocate(size);
            out.put(src);
            out.flip();
            return out;
        }
    }
}
