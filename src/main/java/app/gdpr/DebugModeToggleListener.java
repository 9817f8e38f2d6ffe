/*
 * Handles a dialog button that flips GdprManager's debug mode and then closes the confirm
 * activity.
 */
package app.gdpr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.Log;

import com.torletro.clgdpr.GDPRConfirmActivity;

public class DebugModeToggleListener implements DialogInterface.OnClickListener {
    public final GDPRConfirmActivity activity;

    public DebugModeToggleListener(GDPRConfirmActivity activity)
    {
        this.activity = activity;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onClick(DialogInterface dialog, int which) {
        Log.d("[showRequireInternetDialog]", "Ok");

        // The current mode comes from updateDebugMode, and its opposite is passed to setDebugMode,
        // so true becomes false and false becomes true.
        boolean currentDebugMode = GdprManager.updateDebugMode(activity);
        GdprManager.setDebugMode(!currentDebugMode, activity);
        activity.finish();
    }
}
