/*
 * Logs whether the current device, Build.DEVICE, is listed in device_list.json. A non-null result
 * counts as found and null as not found.
 */
package app.editor;

import android.os.Build;
import android.util.Log;

import app.diagnostics.Predefined;
import com.torletro.powerdirector.App;

public class DeviceListCallback implements Predefined.PredefinedListener
{
    public final App app;

    public DeviceListCallback(App app)
    {
        this.app = app;
    }

    @Override
    public void onResult(Predefined.PredefinedResult result)
    {
        // Only a log line is written; the contents of the result are never read.
        if (result != null)
        {
            Log.v("App", "Found in device_list.json: " + Build.DEVICE);
        } else {
            Log.v("App", "Lost in device_list.json: " + Build.DEVICE);
        }
    }
}
