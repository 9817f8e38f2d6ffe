package app.net.fonts;

import java.util.ArrayList;

/**
 * One item of an IAP folder as the server lists it (getIAPFolderItems): FolderItemResult fills the
 * required folderId, title and imageUrls, and the optional fields when present.
 */
public class FolderItem {
    public String folderId;
    public String title;
    public String videoUrl;
    public String description;
    public final ArrayList<String> imageUrls = new ArrayList<String>();
    public String iapItemId;
    public String publishDate;
}
