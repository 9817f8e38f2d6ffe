/*
 * Waits briefly in the background, then on the UI thread builds a banner ad view, loads one
 * request into it and destroys it at once, and finally notifies the task listener.
 */
package app.splash.callbacks;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerWarmupTask extends ListenerAsyncTask {
    public final Context context;

    public AdBannerWarmupTask(Context context){
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        // The 300 ms pause runs off the UI thread; the view itself is made in onPostExecute, which
        // AsyncTask runs on the UI thread.
        SystemClock.sleep(300);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Any Throwable from the ad view is swallowed, so the listener call below still runs.
        try {
            long t0 = System.currentTimeMillis();
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("cl-invalid-id-for-workaround");
            adView.loadAd(new AdRequest.Builder().build());
            adView.destroy();
        } catch (Throwable t) {
        }
        super.onPostExecute(result);
    }
}
