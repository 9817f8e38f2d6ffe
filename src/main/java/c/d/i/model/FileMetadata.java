/*
 * Typed accessors over one file's JSON record, the form that ChangesTable stores and reloads.
 */
package c.d.i.model;

import org.json.JSONObject;

/**
 * 
 * File metadata
 */
public class FileMetadata extends BaseJsonModel {
    
    public FileMetadata(JSONObject json) {
        super(json);
    }
    
    public void setAction(ActionType action) {
        final String JSON_KEY_ACTION = "action";
        // A null action leaves any existing value in place.
        if (action != null) {
            put(JSON_KEY_ACTION, action.getName());
        }
    }
    
    public ActionType getAction() {
        // A missing or empty action throws IllegalArgumentException from ActionType.parse rather
        // than returning null.
        return ActionType.parse(getStringByPath("action"));
    }
    
    public String getMd5() {
        return getStringByPath("md5");
    }
    
    public MediaType getMediaType() {
        return MediaType.parse(getStringByPath("mediaType"));
    }
    
    public String getMimeType() {
        return getStringByPath("mimeType");
    }
    
    public String getPath() {
        return getStringByPath("path");
    }
    
    public int getRevision() {
        // 0 when the record has no revision.
        return getInt("revision");
    }
}
