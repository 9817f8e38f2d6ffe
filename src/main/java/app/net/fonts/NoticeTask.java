/*
 * Fetches the notice status from the status endpoint and keeps the last successful NoticeResponse
 * in a static cache shared across instances, stamped in epoch seconds. run answers from that cache
 * while it is younger than CACHE_SECONDS and the network is reported connected. Otherwise it posts
 * lang and the common params and parses the reply, and on OK status it replaces the cache before
 * calling back. A failed or non-OK fetch leaves the earlier cache in place and reports an
 * ApiError.
 */
package app.net.fonts;

import android.content.Context;
import org.apache.http.client.HttpClient;
import android.util.Pair;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

import app.diagnostics.FileLogger;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

/**
 * 取得notice狀態；結果會快取300秒
 */

public class NoticeTask extends ApiTask {

    public interface NoticeCallback extends ResultCallback2<NoticeResponse, ApiError, Void> {
    }

    public static final String TAG = "l";
    public final Context context;
    public final NetworkManager api;
    public final NoticeCallback callback;
    /**
     * Compared against timestamps from currentTimeMillis() / 1000, so the unit is seconds.
     */
    public final int CACHE_SECONDS = 300; // 5 minutes

    public NoticeTask(Context context, NetworkManager api, NoticeCallback callback) {
        this.context = context;
        this.api = api;
        this.callback = callback;
    }

    /**
     * first is the epoch second when stored and second is the response; it is replaced only after
     * an OK fetch.
     */
    public static Pair<Long, NoticeResponse> cache = null;

    /**
     * True after any successful fetch, however old the entry is.
     */
    public static boolean hasCache() {
        return cache != null && cache.second != null;
    }

    @Override
    public void run() {
        FileLogger.debug(TAG, "run");

        long ts = System.currentTimeMillis() / 1000;
        // Example: stored at second 1000, a run at 1299 gives 299 < 300 and hits; at 1300 a new
        // request is sent. When isNetworkConnected is false the cache is skipped and a request is
        // tried anyway.
        if (cache != null && (ts - cache.first < CACHE_SECONDS) && NetworkManager.isNetworkConnected() && cache.second != null) {
            FileLogger.debug(TAG, "Get status in one hour, hit cache");
            callback.onResult(cache.second);
            return;
        }

        try {

            ApiResponse sr;
            HttpEntity response = request();

            sr = new NoticeResponse(response);
            NetworkManager.Status status = sr.getStatus();


            if (status != NetworkManager.Status.OK) {
                FileLogger.error(TAG, "call mCallback.error");
                callback.error(new ApiError(status, null));
            } else {
                FileLogger.debug(TAG, "call mCallback.complete()");
                // The timestamp is taken after parsing, so the cache age counts from when the
                // fetch finished.
                cache = Pair.create(System.currentTimeMillis() / 1000, (NoticeResponse) sr);
                callback.onResult(cache.second);
            }
        } catch (Exception e) {
            FileLogger.error(TAG, "" + e);
            callback.error(new ApiError(null, e));
        } finally {
            FileLogger.debug(TAG, "finally");

        }
    }

    public final HttpEntity request() {
        try {
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getStatusUrl()));

            List<NameValuePair> params = new ArrayList<>();
            String lang = LocaleUtils.getLocaleName();
            NetworkManager.addCommonParams(params);
            params.add(new BasicNameValuePair("lang", lang));

            post.setEntity(new UrlEncodedFormEntity(params));

            // The content encoding copied below tells the parser whether the reply was actually
            // compressed.
            post.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResp = mClient.execute(post);
            HttpEntity urlEntity = httpResp.getEntity();

            InputStream instream = urlEntity.getContent();

            // Length -1 marks the length as unknown; the type, encoding and chunked flag of the
            // original entity are carried over.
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
    public void onError(ApiError error) {
        callback.error(error);
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
