package media.playback;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A media sample is a buffer segment extracted from a track of a media source.
 * This holds media data with its additional information such as size, offset, presentationTimeUs, flags,
 * etc. about samples.
 */
public abstract class MediaSample {
    /**
     * EMPTY has no bufferInfo, so hasInfo() and isEndOfStream() are both false for it.
     */
    public static final MediaSample EMPTY = new EmptySample();

    /**
     * Shared by every placeholder, so it must not be modified. Offset, size and time are all -1.
     */
    public static final MediaCodec.BufferInfo END_OF_STREAM_INFO = new MediaCodec.BufferInfo();
    static {
        END_OF_STREAM_INFO.set(-1, -1, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * The meta-data that contains timestamp and size of this sample.
     */
    public final MediaCodec.BufferInfo bufferInfo;

    /** The output buffer index, or -10 when there is none. */
    public int index;

    public MediaSample(MediaCodec.BufferInfo bufferInfo, int index) {
        this.bufferInfo = bufferInfo;
        this.index = index;
    }

    /**
     * Wrap data and information into a media sample.
     *
     * @param type        The track type to indicate which type the input represents.
     * @param bufferInfo  MediaCodec.BufferInfo The {@link MediaCodec.BufferInfo}  that is the samples attribute.
     * @param outputIndex The output index in decoder.
     * @param outputData  The output data
     * @return The media sample.
     * @throws IllegalArgumentException if the sample type is not supported.
     */
    public static MediaSample wrap(MediaFactory.SampleType type, MediaCodec.BufferInfo bufferInfo,
                            int outputIndex, ByteBuffer outputData) {
        switch (type) {
            case VIDEO: return createVideoSample(bufferInfo, outputIndex, outputData);
            case AUDIO: return createAudioSample(bufferInfo, outputIndex, outputData);
            default: throw new IllegalArgumentException("Unsupported sample type: " + type);
        }
    }

    public static VideoSample createVideoSample(MediaCodec.BufferInfo bufferInfo, int outputIndex,
                                         ByteBuffer outputData) {
        return new VideoSample(bufferInfo, outputIndex, outputData);
    }

    public static AudioSample createAudioSample(MediaCodec.BufferInfo bufferInfo, int outputIndex,
                                         ByteBuffer outputData) {
        // Audio bytes are copied out, so the sample does not depend on the decoder buffer after
        // that buffer is released.
        return new AudioSample(bufferInfo, outputIndex, readBytes(outputData, bufferInfo));
    }

    public static MediaSample createPlaceholder(MediaFactory.SampleType type) {
        switch (type) {
            // Placeholders have index -10 and no data: hasData() is false and isEndOfStream() is
            // true.
            case VIDEO: return new VideoSample(END_OF_STREAM_INFO, -10, null);
            case AUDIO: return new AudioSample(END_OF_STREAM_INFO, -10, null);
            default: throw new IllegalArgumentException("Unsupported sample type: " + type);
        }
    }

    public static byte[] readBytes(ByteBuffer output, MediaCodec.BufferInfo bufferInfo) {
        // Reads size bytes from the buffer's current position and advances it. Fewer remaining
        // bytes throw BufferUnderflowException.
        byte[] data = new byte[bufferInfo.size];
        output.get(data, 0, data.length);
        return data;
    }

    public boolean isEndOfStream() {
        return hasInfo() && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    /**
     * @return the index of the output buffer in the decoder
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Invalidate the buffer index.
     */
    public final void invalidate() {
        // -10 is the same "no buffer" marker that placeholders and EMPTY use.
        index = -10;
    }

    public final boolean hasInfo() {
        return bufferInfo != null;
    }

    /** Whether the sample contains valid data. */
    public abstract boolean hasData();

    /**
     * Video media sample that holds a decoder buffer index, its information and the output buffer.
     */
    public static class VideoSample extends MediaSample {

        /**
         * The buffer passed in is kept as is; it is not copied.
         */
        public final ByteBuffer buffer;

        public VideoSample(MediaCodec.BufferInfo info, int outputIndex, ByteBuffer outputData) {
            super(info, outputIndex);
            this.buffer = outputData;
        }

        @Override public boolean hasData() {
            return buffer != null;
        }
    }

    /**
     * Audio media sample that holds data directly in memory.
     */
    public static class AudioSample extends MediaSample {

        public final byte[] data;
        public String label = null;

        public AudioSample(MediaCodec.BufferInfo info, int outputIndex, byte[] outputData) {
            super(info, outputIndex);
            this.data = outputData;
        }

        public int getSize() {
            return data == null ? 0 : data.length;
        }

        @Override public boolean hasData() {
            return data != null;
        }
    }

    private static class EmptySample extends MediaSample {

        public EmptySample() {
            super(null, -10);
        }

        @Override public boolean hasData() {
            return false;
        }
    }
}
