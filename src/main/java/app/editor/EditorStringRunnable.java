package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * Forwards a string argument to the associated activity's clip-loading handler.
 */
public class EditorStringRunnable implements Runnable {
    public final EditorActivity.VoiceRecordListener owner;
    public final String path;

    public EditorStringRunnable(EditorActivity.VoiceRecordListener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        // The path is fixed when this is posted and passed on unchanged. The owner only supplies
        // the activity.
        owner.activity.loadClip(path);
    }
}
