/*
 * Connects gesture callbacks from the pan-zoom widget to a RoiZoomController. While a gesture
 * runs, adjustLayout records the gesture point and fits the proposed layout, and adjustRect clamps
 * the proposed rect to the controller's zoom limits, bitmap size and aspect. When the layout or
 * rect is applied, the screen is re-expressed as a normalized rect and passed out through
 * dispatchZoom or dispatchPan. The gesture point is kept in lastPoint between these calls and is
 * cleared once a rect is applied. Taps and long presses are not handled, and the tap callbacks
 * return false.
 */
package app.editor.preview;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torletro.powerdirector.widget.PanZoomView;

public class PanZoomListener implements PanZoomView.ActionListener {
    public final RoiZoomController controller;
    /**
     * Pivot of the latest zoom or pan gesture, set only by adjustLayout. While it is null, the
     * rect helpers scale about the rect's centre instead. It is cleared after each applied rect so
     * the next gesture does not reuse an old pivot.
     */
    public PointF lastPoint;

    @Override
    public boolean onDoubleTap() {
        return false;
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public boolean onSingleTap() {
        return false;
    }

    public PanZoomListener(RoiZoomController controller) {
        this.controller = controller;
        this.lastPoint = null;
    }

    @Override
    public Rect adjustRect(View view, PanZoomView.GestureState state, Rect rect) {
        // When no gesture is in progress, the widget's rect is returned untouched.
        if (state == PanZoomView.GestureState.NONE) {
            return rect;
        }
        PointF point = this.lastPoint;
        // The screen is the movie view's current size in pixels, with its origin at 0,0; the
        // clamping code relies on that origin when it centres content.
        RectF screen = new RectF(0.0F, 0.0F, RoiZoomController.getMovieView(this.controller).getWidth(), RoiZoomController.getMovieView(this.controller).getHeight());
        RectF zoomed = RoiZoomController.computeZoomRect(point, new RectF(rect), screen, RoiZoomController.getBitmapWidth(this.controller), RoiZoomController.getBitmapHeight(this.controller), RoiZoomController.getAspect(this.controller), RoiZoomController.getScale(this.controller), this.controller.getMinZoom(), this.controller.getMaxZoom(), RoiZoomController.isFitToBounds(this.controller));
        Rect result = new Rect();
        // round snaps each edge to the nearest integer pixel for the widget's integer layout.
        zoomed.round(result);
        return result;
    }

    @Override
    public void onRectApplied(PanZoomView.GestureState state, Rect rect) {
        if (state == PanZoomView.GestureState.NONE) {
            return;
        }
        RectF screen = new RectF(0.0F, 0.0F, RoiZoomController.getMovieView(this.controller).getWidth(), RoiZoomController.getMovieView(this.controller).getHeight());
        // clampRect gives null when the content fits the screen in either dimension and
        // fit-to-bounds is on, so the callback can receive null instead of a rect.
        RectF normalized = RoiZoomController.clampRect(new RectF(rect), screen, RoiZoomController.isFitToBounds(this.controller));
        RoiZoomController.dispatchPan(this.controller, normalized);
        this.lastPoint = null;
    }

    @Override
    public void onLayoutApplied(PanZoomView.GestureState state, Rect rect, Rect newRect) {
        if (state == PanZoomView.GestureState.NONE) {
            return;
        }
        RectF screen = new RectF(0.0F, 0.0F, RoiZoomController.getMovieView(this.controller).getWidth(), RoiZoomController.getMovieView(this.controller).getHeight());
        RectF normalized = RoiZoomController.clampRect(new RectF(newRect), screen, RoiZoomController.isFitToBounds(this.controller));
        // Every change is reported through onZoom. onPan fires only from onRectApplied.
        RoiZoomController.dispatchZoom(this.controller, normalized);
    }

    @Override
    public void onLayoutChanged() {
        if (RoiZoomController.getCallback(this.controller) != null) {
            // The callback is null before showBitmap and after reset, so layout changes are
            // silently dropped then.
            RoiZoomController.getCallback(this.controller).onLayout();
        }

    }

    @Override
    public Rect adjustLayout(View view, PanZoomView.GestureState state, PointF point, Rect rect, Rect newRect) {
        // A point is stored only when it is non-null; any other state keeps the previous pivot.
        if (state == PanZoomView.GestureState.ZOOMING && point != null) {
            this.lastPoint = point;
        } else if (state == PanZoomView.GestureState.PANNING && point != null) {
            this.lastPoint = point;
        }
        RectF screen = new RectF(0.0F, 0.0F, RoiZoomController.getMovieView(this.controller).getWidth(), RoiZoomController.getMovieView(this.controller).getHeight());
        RectF target = new RectF(newRect);
        // The target's own width/height is passed as the aspect, so the aspect stretch has a
        // factor of 1. In effect the call returns the full screen when the layout fits in either
        // dimension under fit-to-bounds, and otherwise returns the layout as it is.
        RectF fitted = RoiZoomController.fitRect(this.lastPoint, target, screen, target.width() / target.height(), RoiZoomController.getScale(this.controller), RoiZoomController.isFitToBounds(this.controller));
        Rect result = new Rect();
        fitted.round(result);
        return result;
    }
}
