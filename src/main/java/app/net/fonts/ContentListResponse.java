/*
 * Holds one page of a content catalogue, built either from an HTTP entity through ApiResponse or
 * from an already parsed JSONObject. With the JSONObject constructor, json stays null and status
 * stays OK. Both paths end in parseContents, which reads the page fields and turns each "contents"
 * element into a ContentInfo. It also keeps each source object in rawContents in the same order.
 * updateJson later rewrites the stored json in place.
 */
package app.net.fonts;

import app.iap.ContentInfo;
import app.network.NetworkManager;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentListResponse extends ApiResponse {
    public JSONArray rawContents = new JSONArray();
    public ArrayList<ContentInfo> contents = null;
    public String locale;
    public long publishDate;
    public int totalSize = 0;

    public ContentListResponse(HttpEntity entity) throws JSONException {
        super(entity);
        parseContents(json);
    }

    /**
     * Parses only on an OK status; otherwise contents is null and locale, publishDate and
     * totalSize keep their defaults. A missing "contents" array throws JSONException out of the
     * constructor.
     */
    public final void parseContents(JSONObject obj) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            contents = null;
            return;
        }

        if (obj.has("locale")) {
            locale = obj.getString("locale");
        }
        if (obj.has("publishDate")) {
            publishDate = obj.getLong("publishDate");
        }
        if (obj.has("totalSize")) {
            totalSize = obj.getInt("totalSize");
        }

        JSONArray jsonArray = obj.getJSONArray("contents");
        contents = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is parsed on its own, so a non-object element or a field of the wrong
            // type drops only that entry. Both lists are appended only after every field is read,
            // which keeps contents and rawContents index-aligned.
            try {
                JSONObject o = (JSONObject) jsonArray.get(i);
                ContentInfo c = new ContentInfo();
                if (o.has("name")) {
                    c.name = o.getString("name");
                }
                if (o.has("category")) {
                    c.category = o.getString("category");
                }
                if (o.has("duration")) {
                    // Scaled by one million using long arithmetic, so 3 is stored as 3000000.
                    c.duration = o.getLong("duration") * 1000 * 1000;
                }
                if (o.has("label")) {
                    c.label = o.getString("label");
                }
                if (o.has("composer")) {
                    c.composer = o.getString("composer");
                }
                if (o.has("filePath")) {
                    c.filePath = o.getString("filePath");
                }
                if (o.has("demoPath")) {
                    c.demoPath = o.getString("demoPath");
                }
                if (o.has("purchase")) {
                    c.purchase = o.getBoolean("purchase");
                }
                if (o.has("size")) {
                    c.size = o.getInt("size");
                }
                if (o.has("keyId")) {
                    c.keyId = o.getInt("keyId");
                }
                if (o.has("categoryId")) {
                    // Read as a number and kept as text, so 12 becomes "12".
                    c.categoryId = String.valueOf(o.getInt("categoryId"));
                }
                contents.add(c);
                rawContents.put(o);
            } catch (Exception e) {
                // ignore and continue
            }
        }
    }

    public JSONArray getRawContents() {
        return this.rawContents;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public String getLocale() {
        return locale;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public ArrayList<ContentInfo> getContents() {
        return contents;
    }

    public int getTotalSize(){
        return this.totalSize;
    }


    public ContentListResponse(JSONObject JSONObject) throws JSONException {
        super();
        parseContents(JSONObject);
    }

    /**
     * Sets pageSize to the same value as totalSize. Any exception yields false instead of
     * propagating, including a null json when this object came from the JSONObject constructor.
     */
    public boolean updateJson(int totalSize, JSONArray contentlist){
        try {
            this.json.put("totalSize", totalSize);
            this.json.put("pageSize", totalSize);
            this.json.put("contents", contentlist);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
