/*
 * Loads one page of folder entries from the folders endpoint, filtered by order and type and
 * starting at startIndex, and parses it into a FolderItemResult for the callback. Callers may set
 * a page size with setCount before run; otherwise defaultCount() is sent. request builds the form
 * post and rewraps the body stream so its content type, encoding and chunking travel with it. run
 * checks the cancelled flag before the status, so a cancelled task reports onCancel even after a
 * successful fetch. Every exception becomes an ApiError with no status.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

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

import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

public class EffectListTask extends ApiTask {

    public interface EffectListCallback extends ResultCallback2<FolderItemResult, ApiError, Void> {
    }

    public String TAG = EffectListTask.class.getName();
    final public int startIndex;
    public final String order;
    public String type;
    /**
     * Read only after the response is fetched and parsed, so setting it does not stop the network
     * call, only which callback fires.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public final NetworkManager api;
    public final EffectListCallback callback;
    /**
     * -1 means unset; request then sends defaultCount().
     */
    public int count = -1;

    public EffectListTask(NetworkManager api, int startIndex, String order, String type, EffectListCallback callback) {
        this.api = api;
        this.callback = callback;
        this.startIndex = startIndex;
        this.order = order;
        this.type = type;
    }

    /**
     * Values of zero or below become -1, so setCount(0) falls back to 20. Returns this so it can
     * be chained after the constructor.
     */
    public EffectListTask setCount(int count) {
        this.count = count;
        if (this.count <= 0) {
            this.count = -1;
        }
        return this;
    }

    public final HttpEntity request() {
        try {
            int c = count;
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getIapFoldersUrl()));

            List<NameValuePair> params = new ArrayList<>();
            String lang = LocaleUtils.getLocaleName();

            NetworkManager.addCommonParams(params);

            params.add(new BasicNameValuePair("lang", lang));
            params.add(new BasicNameValuePair("contentVer", "7.0"));
            params.add(new BasicNameValuePair("sindex", startIndex + ""));
            // Example: count -1 sends "20", and count 50 sends "50".
            params.add(new BasicNameValuePair("count", c <= 0 ? defaultCount() + "" : c + ""));
            params.add(new BasicNameValuePair("order", order));
            params.add(new BasicNameValuePair("type", type));
            post.setEntity(new UrlEncodedFormEntity(params));

            // This asks for a gzip body. The client unwraps it only when the
            // response is marked as gzip-encoded.
            post.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResp = mClient.execute(post);
            HttpEntity urlEntity = httpResp.getEntity();

            InputStream instream = urlEntity.getContent();
            // Length -1 marks the length as unknown, so the stream is read to its end. Copying the
            // content type, encoding and chunked flag keeps the server's gzip marker on the
            // returned entity.
            InputStreamEntity entity = new InputStreamEntity(instream, -1);

            entity.setContentType(urlEntity.getContentType());
            entity.setContentEncoding(urlEntity.getContentEncoding());
            entity.setChunked(urlEntity.isChunked());
            return entity;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "run");
        try {
            HttpEntity response = request();
            FolderItemResult sr = new FolderItemResult(response);
            NetworkManager.Status status = sr.getStatus();

            // Cancellation wins over both the error status and a good result.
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

    @Override
    public void onError(ApiError error) {
        callback.error(error);
    }

    /**
     * Page size sent when no positive count was set.
     */
    public static int defaultCount() {
        return 20;
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged, as in the other tasks; the return type only lets
        // callers use throw.
        throw (T) thrown;
    }
}
