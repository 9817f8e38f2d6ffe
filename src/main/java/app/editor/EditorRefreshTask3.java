/*
 * Main-thread runnable posted by EditorResultCallback that calls EditorActivity.refreshEditor on
 * the callback's activity.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshTask3 implements Runnable {
    public final EditorResultCallback owner;

    public EditorRefreshTask3(EditorResultCallback editorResultCallback) {
        this.owner = editorResultCallback;
    }

    @Override
    public void run() {
        EditorActivity.refreshEditor(owner.activity);
    }
}
