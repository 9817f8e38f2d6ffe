/*
 * Insert placement for tracks without gaps: the unit goes before or after the clip it lands on, or
 * at the end, and no neighbouring views are moved.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.preview2.EditorPanel;

public class SimpleInsertHandler extends InsertDragHandler {
    public SimpleInsertHandler(EditorPanel timeline, TimelineDragListener.DragCallbacks callbacks, DragHost host) {
        super(timeline, callbacks, host);
    }

    @Override
    void appendUnit(final LibraryUnit unit, int center) {
        if (isEffectOrTransition(unit))
            return;

        insertUnit(unit);
    }

    @Override
    void placeUnit(final LibraryUnit unit, final View targetView, int x) {
        int index = container.indexOfChild(targetView);
        // Same midpoint test as the gap track: with left 100 and width 80, any x above 140 inserts
        // after the clip.
        if(targetView.getWidth()/2 + targetView.getLeft() < x) {
            index++;
            insertUnitAt(unit, index);
        } else {
            insertUnitAt(unit, index);
        }
        notifyReorder(targetView, -1);
    }

    @Override
    void placeUnitRange(final LibraryUnit unit, final View view, int left, int right) {
        // Range placement does nothing on this track type.
    }

}
