/*
 * Static helpers that check whether a package is installed, launch ACTION_VIEW intents, and build
 * a FileProvider content URI for a file. isAppInstalled and getFileUri get their context from App
 * rather than from a parameter, while the two intent helpers use the Activity they are given.
 */
package app.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.torletro.powerdirector.App;

import java.io.File;

public class AppIntents {

    public static final String LOG_TAG = "q";

    /**
     * Returns true only when the package manager knows the package; a null app context or a
     * NameNotFoundException both give false.
     */
    public static boolean isAppInstalled(String packageName) {
        if (App.getAppContext() == null)
            return false;
        PackageManager pm = App.getAppContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returns false instead of throwing when no installed activity handles ACTION_VIEW for the
     * URL, and logs the failure.
     */
    public static boolean openUrlIntent(final Activity activity, final String domainUrl) {
        boolean result = true;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(domainUrl));
        try {
            activity.startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            result = false;
            Log.e(LOG_TAG, "startPromoteAppByIntent by intent failed", ex);
        }
        return result;
    }

    /**
     * Same false-on-no-handler contract as openUrlIntent, but the MIME type is set with the file:
     * URI so matching also uses the type.
     */
    public static boolean previewFile(final Activity activity, String path, String mimeType)
    {
        boolean result = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try {
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException ex) {
            result = false;
            Log.e(LOG_TAG, "preview intent failed", ex);
        }
        return result;
    }

    public static Uri getFileUri(File file) {
        Context context = App.getCurrentContext().getApplicationContext();
        // The authority must match a FileProvider declared in the manifest, otherwise
        // getUriForFile throws IllegalArgumentException.
        String authority = context.getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(context, authority, file);
    }

}
