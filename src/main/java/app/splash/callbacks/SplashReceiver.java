/*
 * Broadcast receiver bound to one splash activity. Every broadcast it receives triggers
 * startInitTasks on that activity, whatever the intent's action or extras.
 */
package app.splash.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torletro.powerdirector.splash.SplashActivity;

public class SplashReceiver extends BroadcastReceiver
{
    public final SplashActivity activity;

    public SplashReceiver(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.startInitTasks();
    }
}
