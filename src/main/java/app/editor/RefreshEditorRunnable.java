package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshEditorRunnable implements Runnable {

    public final ResumeEditorAction owner;

    public RefreshEditorRunnable(ResumeEditorAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by ResumeEditorAction so toggleTrimPlayback runs on the main thread.
        owner.activity.toggleTrimPlayback();
    }
}
