/*
 * Mutable record of one media clip's location, title, thumbnail path, duration and MIME type, with
 * getters for some of them.
 */
package app.iap;

import java.io.File;

public class Clip {
    public String directory;
    public String fileName;
    public String title;
    public String thumbnailPath;
    public String duration;
    public String mimeType;

    public Clip(String directory, String fileName, String title, String thumbnailPath, String duration, String mimeType) {
        this.directory = directory;
        this.fileName = fileName;
        this.title = title;
        this.thumbnailPath = thumbnailPath;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Plain concatenation with the platform separator. A directory that already ends in one gives
     * a doubled separator, and null parts appear as the text "null".
     */
    public String getFullPath() {
        return directory + File.separator + fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

}
