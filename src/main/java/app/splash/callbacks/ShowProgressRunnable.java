/*
 * Makes the splash waiting progress view visible when run. It does nothing if the activity is
 * finishing or the view cannot be found, so a run after the splash starts closing changes nothing.
 */
package app.splash.callbacks;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.splash.SplashActivity;

public class ShowProgressRunnable implements Runnable {
    public final SplashActivity activity;

    public ShowProgressRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(!activity.isFinishing()) {
            View progress = activity.findViewById(R.id.splashWaitingProgress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }
}
