/*
 * Image media that can hold several paths in metadata, along with a duration.
 */
package app.media;

public class ImageMedia extends Media {
    public int imageCount = 0;
    public long duration = 100000;

    /**
     * Index 0 reads the same key as getPath, and index n reads that key with n appended, so 2
     * reads clmeta-path2; a missing entry gives an empty string.
     */
    public String getPathAt(int index) {
        if (index == 0) {
            return this.getMetadataValue("clmeta-path");
        }

        return this.getMetadataValue("clmeta-path" + index);
    }

    /**
     * Keeps imageCount one past the highest index seen: registering 3 when the count is 1 raises
     * it to 4, and lower indexes never shrink it.
     */
    public final void registerImageIndex(int index) {
        int count = index + 1;
        if (count > imageCount) {
            imageCount = count;
        }
    }

    public void setPathAt(int index, String path) {
        String key = "clmeta-path";
        if (index != 0) {
            key = key + index;
        }
        this.metadata.put(key, path);
        registerImageIndex(index);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getImageCount() {
        return imageCount;
    }

    @Override
    public String toString() {
        return "[MediaImage " + this.hashCode() + " " + this.getPath() + "]";
    }
}
