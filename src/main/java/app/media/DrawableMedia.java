/*
 * Drawable media that only adds a toString with hash code and path.
 */
package app.media;

public class DrawableMedia extends Media {
    @Override
    public String toString() {
        return "[MediaDrawable " + this.hashCode() + " " + this.getPath() + "]";
    }
}
