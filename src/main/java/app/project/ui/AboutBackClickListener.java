/*
 * Passes a tap on the About screen's back control to the activity's normal back handling, but
 * ignores rapid repeat taps.
 */
package app.project.ui;

import android.view.View;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.project.AboutActivity;

public class AboutBackClickListener implements View.OnClickListener {

    public final AboutActivity activity;

    public AboutBackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //avoid double click back button
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        // Once the activity is finishing, a second back press would act on a screen that is
        // already closing, so the tap is dropped.
        if (activity.isFinishing()) {
            return;
        }

        activity.onBackPressed();
    }
}
