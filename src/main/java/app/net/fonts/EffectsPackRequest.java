/*
 * Background task that fetches effects-pack templates. executeRequest posts the common parameters,
 * the locale and fixed paging and category fields to the templates URL. run parses the reply as a
 * TemplateListResponse and reports to the callback. A cancelled flag leads to onCancel, a non-OK
 * status to error with that status, and a thrown exception to error with that exception.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

public class EffectsPackRequest extends ApiTask {

    public static final String TAG = "d";

    public final NetworkManager config;
    public final EffectsPackRequestCallback callback;

    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public EffectsPackRequest(NetworkManager config, EffectsPackRequestCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");
        TemplateListResponse r = null;

        try {

            HttpEntity entity = executeRequest();
            r = new TemplateListResponse(entity);

            NetworkManager.Status status = r.getStatus();

            // The flag is read only after the request and parse are done, so cancelling never
            // interrupts the network call.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else if (status != NetworkManager.Status.OK) {
                Log.e(TAG, "call mCallback.error");
                ApiError error = new ApiError(status, null);
                callback.error(error);
            } else {
                Log.d(TAG, "call mCallback.complete()");
                callback.onResult(r);
            }

        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            ApiError error = new ApiError(null, e);
            callback.error(error);
        } finally {
            Log.d(TAG, "finally");
        }
    }

    @Override
    public void onError(ApiError e) {
        callback.error(e);
    }

    public final HttpEntity executeRequest() throws Exception {
        HttpClient httpClient = config.getHttpClient();

        HttpPost httpPost = new HttpPost();
        httpPost.setURI(new URI(NetworkManager.getTemplatesUrl()));

        List<NameValuePair> list = new ArrayList<>();
        NetworkManager.addCommonParams(list);
        list.add(new BasicNameValuePair("lang", LocaleUtils.getLocaleName()));
        list.add(new BasicNameValuePair("contentVer", "10"));
        // Starting index 1 with count 1 asks for a single entry, ordered by the NEW ordertype.
        list.add(new BasicNameValuePair("sindex", "1"));
        list.add(new BasicNameValuePair("count", "1"));
        list.add(new BasicNameValuePair("ordertype", "NEW"));
        list.add(new BasicNameValuePair("categorytype", "EffectsPack"));

        httpPost.setEntity(new UrlEncodedFormEntity(list));

        // Asks for gzip. The client unwraps the body only when the response says it is
        // gzip, and otherwise returns it as sent.
        httpPost.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        // Wraps the live response stream with length -1, meaning unknown. It copies the content
        // type, encoding and chunking, so the parser still sees the charset from the content type.
        // The body is not read here, and it can be read only once, by TemplateListResponse.
        InputStreamEntity isr = new InputStreamEntity(is, -1);
        isr.setContentType(entity.getContentType());
        isr.setContentEncoding(entity.getContentEncoding());
        isr.setChunked(entity.isChunked());

        return isr;
    }

    public static interface EffectsPackRequestCallback extends ResultCallback2<TemplateListResponse, ApiError, Void> {

    }

}
