// Stand-in for the vendor media SDK's AndroidCodec: a codec with MediaCodec's calls plus the
// vendor's extras. It hands on to android.media.MediaCodec. The vendor's own software codecs
// (names starting "CL.", e.g. "CL.FFmpeg.video") are not part of this replacement: asking for one
// throws UnsupportedOperationException. setOption/setMode are kept but change nothing, and
// waitForIdle returns at once, as no calls are queued here.
package media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class AndroidCodec {
    private final MediaCodec codec;
    private final boolean encoder;
    private boolean surfaceInput = false;
    public int mode = 0;
    public int option = 0;

    private AndroidCodec(MediaCodec codec, boolean encoder) {
        this.codec = codec;
        this.encoder = encoder;
    }

    public static AndroidCodec createDecoderByType(String mime) {
        return createDecoderByType(mime, true);
    }

    /** allowExtra lets the vendor add its own decoders; only the platform's are here. */
    public static AndroidCodec createDecoderByType(String mime, boolean allowExtra) {
        try {
            // As the platform does: the first decoder of the codec list for the type, by its name.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                for (String type : info.isEncoder() ? new String[0] : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        return new AndroidCodec(MediaCodec.createByCodecName(info.getName()), false);
                    }
                }
            }
            return new AndroidCodec(MediaCodec.createDecoderByType(mime), false);
        } catch (IOException e) {
            throw new UncheckedIOException("No decoder for " + mime, e);
        }
    }

    public static AndroidCodec createDecoder(String mime, boolean hardware) {
        return createDecoderByType(mime, !hardware);
    }

    public static AndroidCodec createByCodecName(String name) {
        return createByCodecName(name, false);
    }

    public static AndroidCodec createByCodecName(String name, boolean allowExtra) {
        if (name.startsWith("CL.")) {
            throw new UnsupportedOperationException("Codec not available: " + name);
        }
        try {
            MediaCodec c = MediaCodec.createByCodecName(name);
            return new AndroidCodec(c, c.getCodecInfo().isEncoder());
        } catch (IOException e) {
            throw new UncheckedIOException("No codec " + name, e);
        }
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        codec.configure(format, surface, crypto, flags);
    }

    public Surface createInputSurface() {
        surfaceInput = true;
        return codec.createInputSurface();
    }

    public void start() {
        codec.start();
    }

    public void stop() {
        codec.stop();
    }

    public void flush() {
        codec.flush();
    }

    public void release() {
        codec.release();
    }

    public int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    public void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }

    public ByteBuffer[] getOutputBuffers() {
        return codec.getOutputBuffers();
    }

    public MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public String getName() {
        return codec.getName();
    }

    public void signalEndOfInputStream() {
        codec.signalEndOfInputStream();
    }

    /** Ends the input: through the input surface if there is one, else with an empty EOS buffer. */
    public void signalEndOfStream() {
        if (surfaceInput) {
            codec.signalEndOfInputStream();
            return;
        }
        int index = codec.dequeueInputBuffer(0);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void waitForIdle(long timeoutUs) {
    }

    public boolean supportsSurfaceOutput() {
        return !encoder;
    }

    public boolean isSoftware() {
        if (Build.VERSION.SDK_INT >= 29) {
            return codec.getCodecInfo().isSoftwareOnly();
        }
        String name = codec.getName();
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }
}
