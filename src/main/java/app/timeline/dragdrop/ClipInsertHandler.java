/*
 * Places a dragged library unit into a track whose children are clip views separated by blank gap
 * views. It picks the insertion index from the drop coordinates and has the drag callbacks resize
 * or shift neighbouring views around the new unit. The base InsertDragHandler decides which method
 * runs: placeUnit for a drop on a clip, placeUnitRange for a drop on a blank, and appendUnit for a
 * drop past the last child. Each path ends by inserting through the callbacks.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.clip.fx.TimelineTrack;
import app.editor.items.LibraryUnit;
import app.editor.preview2.EditorPanel;

public class ClipInsertHandler extends InsertDragHandler {
    public ClipInsertHandler(EditorPanel timeline, TimelineDragListener.DragCallbacks callbacks, DragHost host) {
        super(timeline, callbacks, host);
    }

    @Override
    void placeUnit(final LibraryUnit unit, final View targetView, int x) {
        int index = container.indexOfChild(targetView);

        // may be not existent
        View previewTarget = container.getChildAt(index - 1);

        // Compares x with the clip's midpoint. With left 100 and width 80 the midpoint is 140, so
        // x 150 inserts after the clip and x 120 inserts before it.
        if(targetView.getWidth()/2 + targetView.getLeft() < x) {
            index++;
            // After the clip, the first blank view at or after the new index is shifted by minus
            // the unit's duration before the unit is inserted.
            View afterView = findFirstDraggableFrom(index);
            dragCallbacks.shiftView(afterView, -unit.getDuration());
            insertUnitAt(unit, index);
        } else {
            // Before the clip, a blank view directly in front of it is given the distance from its
            // own left edge to x.
            if (TimelineTrack.isBlankView(previewTarget)) {
                dragCallbacks.offsetView(previewTarget, x - previewTarget.getLeft());
            }
            insertUnitAt(unit, index);
        }
        notifyReorder(targetView, -1);
    }

    @Override
    void appendUnit(final LibraryUnit unit, int x) {
        if(isEffectOrTransition(unit))
            return;
        // With no children, getChildAt returns null and x itself is the scroll amount; otherwise
        // the amount is how far x lies past the last child's right edge.
        View lastView = container.getChildAt(container.getChildCount() - 1);
        int leftUp = lastView != null ? x - lastView.getRight() : x;
        updateScroll(leftUp);
        insertUnit(unit);
    }

    /**
     * Inserts the unit over the blank view spanning left to right and adjusts the neighbours.
     */
    @Override
    void placeUnitRange(final LibraryUnit unit, final View targetView, int left, int right) {
        if(isEffectOrTransition(unit))
            return;
        int index = container.indexOfChild(targetView);

        //may be not existent
        View leftTarget = container.getChildAt(index - 1);
        View rightTarget = container.getChildAt(index + 1);
        // restTarget is the first blank after the one being filled, and receives the offset for
        // everything the unit pushes along.
        View restTarget = findFirstDraggableFrom(index + 1);

        if(leftTarget == null) {
            if(right > rightTarget.getLeft()) {
                dragCallbacks.offsetView(targetView, left);
                dragCallbacks.offsetNext(restTarget, rightTarget.getLeft() - right);
                insertUnitAt(unit, index + 1);
            } else {
                dragCallbacks.offsetView(targetView, left);
                insertUnitAt(unit, index + 1);
                setScroll(rightTarget.getLeft() - right, index + 2);
            }
        } else if (rightTarget == null) {
            // Last child: the blank shrinks to the gap after the left neighbour and the unit goes
            // after it; when the unit reaches the left neighbour the blank is dropped.
            if(left > leftTarget.getRight()) {
                dragCallbacks.offsetView(targetView, left - leftTarget.getRight());
                insertUnitAt(unit, index + 1);
            } else {
                dragCallbacks.detachView(targetView);
                insertUnitAt(unit, index);
            }
        } else if(right >= rightTarget.getLeft() && left > leftTarget.getRight()){
            // on intersect
            dragCallbacks.offsetView(targetView, left - leftTarget.getRight());
            // Trace: left neighbour ends at 100, right neighbour starts at 300, unit spans 150 to
            // 350. The blank gets 50 and the rest gets 300 - 350 = -50.
            dragCallbacks.offsetNext(restTarget, rightTarget.getLeft() - right);
            insertUnitAt(unit, index + 1);
        } else if(right >= rightTarget.getLeft() && left <= leftTarget.getRight()){
            // fit inside of the left view
            dragCallbacks.detachView(targetView);
            // Both edges overrun, so the blank is removed and the offsets add. A right neighbour
            // at 300 with unit right 350 gives -50, and a left neighbour ending at 100 with unit
            // left 80 adds 20, so the rest gets -30.
            dragCallbacks.offsetNext(restTarget, rightTarget.getLeft() - right + leftTarget.getRight() - left);
            insertUnitAt(unit, index);
        } else if(right < rightTarget.getLeft() && left <= leftTarget.getRight()){
            // fit inside of the left view, no more overlap with right view
            insertUnitAt(unit, index);
            dragCallbacks.offsetView(targetView, rightTarget.getLeft() - right);
            dragCallbacks.offsetNext(restTarget, leftTarget.getRight() - left);
        }else if(right < rightTarget.getLeft() && left > leftTarget.getRight()){

            // Unit wholly inside the gap: with a left neighbour ending at 100, a right neighbour
            // starting at 300, left 150 and right 250, the blank gets 50, the unit goes after it,
            // and 50 goes to setScroll from index + 2.
            dragCallbacks.offsetView(targetView, left - leftTarget.getRight());
            insertUnitAt(unit, index + 1);
            setScroll(rightTarget.getLeft() - right, index + 2);
        }
        notifyReorder(targetView, -1);
    }

}
