/*
 * Extracts the raw item objects from an OK reply and accepts two layouts: the items array of the
 * first resultList entry, or a top-level itemList. With a non-OK status, items stays null.
 */
package app.net.fonts;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkManager;

public class ItemListResult extends ApiResponse {
    /**
     * Holds the item JSON objects unconverted, in server order, minus any entries skipped below.
     */
    public ArrayList<JSONObject> items = null;

    public final void parseItems(HttpEntity response) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            items = null;
        } else {
            JSONArray itemList = null;

            // resultList takes precedence over itemList; an empty resultList makes
            // getJSONObject(0) throw JSONException out of the constructor.
            if (json.has("resultList")) {
                JSONArray resultList = json.getJSONArray("resultList");

                JSONObject object = resultList.getJSONObject(0);
                itemList = object.getJSONArray("items");
            } else {
                itemList = json.getJSONArray("itemList");
            }
            int count =  itemList.length();

            items = new ArrayList<JSONObject>(count);
            for (int i = 0; i < itemList.length(); ++i) {
                try {
                    JSONObject item = (JSONObject) itemList.get(i);
                    items.add(item);
                } catch (Exception e) {
                    // entries that are not objects are skipped
                }
            }
        }
    }

    public ItemListResult(HttpEntity response) throws JSONException {
        super(response);
        parseItems(response);
    }

    public ItemListResult() {
    }
}
