/*
 * Shows a toast with the stored message and duration using the application context, so it works
 * without an activity reference.
 */
package app.editor;

import android.content.Context;

import app.iap.ToastCompat;
import com.torletro.powerdirector.App;

public class DelayedToastRunner implements Runnable
{
    public final String message;
    public final int duration;

    public DelayedToastRunner(String message, int duration)
    {
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        Context context = App.getAppContext();

        ToastCompat.showToast(context, this.message, this.duration);
    }
}
