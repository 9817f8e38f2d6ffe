/*
 * Opens the store's details page for this app's package and records a rating event, with source
 * "from_produce", in two analytics services. The analytics are logged only after the activity
 * starts successfully. If no app can handle the market link, a toast is shown instead.
 */
package app.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class RateAppRunnable implements Runnable {

    public final RateLaterClickListener owner;

    public RateAppRunnable(RateLaterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + App.getAppContext().getPackageName()));
            // The activity is started from the application context, not from an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getAppContext().startActivity(intent);
            Analytics.reportError("App", "rating", "from_produce");
            Map<String, String> logParam = new HashMap<>();
            logParam.put("from_what", "from_produce");
            FlurryAnalytics.logEventWithParams("rating", logParam);
        } catch (ActivityNotFoundException anfe) {
            App.showShortToast(R.string.no_google_play);
        }
    }
}
