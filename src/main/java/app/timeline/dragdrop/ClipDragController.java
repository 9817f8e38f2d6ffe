/*
 * Drop-action factory for dragging clips within a track, plus the three move strategies it hands
 * out. createAction chooses by the view under the drag: the track container gives
 * ScrollToEndState, a clip view gives CenterSnapState, the anchor view gives ScrollToStartState,
 * and anything else gives null. Each strategy answers BaseMoveStrategy's shift callbacks by moving
 * the dragged view to a new child index with shiftView, reading the layout's dragged, index,
 * target and targetIndex.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.clip.fx.TimelineTrack;

public class ClipDragController extends TimelineDragDrop {
  public ClipDragController(EditorPanel p_editor, TimelineDragListener.DragCallbacks p_callbacks, TimelineDragHandler.DragHost p_host) {
    super(p_editor, p_callbacks, p_host);
  }

  @Override
  public TimelineDragDrop.DropAction createAction(View target, View dragged) {
    // This check runs before the clip check: a drop on the track itself (past its clips) scrolls to
    // the end, a drop on a clip snaps to it.
    if (target == container) {
      return new ScrollToEndState(dragged, target);
    }

    if (TimelineTrack.isClipView(target)) {
      return new CenterSnapState(dragged, target);
    }

    if (target == anchorView) {
      return new ScrollToStartState(dragged, target);
    }

    return null;
  }



  /**
   * For drops on the container: only a left shift moves anything, sending the dragged view to the
   * last child index.
   */
  private class ScrollToEndState extends BaseMoveStrategy {

    public ScrollToEndState(View p_draggedView, View p_targetView) {
      super(p_draggedView, p_targetView);
    }

    @Override
    public void onNoShift() {
    }

    @Override
    public void onShiftLeft() {
      shiftView(layout.dragged, container.getChildCount() - 1);
    }

    @Override
    public void onShiftRight() {
    }

    @Override
    public void onSwap() {
    }

    @Override
    public void onTargetReached() {
    }
  }

  private class ScrollToStartState extends BaseMoveStrategy {

    public ScrollToStartState(View p_draggedView, View p_targetView) {
      super(p_draggedView, p_targetView);
    }

    /**
     * Overrides execute: getState gives a shift index, and when both it and the dragged view's
     * index are non-zero, onSwap moves the view to index 0; a view already at index 0 is left
     * alone.
     */
    @Override
    public void execute() {
      int shiftIndex = getState();

      // Shift to the index0 of clip view
      if (layout.index != 0 && shiftIndex != 0) {
        onSwap();
      }
    }

    @Override
    public void onNoShift() {
    }

    @Override
    public void onShiftLeft() {
    }

    @Override
    public void onShiftRight() {
    }

    @Override
    public void onSwap() {
      shiftView(layout.dragged, 0);
    }

    @Override
    public void onTargetReached() {
    }
  }

  /**
   * Snaps the dragged view around the target clip's horizontal centre by comparing
   * target.getLeft() + width / 2 with getBorderLeft().
   */
  private class CenterSnapState extends BaseMoveStrategy {

    public CenterSnapState(View p_draggedView, View p_targetView) {
      super(p_draggedView, p_targetView);
    }

    @Override
    public void onNoShift() {
      // Centre right of the border → targetIndex; centre left of it → targetIndex + 1; equal → no
      // move.
      if (isRightOfCenter()) {
        shiftToTarget();
      } else if (isLeftOfCenter()) {
        shiftAfterTarget();
      }
    }

    @Override
    public void onShiftLeft() {
      // On a left shift the slots are one lower: right of centre → targetIndex - 1, left of centre
      // → targetIndex.
      if (isRightOfCenter()) {
        shiftView(layout.dragged, layout.targetIndex - 1);
      } else if (isLeftOfCenter()) {
        shiftView(layout.dragged, layout.targetIndex);
      }
    }

    @Override
    public void onShiftRight() {
      // Only acts when the dragged view sits right beside the target: one index after it needs the
      // centre right of the border, one index before it needs the centre left of it.
      if (layout.index - 1 == layout.targetIndex) {
        shiftToTargetIfRight();
      } else if (layout.index + 1 == layout.targetIndex) {
        shiftToTargetIfLeft();
      }
    }
    @Override
    public void onSwap() {
      // Same rule as onNoShift.
      snapToCenter();
    }

    @Override
    public void onTargetReached() {
    }

    public final void shiftAfterTarget() {
      shiftView(layout.dragged, layout.targetIndex + 1);
    }

    public final void shiftToTarget() {
      shiftView(layout.dragged, layout.targetIndex);
    }

    public final boolean isLeftOfCenter() {
      // Integer centre: left 100 and width 81 give 100 + 40 = 140; a border of 150 makes this
      // true, so the view goes after the target.
      return layout.target.getWidth() / 2 + layout.target.getLeft() < getBorderLeft();
    }

    public final boolean isRightOfCenter() {
      // Strict >, so a border exactly on the centre (140 above) makes both tests false and the
      // snap methods leave the view in place.
      return layout.target.getWidth() / 2 + layout.target.getLeft() > getBorderLeft();
    }

    public final void snapToCenter() {
      if (isRightOfCenter()) {
        shiftToTarget();
      } else if (isLeftOfCenter()) {
        shiftAfterTarget();
      }
    }

    public final void shiftToTargetIfLeft() {
      if (isLeftOfCenter()) {
        shiftView(layout.dragged, layout.targetIndex);
      }
    }

    public final void shiftToTargetIfRight() {
      if (isRightOfCenter()) {
        shiftView(layout.dragged, layout.targetIndex);
      }
    }
  }
}
