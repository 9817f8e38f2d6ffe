package app.editor;

import app.editor.Callback;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityErrorHandler implements Callback<Throwable> {
    public final EditorActivity activity;

    public EditorActivityErrorHandler(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable t) {
        // The throwable is ignored. The reset is posted to the main thread because it changes
        // player and activity state.
        App.runOnMainThread(new EditorActivityResetRunnable(this));
    }
}
