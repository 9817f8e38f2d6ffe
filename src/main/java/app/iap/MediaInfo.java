/*
 * Plain mutable description of a media item. Every field except path starts non-null, with tags
 * empty and version set to "0".
 */
package app.iap;

import java.util.ArrayList;

public class MediaInfo {
    public String path;
    public String name = "";
    public String description = "";
    public ArrayList<String> tags = new ArrayList<>();
    public String category = "";
    public String source = "";
    public String version = "0";
}
