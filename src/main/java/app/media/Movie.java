/*
 * Pairs a video stream with an audio stream; either may be null, and in EMPTY both are.
 */
package app.media;

public class Movie {

    /**
     * Shared empty movie; MovieValidator.validate treats each of its null streams as valid.
     */
    public static final Movie EMPTY = new Movie(null, null);

    public final MediaStream videoStream;
    public final MediaStream audioStream;

    public MediaStream getAudioStream() {
        return this.audioStream;
    }

    public MediaStream getVideoStream() {
        return this.videoStream;
    }

    public Movie(final MediaStream videoStream, final MediaStream audioStream) {
        this.videoStream = videoStream;
        this.audioStream = audioStream;
    }

    @Override
    public String toString() {
        return "[Movie " + this.hashCode() + "]";
    }
}
