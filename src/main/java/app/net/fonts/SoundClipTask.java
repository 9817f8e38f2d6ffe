/*
 * Queries the music catalogue endpoint for one page of sound clips of a given type and parses the
 * reply into a ContentListResponse. Unlike the other tasks, request builds its own parameters
 * instead of the common ones. They are a fixed application name, the version and version type from
 * App, an upper-cased legacy language code and the page number. run checks the cancelled flag
 * first. It then chooses a label from the type, used only in log messages, before reporting an
 * error or the result.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import com.torletro.powerdirector.App;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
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

/**
 * 使用http向server取得曲庫資訊
 * <p>
 * 服務:
 * BGM - type 0
 * DZ - type 1
 */

public class SoundClipTask extends ApiTask {

    public interface SoundClipCallback extends ResultCallback2<ContentListResponse, ApiError, Void> {
    }

    /**
     * Non-final statics; the comparisons in run and request use whatever values they hold at that
     * moment.
     */
    public static int bgmType = 0;
    public static int dzType = 1;

    public String TAG = SoundClipTask.class.getSimpleName();
    public final NetworkManager api;
    public final SoundClipCallback callback;
    public final int page;
    /**
     * Only a value equal to dzType adds a "type" field; bgmType and any other value send none.
     */
    public final int type;
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public SoundClipTask(NetworkManager api, int type, int page, SoundClipCallback callback) {
        this.api = api;
        this.callback = callback;
        this.page = page;
        this.type = type;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        try {
            HttpEntity response = request();

            ContentListResponse sr = new ContentListResponse(response);

            NetworkManager.Status status = sr.getStatus();

            // Cancellation is checked after the reply is parsed and outranks the status.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else {
                // A type matching neither constant leaves the label empty; it affects only
                // logging.
                String mode = "";
                if (bgmType == type)
                    mode = "BGM";
                else if (dzType == type)
                    mode = "DZ";

                if (status != NetworkManager.Status.OK) {
                    Log.e(TAG, "call " + mode + "SoundClip mCallback.error");
                    callback.error(new ApiError(status, null));
                } else {
                    Log.d(TAG, "call " + mode + "SoundClip" + " mCallback.complete()");
                    callback.onResult(sr);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "run e = ", e);
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(TAG, "finally");
        }

    }

    public final HttpEntity request() {
        try {
            HttpClient mClient = api.getHttpClient();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getMusicQueryUrl()));

            ArrayList<NameValuePair> params = new ArrayList<>();
            // Fixed application identifier sent in the AP field.
            params.add(new BasicNameValuePair("AP", "PowerDirector Mobile for Android"));
            String version = App.getNoticeVersion();
            String versionType = App.getNoticeVersionType();
            params.add(new BasicNameValuePair("Version", version));
            params.add(new BasicNameValuePair("versionType", versionType));
            String lang = LocaleUtils.getLegacyLanguageCode();
            // Example: a legacy code "en" is sent as "EN".
            params.add(new BasicNameValuePair("lang", lang.toUpperCase()));
            // Type 1 sends type=1; type 0 sends no type field at all.
            if (dzType == type) {
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
            }
            params.add(new BasicNameValuePair("page", String.valueOf(page)));

            Log.v("[GetSoundClipTask]", "url: " + NetworkManager.getMusicQueryUrl());
            Log.v("[GetSoundClipTask]", "params: " + params.toString());

            post.setEntity(new UrlEncodedFormEntity(params));
            post.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResp = mClient.execute(post);
            HttpEntity urlEntity = httpResp.getEntity();

            InputStream instream = urlEntity.getContent();
            // Length -1 marks the length as unknown; copying the type, encoding and chunked flag
            // keeps the gzip marker for the parser.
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
        // Forwards errors raised outside run to the callback.
        callback.error(error);
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Passes any throwable through unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
