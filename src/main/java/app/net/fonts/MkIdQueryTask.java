/*
 * Posts one makeup id to the download-count URL and delivers the reply, parsed as a plain
 * ApiResponse, through the callback. run calls execute and then reports callback.error with the
 * status when it is not OK, or with the exception when the request or parsing throws; otherwise
 * onResult receives the response. Unlike the registration and paged tasks, it sends no common
 * parameters and no gzip header, and it returns the response entity unwrapped.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.network.NetworkManager;
import app.util.ResultCallback2;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MkIdQueryTask extends ApiTask {
    public interface MkIdQueryCallback extends ResultCallback2<ApiResponse, ApiError, Void> {}

    public String TAG = MkIdQueryTask.class.getSimpleName();
    public final NetworkManager api;
    public final MkIdQueryCallback callback;
    /**
     * Starts at 0, but the constructor always overwrites it with the id to query.
     */
    public long mkId = 0;
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public MkIdQueryTask(NetworkManager api, long mkId, MkIdQueryCallback callback) {
        this.api = api;
        this.callback = callback;
        this.mkId = mkId;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        try {
            HttpEntity response = execute();
            ApiResponse mkIdQueryResponse = new ApiResponse(response);

            NetworkManager.Status s = mkIdQueryResponse.getStatus();

            if (s != NetworkManager.Status.OK) {
                Log.e(TAG, "call mCallback.error");
                ApiError e = new ApiError(s, null);
                callback.error(e);
                return;
            }
            // Reached only for an OK status; the caller receives the whole ApiResponse.
            callback.onResult(mkIdQueryResponse);
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(TAG, "finally");
        }
    }

    public final HttpEntity execute() throws IOException, URISyntaxException {
        HttpClient httpclient = api.getHttpClient();
        HttpPost httpPost = new HttpPost();

        String requestUri = NetworkManager.getMakeupDownloadCountUrl();
        URI uri = new URI(requestUri);
        httpPost.setURI(uri);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The id is sent as decimal text, so mkId 42 becomes mkIds=42.
        params.add(new BasicNameValuePair("mkIds", "" + mkId));

        // No charset is given, so the library default is used; the value contains only digits and
        // a possible minus sign.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
        httpPost.setEntity(formEntity);

        HttpResponse response = httpclient.execute(httpPost);

        HttpEntity respEntity = (HttpEntity) response.getEntity();

        return respEntity;
    }

    @Override
    public void onError(ApiError reason) {
        callback.error(reason);
    }

}
