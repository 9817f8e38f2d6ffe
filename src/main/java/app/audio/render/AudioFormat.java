/*
 * Holds an output sample rate, sample size in bytes and channel count, defaulting to 48000 Hz,
 * 2-byte samples and stereo.
 */
package app.audio.render;

public class AudioFormat {
    public int sampleRate = 48000;
    public int sampleSize = 2;
    public int channelCount = 2;

    @Override
    public String toString() {
        return "outputSampleRate:" + sampleRate + " outputSampleSize:" + sampleSize +
                " outputChannelCount:" + channelCount;
    }
}
