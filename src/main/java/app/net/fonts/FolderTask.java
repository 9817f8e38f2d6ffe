/*
 * Fetches the item listings of the folders named in folderIds by posting them to the folder-items
 * endpoint and parsing the reply into an ItemListResponse. run calls request and parses the
 * result. It then reports onCancel if the cancelled flag was set meanwhile, error with the server
 * status if that is not OK, and the result otherwise. Exceptions from either step, including
 * checked ones passed through from request, become an ApiError with no status.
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

/**
 * 透過傳入的Folder id list = folderIds, 下載取得其Folder內容物訊息的處理任務
 *
 */
public class FolderTask extends ApiTask {

    public interface FolderCallback extends ResultCallback2<ItemListResponse, ApiError, Void> {
    }

    public String TAG = FolderTask.class.getSimpleName();

    public final NetworkManager api;
    public final FolderCallback callback;
    /**
     * Sent as a single form field, so its format is set entirely by the caller.
     */
    public final String folderIds;
    /**
     * Checked only after the reply is parsed; setting it does not abort the request.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public FolderTask(NetworkManager api, String folderIds, FolderCallback callback) {
        this.api = api;
        this.callback = callback;
        this.folderIds = folderIds;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");
        try {
            HttpEntity response = request();

            ItemListResponse sr = new ItemListResponse(response);
            NetworkManager.Status status = sr.getStatus();

            // Cancellation takes precedence over both the status and the result.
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
     * Posts the common params, lang, contentVer 7.0 and folderIds, and returns the unparsed
     * response entity.
     */
    public final HttpEntity request() {
        try {
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getIapFolderItemsUrl()));

            List<NameValuePair> params = new ArrayList<>();
            NetworkManager.addCommonParams(params);

            final String lang = LocaleUtils.getLocaleName();

            params.add(new BasicNameValuePair("lang", lang));
            params.add(new BasicNameValuePair("contentVer", "7.0"));
            params.add(new BasicNameValuePair("folderIds", "" + folderIds));
            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse httpResp = mClient.execute(post);
            return httpResp.getEntity();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onError(ApiError error) {
        // Forwards errors raised outside run to the same callback.
        callback.error(error);
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
