/*
 * Fetches one page of makeup items. execute posts the common parameters, the language, a fixed
 * content version and page size, the start index, the type and the order to the item list URL, and
 * run parses the reply as an ItemListResponse. The cancelled flag is checked only after the
 * request and the parsing finish, and when it is set the callback gets onCancel instead of a
 * result or an error. Otherwise a non-OK status goes to callback.error and an OK reply goes to
 * onResult.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

public class PagedEffectTask extends ApiTask {
    public interface PagedEffectCallback extends ResultCallback2<ItemListResponse, ApiError, Void> {}

    public String TAG = PagedEffectTask.class.getName();
    public final NetworkManager api;
    public final PagedEffectCallback callback;
    /**
     * An AtomicBoolean, so a value set from another thread is seen when run reads it.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public final int startIndex;
    public final String order;
    public final String type;

    public PagedEffectTask(NetworkManager api, int startIndex, String order, String type,  PagedEffectCallback callback) {
        this.api = api;
        this.callback = callback;
        this.startIndex = startIndex;
        this.order = order;
        this.type = type;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        try {
            HttpEntity response = execute();
            ItemListResponse listResponse = new ItemListResponse(response);
            NetworkManager.Status s = listResponse.getStatus();

            // The flag is checked after the request, so a cancelled task still makes the full
            // round trip. Cancellation wins over a non-OK status, but an exception thrown earlier
            // still reaches callback.error.
            if (cancelled.get()) {
                callback.onCancel(null);
                return;
            }

            if (s != NetworkManager.Status.OK) {
                Log.e(TAG, "call mCallback.error");
                ApiError e = new ApiError(s, null);
                callback.error(e);
                return;
            }

            Log.d(TAG, "call mCallback.complete()");
            callback.onResult(listResponse);
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(TAG, "finally");
        }
    }

    public final HttpEntity execute() throws IOException, URISyntaxException {
        HttpClient httpClient = api.getHttpClient();
        HttpPost request = new HttpPost();

        String requestUri = NetworkManager.getMakeupItemListUrl();
        request.setURI(new URI(requestUri));

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        NetworkManager.addCommonParams(params);

        String lang = LocaleUtils.getLocaleName();
        params.add(new BasicNameValuePair("lang", lang));

        params.add(new BasicNameValuePair("contentVer", "7.0"));
        // With startIndex 40 the form carries sindex=40 and count=20; the page size is fixed here
        // and is not a constructor argument.
        params.add(new BasicNameValuePair("sindex", "" + startIndex));
        params.add(new BasicNameValuePair("count", "20"));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("order", order));

        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
        request.setEntity(formEntity);

        request.addHeader("Accept-Encoding", "gzip");
        HttpResponse httpResponse = httpClient.execute(request);

        HttpEntity responseEntity = httpResponse.getEntity();
        InputStream httpResponseStream = responseEntity.getContent();

        // The live content stream is rewrapped with unknown length (-1), keeping the original
        // type, encoding and chunked flag, so parsing reads straight from the connection.
        InputStreamEntity blowawayEntity = new InputStreamEntity(httpResponseStream, -1);
        blowawayEntity.setContentType(responseEntity.getContentType());
        blowawayEntity.setContentEncoding(responseEntity.getContentEncoding());
        blowawayEntity.setChunked(responseEntity.isChunked());

        return blowawayEntity;
    }

    @Override
    public void onError(ApiError reason) {
        callback.error(reason);
    }
}
