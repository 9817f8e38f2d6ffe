/*
 * Base reply type for the HTTP API. The entity constructor reads the whole body as text, logs it,
 * parses it as JSON and maps its "status" string onto NetworkManager.Status. The no-argument
 * constructor leaves json null and status at its OK default, for subclasses that fill themselves
 * in. Subclasses call super first, then read json and status, and parse fields only when status is
 * OK.
 */
package app.net.fonts;

import app.diagnostics.FileLogger;
import app.network.NetworkManager;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiResponse {
    public static final String TAG = "b";
    public final JSONObject json;
    public String text = null;
    public NetworkManager.Status status = NetworkManager.Status.OK;

    public ApiResponse() {
        json = null;
    }

    public NetworkManager.Status getStatus() {
        return status;
    }


    public ApiResponse(HttpEntity entity) {
        try {
            text = EntityUtils.toString(entity);
            FileLogger.info(TAG, text);
            json = new JSONObject(text);
            String s = json.getString("status");
            if (s == null) {
                status = NetworkManager.Status.ERROR;
                FileLogger.error(TAG, "statusString == null");
                return;
            }
            // Upper-cased with Locale.US, so "ok" becomes "OK" and matches the enum name in any
            // device locale. An unknown string makes valueOf throw, which is caught and rethrown
            // below.
            status = NetworkManager.Status.valueOf(s.toUpperCase(Locale.US));
            if (status != NetworkManager.Status.OK) {
                FileLogger.error(TAG, "mStatus: " + status);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
