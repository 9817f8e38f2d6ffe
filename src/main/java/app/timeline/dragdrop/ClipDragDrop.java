/*
 * Chooses and runs the layout adjustment that follows dropping a view onto a timeline track.
 * createAction sorts each drop by whether the target is a direct child of container and by what
 * was dragged (the container itself, a blank gap, a clip, or anchorView), then builds one
 * DropAction. InsertMoveAction covers targets outside the container. The four BaseMoveStrategy
 * subclasses fill in the per-state hooks that BaseMoveStrategy.getState selects. Every action
 * reads indices and neighbours once when it is built. It then issues offset, detach, scroll and
 * reorder calls through dragCallbacks, comparing child edges against getBorderLeft and
 * getBorderRight.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.clip.fx.TimelineTrack;

import com.torletro.powerdirector.widget.TLScalableView;

/**
 * Adds the createAction dispatch and the isNotInContainer test to TimelineDragDrop, plus the
 * private actions that createAction can return.
 */
public class ClipDragDrop extends TimelineDragDrop {

    public ClipDragDrop(EditorPanel editCore, TimelineDragListener.DragCallbacks dragCallback, DragHost dragHost) {
        super(editCore, dragCallback, dragHost);
    }

    /**
     * The first test that matches decides the class. A target outside container therefore yields
     * InsertMoveAction whatever was dragged. A dragged view that fails every test leaves strategy
     * null, and the method returns null, which performDrop treats as nothing to do.
     */
    @Override
    public DropAction createAction(View dragView, View targetView) {
        final Class<? extends DropAction> strategy;
        if (isNotInContainer(targetView))
            strategy = InsertMoveAction.class;
        else if (dragView == container)
            strategy = LastItemMoveStrategy.class;
        else if (TimelineTrack.isBlankView(dragView))
            strategy = SwapMoveStrategy.class;
        else if (TimelineTrack.isClipView(dragView))
            strategy = ForwardMoveStrategy.class;
        else if (dragView == anchorView)
            strategy = EdgeMoveStrategy.class;
        else
            strategy = null;
        // The second chain maps the chosen class to its constructor, and each constructor receives
        // the same two views in the same order.
        if (strategy == InsertMoveAction.class)
            return new InsertMoveAction(targetView, dragView);
        if (strategy == LastItemMoveStrategy.class)
            return new LastItemMoveStrategy(targetView, dragView);
        if (strategy == SwapMoveStrategy.class)
            return new SwapMoveStrategy(targetView, dragView);
        if (strategy == ForwardMoveStrategy.class)
            return new ForwardMoveStrategy(targetView, dragView);
        if (strategy == EdgeMoveStrategy.class)
            return new EdgeMoveStrategy(targetView, dragView);
        return null;
    }

    /**
     * True for any view whose direct parent is not container, including a view with no parent. A
     * view nested one level deeper, inside a child of container, also counts as outside.
     */
    public final boolean isNotInContainer(View view) {
        return view.getParent() != container;
    }

    /**
     * Built when the target is not a direct child of container. The constructor locates its second
     * argument in container and caches that view's neighbours. Positions are read at construction,
     * so later layout changes are not seen by execute.
     */
    private class InsertMoveAction implements DropAction {

        /**
         * Left non-final because execute replaces it with the view returned by findNextView.
         */
        public View draggedView;
        public final View targetView;
        public final int targetIndex;
        public View prevView = null;
        public View nextView = null;

        public InsertMoveAction(View dragView, View targetView) {
            this.draggedView = dragView;
            this.targetView = targetView;
            // indexOfChild gives -1 for a view that is not a child of container. In that case
            // prevView stays null and, with at least one child present, nextView becomes child 0.
            targetIndex = container.indexOfChild(targetView);
            if (targetIndex > 0) {
                prevView = container.getChildAt(targetIndex - 1);
            }
            // For the last child nextView stays null. For example, with 4 children, index 3 leaves
            // it null while index 2 takes child 3.
            if (targetIndex < container.getChildCount() - 1) {
                nextView = container.getChildAt(targetIndex + 1);
            }
        }

        /**
         * Order matters here. The view is detached and swapped for its replacement before
         * alignAfterDrop, so every later offset, reorder and reset call acts on the replacement.
         * The -1 passed to notifyReorder matches every other notifyReorder call in these actions
         * except moveViewTo, which passes a real index.
         */
        @Override
        public void execute() {
            // The wrapped view replaces the reference, and the cast requires findNextView to return a
            // TLScalableView.
            dragCallbacks.detachView(this.draggedView);
            this.draggedView = dragCallbacks.findNextView(this.draggedView);
            TLScalableView newView = (TLScalableView) this.draggedView;
            newView.setScalableBroker(host.getTrack());
            this.alignAfterDrop();
            notifyReorder(this.draggedView, -1);
            dragCallbacks.resetView(this.draggedView);
        }

        /**
         * Picks the alignment from the kind of targetView. Null or container aligns against the
         * last child. A blank gap is reflowed by reorderAt, and a clip uses the centre test. Any
         * other view gets no alignment.
         */
        public final void alignAfterDrop() {
            if (this.targetView == null || this.targetView == container) {
                adjustOffset(getBorderLeft());
                return;
            }
            if (TimelineTrack.isBlankView(this.targetView)) {
                reorderAt(getBorderLeft(), getBorderRight());
                return;
            }
            if (TimelineTrack.isClipView(this.targetView)) {
                moveIfPastCenter(getBorderLeft());
            }
        }

        /**
         * Computes the distance from the last child's right edge to anchorPoint; for example, an
         * anchor of 500 with the last child ending at 420 gives 80. With no children,
         * getChildAt(-1) returns null and the whole anchorPoint is used. The offset goes to
         * updateScroll before scrolling to the dragged view.
         */
        public void adjustOffset(int anchorPoint) {
            View lastView = container.getChildAt(container.getChildCount() - 1);
            int offset = lastView != null ? anchorPoint - lastView.getRight() : anchorPoint;
            updateScroll(offset);
            scrollToView(draggedView);
        }

        /**
         * Compares anchorPoint with targetView's midpoint. For example, left 200 and width 100
         * give a centre of 250. An anchor of 260 places the dragged view at targetIndex+1 and
         * moves the next draggable left by the dragged width. An anchor of 250 or less places it
         * at targetIndex and stretches a blank prevView up to the anchor.
         */
        public void moveIfPastCenter(int anchorPoint) {
            // Integer division, so a width of 101 gives 50.
            int clipCenter = targetView.getWidth() / 2;
            if (clipCenter + targetView.getLeft() < anchorPoint) {
                View nextDraggable = findFirstDraggableFrom(targetIndex + 1);
                dragCallbacks.offsetNext(nextDraggable, -draggedView.getWidth());
                scrollToViewAt(draggedView, targetIndex + 1);
            } else {
                if (TimelineTrack.isBlankView(prevView)) {
                    dragCallbacks.offsetView(prevView, anchorPoint - prevView.getLeft());
                }
                scrollToViewAt(draggedView, targetIndex);
            }
            notifyReorder(targetView, -1);
        }

        /**
         * Reflows around a blank target by comparing the span leftBorder..rightBorder with the
         * neighbours' edges. The first two branches handle a missing left or right neighbour. The
         * last four cover every combination of rightBorder against nextView.getLeft() and
         * leftBorder against prevView.getRight().
         */
        public void reorderAt(int leftBorder, int rightBorder) {
            View nextDraggable = findFirstDraggableFrom(targetIndex + 1);
            if (prevView == null) {
                // The span overlaps the next view. For example, next left 300 and rightBorder 340
                // give offsetNext a value of 300 - 340 = -40.
                if (rightBorder > nextView.getLeft()) {
                    dragCallbacks.offsetView(targetView, leftBorder);
                    dragCallbacks.offsetNext(nextDraggable, nextView.getLeft() - rightBorder);
                    scrollToViewAt(draggedView, targetIndex + 1);
                } else {
                    dragCallbacks.offsetView(targetView, leftBorder);
                    scrollToViewAt(draggedView, targetIndex + 1);
                    // No overlap, so the gap left before nextView is handed to setScroll for the
                    // child after the dragged view's new slot.
                    setScroll(nextView.getLeft() - rightBorder, targetIndex + 2);
                }
            } else if (nextView == null) {
                // With no right neighbour, the dragged view moves to targetIndex-1 only when
                // rightBorder passes prevView's left edge; otherwise nothing moves.
                if (rightBorder > prevView.getLeft()) {
                    scrollToViewAt(draggedView, targetIndex - 1);
                }
            } else if (rightBorder >= nextView.getLeft() && leftBorder > prevView.getRight()) {
                dragCallbacks.offsetView(targetView, leftBorder - prevView.getRight());
                dragCallbacks.offsetNext(nextDraggable, nextView.getLeft() - rightBorder);
                scrollToViewAt(draggedView, targetIndex + 1);
            } else if (rightBorder >= nextView.getLeft() && leftBorder <= prevView.getRight()) {
                dragCallbacks.detachView(targetView);
                dragCallbacks.offsetNext(nextDraggable, nextView.getLeft() - rightBorder + prevView.getRight() - leftBorder);
                scrollToViewAt(draggedView, targetIndex);
            } else if (rightBorder < nextView.getLeft() && leftBorder <= prevView.getRight()) {
                scrollToViewAt(draggedView, targetIndex);
                dragCallbacks.offsetView(targetView, nextView.getLeft() - rightBorder);
                dragCallbacks.offsetNext(nextDraggable, prevView.getRight() - leftBorder);
            } else if (rightBorder < nextView.getLeft() && leftBorder > prevView.getRight()) {
                dragCallbacks.offsetView(targetView, leftBorder - prevView.getRight());
                scrollToViewAt(draggedView, targetIndex + 1);
                setScroll(nextView.getLeft() - rightBorder, targetIndex + 2);
            }
            // Runs after whichever branch ran, and also when no branch matched.
            notifyReorder(targetView, -1);
        }
    }

    /**
     * Built when createAction's dragView is a blank gap. Each hook realigns the target and the
     * neighbours of the dragged view for one state from getState.
     */
    private class SwapMoveStrategy extends BaseMoveStrategy {

        public SwapMoveStrategy(View dragView, View targetView) {
            super(dragView, targetView);
        }

        @Override
        public void onTargetReached() {
            super.realignNeighbors();
        }

        @Override
        public void onNoShift() {
            // NO_SHIFT means the dragged view is the last child, so this tests whether the target
            // sits directly before it.
            if (layout.targetIndex == layout.index - 1) {
                translateView(layout.target, getBorderLeft() - layout.target.getLeft());
                moveViewTo(layout.dragged, layout.index);
            } else if (isLeftOfBoundary(layout.target)) {
                translateView(layout.target, getBorderLeft() - layout.target.getLeft());
                shiftView(layout.dragged, layout.targetIndex + 1);
                detachView(layout.leftNeighbor);
                notifyReorder(layout.target, -1);
            } else {
                translateView(layout.target, getBorderLeft() - layout.target.getLeft());
                // The gap between the child after the target and the border's right edge is passed
                // to setScroll.
                setScroll(layout.afterTarget.getLeft() - getBorderRight(), layout.targetIndex + 1);
                detachView(layout.leftNeighbor);
                shiftView(layout.dragged, layout.targetIndex + 1);
            }
        }

        @Override
        public void onShiftLeft() {
            View target = layout.target;
            View dragView = layout.dragged;
            // moveAdjacent's result is subtracted from targetIndex. For example, target 5 with two
            // blank neighbours gives 4 for shiftView and 5 for setScroll.
            int shiftOffset = moveAdjacent();
            // The target's right edge is saved before translateView moves the target, and it is
            // this saved value that setScroll uses.
            int prevTargetRight = target.getRight();
            translateView(target, getBorderLeft() - target.getLeft());
            if (!isLeftOfBoundary(target))
                setScroll(prevTargetRight - getBorderRight(), layout.targetIndex - shiftOffset + 2);
            shiftView(dragView, layout.targetIndex - shiftOffset + 1);
        }

        /**
         * Only adjacent targets reach here. A target on the left calls placeAfterTarget and one on
         * the right calls placeBeforeTarget.
         */
        @Override
        public void onShiftRight() {
            View target = layout.target;
            View dragView = layout.dragged;
            int dragIndex = layout.index;
            int targetIndex = layout.targetIndex;
            if (dragIndex - 1 == targetIndex) {
                placeAfterTarget(target, dragView);
            } else if (dragIndex + 1 == targetIndex) {
                placeBeforeTarget(target, dragView);
            }
        }

        /**
         * The target is the dragged view's right neighbour. Handling depends on the dragged view's
         * left neighbour: none, a blank gap, or a clip.
         */
        public final void placeBeforeTarget(View target, View dragView) {
            View before = layout.leftNeighbor;
            if (before == null) {
                if (isLeftOfBoundary(target)) {
                    shiftView(dragView, layout.targetIndex);
                    translateView(target, getBorderLeft());
                } else {
                    setScroll(getBorderLeft(), 0);
                    translateView(target, target.getRight() - getBorderRight());
                }
                notifyReorder(target, -1);
            } else if (TimelineTrack.isBlankView(before)) {
                translateView(before, getBorderLeft() - before.getLeft());
                if (isLeftOfBoundary(target)) {
                    detachView(target);
                    View scrollTarget = findFirstDraggableFrom(layout.targetIndex + 1);
                    scrollView(scrollTarget, target.getRight() - getBorderRight());
                } else {
                    translateView(target, target.getRight() - getBorderRight());
                }
                notifyReorder(before, -1);
            } else if (TimelineTrack.isClipView(before)) {
                translateView(target, getBorderLeft() - before.getRight());
                if (!isLeftOfBoundary(target))
                    setScroll(target.getRight() - getBorderRight(), layout.targetIndex + 1);
                shiftView(dragView, layout.targetIndex);
            }
        }

        /**
         * The target is the dragged view's left neighbour. getState only returns SHIFT_RIGHT after
         * ruling out the last child, so rightNeighbor is non-null here.
         */
        public final void placeAfterTarget(View target, View dragView) {
            translateView(target, getBorderLeft() - target.getLeft());
            if (TimelineTrack.isBlankView(layout.rightNeighbor)) {
                translateView(layout.rightNeighbor, layout.rightNeighbor.getRight() - getBorderRight());
                notifyReorder(layout.rightNeighbor, -1);
            } else {
                int rightBorder = layout.rightNeighbor.getLeft() - getBorderRight();
                setScroll(rightBorder, layout.index + 1);
            }
            shiftView(dragView, layout.targetIndex + 1);
        }

        @Override
        public void onSwap() {
            View target = layout.target;
            View dragView = layout.dragged;
            moveAdjacent();
            int prevTargetRight = target.getRight();
            translateView(target, getBorderLeft() - target.getLeft());
            shiftView(dragView, layout.targetIndex + 1);
            if (!isLeftOfBoundary(target))
                setScroll(prevTargetRight - getBorderRight(), layout.targetIndex + 2);
            // adjustScroll is 0 when the target is the last child. A negative value pulls the next
            // draggable left by that amount; for example, afterTarget left 480 against border
            // right 500 gives -20.
            int adjustScroll = layout.afterTarget != null ? layout.afterTarget.getLeft() - getBorderRight() : 0;
            if (adjustScroll < 0)
                scrollView(findFirstDraggableFrom(layout.targetIndex + 1), layout.afterTarget.getLeft() - getBorderRight());
            notifyReorder(target, -1);
        }
    }

    /**
     * Built when the dragged view is anchorView. It always moves the dragged view to index 0,
     * except when it is already first.
     */
    private class EdgeMoveStrategy extends BaseMoveStrategy {

        public EdgeMoveStrategy(View dragView, View targetView) {
            super(dragView, targetView);
        }

        @Override
        public void execute() {
            int state = getState();
            // Nothing moves when the dragged view is already the first child
            if (layout.index == 0) {
                return;
            }
            // Any state other than NO_SHIFT, including REACHED_TARGET and -1, goes to onSwap. The
            // empty onShiftRight and onShiftLeft hooks and onTargetReached are never reached from
            // this execute.
            switch (state) {
                case 0:
                    onNoShift();
                    break;
                default:
                    onSwap();
                    break;
            }
        }

        @Override
        public void onShiftRight() {
        }

        @Override
        public void onTargetReached() {
            super.realignNeighbors();
        }

        @Override
        public void onNoShift() {
            // A blank left neighbour is detached after the move; a clip neighbour is left in
            // place.
            if (TimelineTrack.isBlankView(layout.leftNeighbor)) {
                shiftView(layout.dragged, 0);
                detachView(layout.leftNeighbor);
                notifyReorder(layout.leftNeighbor, -1);
            } else if (TimelineTrack.isClipView(layout.leftNeighbor)) {
                shiftView(layout.dragged, 0);
            }
        }

        @Override
        public void onShiftLeft() {
        }

        @Override
        public void onSwap() {
            moveAdjacent();
            shiftView(layout.dragged, 0);
        }
    }

    /**
     * Built when the dragged view is a clip. Most hooks choose a side by comparing the target's
     * midpoint with getBorderLeft.
     */
    private class ForwardMoveStrategy extends BaseMoveStrategy {

        public ForwardMoveStrategy(View dragView, View targetView) {
            super(dragView, targetView);
        }

        @Override
        public void onTargetReached() {
            super.realignNeighbors();
        }

        @Override
        public void onNoShift() {
            if (TimelineTrack.isBlankView(layout.leftNeighbor)) {
                detachView(layout.leftNeighbor);
            }
            // If the target's midpoint equals getBorderLeft exactly, neither test holds and
            // nothing is placed. A blank left neighbour is still detached.
            if (isDraggedRightOfCenter()) {
                alignLeftFar();
            } else if (isDraggedLeftOfCenter()) {
                shiftRightNeighbor();
            }
        }

        @Override
        public void onShiftLeft() {
            // Right of centre inserts at targetIndex minus the shift; left of centre inserts one
            // place further along.
            int shiftOffset = moveAdjacent();
            if (isDraggedRightOfCenter()) {
                shiftView(layout.dragged, layout.targetIndex - shiftOffset);
            } else if (isDraggedLeftOfCenter()) {
                shiftView(layout.dragged, layout.targetIndex - shiftOffset + 1);
            }
        }

        @Override
        public void onShiftRight() {
            if (layout.index - 1 == layout.targetIndex) {
                settleLeftward();
            } else if (layout.index + 1 == layout.targetIndex) {
                settleRight();
            }
        }

        @Override
        public void onSwap() {
            moveAdjacent();
            if (isDraggedRightOfCenter()) {
                alignLeftFar();
            } else if (isDraggedLeftOfCenter()) {
                shiftRightNeighbor();
            }
        }

        /**
         * After the dragged view moves past the target, the next draggable is moved left by the
         * dragged width.
         */
        public final void shiftRightNeighbor() {
            shiftView(layout.dragged, layout.targetIndex + 1);
            scrollView(findFirstDraggableFrom(layout.targetIndex + 1), -layout.dragged.getWidth());
            notifyReorder(layout.dragged, -1);
        }

        /**
         * Handling depends on the view before the target. A blank is stretched to the border's
         * left edge. A clip makes setScroll take the gap from its right edge. With no view before
         * the target, the dragged view goes to index 1.
         */
        public final void alignLeftFar() {
            if (TimelineTrack.isBlankView(layout.beforTarget)) {
                translateView(layout.beforTarget, getBorderLeft() - layout.beforTarget.getLeft());
                shiftView(layout.dragged, layout.targetIndex);
            } else if (TimelineTrack.isClipView(layout.beforTarget)) {
                setScroll(getBorderLeft() - layout.beforTarget.getRight(), layout.targetIndex - 1);
                shiftView(layout.dragged, layout.targetIndex - 1);
            } else if (layout.beforTarget == null) {
                setScroll(getBorderLeft(), 0);
                shiftView(layout.dragged, 1);
            }
        }

        /**
         * True when the target's midpoint lies left of getBorderLeft. For example, left 200 and
         * width 100 against a border left of 260 compare 250 < 260.
         */
        public final boolean isDraggedLeftOfCenter() {
            return layout.target.getWidth() / 2 + layout.target.getLeft() < getBorderLeft();
        }

        public final boolean isDraggedRightOfCenter() {
            return layout.target.getWidth() / 2 + layout.target.getLeft() > getBorderLeft();
        }

        /**
         * The target is the dragged view's right neighbour. Each branch either keeps the dragged
         * view and closes the gap, or moves it past the target.
         */
        public final void settleRight() {
            View before = layout.leftNeighbor;
            if (TimelineTrack.isBlankView(before)) {
                if (isDraggedRightOfCenter()) {
                    translateView(before, getBorderLeft() - before.getLeft());
                    notifyReorder(before, -1);
                } else if (isDraggedLeftOfCenter()) {
                    translateView(before, layout.dragged.getRight() - before.getLeft());
                    shiftView(layout.dragged, layout.targetIndex);
                }
            } else if (TimelineTrack.isClipView(before)) {
                if (isDraggedRightOfCenter()) {
                    setScroll(getBorderLeft() - before.getRight(), layout.index);
                    notifyReorder(before, -1);
                } else if (isDraggedLeftOfCenter()) {
                    setScroll(borderView.getWidth(), layout.index);
                    shiftView(layout.dragged, layout.targetIndex + 1);
                }
            } else if (layout.index == 0) {
                if (isDraggedRightOfCenter()) {
                    setScroll(getBorderLeft(), layout.index);
                    notifyReorder(before, -1);
                } else if (isDraggedLeftOfCenter()) {
                    setScroll(borderView.getWidth(), layout.index);
                    shiftView(layout.dragged, layout.targetIndex + 1);
                }
            }
        }

        /**
         * Only a target midpoint right of getBorderLeft causes any change, and every branch first
         * calls moveAdjacent before placing the dragged view.
         */
        public final void settleLeftward() {
            if (layout.beforTarget == null) {
                if (isDraggedRightOfCenter()) {
                    moveAdjacent();
                    setScroll(getBorderLeft(), 0);
                    shiftView(layout.dragged, 1);
                }
                return;
            }
            if (TimelineTrack.isBlankView(layout.beforTarget)) {
                if (isDraggedRightOfCenter()) {
                    moveAdjacent();
                    translateView(layout.beforTarget, getBorderLeft() - layout.beforTarget.getLeft());
                    shiftView(layout.dragged, layout.targetIndex);
                }
                return;
            }
            if (TimelineTrack.isClipView(layout.beforTarget)) {
                if (isDraggedRightOfCenter()) {
                    moveAdjacent();
                    setScroll(getBorderLeft() - layout.beforTarget.getRight(), layout.targetIndex);
                    shiftView(layout.dragged, layout.targetIndex + 1);
                }
            }
        }
    }

    /**
     * Built when the dragged view is container itself. In that case layout.index is -1 and its
     * neighbours are taken from positions -2 and 0.
     */
    private class LastItemMoveStrategy extends BaseMoveStrategy {

        public LastItemMoveStrategy(View dragView, View targetView) {
            super(dragView, targetView);
        }

        @Override
        public void onTargetReached() {
            super.realignNeighbors();
        }

        @Override
        public void onNoShift() {
            View leftView = layout.leftNeighbor;
            if (TimelineTrack.isBlankView(leftView)) {
                translateView(leftView, getBorderLeft() - leftView.getLeft());
            } else if (TimelineTrack.isClipView(leftView)) {
                setScroll(getBorderLeft() - leftView.getRight(), layout.index);
            } else if (isLeadingEmpty()) {
                setScroll(getBorderLeft(), layout.index);
            }
            moveViewTo(layout.dragged, layout.index);
        }

        @Override
        public void onShiftLeft() {
            // indexOffset is added to childCount to give the final index. It is 1 by default, 0
            // for mixed or one-sided neighbours, and -1 after collapsing two blanks; for example,
            // 6 children with two blank neighbours give 5.
            int indexOffset = 1;
            // Read before any collapse, so the final setScroll measures from the original last
            // child.
            View lastView = container.getChildAt(layout.childCount - 1);
            View leftView = layout.leftNeighbor;
            View rightView = layout.rightNeighbor;
            View dragView = layout.dragged;
            if (hasMixedNeighbors()) {
                collapseRightPair();
                indexOffset = 0;
            } else if (hasMovableNeighbors()) {
                collapseLeftPair();
                indexOffset = -1;
            } else if (hasTwoFixedNeighbors()) {
                setScroll(dragView.getWidth(), layout.index);
            } else if (leftView == null && TimelineTrack.isClipView(rightView)) {
                setScroll(dragView.getWidth(), layout.index);
            } else {
                if (leftView == null && TimelineTrack.isBlankView(rightView)) {
                    translateView(rightView, rightView.getWidth() + dragView.getWidth());
                }
                indexOffset = 0;
            }
            setScroll(getBorderLeft() - lastView.getRight(), layout.childCount + indexOffset);
            shiftView(dragView, layout.childCount + indexOffset);
        }

        /**
         * Shift-right and swap states leave the layout unchanged for this strategy.
         */
        @Override
        public void onShiftRight() {}

        @Override
        public void onSwap() {}
    }
}
