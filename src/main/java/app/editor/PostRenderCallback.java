package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PostRenderCallback implements k.a.d_2<Integer> {
    public final EditorActivity activity;

    public PostRenderCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Integer result) {
        // The result value is ignored; exiting preview always runs on the main thread.
        App.runOnMainThread(new ExitPreviewRunnable(this));
    }
}
