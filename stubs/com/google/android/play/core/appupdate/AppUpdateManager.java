// Stand-in for Play Core's in-app update manager: no update is ever available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** Starts nothing, since no update is available. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
