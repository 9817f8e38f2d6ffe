/*
 * Refreshes the current library page. The null check comes first, so the task can be posted at any
 * time and does nothing while the activity has no library.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshTask implements Runnable {
    public final EditorActivity activity;

    public EditorRefreshTask(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void run() {
        if (EditorActivity.getLibrary(this.activity) != null) {
            EditorActivity.getLibrary(this.activity).refreshCurrent();
        }
    }
}
