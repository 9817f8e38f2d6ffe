/*
 * Parses the effect tree of an OK reply into TrackInfo categories, each holding SubtitleEntry
 * effects and its raw subCategoryList array. The constructor lets the superclass read the response
 * first, because parseCategories relies on the inherited status and json. countEffects and
 * getRewardedSkus then read the parsed state. With a non-OK status the category list stays null.
 */
package app.net.fonts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.iap.SubtitleEntry;
import app.iap.TrackInfo;
import app.network.NetworkManager;

public class EffectTreeResult extends ApiResponse {
    /**
     * Null until a parse with an OK status, and it stays null after the no-argument constructor.
     */
    public ArrayList<TrackInfo> effectCategories = null;

    public final void parseCategories(HttpEntity response) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            effectCategories = null;
        } else {
            // A missing effectTree array throws JSONException out of the constructor, whereas a
            // bad category is only skipped.
            JSONArray effectTree = json.getJSONArray("effectTree");
            int count =  effectTree.length();

            effectCategories = new ArrayList<TrackInfo>(count);
            for (int i = 0; i < effectTree.length(); ++i) {
                // The try also covers the inner effects loop, so one bad effect drops its whole
                // category.
                try {
                    JSONObject category = (JSONObject) effectTree.get(i);

                    long id = category.getLong("categoryId");
                    long lastModified = category.getLong("lastModified");
                    ArrayList<SubtitleEntry> entries = new ArrayList<SubtitleEntry>();

                    JSONArray effects = category.getJSONArray("effects");
                    for (int j = 0; j < effects.length(); ++j) {
                        JSONObject effect = (JSONObject) effects.get(j);

                        long tid = effect.getLong("tid");
                        long entryLastModified = effect.getLong("lastModified");
                        // Effects without purchaseId get an empty string rather than null.
                        String purchaseId = "";
                        if (effect.has("purchaseId")){
                            purchaseId = effect.getString("purchaseId");
                        }
                        SubtitleEntry effectEntry = new SubtitleEntry(tid, entryLastModified, purchaseId);
                        entries.add(effectEntry);
                    }

                    final JSONArray subCategoryList = category.getJSONArray("subCategoryList");
                    TrackInfo info = new TrackInfo(id, lastModified, entries, subCategoryList);

                    effectCategories.add(info);
                } catch (Exception e) {
                    // malformed categories are skipped
                }
            }
        }
    }


    /**
     * Sums the entries across categories, so categories with 3 and 2 effects give 5; a null list
     * or null segments count as 0.
     */
    public int countEffects() {
        int count = 0;
        if (effectCategories != null) {
            for (TrackInfo category : effectCategories) {
                List<SubtitleEntry> entries = category.getSegments();
                if (entries != null) {
                    count += entries.size();
                }
            }
        }
        return count;
    }

    public EffectTreeResult(HttpEntity response) throws JSONException {
        super(response);
        parseCategories(response);
    }

    public EffectTreeResult() {
    }

    public ArrayList<TrackInfo> getEffectCategories() {
        return effectCategories;
    }

    /** The SKUs the server lists as rewarded content, comma-joined; empty when it lists none. */
    public String getRewardedSkus() {
        JSONArray skus = json == null ? null : json.optJSONArray("rewardedSkus");
        StringBuilder list = new StringBuilder();
        for (int i = 0; skus != null && i < skus.length(); ++i) {
            // The comma test checks the builder length, so ["a","b"] gives "a,b" but ["","b"]
            // gives "b".
            list.append(list.length() == 0 ? "" : ",").append(skus.optString(i));
        }
        return list.toString();
    }
}
