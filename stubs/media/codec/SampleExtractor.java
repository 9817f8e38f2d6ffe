// Stand-in for the vendor media SDK's SampleExtractor (its own demuxers, FFmpeg among them): every
// factory here hands on to android.media.MediaExtractor, which reads the source's tracks and samples.
package media.codec;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class SampleExtractor {
    private final MediaExtractor extractor = new MediaExtractor();

    private SampleExtractor(MediaSource source) {
        try {
            if (source.path != null) {
                extractor.setDataSource(source.path);
            } else {
                extractor.setDataSource(source.fd, source.offset, source.length);
            }
        } catch (IOException e) {
            extractor.release();
            throw new UncheckedIOException("Cannot open " + source, e);
        }
    }

    public static SampleExtractor create(MediaSource source) {
        return new SampleExtractor(source);
    }

    public static SampleExtractor open(MediaSource source) {
        return new SampleExtractor(source);
    }

    /** The vendor's second extractor; the platform one serves here too. */
    public static SampleExtractor openFallback(MediaSource source) {
        return new SampleExtractor(source);
    }

    public static SampleExtractor createExtra(MediaSource source) {
        return new SampleExtractor(source);
    }

    public static SampleExtractor createNative(MediaSource source) {
        return new SampleExtractor(source);
    }

    public static SampleExtractor createVideoExtractor(MediaSource source) {
        return new SampleExtractor(source);
    }

    public static SampleExtractor createFallbackExtractor(MediaSource source) {
        return new SampleExtractor(source);
    }

    public int getTrackCount() {
        return extractor.getTrackCount();
    }

    public MediaFormat getTrackFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    public MediaFormat getFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    public void selectTrack(int index) {
        extractor.selectTrack(index);
    }

    public void unselectTrack(int index) {
        extractor.unselectTrack(index);
    }

    public int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    public boolean advance() {
        return extractor.advance();
    }

    /** Moves on to the next sample, as its caller's log says ("advanced"); false at the end. */
    public boolean hasSampleAvailable() {
        return extractor.advance();
    }

    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public int getSampleFlags() {
        return extractor.getSampleFlags();
    }

    public int getSampleTrackIndex() {
        return extractor.getSampleTrackIndex();
    }

    public void seekTo(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
    }

    public void release() {
        extractor.release();
    }
}
