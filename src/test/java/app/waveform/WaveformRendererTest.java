/*
 * Tests WaveformRenderer drawing a peak cache into bitmap strips, AudioDecoder turning one decoded
 * frame into a peak, and WaveFormLoader generating and drawing waveforms on Robolectric's shadow
 * codec and extractor. writeCache produces a cache file and device registers a decoder that passes
 * its input straight through. song registers an extractor track for a file. Chain links the
 * loader's steps: a request's start submits generation and its completion submits retrieval, so
 * draw submits one retrieval and polls until bitmaps arrive or an error is counted.
 */
package app.waveform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;

import com.torletro.powerdirector.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaveformRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A peak cache as AudioDecoder writes it: a big-endian sample count, then one byte a peak. */
    private String writeCache(int count) throws Exception {
        File f = tmp.newFile("gain.cache");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The count goes first as four big-endian bytes, most significant byte first.
            out.write(new byte[] {(byte) (count >>> 24), (byte) (count >>> 16), (byte) (count >>> 8), (byte) count});
            for (int i = 0; i < count; i++) {
                // write(int) keeps only the low 8 bits, so peak i holds i * 7 mod 256; peak 255
                // holds 1785 & 0xFF = 249.
                out.write(i * 7);
            }
        }
        return f.getPath();
    }

    @Test
    public void peakCacheIsDrawnInStripsOfAtMost2048Columns() throws Exception {
        String cache = writeCache(5000);
        final List<Bitmap> strips = new ArrayList<>();
        WaveformRenderer renderer = new WaveformRenderer();
        assertTrue(renderer.render(cache, 0, 1, 3000, strips::add));
        // 5000 peaks at 2 a column: 2500 columns, cut into 2048 and 452
        assertEquals(2, strips.size());
        assertEquals(2048, strips.get(0).getWidth());
        assertEquals(452, strips.get(1).getWidth());
        // Every strip is 128 pixels high, whatever the requested width.
        assertEquals(128, strips.get(0).getHeight());
        assertEquals(5000, renderer.sampleCount);
        // samples holds the peaks as read from the cache, so index 255 holds the 249 written by
        // writeCache.
        assertEquals((short) (255 * 7 & 0xFF), renderer.samples[255]);
    }

    @Test
    public void onlyTheRequestedRangeIsDrawnAndAnEndBeforeTheStartMeansTheEnd() throws Exception {
        String cache = writeCache(5000);
        final List<Bitmap> strips = new ArrayList<>();
        // Start 0.5 with an end of 0.25 before it is read as the end of the file: peaks 2500 to
        // 4999, 2500 peaks at 2 a column giving 1250 columns in one strip.
        assertTrue(new WaveformRenderer().render(cache, 0.5, 0.25, 3000, strips::add));
        // peaks 2500..4999 at 2 a column
        assertEquals(1, strips.size());
        assertEquals(1250, strips.get(0).getWidth());
    }

    @Test
    public void missingCacheDrawsNothing() throws Exception {
        final List<Bitmap> strips = new ArrayList<>();
        // A path with no file behind it gives false and no callback.
        assertFalse(new WaveformRenderer().render(new File(tmp.getRoot(), "none").getPath(), 0, 1, 100, strips::add));
        assertEquals(0, strips.size());
    }

    @Test
    public void aLoudFrameIsDecodedToALoudPeak() {
        // The paths are never opened here; only extractSamples is called.
        AudioDecoder decoder = new AudioDecoder("in", "out");
        // One slot, so the single peak fills the waveform and filledCount becomes 1.
        decoder.waveform = new short[1];
        // Starting at the lowest int lets the frame's first sample become the peak.
        decoder.peakValue = Integer.MIN_VALUE;
        // One frame: 144 samples read 16 bytes apart, each 0x4000 (half of full scale), little-endian.
        ByteBuffer buf = ByteBuffer.allocate(144 * 16);
        for (int i = 0; i < buf.capacity(); i += 16) {
            // Byte i + 1 is the high byte of a little-endian sample, so each sample read is 0x4000
            // = 16384, half of 32768.
            buf.put(i + 1, (byte) 0x40);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0 and the whole buffer as size, so extractSamples reads all 144 samples.
        info.set(0, buf.capacity(), 0, 0);
        decoder.extractSamples(info, buf);
        assertEquals(1, decoder.filledCount);
        // Half of full scale lands on index 128 of the 256-entry curve.
        assertEquals(decoder.compressionCurve[128], decoder.waveform[0]);
    }

    /** The timeline's chain: a missing waveform is generated, a generated one is drawn. */
    private static class Chain implements WaveFormRequest.RequestListener {
        final WaveFormLoader loader;
        /**
         * Volatile because the loader's threads write these fields while the test thread polls
         * them.
         */
        volatile boolean generated;
        volatile int errors;
        volatile List<Bitmap> drawn;

        Chain(WaveFormLoader loader) {
            this.loader = loader;
        }

        @Override public void onStarted(WaveFormRequest request) {
            generated = true;
            // A start means there is no waveform yet, so generation is submitted for the same
            // request.
            loader.submitGeneration(request);
        }
        @Override public void onProgress(int percentage) { }
        @Override public void onResult(List<Bitmap> bitmaps) {
            drawn = bitmaps;
        }
        @Override public void onCompleted(WaveFormRequest request) {
            // A finished generation leads to a second retrieval, which reaches onResult with the
            // bitmaps.
            loader.submitRetrieval(request);
        }
        @Override public void onError(int code) {
            errors++;
        }
    }

    /** Storage mounted and the device's MP3 decoder, handing on the samples it is given. */
    private static WaveFormLoader device() {
        // The loader needs external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A decoder for audio/mpeg at 44.1 kHz stereo, matching the format song gives its tracks.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build()).build());
        // The decoder copies each input buffer to its output, so the extractor's bytes come out
        // unchanged as PCM.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        return new WaveFormLoader();
    }

    /** song.mp3 in dir as the device's extractor reads it: 16-bit stereo at 44.1 kHz, of a rising loudness. */
    private static String song(File dir, int seconds) throws Exception {
        File file = new File(dir, "song.mp3");
        // Both calls must succeed, so each song needs a folder that does not exist yet.
        assertTrue(dir.mkdirs() && file.createNewFile());
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        // 176400 bytes a second: 44100 frames × 2 channels × 2 bytes.
        byte[] pcm = new byte[seconds * 176_400];
        for (int i = 1; i < pcm.length; i += 2) {
            // Only odd bytes, the high bytes of little-endian samples, are set, rising from 0
            // toward 127 across the file.
            pcm[i] = (byte) (i * 127L / pcm.length);
        }
        // The track is keyed by the file's path, so two songs of one name in different folders are
        // separate sources.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm);
        return file.getPath();
    }

    private static Chain draw(WaveFormLoader loader, String path, long durationMs) throws Exception {
        Chain chain = new Chain(loader);
        // A request from 0 to durationMs, with the clip's length equal to that span.
        loader.submitRetrieval(new WaveFormRequest(path, 0, durationMs, durationMs, WaveFormRequest.Quality.NORMAL, chain));
        // Polls every 20 ms until bitmaps arrive, an error is counted or 60 s pass.
        for (long end = System.currentTimeMillis() + 60_000; chain.drawn == null && chain.errors == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // A timeout leaves drawn null, which fails the width checks that follow.
        assertEquals(0, chain.errors);
        return chain;
    }

    @Test
    @Config(application = App.class)
    public void twoSongsOfOneNameInTwoFoldersEachGetTheirOwnWaveform() throws Exception {
        WaveFormLoader loader = device();
        Chain first = draw(loader, song(new File(tmp.getRoot(), "trip"), 2), 2000);
        Chain second = draw(loader, song(new File(tmp.getRoot(), "beach"), 1), 1000);
        assertTrue(first.generated);
        // The second song shares the first one's file name, yet it was generated for itself and
        // not taken for the first one's waveform.
        assertTrue(second.generated);
        // One peak a 1152 samples: 153 for two seconds, 76 for one, a column each.
        assertEquals(153, first.drawn.get(0).getWidth());
        // One second of stereo is 88200 samples; 88200 / 1152 = 76.6, which gives 76 columns, just
        // as 176400 / 1152 = 153.1 gives 153.
        assertEquals(76, second.drawn.get(0).getWidth());
    }

    @Test
    @Config(application = App.class)
    public void aClipWithNoSoundFailsItsWaveformAndLeavesNothingMarkedAsGenerating() throws Exception {
        WaveFormLoader loader = device();
        File clip = tmp.newFile("silent.mp4");
        // The clip's only track is video, so there is no audio to decode.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[1024]);
        Chain chain = new Chain(loader);
        Future<Boolean> generation = loader.submitGeneration(new WaveFormRequest(clip.getPath(), 0, 1000, 1000, WaveFormRequest.Quality.NORMAL, chain));
        // The future yields false when generation fails.
        assertFalse(generation.get());
        assertEquals(1, chain.errors);
        // The failed generation must not stay registered under the clip's waveform path, or later
        // requests for it would wait on it.
        assertFalse(loader.isGenerating(WaveFormLoader.getWaveFormPath(clip.getPath())));
    }
}
