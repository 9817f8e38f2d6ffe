/*
 * Video media that only adds a toString with hash code and path.
 */
package app.media;

public class VideoMedia extends Media {
    @Override
    public String toString() {
        return "[MediaVideo " + this.hashCode() + " " + this.getPath() + "]";
    }
}
