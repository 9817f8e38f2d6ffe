/*
 * MarkerCallback implementation that only holds the editor activity and declares no methods of its
 * own.
 */
package app.editor;

import app.ui.dialog.MarkerCallback;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityCallbackStub implements MarkerCallback {
    public final EditorActivity activity;

    public EditorActivityCallbackStub(EditorActivity activity) {
        this.activity = activity;
    }
}
