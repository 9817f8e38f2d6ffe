package app.iap;

/** One entry of a content server's content list (music and sound clips, color presets). */
public class ContentInfo {
    public String name;
    public String category;
    public String categoryId;
    /** Microseconds. */
    public long duration;
    public String label;
    public String composer;
    public String filePath;
    public String demoPath;
    public boolean purchase;
    public int size;
    public int keyId;
}
