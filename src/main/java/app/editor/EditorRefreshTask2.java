/*
 * Refreshes the current library page when run. It does nothing if the activity has no library, so
 * posting it early or late is harmless.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshTask2 implements Runnable {
    public final EditorActivity activity;

    public EditorRefreshTask2(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void run() {
        if (EditorActivity.getLibrary(this.activity) != null) {
            EditorActivity.getLibrary(this.activity).refreshCurrent();
        }
    }
}
