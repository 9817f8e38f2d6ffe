package app.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice of the server's notice list: its id, feature title, date, description and the action
 * (name and URL) of its button. The JSON it came from is kept for the local notice cache.
 */
public class Notice {
    public final JSONObject json;

    public Notice(JSONObject json) throws JSONException {
        this.json = json;
        json.getLong("id");
    }

    public long getId() {
        return json.optLong("id");
    }

    public String getFeature() {
        return json.optString("feature");
    }

    public String getDate() {
        return json.optString("date");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getActionName() {
        return json.optString("actionName");
    }

    public String getActionUrl() {
        return json.optString("actionUrl");
    }

    public String toJson() {
        return json.toString();
    }
}
