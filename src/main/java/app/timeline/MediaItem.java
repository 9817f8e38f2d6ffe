/*
 * Read-only view of a timeline media item: its kind, source path, timing and pixel size.
 */
package app.timeline;

public interface MediaItem {
    enum MediaType {
        MUSIC,
        VIDEO,
        PICTURE,
        STICKER,
        DRAWABLE,
        PARTICLE,
        OTHER
    }
    MediaType getType();
    String getPath();
    long getStartTime();
    long getDuration();
    int getHeight();
    int getWidth();
}
