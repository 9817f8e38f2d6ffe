/*
 * Wraps a mutable JSONObject and gives subclasses lookups by dotted path and writes that never
 * throw. Reads walk nested objects for every segment except the last. A missing key or a wrong
 * type returns null, the given default or 0, and writes swallow JSONException.
 */
package c.d.i.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonModel implements JsonModel {

    public JSONObject json;

    public BaseJsonModel() {
        this(new JSONObject());
    }

    public BaseJsonModel(JSONObject json) {
        this.json = json;
    }

    public final String getString(String... props) {
        String value = null;
        try {
            JSONObject jo = json;
            int i = 0;
            int last = props.length - 1;
            // getJSONObject throws rather than returning null, so a missing level leaves through
            // the catch.
            while (i < last && jo != null) {
                jo = jo.getJSONObject(props[i]);
                i++;
            }
            if (jo != null) {
                value = jo.getString(props[i]);
            }
        } catch (JSONException e) {
            // NOP
        }
        return value;
    }

    /**
     * For example, "URL.list" becomes ["URL", "list"] and reads json.URL.list; segments are always
     * object keys, never array indexes.
     */
    public final String getStringByPath(String propPath) {
        String[] props = propPath.split("\\.");
        return getString(props);
    }

    public final int getInt(String prop) {
        // This resolves to the String overload, so prop may also be a dotted path; a missing or
        // non-numeric value gives 0.
        return getIntOrDefault(0, prop);
    }

    public final int getIntOrDefault(int defaultValue, String propPath) {
        String[] props = propPath.split("\\.");
        return getIntOrDefault(defaultValue, props);
    }

    public final int getIntOrDefault(int defaultValue, String... props) {
        int value = defaultValue;
        try {
            JSONObject jo = json;
            int i = 0;
            int last = props.length - 1;
            while (i < last && jo != null) {
                jo = jo.getJSONObject(props[i]);
                i++;
            }
            if (jo != null) {
                value = jo.getInt(props[i]);
            }
        } catch (JSONException e) {
            // NOP
        }
        return value;
    }

    public JSONArray getArray(String prop) {
        JSONArray ja = null;
        try {
            ja = json.getJSONArray(prop);
        } catch (JSONException e) {
            // NOP
        }
        return ja;
    }

    public final String toJsonString() {
        return json.toString();
    }

    public void put(String name, String value) {
        // The cast selects the Object overload; without it this call would pick itself and
        // recurse.
        put(name, (Object) value);
    }

    public void put(String name, Integer value) {
        put(name, (Object) value);
    }

    public void put(String name, Long value) {
        put(name, (Object) value);
    }

    public void put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // NOP
        }
    }
}
