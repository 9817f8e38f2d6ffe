package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * Turns preview on or off on the effect adjust panel of the activity's editor, if one exists.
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
        if (EditorActivity.getEditor(activity) != null) {
            // A true flag enables preview and false disables it.
            EditorActivity.getEditor(activity).effectTools.setPreviewEnabled(flag);
        }
    }
}
