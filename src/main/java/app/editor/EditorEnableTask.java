/*
 * Main-thread step posted by EditorDataCallback that turns touch input back on for the editor of
 * that callback's activity.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorEnableTask implements Runnable {
    public final EditorDataCallback holder;

    public EditorEnableTask(EditorDataCallback editorDataCallback) {
        this.holder = editorDataCallback;
    }

    @Override
    public void run() {
        EditorActivity.getEditor(this.holder.activity).setTouchEnabled(true);
    }
}
