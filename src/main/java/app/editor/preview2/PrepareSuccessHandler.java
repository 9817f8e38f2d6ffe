/*
 * Done callback for the jdeferred preview preparation promise: the Integer result is not read, and
 * a DismissLoadingRunnable is posted to the main thread to hide the held view and dismiss the
 * progress HUD.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import org.jdeferred.DoneCallback;

public class PrepareSuccessHandler implements DoneCallback<Integer> {
    public final EditorPanel session;
    public final View view;
    public final ProgressHud dialog;

    public PrepareSuccessHandler(EditorPanel session, View view, ProgressHud dialog) {
        this.session = session;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onDone(Integer integer) {
        App.runOnMainThread(new DismissLoadingRunnable(this));
    }
}
