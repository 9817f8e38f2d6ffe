package app.diagnostics.permission;

import android.Manifest;

/** The runtime permissions the app asks for. */
public enum AppPermission {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),
    MICROPHONE(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    AppPermission(String permission) {
        this.permission = permission;
    }

    /** The manifest name of the permission. */
    public String getPermission() {
        return permission;
    }
}
