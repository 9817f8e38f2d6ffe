// Stand-in for the vendor media SDK's MediaMuxerWrapper: a muxer behind the Muxer and SampleWriter
// interfaces. Both factories hand on to android.media.MediaMuxer (the vendor's software muxer is
// not part of this replacement).
package media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaMuxerWrapper {
    public interface Muxer {
        void setOrientationHint(int degrees);

        void start();

        int addTrack(MediaFormat format);

        void stop();

        void release();
    }

    public interface SampleWriter {
        void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);
    }

    private final MediaMuxer muxer;

    private MediaMuxerWrapper(String path, int format) {
        try {
            muxer = new MediaMuxer(path, format);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create muxer for " + path, e);
        }
    }

    /** format is a MediaMuxer.OutputFormat value. */
    public static MediaMuxerWrapper create(String path, int format) {
        return new MediaMuxerWrapper(path, format);
    }

    public static MediaMuxerWrapper createSoftware(String path, int format) {
        return new MediaMuxerWrapper(path, format);
    }

    public void setOrientationHint(int degrees) {
        muxer.setOrientationHint(degrees);
    }

    public void start() {
        muxer.start();
    }

    public int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }

    public void stop() {
        muxer.stop();
    }

    public void release() {
        muxer.release();
    }
}
