/*
 * Parses the notice status reply. After the base class reads the status and the JSON, the
 * "noticeStatus" object becomes a SyncInfo. notice stays null when the status is not OK or when
 * building the SyncInfo throws.
 */
package app.net.fonts;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.diagnostics.FileLogger;
import app.network.NetworkManager;

/**
 * 解析notice的資料
 */

public class NoticeResponse extends ApiResponse {

    public final String TAG = NoticeResponse.class.getName();
    public SyncInfo notice;

    public NoticeResponse(HttpEntity response) throws JSONException {
        super(response);

        if (status != NetworkManager.Status.OK) {
            notice = null;
            return;
        }

        // A missing "noticeStatus" key throws JSONException out of the constructor, while failures
        // inside SyncInfo are logged and swallowed.
        JSONObject data = json.getJSONObject("noticeStatus");
        try {
            notice = new SyncInfo(data);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "Exception: ", e);
            notice = null;
        }
    }

    /**
     * Returns -1 when no notice was parsed; otherwise it returns SyncInfo.getMaxId().
     */
    public long getRemainingTime() {
        if (notice != null) {
            return notice.getMaxId();
        } else {
            return -1;
        }
    }

    public SyncInfo getNotice() {
        return notice;
    }
}
