/*
 * Reads maxId and lastModified as longs from a JSON object; a missing or non-numeric field throws
 * JSONException from the constructor.
 */
package app.net.fonts;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncInfo {
    public final long maxId;
    public final long lastModified;

    public SyncInfo(JSONObject json) throws JSONException {
        maxId = json.getLong("maxId");
        lastModified = json.getLong("lastModified");
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getMaxId() {
      return maxId;
    }
}
