package com.torletro.cesar.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Static factories for sessions and formats. The constructor is protected.
 */
public class MediaSession {
    private static final String TAG = "MediaSession";

    /**
     * Avoid that others to create MediaSession directly
     */
    protected MediaSession() {
    }


    /**
     * Create a playback session with media file url && session type
     *
     * @param filePath    Media file url.
     * @param sessionType Session type.
     */
    public static MediaPlaybackSession createPlaybackSession(String filePath, MediaSession.Type sessionType) throws IOException {
        return new MediaPlaybackSession(filePath, sessionType);
    }

    /**
     * Create a production session
     */
    static MediaProductionSession createProductionSession(String filePath, MediaFormat videoFormat, MediaFormat audioFormat) throws IOException {
        return new MediaProductionSession(filePath, videoFormat, audioFormat);
    }

    /**
     * Create a video format for surface input.
     */
    public static MediaFormat createVideoFormat(String mimetype, int width, int height, int bitrate, int frameRate, int iFrameInterval) {
        MediaFormat format = MediaFormat.createVideoFormat(mimetype, width, height);

        // Surface input suits API 18 and later. Below that, MediaEncoder replaces this with a YUV
        // 420 format when the encoder offers one.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        return format;
    }

    /**
     * Create an audio format; AAC uses the LC profile.
     */
    public static MediaFormat createAudioFormat(String mimetype, int sampleRate, int channelCount, int bitrate) {
        MediaFormat format = MediaFormat.createAudioFormat(mimetype, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        if (mimetype.equals("audio/mp4a-latm")) {
            // Only AAC gets a profile. Other MIME types get just the bitrate.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        } else {
            mimetype.equals("audio/3gpp");
        }

        return format;
    }

    /**
     * Kind of media session
     */
    public static enum Type {
        Playback,
        AVEncoder
    }
}
