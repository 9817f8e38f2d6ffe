/*
 * Tests GifDecoder: writeGif builds a small two-frame looping GIF byte by byte, and the tests load
 * it at full size and scaled. They also check that data which is not a GIF fails to load and that
 * the same decoder, released after a failed load, loads again.
 */
package com.torletro.cesar.media.animationGIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 7x5 GIF89a, looping, with two frames of 20 and 0 centiseconds. */
    private String writeGif() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("GIF89a".getBytes("US-ASCII"));
        b.write(new byte[] {7, 0, 5, 0, (byte) 0x80, 1, 0});           // size, 2-colour table, bg 1
        b.write(new byte[] {0, 0, 0, (byte) 0xFF, 0, 0});               // black, red
        b.write(new byte[] {0x21, (byte) 0xFF, 11});
        b.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A loop count of 0, which getLoopCount reports as 0.
        b.write(new byte[] {3, 1, 0, 0, 0});                            // loop forever
        for (int delay : new int[] {20, 0}) {
            // Each frame's graphic control extension carries its delay in centiseconds: 20, then
            // 0.
            b.write(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) delay, 0, 0, 0});
            b.write(new byte[] {0x2C, 0, 0, 0, 0, 7, 0, 5, 0, 0});      // descriptor, no local table
            b.write(new byte[] {2, 2, 0x4C, 0x01, 0});                  // LZW data
        }
        b.write(0x3B);
        File f = tmp.newFile("small.gif");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.toByteArray());
        }
        return f.getPath();
    }

    @Test
    public void loadReportsSizeFramesAndDelays() throws IOException {
        GifDecoder decoder = new GifDecoder();
        assertTrue(decoder.loadPath(writeGif()));
        assertEquals(7, decoder.getWidth());
        assertEquals(5, decoder.getHeight());
        assertEquals(2, decoder.getFrameCount());
        // 0 is the looping count written into the file.
        assertEquals(0, decoder.getLoopCount());
        // 20 cs is 200 ms; a frame without delay plays 100 ms
        assertEquals(200_000L, decoder.getFrameDuration(0));
        assertEquals(100_000L, decoder.getFrameDuration(3));
        // 200000 for the first frame plus 100000 for the frame without delay.
        assertEquals(300_000L, decoder.getTotalDuration());
        Bitmap frame = decoder.getFrame(1);
        assertEquals(7, frame.getWidth());
        assertEquals(5, frame.getHeight());
        decoder.release();
    }

    @Test
    public void scaledLoadShrinksTheLongSideToEvenSizes() throws IOException {
        GifDecoder decoder = new GifDecoder();
        // The long side, 7, is scaled to 4.
        assertTrue(decoder.loadScaled(writeGif(), 4));
        // The unscaled width is kept apart from the scaled size.
        assertEquals(7, decoder.originalWidth);
        // scale 4/7: 7 -> 4, 5 -> 2 (rounded down to even)
        assertEquals(4, decoder.getWidth());
        // 5 × 4 / 7 = 2.86, taken down to the even number 2.
        assertEquals(2, decoder.getHeight());
        Bitmap frame = decoder.getFrame(0);
        assertEquals(4, frame.getWidth());
        assertEquals(2, frame.getHeight());
        decoder.release();
    }

    @Test
    public void fileThatIsNotAGifFailsToLoad() throws IOException {
        File f = tmp.newFile("text.gif");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("not an image".getBytes("US-ASCII"));
        }
        // Text in place of a GIF makes loadPath return false.
        assertFalse(new GifDecoder().loadPath(f.getPath()));
    }

    @Test
    public void failedLoadThenReleaseAndReload() throws IOException {
        File f = tmp.newFile("broken.gif");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("not an image".getBytes("US-ASCII"));
        }
        GifDecoder decoder = new GifDecoder();
        assertFalse(decoder.loadPath(f.getPath()));
        // as a playback session does after a failed load
        decoder.release();
        assertTrue(decoder.loadPath(writeGif()));
        assertEquals(2, decoder.getFrameCount());
        decoder.release();
    }
}
