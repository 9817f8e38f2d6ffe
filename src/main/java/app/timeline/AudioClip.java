/*
 * Models an audio clip on the timeline: a MediaClip with a file path and MIME type that reports
 * itself as MUSIC through MediaItem and has no picture size.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

public class AudioClip extends MediaClip implements MediaItem {

    @SerializedName("filePath")
    public String filePath;

    @SerializedName("mime-type")
    public String mimeType;

    public AudioClip(String filePath) {
        // Stores type code 4 in the inherited int field; getType below ignores that field and
        // returns the enum directly.
        setType(4);
        this.filePath = filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public MediaType getType() {
        return MediaType.MUSIC;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }
}
