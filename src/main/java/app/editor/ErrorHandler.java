/*
 * Promise failure callback: the throwable is not inspected, and it posts ResetPlaybackRunnable to
 * the main thread to rebuild the preview player.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ErrorHandler implements org.jdeferred.FailCallback<Throwable> {

    public final EditorActivity activity;

    public ErrorHandler(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(Throwable exception) {
        App.runOnMainThread(new ResetPlaybackRunnable(this));
    }
}
