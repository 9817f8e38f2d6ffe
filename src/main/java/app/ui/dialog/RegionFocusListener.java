/*
 * Connects pan and zoom gestures on one key frame's PanZoomView to KenBurnsFragment. While a
 * gesture runs, each proposed pixel rect is turned into coordinates relative to the view bounds
 * and adjusted by the fragment, then turned back into pixels. When the gesture ends, the final
 * rect goes through mapRoi and is stored. After each apply, focusView shows the region. lastPoint
 * carries the gesture pivot from one callback to the next.
 */
package app.ui.dialog;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torletro.powerdirector.widget.PanZoomView;
import com.torletro.powerdirector.widget.RegionFocusImageView;

public class RegionFocusListener implements PanZoomView.ActionListener {

    public final KenBurnsFragment owner;

    public final KenBurnsFragment.KeyFrameType mode;
    public final PanZoomView panZoomView;
    public final RegionFocusImageView focusView;
    /**
     * This is the last known pivot in view pixels. It stays null until a zoom or pan supplies one,
     * and then serves as the anchor point given to the fragment.
     */
    public PointF lastPoint;

    public RegionFocusListener(KenBurnsFragment owner,
                        KenBurnsFragment.KeyFrameType mode,
                        PanZoomView panZoomView,
                        RegionFocusImageView focusView) {
        this.owner = owner;
        this.mode = mode;
        this.panZoomView = panZoomView;
        this.focusView = focusView;
        lastPoint = null;
    }

    @Override
    public boolean onDoubleTap() {
        return false;
    }

    @Override
    public boolean onSingleTap() {
        // A single tap selects this key frame under the same preview check as ModeClickListener.
        // It always reports the tap as handled.
        if (owner.canPreviewRoi(mode)) {
            owner.selectType(mode);
        }
        return true;
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public Rect adjustLayout(View view, PanZoomView.GestureState gestureState, PointF pivot,
                                Rect oldRect, Rect newRect) {
        // A gesture on an unselected key frame selects it, unless another gesture is already running
        KenBurnsFragment.KeyFrameType selType = owner.selectedType;
        if (selType != mode && gestureState != PanZoomView.GestureState.NONE) {
            // Returning oldRect rejects this frame's change while a gesture on another key frame
            // is still active.
            if (owner.panZoomState != PanZoomView.GestureState.NONE) {
                return oldRect;
            }
            owner.selectType(mode);
            owner.panZoomState = gestureState;
        }

        if (gestureState == PanZoomView.GestureState.ZOOMING && pivot != null) {
            lastPoint = pivot;
        } else if (gestureState == PanZoomView.GestureState.PANNING) {
            if (pivot != null) {
                lastPoint = pivot;
            } else if (lastPoint != null) {
                // Move the pivot along with the viewport
                lastPoint = new PointF(lastPoint.x, lastPoint.y);
                // Example: oldRect center (100,100) and newRect center (130,90) shift the pivot by
                // (+30,-10).
                lastPoint.offset(newRect.centerX() - oldRect.centerX(), newRect.centerY() - oldRect.centerY());
            }
        }

        if (gestureState != PanZoomView.GestureState.NONE) {
            owner.setPanZoomState(mode, gestureState);
        } else {
            // With no gesture, the proposed rect is accepted as is and no fragment state changes.
            return newRect;
        }

        RectF bounds = owner.getViewBounds(panZoomView);
        PointF nPoint;
        if (lastPoint != null) {
            nPoint = KenBurnsFragment.normalizePoint(lastPoint, bounds);
        } else {
            nPoint = null;
        }
        RectF nRect = KenBurnsFragment.normalizeRect(newRect, bounds);
        RectF roi = owner.adjustRoi(mode, nPoint, nRect);
        Rect pRect = KenBurnsFragment.toPixelRect(roi, bounds);
        // If the fragment returns no usable ROI, toPixelRect can give null, and the unadjusted
        // rect is used instead.
        return pRect == null ? newRect : pRect;
    }

    @Override
    public void onLayoutApplied(PanZoomView.GestureState gestureState, Rect oldRect, Rect newRect) {
        RectF nRect = KenBurnsFragment.normalizeRect(newRect, owner.getViewBounds(panZoomView));
        // The focus overlay gets the region as a rect relative to the view bounds.
        focusView.setFocusRegion(nRect);
    }

    @Override
    public Rect adjustRect(View view, PanZoomView.GestureState gestureState, Rect rect) {
        if (gestureState == PanZoomView.GestureState.NONE) {
            return rect;
        }
        // adjustRect is called when a gesture ends, so the fragment's gesture state for this key
        // frame is reset to NONE before the final ROI is mapped.
        owner.setPanZoomState(mode, PanZoomView.GestureState.NONE);
        RectF bounds = owner.getViewBounds(panZoomView);
        PointF nPoint;
        if (lastPoint != null) {
            nPoint = KenBurnsFragment.normalizePoint(lastPoint, bounds);
        } else {
            nPoint = null;
        }
        RectF nRect = KenBurnsFragment.normalizeRect(rect, bounds);
        RectF roi = owner.mapRoi(mode, nPoint, nRect);
        Rect pRect = KenBurnsFragment.toPixelRect(roi, bounds);
        return pRect == null ? rect : pRect;
    }

    @Override
    public void onRectApplied(PanZoomView.GestureState gestureState, Rect rect) {
        RectF nRect = KenBurnsFragment.normalizeRect(rect, owner.getViewBounds(panZoomView));
        focusView.setFocusRegion(nRect);
        // The ROI is stored only after a real gesture. A rect applied with NONE just updates the
        // overlay.
        if (gestureState != PanZoomView.GestureState.NONE) {
            owner.storeRoi(mode, nRect);
        }
    }

    @Override
    public void onLayoutChanged() {
    }
}
