/*
 * Registers the device with the server. execute posts device, locale and subscription details as a
 * UTF-8 form to the init URL, and run parses the reply as an InitResponse. When the reply's status
 * is OK, run stores the server-supplied domains in NetworkManager before it delivers the result.
 * Against a test server, run calls itself once more so the request is sent again after the domains
 * change, and the cancelled flag limits this to one repeat. A non-OK status or any exception ends
 * in callback.error.
 */
package app.net.fonts;

import android.content.Context;
import android.graphics.Point;
import org.apache.http.client.HttpClient;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import app.diagnostics.FileLogger;
import app.iap.IapManager;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.util.ResultCallback2;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

public class DeviceRegisterTask extends ApiTask {
    public interface DeviceRegisterCallback extends ResultCallback2<InitResponse, ApiError, Void> {}

    public static final String tag = "r";
    public final NetworkManager api;
    public final Context context;
    public final DeviceRegisterCallback callback;
    /**
     * Marks that the one extra run on a test server has happened; it starts false, and once set
     * true it stays true.
     */
    public boolean cancelled;

    public DeviceRegisterTask(Context context, NetworkManager api, DeviceRegisterCallback callback) {
        this.context = context;
        this.api = api;
        this.callback = callback;
        cancelled = false;
    }

    @Override
    public void run() {
        FileLogger.debug(tag, "run");

        try {
            // Any exception from the request or the parsing is caught below and reported as an
            // ApiError with a null status.
            HttpEntity response = execute();
            InitResponse initResponse = new InitResponse(response);

            FileLogger.info(tag, "response: " + initResponse);

            NetworkManager.Status s =  initResponse.getStatus();
            // A non-OK status is reported with a null exception, and the domains are left
            // unchanged.
            if (s != NetworkManager.Status.OK) {
                FileLogger.error(tag, "error");
                ApiError error = new ApiError(s, null);
                callback.error(error);
                return;
            }

            // setDomains is static, so the domains are held by the class rather than by this task.
            NetworkManager.setDomains(
                    initResponse.getAppDomain(),
                    initResponse.getAdDomain(),
                    initResponse.getTestServiceDomain(),
                    initResponse.getPreviewDomain(),
                    initResponse.getUnoDomain(),
                    initResponse.getCapDomain(),
                    initResponse.getDomainD(),
                    initResponse.getDomainE(),
                    initResponse.getDomainI(),
                    initResponse.getDomainJ()
                    );

            // against a test server the request is sent once more, with the new domains
            if (NetworkManager.isTestServer() && !cancelled) {
                // The flag is set before the recursive call, so the nested run skips this branch
                // and delivers the result or error itself; the outer call then returns without
                // touching the callback.
                cancelled = true;
                run();
                return;
            }

            FileLogger.info(tag, "call mCallback.complete()");
            callback.onResult(initResponse);
        } catch (Exception e) {
            // An exception thrown by callback.onResult is also caught here and reported again
            // through callback.error.
            FileLogger.errorWithThrowable(tag, "calling mCallback.error, Exception: ", e);
            callback.error(new ApiError(null, e));
            FileLogger.errorWithThrowable(tag, "called mCallback.error, Exception: ", e);
        } finally {
            FileLogger.info(tag, "finally");
        }
    }

    /**
     * Builds and sends the POST and returns the body unread; the caller must consume it, as the
     * parsing in run does.
     */
    public final HttpEntity execute() throws IOException, URISyntaxException {

        HttpPost httpPost = new HttpPost();

        String requestUri = NetworkManager.getInitUrl();
        URI uri = new URI(requestUri);
        httpPost.setURI(uri);
        FileLogger.info(tag, "uri: " + requestUri);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        String installationId = SettingsStore.getInstallationId(context);

        NetworkManager.addCommonParams(params);

        params.add(new BasicNameValuePair("phoneid", api.getRegId()));
        final String timeZoneId = NetworkManager.getTimeZoneId();
        params.add(new BasicNameValuePair("timezone", timeZoneId));
        params.add(new BasicNameValuePair("sr", App.getSrNumber()));

        String lang = LocaleUtils.getLocaleName();
        params.add(new BasicNameValuePair("lang", lang));

        final String model = Build.MODEL;
        params.add(new BasicNameValuePair("model", model));

        final String manufacturer = Build.MANUFACTURER;
        params.add(new BasicNameValuePair("vendor", manufacturer));

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // For example, a 1080 by 1920 size gives "1080X1920", with a capital X as the separator.
        String resolution = outSize.x + "X" + outSize.y;
        params.add(new BasicNameValuePair("resolution", resolution));

        params.add(new BasicNameValuePair("hwid", installationId));

        final String versionName = App.getVersionNameOrEmpty();
        params.add(new BasicNameValuePair("appversion", versionName));

        final String plusSubscriptionType  = App.getSubscriptionType(null);
        if (plusSubscriptionType != null) {
            params.add(new BasicNameValuePair("subscriptionType", plusSubscriptionType));
            // The plan and purchase token are added only for active subscribers; other non-null
            // types send just subscriptionType, and a null type sends no subscription fields.
            if (plusSubscriptionType.equals(IapManager.UserType.ACTIVE_SUBSCRIBERS.getValue())) {
                params.add(new BasicNameValuePair("subscriptionPlan", App.getSubscriptionPlan(null)));
                params.add(new BasicNameValuePair("purchaseToken", App.getPurchaseToken(null)));
            }
        }

        // The charset is set explicitly, so non-ASCII values such as locale or model names are
        // percent-encoded as UTF-8.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
        httpPost.setEntity(formEntity);

        httpPost.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = api.getHttpClient().execute(httpPost);
        HttpEntity responseEntity = response.getEntity();
        InputStream httpResponseStream = responseEntity.getContent();

        // The content stream is rewrapped with length -1, meaning unknown, and the type, encoding
        // and chunked flag are copied, so the returned entity still reads from the live
        // connection.
        InputStreamEntity blowawayEntity = new InputStreamEntity(httpResponseStream, -1);
        blowawayEntity.setContentType(responseEntity.getContentType());
        blowawayEntity.setContentEncoding(responseEntity.getContentEncoding());
        blowawayEntity.setChunked(responseEntity.isChunked());

        return blowawayEntity;
    }

    @Override
    public void onError(ApiError reason) {
        // Failures reported from outside run go straight to the same callback.
        callback.error(reason);

    }
}
