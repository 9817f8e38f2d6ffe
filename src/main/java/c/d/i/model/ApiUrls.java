/*
 * Reads service URLs from the nested URL object of a JSON response; any that is missing comes back
 * null.
 */
package c.d.i.model;

import org.json.JSONObject;

public class ApiUrls extends BaseJsonModel {
    
    public ApiUrls(JSONObject json) {
        super(json);
    }
    
    public String getUploadUrl(int idx) {
        // uploads must be an object keyed by index strings: getUploadUrl(2) reads
        // URL.uploads["2"], and a JSON array in that place yields null.
        return getStringByPath("URL.uploads." + String.valueOf(idx));
    }
    
    public String getAbortUrl() {
        return getStringByPath("URL.abort");
    }
    
    public String getCompleteUrl() {
        return getStringByPath("URL.complete");
    }
    
    public String getListUrl() {
        return getStringByPath("URL.list");
    }
}
