// Stand-in for Play Core's AppUpdateInfo: this build has no store, so no update is available.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    /** InstallStatus.UNKNOWN. */
    public int installStatus() {
        return 0;
    }

    public int availableVersionCode() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return false;
    }
}
