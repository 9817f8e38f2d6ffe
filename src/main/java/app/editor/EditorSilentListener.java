/*
 * Receives the result of a sign-out and ignores it, so neither success nor failure changes the
 * editor.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.cloud.drive.upload.SignInManager;

public class EditorSilentListener implements SignInManager.SignOutCallback {
    public final EditorActivity activity;

    public EditorSilentListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onResult(boolean result) {
    }
}
