/*
 * Runs as a background thread that downloads eu-country.txt from the debug or production GDPR
 * server, chosen by GdprManager's debug mode. It saves results in GdprManager's preferences: the
 * CoutryList field goes under CL_EU_LIST, and RefreshDays sets CL_EU_LIST_NEXT_REFRESH_TIME.
 * Network, parse and JSON errors are printed and not rethrown.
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

import org.json.JSONObject;

public final class EuCountryListUpdater extends Thread {
    @Override
    public void run()
    {
        String url;
        if (GdprManager.getDebugMode()) {
            url = App.getAppContext().getString(R.string.GDPR_DEVELOPING_URL) + "eu-country.txt";
        } else {
            url = App.getAppContext().getString(R.string.GDPR_PRODUCTION_URL) + "eu-country.txt";
        }

        Log.d(GdprManager.getLogPrefix() + "[updateEUListIfNeeded]", "url: " + url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        Response response;
        response = null;

        try {
            // execute() blocks this thread until the server answers. On IOException, response
            // stays null and the JSON step is skipped.
            response = GdprManager.getHttpClient().newCall(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The body is read only when a response arrived and code() equals 200.
        if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
            Log.d(GdprManager.getLogPrefix() + "[updateEUListIfNeeded]", "Get EU list successfully");

            try {
                String body = response.body().string();
                if(!GdprManager.isEmptyText(body)) {
                    // Each field is optional, so a body with only RefreshDays updates the refresh
                    // time and keeps the saved list.
                    JSONObject json = new JSONObject(body);
                    if (json.has("CoutryList")) {
                        Log.d(GdprManager.getLogPrefix() + "[updateEUListIfNeeded]", "Update EU list:" + json.getString("CoutryList"));
                        String euList = json.getString("CoutryList");
                        GdprManager.getPreferences().edit().putString("CL_EU_LIST", euList).apply();
                    }

                    if (json.has("RefreshDays")) {
                        Log.d(GdprManager.getLogPrefix() + "[updateEUListIfNeeded]", "Update EU list after " + json.getInt("RefreshDays") + " days");
                        int refreshDay = json.getInt("RefreshDays");
                        // The next refresh is today's time plus whole days; for example,
                        // RefreshDays 7 adds 7 * 86,400,000 = 604,800,000 ms, computed as a long.
                        long nextRefreshTime = GdprManager.getToday().getTimeInMillis() + refreshDay * DateUtils.DAY_IN_MILLIS;
                        GdprManager.getPreferences().edit().putLong("CL_EU_LIST_NEXT_REFRESH_TIME", nextRefreshTime).apply();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The response is closed whether or not its code was 200, which releases its connection.
        if (response != null) {
            response.close();
        }


    }
}
