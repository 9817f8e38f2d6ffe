/*
 * Reloads the activity's clip editor when one exists. If getClipEditor returns null, the run does
 * nothing.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshEditorRunnable2 implements Runnable {
    public final EditorActivity activity;

    public RefreshEditorRunnable2(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (EditorActivity.getClipEditor(activity) != null) {
            EditorActivity.getClipEditor(activity).reload();
        }
    }
}
