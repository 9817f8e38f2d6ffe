/*
 * Background task that posts the common parameters, the locale name and contentVer 7.0 as a form
 * to the URL from NetworkManager.getMakeupItemByGuidsUrl. run then parses the reply as an
 * ItemListResult and reports the outcome to the callback. executeRequest does only the network
 * call, and the cancelled flag decides which callback fires.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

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

public class ContentRequest extends ApiTask {

    public final NetworkManager config;
    public final ContentRequestCallback callback;

    public String tag = ContentRequest.class.getName();
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public ContentRequest(NetworkManager config, ContentRequestCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d(tag, "run");
        ItemListResult r = null;

        try {

            HttpEntity entity = executeRequest();
            r = new ItemListResult(entity);

            NetworkManager.Status status = r.getStatus();

            // Cancellation is checked only after the request and parsing have finished, so setting
            // cancelled does not stop the network call. It only replaces onResult or error with
            // onCancel.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else if (status != NetworkManager.Status.OK) {
                Log.e(tag, "call mCallback.error");
                // A reply that parsed but carries a non-OK status is reported with that status and
                // no exception.
                ApiError e = new ApiError(status, null);
                callback.error(e);
            } else {
                Log.d(tag, "call mCallback.complete()");
                callback.onResult(r);
            }

        } catch (Exception e) {
            // Network, parsing and status-mapping failures all arrive here and are reported with
            // the exception and no status. An exception thrown from a callback inside the try also
            // ends up here.
            Log.e(tag, "run e = ", e);
            ApiError error = new ApiError(null, e);
            callback.error(error);
        } finally {
            Log.d(tag, "finally");
        }
    }

    @Override
    public void onError(ApiError e) {
        callback.error(e);
    }

    public final HttpEntity executeRequest() throws Exception {
        HttpClient httpClient = config.getHttpClient();

        HttpPost httpPost = new HttpPost();
        httpPost.setURI(new URI(NetworkManager.getMakeupItemByGuidsUrl()));

        List<NameValuePair> list = new ArrayList<>();
        NetworkManager.addCommonParams(list);
        list.add(new BasicNameValuePair("lang", LocaleUtils.getLocaleName()));
        list.add(new BasicNameValuePair("contentVer", "7.0"));

        httpPost.setEntity(new UrlEncodedFormEntity(list));

        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();

        return entity;
    }

    public static interface ContentRequestCallback extends ResultCallback2<ItemListResult, ApiError, Void> {
    }

}
