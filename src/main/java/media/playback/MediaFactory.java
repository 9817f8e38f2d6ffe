package media.playback;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.List;

public class MediaFactory {
    /**
     * Creates the track source that extracts samples of the given type from the media.
     *
     * @param path            Path to the media
     * @param type            Which type to be extracted.
     * @return The media track source.
     */
    public static MediaPlaybackSession createTrackSource(String path, long inPointUs, long outPointUs,
                                                  SampleType type, boolean fastSeek, double playbackRate)
            throws IOException {
        return new MediaPlaybackSession(path, inPointUs, outPointUs, type, fastSeek, playbackRate);
    }

    public static SampleMuxer createMuxer(String outPath, MediaFormat videoFormat, boolean rotateVideo,
                                   MediaFormat audioFormat, boolean useProcessor) {
        return new SampleMuxer(outPath, videoFormat, rotateVideo, audioFormat, useProcessor);
    }

    public enum SampleType { VIDEO, AUDIO }

    public static PlaybackSession createSequence(List<String> paths, int width, long durationUs) {
        return new ImagePlaybackSession(paths, width, durationUs);
    }

    public static PlaybackSession createFileSource(String path, int width) {
        return new GifPlaybackSession(path, width);
    }

    /*
     * @param width          the width of the output video
     * @param height         the height of the output video
     * @param bitRate        the target bit-rate of the video in bits per second, for example 500_000
     * @param frameRate      the target frame-rate of the video in frames per second, for example 30
     * @param iFrameInterval the interval between I-frames in seconds, for example 5.
     */
    @SuppressLint("InlinedApi")
    public static MediaFormat createVideoFormat(String filepath, int width, int height, int bitRate, int frameRate, int iFrameInterval) {
        // filepath is passed as the MIME type.
        MediaFormat format = MediaFormat.createVideoFormat(filepath, width, height);
        // Surface color format: frames arrive through the encoder's input Surface, not through
        // byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        return format;
    }

    /*
     * @param sampleRate   the audio sample-rate in Hz, for example 44100
     * @param channelCount the number of audio channels, for example 1 or 2
     */
    public static MediaFormat createAudioFormat(String filepath, int sampleRate, int channelCount, int bitRate) {
        // filepath is the MIME type, compared against audio MIME strings below.
        MediaFormat format = MediaFormat.createAudioFormat(filepath, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Only AAC gets a profile. Other types, including audio/3gpp, keep only the bit rate.
        if(filepath.equals("audio/mp4a-latm")) {
            // AAC Profile.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        } else if(filepath.equals("audio/3gpp")) {
        }
        return format;
    }
}
