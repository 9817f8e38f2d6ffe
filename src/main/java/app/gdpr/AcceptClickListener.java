/*
 * Handles the accept button on the GDPR confirm screen by recording acceptance through GdprManager
 * and closing the activity.
 */
package app.gdpr;

import android.util.Log;
import android.view.View;

import com.torletro.clgdpr.GDPRConfirmActivity;

/**
 * Accepts the GDPR privacy policy.
 */
public class AcceptClickListener implements View.OnClickListener
{
    public final GDPRConfirmActivity activity;

    public AcceptClickListener(GDPRConfirmActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The button is disabled first, so a second tap cannot accept again while the activity
        // finishes.
        v.setEnabled(false);
        Log.d("[GDPRConfirmActivity]", "Accept the GDPR privacy policy");
        GdprManager.acceptGdpr(activity);
        activity.finish();
    }
}
