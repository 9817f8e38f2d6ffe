/*
 * Receives the result of adding a library unit and finishes the insert drop. On success it places
 * the unit through the handler; on error it only resets the drag.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.items.LibraryUnit;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Post a DragEvent result to the UnitHandler.
 */
class LibraryDropCallback extends AsyncCallback<LibraryUnit, Void> {
    private final InsertDragHandler parent;
    private final LibraryUnit unit;
    private final View sourceView;
    private final View targetView;
    private final Runnable onComplete;

    LibraryDropCallback(final InsertDragHandler parent, final LibraryUnit unit, final View sourceView, final View targetView, final Runnable onComplete) {
        this.parent = parent;
        this.unit = unit;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.onComplete = onComplete;
    }

    @Override
    public void onComplete(LibraryUnit loaded) {
        // If the host returned a different unit object, the source view is re-tagged so
        // completeDrop reads the loaded one.
        if (loaded != unit) {
            sourceView.setTag(R.id.library_unit, loaded);
        }

        InsertDragHandler.completeDropOf(parent, targetView, sourceView);

        // Runs after placement because resetting removes the border views, and completeDrop reads
        // the border position, which reads as 0 once the border is gone.
        onComplete.run();
    }

    @Override
    public void onError(Void ex) {
        onComplete.run();
    }
}
