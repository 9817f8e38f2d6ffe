/*
 * Posts a list of font names to the fonts endpoint and passes the parsed FontListResponse to the
 * callback. Each name becomes its own "fonts" form field, and only those fields are sent, with no
 * common params or language. cancel() sets a flag that run reads after the response is parsed. The
 * request still completes, but the callback then receives onCancel instead of a result or error.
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

import app.network.NetworkManager;
import app.util.ResultCallback2;

public class FontTask extends ApiTask {

    public interface FontCallback extends ResultCallback2<FontListResponse, ApiError, Void> {
    }

    public String TAG = FontTask.class.getName();
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public final NetworkManager api;
    public final FontCallback callback;
    /**
     * May be null or empty, in which case request makes no network call.
     */
    public final ArrayList<String> fontNames;


    public FontTask(NetworkManager api, ArrayList<String> fonts, FontCallback callback) {
        this.api = api;
        this.callback = callback;
        this.fontNames = fonts;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        try {
            HttpEntity response = request();

            FontListResponse sr = new FontListResponse(response);

            NetworkManager.Status status = sr.getStatus();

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
     * Can be called from another thread; the atomic flag makes the change visible to run.
     */
    public void cancel() {
        Log.d(TAG, "cancel task");
        cancelled.set(true);
    }

    public final HttpEntity request() {
        try {
            // With no names, null is returned and run passes it straight to FontListResponse.
            if (fontNames == null || fontNames.size() == 0) {
                return null;
            }
            Log.d(TAG, "mFonts.size() = " + fontNames.size());
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getFontsUrl()));

            List<NameValuePair> params = new ArrayList<>();

            // The key is repeated per name: ["A", "B"] gives fonts=A&fonts=B.
            for (String name : fontNames) {
                params.add(new BasicNameValuePair("fonts", name));
            }
            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse httpResp = mClient.execute(post);
            return httpResp.getEntity();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onError(ApiError error) {
        // Forwards errors raised outside run to the callback.
        callback.error(error);
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
