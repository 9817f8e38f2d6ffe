/*
 * Requests templates by id. execute posts the common parameters, one tids pair per id and the
 * language to the template-by-ids URL, and run parses the reply as a TemplateListResponse. After
 * parsing, a set cancelled flag turns the outcome into onCancel; otherwise a non-OK status is
 * reported through callback.error and an OK reply through onResult. An exception from any step
 * becomes an ApiError with a null status.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.network.LocaleUtils;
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

public class TidListTask  extends ApiTask {
    public interface TidListCallback extends ResultCallback2<TemplateListResponse, ApiError, Void> {}

    public String TAG = TidListTask.class.getName();
    public final NetworkManager api;
    public final TidListCallback callback;
    /**
     * The constructor keeps the caller's list reference, so changes made to it before execute runs
     * are what gets sent.
     */
    public ArrayList<Long> tids;
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public TidListTask(NetworkManager api, ArrayList<Long> tids,  TidListCallback  callback) {
        this.api = api;
        this.tids = tids;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        try {
            HttpEntity response = execute();
            TemplateListResponse listResponse = new TemplateListResponse(response);

            NetworkManager.Status s = listResponse.getStatus();
            // Cancellation is read only after the reply is parsed, and it takes priority over a
            // non-OK status.
            if (cancelled.get()) {
                callback.onCancel(null);
                return;
            }

            if (s != NetworkManager.Status.OK) {
                Log.e(TAG, "call mCallback.error");
                ApiError error = new ApiError(s, null);
                callback.error(error);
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
        HttpClient httpclient = api.getHttpClient();
        HttpPost httpPost = new HttpPost();

        String requestUri = NetworkManager.getTemplateByIdsUrl();
        URI uri = new URI(requestUri);
        httpPost.setURI(uri);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        NetworkManager.addCommonParams(params);

        // The ids repeat the same key, so [5, 9] becomes tids=5&tids=9; an empty list sends no
        // tids pair at all.
        for (long tid : tids) {
            params.add(new BasicNameValuePair("tids", Long.toString(tid)));
        }

        String lang = LocaleUtils.getLocaleName();
        params.add(new BasicNameValuePair("lang", lang));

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
