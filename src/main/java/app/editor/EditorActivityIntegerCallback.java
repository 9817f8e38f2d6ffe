package app.editor;

import async.callback.Receiver;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityIntegerCallback implements Receiver<Integer> {
    public final EditorActivity activity;

    public EditorActivityIntegerCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Integer t) {
        App.runOnMainThread(new EditorActivityHideRunnable(this));
    }
}
