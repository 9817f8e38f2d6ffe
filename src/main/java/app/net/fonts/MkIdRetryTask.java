/*
 * Sends the same request as the query task, a form POST with a single mkIds value to the makeup
 * download-count URL. run parses the reply as an ApiResponse and passes it to onResult when the
 * status is OK. A non-OK status produces an ApiError with a null exception, and any exception
 * produces one with a null status. Both paths report through the callback, and nothing is retried
 * inside the class.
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

public class MkIdRetryTask  extends ApiTask  {
    public interface MkIdRetryCallback extends ResultCallback2<ApiResponse, ApiError, Void> {}

    public String TAG = MkIdRetryTask.class.getSimpleName();
    public final NetworkManager api;
    public final MkIdRetryCallback callback;
    public long mkId = 0;
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public MkIdRetryTask(NetworkManager api, long mkId, MkIdRetryCallback callback) {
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

            callback.onResult(mkIdQueryResponse);
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            // Exceptions thrown by onResult are caught here too and reported through
            // callback.error.
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(TAG, "finally");
        }
    }

    /**
     * Returns the response entity directly; run hands it to the ApiResponse constructor for
     * parsing.
     */
    public final HttpEntity execute() throws IOException, URISyntaxException {
        HttpClient httpclient = api.getHttpClient();
        HttpPost httpPost = new HttpPost();

        String requestUri = NetworkManager.getMakeupDownloadCountUrl();
        URI uri = new URI(requestUri);
        httpPost.setURI(uri);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // mkId 7 is sent as the single pair mkIds=7.
        params.add(new BasicNameValuePair("mkIds", "" + mkId));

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
