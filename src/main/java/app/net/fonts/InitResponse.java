/*
 * Reads the init reply through named getters, each a single lookup in the JSON object and text
 * that ApiResponse keeps.
 */
package app.net.fonts;

import org.apache.http.HttpEntity;

/**
 * Answer of the content server's init (device registration): the server domains the other
 * requests use and whether notifications are on.
 */
public class InitResponse extends ApiResponse {
    public InitResponse(HttpEntity entity) {
        super(entity);
    }

    private String domain(String key) {
        // This returns null both when the reply had no JSON and when the key is absent. Callers
        // must check for null rather than for an empty string.
        return json == null ? null : json.optString(key, null);
    }

    public String getAppDomain() {
        return domain("appDomain");
    }

    public String getAdDomain() {
        return domain("adDomain");
    }

    public String getTestServiceDomain() {
        return domain("testServiceDomain");
    }

    public String getPreviewDomain() {
        return domain("previewDomain");
    }

    public String getUnoDomain() {
        return domain("unoDomain");
    }

    public String getCapDomain() {
        return domain("capDomain");
    }

    public String getDomainD() {
        return domain("domainD");
    }

    public String getDomainE() {
        return domain("domainE");
    }

    public String getDomainI() {
        return domain("domainI");
    }

    public String getDomainJ() {
        return domain("domainJ");
    }

    public boolean getNotificationSetting() {
        // When the key is missing, notifications count as on. When there is no JSON at all, they
        // count as off.
        return json != null && json.optBoolean("notification", true);
    }

    @Override
    public String toString() {
        // Returns the raw reply text, not the parsed JSON.
        return text;
    }
}
