/*
 * Parses a list of ContentItem entries from a JSON reply. The items sit either under the first
 * element of "resultList" or directly under "itemList". Each entry needs guid, name, downloadURL,
 * thumbnailURL and mkId; optional fields get defaults, and the refGUIDs array becomes related
 * items.
 */
package app.net.fonts;

import app.iap.ContentItem;
import app.network.NetworkManager;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListResponse extends ApiResponse {

    public ArrayList<ContentItem> items = null;

    public ItemListResponse() {
    }

    public ItemListResponse(HttpEntity entity) throws JSONException {
        super(entity);
        parseItems(entity);
    }

    /**
     * Parses only on an OK status and leaves items null otherwise. An empty resultList or a
     * missing list makes the array lookup throw JSONException out of the constructor.
     */
    public final void parseItems(HttpEntity entity) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            items = null;
            return;
        }

        JSONArray jsonArray;
        if (json.has("resultList")) {
            JSONArray resultList = json.getJSONArray("resultList");
            JSONObject jsonObject = resultList.getJSONObject(0);
            jsonArray = jsonObject.getJSONArray("items");
        } else {
            jsonArray = json.getJSONArray("itemList");
        }

        items = new ArrayList<ContentItem>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            // Any failure in an entry, including a bad refGUIDs element, drops the whole item
            // along with any related items already collected for it. Parsing then moves on to the
            // next entry.
            try {
                JSONObject o = (JSONObject) jsonArray.get(i);
                ContentItem item = new ContentItem();
                item.guid = o.getString("guid");
                item.refGuid = o.has("refGUID") ? o.getString("refGUID") : null;

                JSONArray refGUIDsObj = o.has("refGUIDs") ? o.getJSONArray("refGUIDs") : null;
                if (refGUIDsObj != null) {
                    for (int j = 0; j < refGUIDsObj.length(); j++) {
                        JSONObject jsonRefItem = (JSONObject) refGUIDsObj.get(j);
                        String refItemGuid = jsonRefItem.getString("refGUID");

                        // filter out refItemGuid which is the same as item guid
                        if (item.guid.equals(refItemGuid))
                            continue;

                        // For guid "a" with refGUIDs [{refGUID:"a"}, {refGUID:"b", ratio:"r"}],
                        // only "b" is added. The ratio is kept as text.
                        ContentItem.RelatedItem relatedItem = new ContentItem.RelatedItem();
                        relatedItem.ratio = jsonRefItem.getString("ratio");
                        relatedItem.refGuid = refItemGuid;
                        item.relatedItems.add(relatedItem);
                    }
                }
                item.name = o.getString("name");
                item.downloadUrl = o.getString("downloadURL");
                item.thumbnailUrl = o.getString("thumbnailURL");
                item.mkId = o.getLong("mkId");
                // A missing iapItemId becomes an empty string and a missing animate becomes false,
                // so neither field is left unset on a parsed item.
                if (o.has("iapItemId")) {
                    item.iapItemId = o.getString("iapItemId");
                } else {
                    item.iapItemId = "";
                }
                if (o.has("animate")) {
                    item.animate = o.getBoolean("animate");
                } else {
                    item.animate = false;
                }
                items.add(item);
            } catch (Exception e) {
                // ignore and continue
            }
        }
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }

}
