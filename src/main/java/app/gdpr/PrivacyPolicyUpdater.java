/*
 * Runs as a background thread that requests privacy-policy.jsp from the debug or production GDPR
 * server, chosen by GdprManager's debug mode, optionally tagged with a product. It records the
 * answer in GdprManager's preferences. If LastModifiedDate is newer than the cached date, or no
 * date is cached yet, CL_IS_GDPR_PRIVACY_POLICY_CHANGED is set; the date and a refresh time
 * derived from RefreshDays are then stored. When notifyListener is true and a callback is
 * registered, onRefresh(false) reports a failed request and onRefresh(true) reports a received
 * date.
 */
package app.gdpr;

import android.text.format.DateUtils;
import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class PrivacyPolicyUpdater extends Thread {
    /**
     * Sent as the Product query parameter; empty text leaves the URL without a query.
     */
    public final String product;
    public final boolean notifyListener;
    public PrivacyPolicyUpdater(String product, boolean notifyListener)
    {
        this.product = product;
        this.notifyListener = notifyListener;
    }

    @Override
    public void run()
    {
        String url;
        if (GdprManager.getDebugMode()) {
            url = App.getAppContext().getString(R.string.GDPR_DEVELOPING_URL) + "privacy-policy.jsp";
        } else {
            url = App.getAppContext().getString(R.string.GDPR_PRODUCTION_URL) + "privacy-policy.jsp";
        }

        if (!GdprManager.isEmptyText(product)) {
            // For example, product X gives privacy-policy.jsp?Product=X, with the value appended
            // as given.
            url += "?Product=" + product;
        }

        Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "url: " + url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "send request");

        Response response;
        response = null;

        try {
            response = GdprManager.getHttpClient().newCall(request).execute();
            Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "get response: " + response.code());

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "get response: " + e.getMessage());

            // Only a thrown IOException reports false; a reply with a code other than 200 reports
            // nothing.
            if (notifyListener && GdprManager.getCallback() != null) {
                GdprManager.getCallback().onRefresh(false);
            }
        }

        if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
            Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "Get privacy policy info successfully");

            try {
                String body = response.body().string();
                if (!GdprManager.isEmptyText(body)) {
                    JSONObject json = new JSONObject(body);
                    if (json.has("LastModifiedDate")) {
                        Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "Update privacy policy info:" + json.getString("LastModifiedDate"));
                        // True is reported as soon as the date field exists, before the date is
                        // parsed or compared.
                        if (notifyListener && GdprManager.getCallback() != null) {
                            GdprManager.getCallback().onRefresh(true);
                        }
                        // The same yyyy/MM/dd pattern in the US locale reads both the server value
                        // and the cached value, so the two can be compared.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                        String dateStr = json.getString("LastModifiedDate");
                        Date inputDate = dateFormat.parse(dateStr);
                        String dateCache = GdprManager.getPreferences().getString("CL_PRIVACY_POLICY_LAST_MODIFIED", "");

                        Date cacheDate = null;
                        if (!GdprManager.isEmptyText(dateCache)) {
                            cacheDate = dateFormat.parse(dateCache);
                        }

                        // The changed flag is only ever set to true here; a server date that is
                        // equal or older leaves it as it was.
                        if (cacheDate == null || cacheDate.before(inputDate)) {
                            GdprManager.getPreferences().edit().putBoolean("CL_IS_GDPR_PRIVACY_POLICY_CHANGED", true).apply();
                        }

                        // The server's date string is cached as received, whether or not it was
                        // newer.
                        GdprManager.getPreferences().edit().putString("CL_PRIVACY_POLICY_LAST_MODIFIED", dateStr).apply();
                    }

                    if (json.has("RefreshDays")) {
                        Log.d(GdprManager.getLogPrefix() + "[updatePrivacyIfNeeded]", "Update privacy policy info after " + json.getInt("RefreshDays") + " days");
                        int refreshDay = json.getInt("RefreshDays");
                        // For example, RefreshDays 30 adds 30 * 86,400,000 = 2,592,000,000 ms; the
                        // product is a long, so it does not overflow an int.
                        long nextRefreshTime = GdprManager.getToday().getTimeInMillis() + refreshDay * DateUtils.DAY_IN_MILLIS;
                        GdprManager.getPreferences().edit().putLong("CL_PRIVACY_POLICY_NEXT_REFRESH_TIME", nextRefreshTime).apply();
                    }
                }
            } catch (Exception e) {
                // A parse or JSON error skips the remaining steps, and any preference already
                // applied stays.
                e.printStackTrace();
            }

        }

        if (response != null) {
            response.close();
        }
    }
}
