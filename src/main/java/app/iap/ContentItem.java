package app.iap;

import java.util.ArrayList;

/** One item of a content server's item list (stickers and other downloadable items). */
public class ContentItem {
    public String guid;
    public String refGuid;
    public String name;
    public String downloadUrl;
    public String thumbnailUrl;
    public long mkId;
    public String iapItemId;
    public boolean animate;
    public ArrayList<RelatedItem> relatedItems = new ArrayList<>();

    /** The same item in another aspect ratio, such as "16:9". */
    public static class RelatedItem {
        public String ratio;
        public String refGuid;
    }
}
