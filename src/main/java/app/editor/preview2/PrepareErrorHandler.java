/*
 * Fail callback for the jdeferred preview preparation promise: whatever the error, it posts a
 * DismissPreviewRunnable to the main thread, which hides the held view and dismisses the held
 * progress HUD.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import org.jdeferred.FailCallback;

public class PrepareErrorHandler implements FailCallback<Throwable> {
    public final EditorPanel session;
    public final View view;
    public final ProgressHud dialog;

    public PrepareErrorHandler(EditorPanel session, View view, ProgressHud dialog) {
        this.session = session;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onFail(Throwable error) {
        App.runOnMainThread(new DismissPreviewRunnable(this));
    }
}
