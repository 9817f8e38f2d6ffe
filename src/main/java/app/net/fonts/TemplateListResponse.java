/*
 * Parses a "templates" JSON array into VideoItem objects. Each item carries its support_type
 * values as tags and its "items" entries as Clip objects tied to the template guid. Each template
 * whose required fields parse also has its name saved in the default shared preferences. On a
 * non-OK status, templates stays null.
 */
package app.net.fonts;

import android.preference.PreferenceManager;

import app.iap.Clip;
import app.iap.VideoItem;
import app.network.NetworkManager;

import com.torletro.powerdirector.App;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListResponse extends ApiResponse {

    public ArrayList<VideoItem> templates = null;

    public TemplateListResponse() {
    }

    public TemplateListResponse(HttpEntity entity) throws JSONException {
        super(entity);
        parseTemplates(entity);
    }

    public final void parseTemplates(HttpEntity entity) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            templates = null;
            return;
        }

        // A missing "templates" array throws JSONException out of the constructor rather than
        // producing an empty list.
        JSONArray templatesJA = json.getJSONArray("templates");
        templates = new ArrayList<VideoItem>(templatesJA.length());

        for (int i = 0; i < templatesJA.length(); i++) {
            // All listed fields except purchaseId and videoUrl are required. A missing field, a
            // non-string tag or a malformed clip drops the whole template, and the loop continues.
            try {
                JSONObject templateJO = (JSONObject) templatesJA.get(i);

                long tid = templateJO.getLong("tid");
                long lastModified = templateJO.getLong("lastModified");
                long downloadFileSize = templateJO.getLong("downloadFileSize");
                String guid = templateJO.getString("guid");
                String type = templateJO.getString("type");
                String name = templateJO.getString("name");
                String thumbnail = templateJO.getString("thumbnail");
                // A missing purchaseId becomes an empty string, while a missing videoUrl becomes
                // null.
                String purchaseId = templateJO.has("purchaseId") ? templateJO.getString("purchaseId") : "";
                String expireddate = templateJO.getString("expireddate");
                String promotionEndDate = templateJO.getString("promotionEndDate");
                String usage_type = templateJO.getString("usage_type");
                String downloadurl = templateJO.getString("downloadurl");
                String checksum = templateJO.getString("downloadchecksum");
                String publishdate = templateJO.getString("publishdate");
                String videoUrl = templateJO.has("videoUrl") ? templateJO.getString("videoUrl") : null;

                VideoItem videoItem = new VideoItem(tid, lastModified, downloadFileSize, guid, type, name,
                        thumbnail, purchaseId, expireddate, promotionEndDate, usage_type,
                        downloadurl, videoUrl, checksum, publishdate);

                // Stores the name under the guid plus "_styleName", for example "abc_styleName".
                // This happens before tags and clips are read, so a template dropped later still
                // leaves this entry. apply writes it in the background.
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit()
                        .putString(guid + "_styleName", name)
                        .apply();

                JSONArray supportTypeJA = templateJO.getJSONArray("support_type");
                for (int j = 0; j < supportTypeJA.length(); j++) {
                    videoItem.addTag((String) supportTypeJA.get(j));
                }

                JSONArray clipsJA = templateJO.getJSONArray("items");
                for (int k = 0; k < clipsJA.length(); k++) {
                    JSONObject clipJO = (JSONObject) clipsJA.get(k);
                    // Each clip stores the parent template guid alongside its own itemGUID.
                    Clip clip = new Clip(guid, clipJO.getString("itemGUID"), clipJO.getString("title"),
                            clipJO.getString("description"), clipJO.getString("note"), clipJO.getString("thumbnailURL"));
                    videoItem.addClip(clip);
                }

                templates.add(videoItem);
            } catch (Exception e) {
                // ignore and continue
            }
        }

    }

    public ArrayList<VideoItem> getTemplates() {
        return templates;
    }

}
