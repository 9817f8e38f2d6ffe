package media.playback;

import android.util.Log;

/**
 * The basic output format for the clip mixing
 */
public class EncodingFormat {

    /**
     * The video mime type
     */
    public final String VIDEO_MIME = "video/avc";

    /**
     * The minimum number of audio channels.
     */
    public final int MIN_CHANNELS = 1;

    /**
     * The audio mime type
     */
    public final String AUDIO_MIME = "audio/mp4a-latm";

    /**
     * The minimum audio sample rate.
     */
    public final int MIN_SAMPLE_RATE = 8000;

    /**
     * The maximum audio sample rate.
     */
    public final int MAX_SAMPLE_RATE = 48000;

    /**
     * The default bit rate.
     */
    public final int DEFAULT_BITRATE = 128000;

    public int width;
    public int height;
    public int frameRate;
    public int sampleRate;
    public int channelCount;

    /**
     * The output path
     */
    public String path;

    /**
     * The video bit rate
     */
    public int bitrate;

    public final boolean hasAudio;

    /**
     * Creates a new encoding format, setting video and audio format
     * @param width       Video width
     * @param height      Video height
     * @param frameRate   Video frame rate
     * @param sampleRate  Audio sample rate
     * @param channelCount Number of channels in the audio
     * @param path      Path of the file for output
     * @param hasAudio Whether audio is included in the output
     */
    public EncodingFormat(int width, int height, int frameRate, int bitrate,
                   int sampleRate, int channelCount,
                   String path,
                   boolean hasAudio) {

        // Clamps the rate to 8000–48000 Hz: 96000 becomes 48000 and 4000 becomes 8000. The
        // instance constants are set before this body runs.
        if(sampleRate < MIN_SAMPLE_RATE){
            Log.w("ProductioNFormat","Audio Sample rate is 8 to 48kHz");
            sampleRate = MIN_SAMPLE_RATE;
        }

        if(sampleRate > MAX_SAMPLE_RATE){
            Log.w("ProductioNFormat","Audio Sample rate is 8 to 48kHz");
            sampleRate = MAX_SAMPLE_RATE;
        }

        // Values above 2 become 2. Values below MIN_CHANNELS are not raised.
        if(channelCount > 2){
            Log.w("ProductioNFormat","Audio Channel count is 1 to 2 only");
            channelCount = 2;
        }

        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.path = path;
        this.bitrate = bitrate;
        this.hasAudio = hasAudio;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height + " " + this.frameRate + "FPS "
                + this.bitrate + "bps " + this.sampleRate + "Hz " + this.channelCount + "ch";
    }
}
