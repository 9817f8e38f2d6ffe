/*
 * Turns the itemList array of an OK reply into FolderItem objects and keeps only the items that
 * parse; with a non-OK status, folderItems stays null. Parsing runs in the constructor after the
 * superclass has set status and json.
 */
package app.net.fonts;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkManager;

public class FolderItemResult extends ApiResponse {
    /**
     * Null until a parse with an OK status, and also after the no-argument constructor.
     */
    public ArrayList<FolderItem> folderItems = null;

    public final void parseFolderItems(HttpEntity response) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            folderItems = null;
        } else {
            // A missing itemList throws JSONException out of the constructor instead of giving an
            // empty list.
            JSONArray itemList = json.getJSONArray("itemList");
            int count =  itemList.length();

            folderItems = new ArrayList<FolderItem>(count);
            for (int i = 0; i < itemList.length(); ++i) {
                // folderId, title and imageURLs are required, and if any is missing the whole item
                // is skipped. Optional fields are set only when present, otherwise they stay as
                // FolderItem leaves them.
                try {
                    JSONObject category = (JSONObject) itemList.get(i);

                    FolderItem item = new FolderItem();
                    item.folderId = category.getString("folderId");
                    item.title = category.getString("title");

                    if (category.has("videoURL"))
                        item.videoUrl = category.getString("videoURL");

                    if (category.has("description"))
                        item.description = category.getString("description");

                    // An empty imageURLs array is accepted and simply adds no URLs to the item.
                    JSONArray tags = category.getJSONArray("imageURLs");
                    for (int j = 0; j < tags.length(); ++j) {
                        item.imageUrls.add(tags.getString(j));
                    }
                    if (category.has("iapItemId"))
                        item.iapItemId = category.getString("iapItemId");
                    if (category.has("publishDate"))
                        item.publishDate = category.getString("publishDate");

                    // Only items that got through every required read are added, so the list can
                    // be shorter than itemList.
                    folderItems.add(item);
                } catch (Exception e) {
                    // malformed items are skipped
                }
            }
        }
    }

    public FolderItemResult(HttpEntity response) throws JSONException {
        super(response);
        parseFolderItems(response);
    }

    public FolderItemResult() {
    }

    public ArrayList<FolderItem> getFolderItems() {
        return folderItems;
    }
}
