/*
 * Names each server API the client knows and holds one URL per API. Each URL starts out null and
 * is filled in at run time through setUrlForApi. A static map keyed by the wire name lets that
 * setter find a constant from a server-supplied string. Enum constants are shared singletons, so a
 * URL set once is seen by every caller of getUrl.
 */
package app.cloud.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * API for cloud service provider.
 */
public enum ApiMethod {

    /*---------------------------------------------------------
     *
     *	Accounts
     *
     *---------------------------------------------------------*/
    INIT("init"),
    FORGOT_PASSWORD("forgotPassword"),
    ACCOUNT_INFO("accountInfo"),
    AUTHORIZE("authorize"),
    SIGN_UP("signUp"),
    SIGN_IN_URL("signInUrl"),
    SIGN_OUT("signOut"),
    USER_INFO("userInfo"),
    HEART_BEAT("heartbeat"),

    /*---------------------------------------------------------
     *
     *	Files and folders
     *
     *---------------------------------------------------------*/
    QUERY_BY_TAGS("queryByTags"),
    CHANGES("changes"),
    FOLDERS("folders"),
    THUMBNAIL("thumbnail"),
    METADATA("metadata"),
    CREATE_FOLDER("createFolder"),
    @Deprecated
    UPDATE_FOLDER("updateFolder"),
    UPDATE_METADATA("updateMetadata"),
    UPLOAD_FILE("uploadFile"),
    DOWNLOAD_FILE("downloadFile"),
    DELETE("delete"),

    /*---------------------------------------------------------
     *
     *	Server
     *
     *---------------------------------------------------------*/
    CHECK_UPLOAD_STORAGE("checkUploadStorage");


    private static final String TAG = ApiMethod.class.getSimpleName();
    private String url;
    /**
     * Declared before the static block so the map exists when the loop fills it. An enum's static
     * initializers run in textual order after all constants exist.
     */
    private static Map<String, ApiMethod> API_BY_NAME = new HashMap<String, ApiMethod>();

    static {
        for (ApiMethod m : ApiMethod.values()) {
            // Keys are the wire names, not the constant names, so setUrlForApi("init", ...)
            // reaches INIT.
            API_BY_NAME.put(m.apiName, m);
        }
    }

    private final String apiName;

    private ApiMethod(String apiName) {
        this.apiName = apiName;
    }

    /**
     * Returns null until setUrlForApi has been called with this constant's wire name.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url of the named API.
     *
     * @param apiName the API name
     * @param url the url
     */
    public static void setUrlForApi(String apiName, String url) {
        if (API_BY_NAME.containsKey(apiName)) {
            API_BY_NAME.get(apiName).url = url;
        } else {
            // An unknown name changes nothing; the call only logs a warning.
            Log.w(TAG, "Server API [" + apiName + "] doesn't support in client-side.");
        }
    }

}
