/*
 * Collects project fields into a JSON object through setters, each of which stores a string value
 * under its key.
 */
package c.d.i.model;

import org.json.JSONObject;

public class ProjectBody extends BaseJsonModel {
    
    public ProjectBody(JSONObject json) {
        super(json);
    }
    
    public static final ProjectBody createEmpty() {
        return new ProjectBody(new JSONObject());
    }
    
    public void setVersion(String Version) {
        // The key is spelled with a capital V, unlike most keys here, and JSON keys are
        // case-sensitive.
        put("Version", Version);
    }
    
    public void setAp(String ap) {
        // Stored under the upper-case key AP.
        put("AP", ap);
    }
    
    public void setProjType(String projType) {
        put("projType", projType);
    }
    
    public void setTitle(String title) {
        put("title", title);
    }
    
    public void setType(String type) {
        put("type", type);
    }
    
    public void setExecutablePath(String executablePath) {
        put("executablePath", executablePath);
    }
    
    public void setUploadCompleted(String uploadCompleted) {
        put("uploadCompleted", uploadCompleted);
    }
    
    public void setProjSize(String projSize) {
        // The size is kept as a string, not a number, in the JSON.
        put("projSize", projSize);
    }
    
    public void setProjFileList(String projFileList) {
        put("projFileList", projFileList);
    }
}
