/*
 * Background task that posts product details, a device-derived UUID and the language to the
 * product-activate URL. It hands the raw reply body to the callback as a TextResponse. Unlike the
 * JSON requests, run checks no server status: any body that is read goes to onResult unless
 * cancelled is set, and exceptions go to error.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;
import android.util.Log;

import app.cloud.api.util.DeviceIdUtil;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;

import com.torletro.powerdirector.App;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class NoticeRequest extends ApiTask {

    public final NetworkManager config;
    public final NoticeRequestCallback callback;
    public final ProductInfo params;

    public String tag = NoticeRequest.class.getSimpleName();
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public NoticeRequest(NetworkManager config, ProductInfo params, NoticeRequestCallback callback) {
        this.config = config;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        Log.d(tag, "run");
        TextResponse r = null;

        try {

            HttpEntity entity = executeRequest();
            r = new TextResponse(entity);

            // Cancellation is checked only after the whole body has been read.
            if (cancelled.get()) {
                callback.onCancel(null);
            } else {
                callback.onResult(r);
            }

        } catch (Exception e) {
            Log.e(tag, "run e = ", e);
            callback.error(new ApiError(null, e));
        } finally {
            Log.d(tag, "finally");
        }
    }

    @Override
    public void onError(ApiError e)
    {
        callback.error(e);
    }

    /**
     * With no ProductInfo, no request is sent and null is returned. Building a TextResponse from
     * that null entity then throws in run, which reports it through error.
     */
    public final HttpEntity executeRequest() throws Exception {
        if (params == null) {
            return null;
        }

        HttpClient httpClient = config.getHttpClient();

        HttpPost httpPost = new HttpPost();
        httpPost.setURI(new URI(NetworkManager.getProductActivateUrl()));

        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("PRODUCTNAME", params.productName));
        list.add(new BasicNameValuePair("PRODUCTVERSION", params.productVersion));
        list.add(new BasicNameValuePair("VERSIONTYPE", params.versionType));
        list.add(new BasicNameValuePair("BUILDNO", params.buildNo));
        list.add(new BasicNameValuePair("SR", params.region));
        list.add(new BasicNameValuePair("CDKEY", params.cdKey));
        // nameUUIDFromBytes gives a name-based UUID from the device id bytes, so the same device
        // id yields the same UUID on every call. The raw id itself is not among the parameters.
        String uuid = UUID.nameUUIDFromBytes(DeviceIdUtil.getDeviceId(App.getAppContext()).getBytes()).toString();
        list.add(new BasicNameValuePair("UUID", uuid));
        String locale = LocaleUtils.getLocaleName();
        // The locale is percent-encoded here, and the form entity encodes the whole list again.
        // Any character URLEncoder changes therefore reaches the server encoded twice.
        locale = URLEncoder.encode(locale, "UTF-8");
        list.add(new BasicNameValuePair("LANGUAGE", locale));

        httpPost.setEntity(new UrlEncodedFormEntity(list));

        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();

        return entity;
    }

    public static interface NoticeRequestCallback extends ResultCallback2<TextResponse, ApiError, Void> {
    }

    /**
     * Plain holder for the values sent as PRODUCTNAME, PRODUCTVERSION, VERSIONTYPE, BUILDNO, SR
     * and CDKEY. The fields are passed through unchanged.
     */
    public static class ProductInfo {
        public String productName;
        public String productVersion;
        public String versionType;
        public String region;
        public String buildNo;
        public String cdKey;

        public ProductInfo(String productName, String productVersion, String versionType, String region, String buildNo, String cdKey) {
            this.productName = productName;
            this.productVersion = productVersion;
            this.versionType = versionType;
            this.region = region;
            this.buildNo = buildNo;
            this.cdKey = cdKey;
        }
    }

}
