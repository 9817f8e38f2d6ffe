/*
 * Base drop handler for timeline tracks. It records where a clip was grabbed, sizes and shows
 * borderView while dragging, and on drop asks the subclass for a DropAction and runs it.
 * onDragStarted records the grab offset in host.getDragOffset() when none is set, and
 * getDropOffset subtracts it from later event x values. finishDrag resets the offset to 0 so the
 * next drag records afresh. BaseMoveStrategy turns a DragSnapshot of indices and neighbours into
 * one of five states and calls the matching hook; its helpers wrap dragCallbacks offset, detach
 * and reorder calls.
 */
package app.timeline.dragdrop;

import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.preview2.EditorPanel;
import app.clip.fx.TimelineTrack;
import app.iap.AppLogger;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.SpeedConfig;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TLClipView;
import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

public abstract class TimelineDragDrop extends TimelineDragHandler {

    public TimelineDragDrop(EditorPanel editCore, TimelineDragListener.DragCallbacks dragCallback, DragHost dragHost) {
        super(editCore, dragCallback, dragHost);
    }

    /**
     * Static entry point that forwards to performDrop on the given handler.
     */
    public static void dispatchDrop(TimelineDragDrop dragDrop, View source, View target) {
        dragDrop.performDrop(source, target);
    }

    /**
     * Only the view that started the drag, taken from the event's local state, is handled, and
     * only when it is a TLClipView. Other views get just the superclass handling.
     */
    @Override
    public void onDragStarted(View view, DragEvent event) {
        super.onDragStarted(view, event);
        View clipView = (View) event.getLocalState();
        boolean found = false;
        if (view == clipView && view instanceof TLClipView) {
            float eventX = event.getX();
            // Convert the event x into window coordinates up to the horizontal scroll view
            if (Build.VERSION.SDK_INT >= 24) {
                View curView = view;
                ViewGroup curParent = (ViewGroup) view.getParent();
                // The walk up the parents stops after the TimelineHorizontalScrollView itself has
                // been added. Below API 24, eventX is used unchanged.
                while (!found) {
                    if (curView instanceof TimelineHorizontalScrollView) {
                        found = true;
                    }
                    // Adds the view's left edge less the parent's scroll. For example, event x 30
                    // in a clip at left 400 inside a parent scrolled by 150 gives 280 after the
                    // first step.
                    eventX = eventX + (curView.getLeft() - curParent.getScrollX());
                    curView = curParent;
                    curParent = (ViewGroup) curParent.getParent();
                }
            }
            // An offset of 0 means none has been recorded for this drag. The stored value is
            // eventX minus the clip's window x; for example, 280 - 250 = 30.
            if (host.getDragOffset().getOffset() == 0) {
                // The borderView is the same size as the clipView
                borderView.getLayoutParams().width = clipView.getWidth();
                int[] clipLoc = new int[2];
                clipView.getLocationInWindow(clipLoc);
                host.getDragOffset().setOffset(eventX - clipLoc[0]);
            }
            borderView.setVisibility(View.VISIBLE);
            moveBorderToView(view);
        }
    }

    @Override
    public void finishDrag() {
        super.finishDrag();
        host.getDragOffset().setOffset(0f);
    }

    /**
     * The border is resized only when both it and the previewed view exist.
     */
    @Override
    public void showPreview(int mediaType, View view) {
        super.showPreview(mediaType, view);
        if (borderView != null && view != null)
            applyUnitWidth(mediaType, view);
    }

    /**
     * Turns an event x into the clip's left edge. For example, x 500 with a recorded offset of 30
     * gives 470.
     */
    @Override
    public float getDropOffset(DragEvent event) {
        return event.getX() - host.getDragOffset().getOffset();
    }

    /**
     * A drop view without a TrackClip tag is logged and onFinish runs immediately. Otherwise
     * host.addTrackClip receives a TimelineDropCallback bundling this handler, both views and
     * onFinish.
     */
    @Override
    public void animateDrop(final View dragView, final View dropView, final Runnable onFinish) {
        final TrackClip trackClip = (TrackClip) dropView.getTag(R.id.timeline_unit);
        if (trackClip == null) {
            AppLogger.logException(new Exception("Cannot Drag&Drop a view w/o unit: " + dropView));
            onFinish.run();
            return;
        }

        host.addTrackClip(trackClip, new TimelineDropCallback(this, dragView, dropView, onFinish));
    }

    /**
     * Unsupported drop views, and a null action from createAction, are ignored without error.
     */
    public final void performDrop(View dragView, View dropView) {
        if (!isSupportedUnit(dropView))
            return;
        DropAction action = createAction(dragView, dropView);
        if (action != null)
            action.execute();
    }

    // For the two audio media types, the width is measured without the speed control,
    // which is detached temporarily and attached again afterwards.
    public final void applyUnitWidth(int mediaType, View unitView) {
        // Starts from the view's current width. With no TrackClip tag the method returns early and
        // the border keeps its size.
        int width = unitView.getWidth();
        TrackClip trackClip = (TrackClip) unitView.getTag(R.id.timeline_unit);
        if (trackClip == null) {
            return;
        }
        MediaClip mediaClip = trackClip.getTimelineClip();
        if (mediaClip instanceof Clip
                && (mediaType == TimelineEditor.getAudioId(0)
                || mediaType == TimelineEditor.getAudioId(1))) {
            Clip clip = (Clip) (mediaClip);
            SpeedConfig speedControl = clip.getSpeedControl();
            if (speedControl != null) {
                clip.setSpeedControl(null);
                // Width is scale times duration, rounded. For example, a scale of 0.0001 and a
                // duration of 2,000,000 give 200.
                width = (int) Math.round(timeline.getScaler().getScale() * clip.getDurationUs());
                clip.setSpeedControl(speedControl);
            }
        }
        // 調整 borderView 大小
        borderView.getLayoutParams().width = width;
    }

    public abstract DropAction createAction(View dragView, View targetView);

    interface DropAction {
        void execute();
    }

    /**
     * execute calls the single hook for the state from getState. A state of -1 matches no case, so
     * nothing happens.
     */
    abstract class BaseMoveStrategy implements DropAction {
        /**
         * Values returned by getState. EdgeMoveStrategy depends on NO_SHIFT being 0.
         */
        private static final int NO_SHIFT = 0;
        private static final int SHIFT_RIGHT = 1;
        private static final int SWAP = 2;
        private static final int SHIFT_LEFT = 3;
        private static final int REACHED_TARGET = 4;

        public abstract void onSwap();

        public abstract void onTargetReached();

        public abstract void onNoShift();

        public abstract void onShiftLeft();

        public abstract void onShiftRight();

        /**
         * Snapshot taken once in the constructor and shared by every hook and helper.
         */
        public final DragSnapshot layout;

        public BaseMoveStrategy(View dragView, View targetView) {
            this.layout = new DragSnapshot(dragView, targetView);
        }

        @Override
        public void execute() {
            switch (getState()) {
                case NO_SHIFT:
                    onNoShift();
                    break;
                case SHIFT_RIGHT:
                    onShiftRight();
                    break;
                case SHIFT_LEFT:
                    onShiftLeft();
                    break;
                case SWAP:
                    onSwap();
                    break;
                case REACHED_TARGET:
                    onTargetReached();
                    break;
            }
        }

        // Returns the state of the dragged view relative to the target, or -1 when none applies
        public int getState() {
            // The tests run in priority order. With 5 children, dragged 4 and target 2 gives
            // NO_SHIFT, because the last-child test precedes SWAP. Dragged 2 and target 3 gives
            // SHIFT_RIGHT, and with 6 children, dragged 4 and target 1 gives SWAP.
            if (layout.index == layout.targetIndex)
                return REACHED_TARGET;
            if (layout.index == layout.childCount - 1)
                return NO_SHIFT;
            if (isAdjacentToTarget())
                return SHIFT_RIGHT;
            if (isBeyondTarget())
                return SWAP;
            // A container target has index -1, so only isInContainer can select SHIFT_LEFT for it.
            if (isAfterTarget() || isInContainer())
                return SHIFT_LEFT;
            return -1;
        }

        /**
         * Returns 2 after collapsing two blank neighbours, 1 for two clip neighbours or one of
         * each, and 0 when no case matches. Callers subtract this from targetIndex.
         */
        public int moveAdjacent() {
            if (hasMovableNeighbors()) {
                collapseLeftPair();
                return 2;
            }
            if (hasTwoFixedNeighbors()) {
                shiftTarget();
                return 1;
            }
            if (hasMixedNeighbors()) {
                collapseRightPair();
                return 1;
            }
            return 0;
        }

        /**
         * Moves the view through dragCallbacks first, then moveViewTo reports the index and resets
         * the view.
         */
        public void shiftView(View clipView, int index) {
            dragCallbacks.moveView(clipView, index);
            moveViewTo(clipView, index);
        }

        public boolean isAfterTarget() {
            return layout.index < layout.targetIndex;
        }

        public boolean isAdjacentToTarget() {
            // Without this guard, a dragged view at index 0 would count as adjacent to a missing
            // target, since 0 - 1 == -1.
            if (layout.targetIndex == -1) return false;
            return layout.index - 1 == layout.targetIndex || layout.index + 1 == layout.targetIndex;
        }

        public boolean isInContainer() {
            return layout.target == container;
        }

        public boolean isBeyondTarget() {
            return layout.targetIndex >= 0 && layout.index > layout.targetIndex;
        }

        public boolean hasTwoFixedNeighbors() {
            return TimelineTrack.isClipView(layout.leftNeighbor) && TimelineTrack.isClipView(layout.rightNeighbor);
        }

        public boolean hasMovableNeighbors() {
            if (layout.leftNeighbor == null || layout.rightNeighbor == null)
                return false;
            return TimelineTrack.isBlankView(layout.leftNeighbor) && TimelineTrack.isBlankView(layout.rightNeighbor);
        }

        public boolean hasMixedNeighbors() {
            if (layout.leftNeighbor == null || layout.rightNeighbor == null)
                return false;
            if (TimelineTrack.isClipView(layout.leftNeighbor) && TimelineTrack.isBlankView(layout.rightNeighbor))
                return true;
            return TimelineTrack.isBlankView(layout.leftNeighbor) && TimelineTrack.isClipView(layout.rightNeighbor);
        }

        /**
         * Offsets the blank left neighbour by the summed widths of all three views (for example,
         * 40 + 120 + 60 = 220), then detaches the right blank.
         */
        public void collapseLeftPair() {
            int width = layout.leftNeighbor.getWidth() + layout.dragged.getWidth() + layout.rightNeighbor.getWidth();
            this.translateView(layout.leftNeighbor, width);
            this.detachView(layout.rightNeighbor);
        }

        public final void shiftTarget() {
            setScroll(layout.dragged.getWidth(), layout.index);
        }

        public void scrollView(View clipView, int distance) {
            dragCallbacks.offsetNext(clipView, distance);
        }

        /**
         * Whichever neighbour is blank is offset by its own width plus the dragged width; the clip
         * neighbour is left alone.
         */
        public void collapseRightPair() {
            if (TimelineTrack.isClipView(layout.leftNeighbor) && TimelineTrack.isBlankView(layout.rightNeighbor)) {
                int width = layout.dragged.getWidth() + layout.rightNeighbor.getWidth();
                translateView(layout.rightNeighbor, width);
            } else if (TimelineTrack.isBlankView(layout.leftNeighbor) && TimelineTrack.isClipView(layout.rightNeighbor)) {
                int width = layout.dragged.getWidth() + layout.leftNeighbor.getWidth();
                translateView(layout.leftNeighbor, width);
            }
        }

        /**
         * Handling depends on the kinds of the two neighbours. Whichever branch runs, or none, the
         * dragged view is finally reported at its own index.
         */
        public void realignNeighbors() {
            View leftEmpty = layout.leftNeighbor;
            View rightEmpty = layout.rightNeighbor;
            if (TimelineTrack.isBlankView(leftEmpty) && TimelineTrack.isBlankView(rightEmpty)) {
                if (isLeftOfBoundary(rightEmpty)) {
                    detachView(rightEmpty);
                    translateView(leftEmpty, getBorderLeft() - leftEmpty.getLeft());
                    // index + 2 is the child after the detached right blank, so that draggable
                    // closes the space the blank leaves.
                    scrollView(findFirstDraggableFrom(layout.index + 2), rightEmpty.getRight() - getBorderRight());
                } else {
                    // 已觸及右緣，對齊兩側空白至邊框兩端
                    translateView(leftEmpty, getBorderLeft() - leftEmpty.getLeft());
                    translateView(rightEmpty, rightEmpty.getRight() - getBorderRight());
                }
            } else if (TimelineTrack.isClipView(leftEmpty) && TimelineTrack.isClipView(rightEmpty)) {
                setScroll(getBorderLeft() - leftEmpty.getRight(), layout.index);
            } else if (TimelineTrack.isClipView(leftEmpty) && TimelineTrack.isBlankView(rightEmpty)) {
                if (isLeftOfBoundary(rightEmpty)) {
                    detachView(rightEmpty);
                    setScroll(getBorderLeft() - leftEmpty.getRight(), layout.index);
                } else {
                    setScroll(getBorderLeft() - leftEmpty.getRight(), layout.index);
                    translateView(rightEmpty, rightEmpty.getRight() - getBorderRight());
                }
            } else if (TimelineTrack.isBlankView(leftEmpty) && TimelineTrack.isClipView(rightEmpty)) {
                translateView(leftEmpty, getBorderLeft() - leftEmpty.getLeft());
            } else if (TimelineTrack.isBlankView(leftEmpty) && rightEmpty == null) {
                translateView(leftEmpty, getBorderLeft() - leftEmpty.getLeft());
            } else if (TimelineTrack.isClipView(leftEmpty) && rightEmpty == null) {
                setScroll(getBorderLeft() - leftEmpty.getRight(), layout.index);
            } else if (isLeadingEmpty()) {
                setScroll(getBorderLeft(), layout.index);
            }
            moveViewTo(layout.dragged, layout.index);
        }

        public boolean isLeadingEmpty() {
            return layout.leftNeighbor == null && layout.index == 0;
        }

        /**
         * Strict comparison, so a view ending exactly at the border's right edge does not count as
         * left of it.
         */
        public boolean isLeftOfBoundary(View neighbor) {
            return getBorderRight() > neighbor.getRight();
        }

        public void translateView(View clipView, int distance) {
            dragCallbacks.offsetView(clipView, distance);
        }

        public void moveViewTo(View clipView, int index) {
            notifyReorder(clipView, index);
            dragCallbacks.resetView(clipView);
        }

        /**
         * Detaches the view if it is a blank gap.
         */
        public void detachView(View blankGap) {
            // Null and non-blank views are skipped, so callers may pass any neighbour.
            if (blankGap == null || !TimelineTrack.isBlankView(blankGap))
                return;
            dragCallbacks.detachView(blankGap);
        }
    }

    /**
     * Captured once and never refreshed, so it reflects the container as it was before the
     * action's own offsets and detaches.
     */
    class DragSnapshot {
        public final int targetIndex;
        public final int index;
        public final int childCount;

        public final View leftNeighbor;
        public final View rightNeighbor;
        public final View beforTarget;
        public final View afterTarget;

        public final View dragged;
        public final View target;

        public DragSnapshot(View dragView, View targetView) {
            // -1 for any view that is not a direct child, such as container itself. beforTarget
            // then reads child -2 (null) and afterTarget reads child 0.
            this.targetIndex = container.indexOfChild(targetView);
            this.index = container.indexOfChild(dragView);
            this.childCount = container.getChildCount();

            this.leftNeighbor = this.childBefore(index);
            this.rightNeighbor = this.childAfter(index);
            this.beforTarget = this.childBefore(targetIndex);
            this.afterTarget = this.childAfter(targetIndex);

            this.dragged = dragView;
            this.target = targetView;
        }

        /**
         * getChildAt returns null past either end, so the first and last children have null
         * neighbours.
         */
        public final View childAfter(int position) {
            return container.getChildAt(position + 1);
        }

        public final View childBefore(int position) {
            return container.getChildAt(position - 1);
        }
    }
}
