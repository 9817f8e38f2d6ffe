/*
 * Mutable record of one video's metadata, with its own lists of tags and Clip entries and a static
 * lookup from ID strings to video URLs. The constructor always creates both lists empty, so
 * addTag, addClip and getClipPath work on a new item without further setup. getClipPath reads a
 * Clip's thumbnail path by position in the list.
 */
package app.iap;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoItem {
    public long id;
    public long dateAdded;
    public long fileSize;
    public String displayName;
    public String title;
    public String path;
    public String mimeType;
    public String resolution;
    public String frameRate;
    public String codec;
    public String bitRate;
    public String duration;
    public String category;
    public String audioCodec;
    public ArrayList<String> tags;
    public String thumbnailPath;
    public ArrayList<Clip> clips;

    /**
     * Static and shared by all instances; the static block fills it during class initialisation,
     * before any lookup can run.
     */
    public static final HashMap<String, String> URL_BY_ID = new HashMap<String, String>();
    static {
        URL_BY_ID.put("CL_157d2ad8-bf2e-4af3-aeb3-3df8d2fda15a", "https://youtu.be/SbhK0PeByuc");
        URL_BY_ID.put("CL_604126ae-ac1c-484c-838a-4ec9194446ad", "https://youtu.be/60tk1dNdvVQ");
        URL_BY_ID.put("CL_654defd0-aba8-41c2-9262-459b5807d638", "https://youtu.be/R4ZzXsqyjl0");
        URL_BY_ID.put("CL_4629bda0-4d2e-4844-8018-5b75297f565a", "https://youtu.be/py_5z2jCw2E");
        URL_BY_ID.put("CL_21319ad8-9231-48c1-8de3-c98621f66dce", "https://youtu.be/7BdaicWcXfc");
        URL_BY_ID.put("PDRA_69934109-ca73-432e-a2e3-d82a3008c7d5", "https://youtu.be/yBwiF8mr2hI");
        URL_BY_ID.put("PDRA_8dd6e20f-de42-49e7-b0c5-38206f7d3da1", "https://youtu.be/BaYV4E20NlE");
        URL_BY_ID.put("PDRA_eb4a24fd-a760-41ac-acf6-e16bcdf43a83", "https://youtu.be/7ago7GFfzmk");
        URL_BY_ID.put("PDRA_1694ec97-93b5-44d7-ae0c-ce43026d3208", "https://youtu.be/p7GNoFVMWH0");
        URL_BY_ID.put("PDRA_c4fdbf8b-d61e-4778-8360-f77b67c3b849", "https://youtu.be/RghWvZfOLHc");
        URL_BY_ID.put("PDRA_cac0029f-8e33-4f49-b656-911b4652aa1d", "https://youtu.be/xaSIyL_RsdI");
        URL_BY_ID.put("PDRA_28df7166-d5cf-4865-91fb-e8c645b88e09", "https://youtu.be/ruo9UQpBtx0");
        URL_BY_ID.put("PDRA_b5bf45ad-fa20-4014-8ee5-309dce576dd7", "https://youtu.be/duWKOpT2e4A");
        URL_BY_ID.put("PDRA_8b69910e-4c7f-42b3-b718-0ae67d1b4caa", "https://youtu.be/dLe_Zz1535o");
        URL_BY_ID.put("PDRA_aeb16c2f-c62f-43f1-866a-9772c68d8e2a", "https://youtu.be/Ef4YCoW7gPk");
        URL_BY_ID.put("PDRA_dcf7a12c-e40d-4998-8b45-0ebad1e2977b", "https://youtu.be/cGmZeWWWGZg");
        URL_BY_ID.put("PDRA_110ef8e2-9884-4bd5-b2e0-857496ffc38c", "https://youtu.be/kxRX4oLkk5U");
        URL_BY_ID.put("PDRA_cab03d33-549b-4d7c-913a-43210d79af05", "https://youtu.be/YfQhPq30x8I");
        URL_BY_ID.put("PDRA_ad2bc42f-fbca-467a-ae43-79e1ec0f257e", "https://youtu.be/kIDPoeK9W7c");
        URL_BY_ID.put("PDRA_fa965393-54a0-44e6-897a-d082314865b5", "https://youtu.be/9bE8Wvb7E84");
    }
    /** Returns the video URL registered for the given ID, or null if there is none. */
    public static String getUrlById(final String titleFromId) {
        // A null key also gives null, since HashMap accepts null keys and none is stored.
        return VideoItem.URL_BY_ID.get(titleFromId);
    }

    /**
     * Appends without checking for duplicates. The list is never null after construction unless
     * the public field is reassigned.
     */
    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Parameter order differs from field order: path comes before title, and codecFormat comes
     * before bitRate and frameRate. That makes the positional String arguments easy to swap, and
     * codecFormat is stored in codec.
     */
    public VideoItem(long id, long dateAdded, long fileSize, String path, String title, String displayName, String mimeType, String resolution, String codecFormat, String bitRate, String frameRate, String category, String duration, String audioCodec, String thumbnailPath) {
        this.id = id;
        this.dateAdded = dateAdded;
        this.fileSize = fileSize;
        this.path = path;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.codec = codecFormat;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.category = category;
        this.duration = duration;
        this.audioCodec = audioCodec;
        this.thumbnailPath = thumbnailPath;

        this.tags = new ArrayList<>();
        this.clips = new ArrayList<>();
    }

    /**
     * Keeps insertion order, which is the order getClipPath indexes into.
     */
    public void addClip(Clip clip) {
        this.clips.add(clip);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the thumbnail path of the clip at index. Example: with two clips, index 5 throws
     * IndexOutOfBoundsException, which is caught and gives "". A null list, an empty list or a
     * null entry also give "", while a clip whose own thumbnail path is null returns null.
     */
    public String getClipPath(int index) {
        if (clips==null || clips.isEmpty())
            return "";
        Clip clip;
        try {
            clip = clips.get(index);
        }catch (Exception ignored) {
            return "";
        }

        if (clip==null)
            return "";
        return clip.getThumbnailPath();
    }

    /**
     * Returns the live list, so changes the caller makes show up in this item.
     */
    public ArrayList<Clip> getClips() {
        return clips;
    }

    @SuppressWarnings("unused")
    public String getDisplayName() {
        return displayName;
    }

    @SuppressWarnings("unused")
    public String getCategory() {
        return category;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Decimal text of the numeric id; for example, 42 becomes "42".
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getCodec() {
        return frameRate;
    }

    public String getDuration() {
        return duration;
    }

}
