/*
 * Promise done callback that ignores the Integer result and posts ExitPreviewRunnable to the main
 * thread, which clears the editor's flags and exits preview mode.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PostRenderCallback implements org.jdeferred.DoneCallback<Integer> {
    public final EditorActivity activity;

    public PostRenderCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone(Integer result) {
        App.runOnMainThread(new ExitPreviewRunnable(this));
    }
}
