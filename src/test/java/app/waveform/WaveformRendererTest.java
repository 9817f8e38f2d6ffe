package app.waveform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaCodec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaveformRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A peak cache as AudioDecoder writes it: a big-endian sample count, then one byte a peak. */
    private String writeCache(int count) throws Exception {
        File f = tmp.newFile("gain.cache");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {(byte) (count >>> 24), (byte) (count >>> 16), (byte) (count >>> 8), (byte) count});
            for (int i = 0; i < count; i++) {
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
        assertEquals(128, strips.get(0).getHeight());
        assertEquals(5000, renderer.sampleCount);
        assertEquals((short) (255 * 7 & 0xFF), renderer.samples[255]);
    }

    @Test
    public void onlyTheRequestedRangeIsDrawnAndAnEndBeforeTheStartMeansTheEnd() throws Exception {
        String cache = writeCache(5000);
        final List<Bitmap> strips = new ArrayList<>();
        assertTrue(new WaveformRenderer().render(cache, 0.5, 0.25, 3000, strips::add));
        // peaks 2500..4999 at 2 a column
        assertEquals(1, strips.size());
        assertEquals(1250, strips.get(0).getWidth());
    }

    @Test
    public void missingCacheDrawsNothing() throws Exception {
        final List<Bitmap> strips = new ArrayList<>();
        assertFalse(new WaveformRenderer().render(new File(tmp.getRoot(), "none").getPath(), 0, 1, 100, strips::add));
        assertEquals(0, strips.size());
    }

    @Test
    public void aLoudFrameIsDecodedToALoudPeak() {
        AudioDecoder decoder = new AudioDecoder("in", "out");
        decoder.waveform = new short[1];
        decoder.peakValue = Integer.MIN_VALUE;
        // One frame: 144 samples read 16 bytes apart, each 0x4000 (half of full scale), little-endian.
        ByteBuffer buf = ByteBuffer.allocate(144 * 16);
        for (int i = 0; i < buf.capacity(); i += 16) {
            buf.put(i + 1, (byte) 0x40);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, buf.capacity(), 0, 0);
        decoder.extractSamples(info, buf);
        assertEquals(1, decoder.filledCount);
        assertEquals(decoder.compressionCurve[128], decoder.waveform[0]);
    }
}
