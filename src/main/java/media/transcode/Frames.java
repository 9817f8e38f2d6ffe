package media.transcode;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The frames Transcoder hands between its stages: decoded frames read from a DecodedFrameQueue,
 * and encoded frames that name an encoder output buffer waiting for the muxer.
 */
public class Frames {

    /** A decoded frame. getData gives a view from position 0 over exactly the frame's bytes. */
    public static class DecodedFrame {
        public final ByteBuffer data;
        public final long presentationTimeUs;
        public final long durationUs;
        public final int flags;

        public DecodedFrame(ByteBuffer data, long presentationTimeUs, long durationUs, int flags) {
            this.data = data;
            this.presentationTimeUs = presentationTimeUs;
            this.durationUs = durationUs;
            this.flags = flags;
        }

        public ByteBuffer getData() {
            return data.duplicate();
        }
    }

    /** An encoder output buffer index with the buffer info it came with. */
    public static class EncodedFrame {
        public final int bufferIndex;
        public final int offset;
        public final int size;
        public final long presentationTimeUs;
        public final int flags;

        public EncodedFrame(int bufferIndex, MediaCodec.BufferInfo info) {
            this.bufferIndex = bufferIndex;
            this.offset = info.offset;
            this.size = info.size;
            this.presentationTimeUs = info.presentationTimeUs;
            this.flags = info.flags;
        }
    }

    public static class VideoEncodedFrame extends EncodedFrame {
        public VideoEncodedFrame(int bufferIndex, MediaCodec.BufferInfo info) {
            super(bufferIndex, info);
        }
    }

    public static class AudioEncodedFrame extends EncodedFrame {
        public AudioEncodedFrame(int bufferIndex, MediaCodec.BufferInfo info) {
            super(bufferIndex, info);
        }
    }
}
