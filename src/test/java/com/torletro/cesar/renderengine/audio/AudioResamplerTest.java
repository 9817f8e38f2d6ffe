/*
 * Tests AudioResampler converting 16-bit mono PCM at 8 kHz into 16-bit stereo at 16 kHz. The
 * formats are set before init; estimateOutputSize gives the output buffer's size, run returns the
 * number of bytes written, and release leaves mInstance at 0.
 */
package com.torletro.cesar.renderengine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioResamplerTest {

    private static byte[] pcm16(int... samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian: the low byte first, then the high byte; the shift keeps the sign of
            // negative samples.
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }

    @Test
    public void doublesTheRateAndSpreadsMonoOverTwoChannels() {
        AudioResampler resampler = new AudioResampler();
        resampler.setInFrequency(8000);
        resampler.setInChannels(1);
        resampler.setInBytesPerSample(2);
        resampler.setOutFrequency(16000);
        resampler.setOutChannels(2);
        resampler.setOutBytesPerSample(2);
        resampler.init();

        byte[] in = pcm16(0, 1000, 2000, 3000);
        // The buffer is sized from estimateOutputSize, which may be larger than what run writes.
        byte[] out = new byte[resampler.estimateOutputSize(in.length)];
        int written = resampler.run(in, in.length, out);
        resampler.release();

        // 4 input frames give 7 output frames, each sample linearly between its neighbours
        assertTrue(written <= out.length);
        // Between each pair of input samples one midpoint is added, 0, 500, 1000 and so on, with
        // none after the last, giving 7 frames from 4, each copied to both channels.
        byte[] expected = pcm16(0, 0, 500, 500, 1000, 1000, 1500, 1500, 2000, 2000, 2500, 2500, 3000, 3000);
        assertEquals(expected.length, written);
        for (int i = 0; i < written; i++) {
            assertEquals("byte " + i, expected[i], out[i]);
        }
        // 0 shows that release let go of the native instance.
        assertEquals(0, resampler.mInstance);
    }
}
