package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * Turns preview on or off on the activity's clip editor, if one exists.
 */
public class ForwardUpdateRunnable implements Runnable {
    public final EditorActivity activity;
    public final boolean flag;

    public ForwardUpdateRunnable(EditorActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (EditorActivity.getClipEditor(activity) != null) {
            // A true flag enables preview and false disables it.
            EditorActivity.getClipEditor(activity).setPreviewEnabled(flag);
        }
    }
}
