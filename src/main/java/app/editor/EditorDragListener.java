/*
 * Accepts every drag event by returning true, so the view keeps receiving a drag's later events,
 * but it acts on none of them.
 */
package app.editor;

import android.view.DragEvent;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorDragListener implements View.OnDragListener {
    public final EditorActivity activity;

    public EditorDragListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        return true;
    }
}
