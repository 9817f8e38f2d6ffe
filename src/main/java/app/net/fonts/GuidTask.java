/*
 * Fetches items for the guids given by the caller from the items-by-guids endpoint and parses the
 * reply into an ItemListResponse. run calls request and parses the reply. It then reports onCancel
 * if the cancelled flag was set meanwhile, error with a non-OK status, or the parsed result.
 * Exceptions, including checked ones passed through from request, become an ApiError with no
 * status.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

// 以參數guids傳入的多個uuid取得item清單
public class GuidTask extends ApiTask {

    public interface GuidCallback extends ResultCallback2<ItemListResponse, ApiError, Void> {
    }

    public String TAG = GuidTask.class.getName();
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public final NetworkManager api;
    public final GuidCallback callback;
    /**
     * Sent unchanged as one "guids" field, so the caller decides how several guids are joined.
     */
    public final String guids;

    public GuidTask(NetworkManager api, String guids, GuidCallback callback) {
        this.api = api;
        this.callback = callback;
        this.guids = guids;
    }


    @Override
    public void run() {
        Log.d(TAG, "run");
        try {
            HttpEntity response = request();

            ItemListResponse sr = new ItemListResponse(response);
            NetworkManager.Status status = sr.getStatus();

            // Cancellation is checked after the request completes and outranks the status.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else if (status != NetworkManager.Status.OK) {
                Log.e(TAG, "call mCallback.error");
                callback.error(new ApiError(status, null));
            } else {
                Log.d(TAG, "call mCallback.complete()");

                callback.onResult(sr);
            }
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(TAG, "finally");
        }
    }

    /**
     * Posts the common params, lang, contentVer 7.0 and guids, and returns the raw entity for
     * parsing.
     */
    public final HttpEntity request() {
        try {
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getMakeupItemByGuidsUrl()));

            List<NameValuePair> params = new ArrayList<>();
            NetworkManager.addCommonParams(params);

            String language = LocaleUtils.getLocaleName();

            params.add(new BasicNameValuePair("lang", language));
            params.add(new BasicNameValuePair("contentVer", "7.0"));
            params.add(new BasicNameValuePair("guids", guids));
            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse httpResp = mClient.execute(post);
            return httpResp.getEntity();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onError(ApiError error) {
        callback.error(error);
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
