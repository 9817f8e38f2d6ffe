/*
 * Runs one form-encoded POST for the colour-preset effect tree and reports it to a
 * ColorPresetCallback. run builds and sends the request, wraps the reply in an EffectTreeResult,
 * and then calls exactly one of onCancel, error or onResult. The cancelled flag is read only after
 * the reply has been received and wrapped. Setting it therefore stops delivery of the result, not
 * the request already in flight.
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

/**
 * Fetches the effect tree of the downloadable colour presets (categories with their effects),
 * as EffectsPackRequest fetches the packs.
 */
public class ColorPresetRequest extends ApiTask {

    public static final String TAG = "ColorPresetRequest";

    public final NetworkManager config;
    public final ColorPresetCallback callback;

    /**
     * This flag can be set from another thread. It is read once in run, after the reply has been
     * wrapped.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public ColorPresetRequest(NetworkManager config, ColorPresetCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Any exception from the URI, the network or the wrapping falls to the catch, which
            // reports an error carrying the exception and no status.
            EffectTreeResult r = new EffectTreeResult(executeRequest());
            NetworkManager.Status status = r.getStatus();
            // Cancellation wins over the reply's status, so a cancelled request never reports an
            // error from its status.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else if (status != NetworkManager.Status.OK) {
                callback.error(new ApiError(status, null));
            } else {
                callback.onResult(r);
            }
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            callback.error(new ApiError(null, e));
        }
    }

    /**
     * Errors raised outside run go to the callback unchanged.
     */
    @Override
    public void onError(ApiError e) {
        callback.error(e);
    }

    public final HttpEntity executeRequest() throws Exception {
        HttpClient httpClient = config.getHttpClient();

        HttpPost httpPost = new HttpPost();
        httpPost.setURI(new URI(NetworkManager.getEffectTreeUrl()));

        List<NameValuePair> list = new ArrayList<>();
        // The common parameters come first, then the locale and the two fixed values sent with
        // every request.
        NetworkManager.addCommonParams(list);
        list.add(new BasicNameValuePair("lang", LocaleUtils.getLocaleName()));
        list.add(new BasicNameValuePair("contentVer", "10"));
        list.add(new BasicNameValuePair("categorytype", "ColorPreset"));
        httpPost.setEntity(new UrlEncodedFormEntity(list));

        // The reply's Content-Encoding header is copied onto the wrapper below, so whoever reads
        // it can tell a gzip body.
        httpPost.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        // The body is not read here. It is handed on as a stream of unknown length (-1), keeping
        // the original content type, encoding and chunking.
        InputStreamEntity isr = new InputStreamEntity(is, -1);
        isr.setContentType(entity.getContentType());
        isr.setContentEncoding(entity.getContentEncoding());
        isr.setChunked(entity.isChunked());
        return isr;
    }

    public interface ColorPresetCallback extends ResultCallback2<EffectTreeResult, ApiError, Void> {
    }
}
