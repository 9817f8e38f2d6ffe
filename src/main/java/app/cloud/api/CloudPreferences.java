/*
 * Process-wide preference store backed by one named file, created on the first getInstance with
 * whichever context comes first.
 */
package app.cloud.api;

import android.content.Context;

import app.diagnostics.PreferenceStore;

public class CloudPreferences extends PreferenceStore {
    public static CloudPreferences instance;
    public final String autoUploadPhotosKey = "AUTO_UPLOAD_PHOTOS";
    public final String autoUploadVideosKey = "AUTO_UPLOAD_VIDEOS";
    public final String use3gDataPlanKey = "USE_3G_DATA_PLAN";

    public CloudPreferences(Context context) {
        super(context, "CLCloudPreferences");
    }

    public synchronized static CloudPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CloudPreferences(context);
        }
        return instance;
    }

    /**
     * Keys are per user, the base key plus an underscore and the id: user 42 reads
     * USE_3G_DATA_PLAN_42.
     */
    public boolean use3gDataPlan(int userId) {
        return getBoolean(use3gDataPlanKey + "_" + userId);
    }
}
