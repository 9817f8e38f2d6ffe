/*
 * Audio media types whose toString reports the hash code and the stored path.
 */
package app.media;

public class AudioMedia extends Media {

    /**
     * Returns the music subclass when isMusic is true and a plain AudioMedia otherwise; both start
     * with empty metadata, so getPath gives an empty string until a path is set.
     */
    public static AudioMedia create(boolean isMusic) {
        return isMusic ? new MusicMedia() : new AudioMedia();
    }

    @Override
    public String toString() {
        return "[MediaAudio " + this.hashCode() + " " + this.getPath() + "]";
    }

    public static final class MusicMedia extends AudioMedia {
        @Override
        public String toString() {
            return "[MediaAudio.Music " + this.hashCode() + " " + this.getPath() + "]";
        }
    }
}
