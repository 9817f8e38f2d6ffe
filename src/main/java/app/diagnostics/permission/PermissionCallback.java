package app.diagnostics.permission;

/** The answer to a permission request: granted, or denied (and whether the user chose never to be asked again). */
public abstract class PermissionCallback {
    public abstract void onGranted();

    public abstract void onDenied(boolean neverAskAgain);
}
