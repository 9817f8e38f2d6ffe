/*
 * Builds one growing list of notices across pages. The constructor takes the notices loaded so
 * far, and parseNotices copies them first and then appends this page's entries. For example, 20
 * earlier notices plus a page of 10 give 30. On a non-OK status, notices is null and totalCount is
 * -1.
 */
package app.net.fonts;

import app.network.NetworkManager;
import app.network.model.Notice;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListResponse extends ApiResponse {

    public Collection<Notice> notices;
    public long totalCount;

    public NoticeListResponse() {
    }

    public NoticeListResponse(HttpEntity entity, Collection<Notice> orig) throws JSONException {
        super(entity);

        int startIndex = 0;
        if (orig != null) {
            startIndex = orig.size();
        }
        parseNotices(entity, orig, startIndex);
    }

    /**
     * A non-zero startIndex needs a non-null orig. An entry that fails to parse is stored as null,
     * which keeps positions in step with the server order. totalCount is read last, so a missing
     * value throws after the list is built.
     */
    public final void parseNotices(HttpEntity entity, Collection<Notice> orig, int startIndex) throws JSONException {
        if (status != NetworkManager.Status.OK) {
            notices = null;
            totalCount = -1;
            return;
        }

        JSONArray jsonArray = json.getJSONArray("notices");
        notices = new ArrayList<Notice>(startIndex + jsonArray.length());
        if (startIndex != 0) {
            notices.addAll(orig);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                Notice n = new Notice(obj);
                notices.add(n);
            } catch (Exception e) {
                notices.add(null);
            }
        }
        totalCount = json.getInt("totalCount");
    }

    public Collection<Notice> getNotices() {
        return notices;
    }

    public long getTotalCount() {
        return totalCount;
    }

}
