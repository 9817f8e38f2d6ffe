/*
 * Turns touches on corner handles or on the body of a framed content view into moves, resizes,
 * rotations and pinch-scales, and writes each result back into this layout's margins, size and
 * rotation. The touch listener passes each MotionEvent to its own switch and then to a
 * ScaleGestureDetector and a GestureDetector. The first Control hit at touch-down becomes
 * activeControl, and each move makes a TransformState through that control's computeTransform or
 * computeScale. applyTransform strips the content padding, lets the OnActionListener adjust the
 * state, snaps it to the parent's edges and updates the layout, keeping the last state in
 * pendingTransform for endGesture to commit. The gesture fields (startRect, startRotation,
 * startTouch, lastTouch, pointerId) must be set by beginGesture before updatePan reads them, and
 * snapSwitch is static, so every instance shares it.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.editor.ResourceStyleables;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

/**
 * The output of every transform is this view's own layout params (margins or left/top, width,
 * height) plus its rotation; the inflated frame layout and the content view inside it follow
 * along.
 */
public class ResizableView extends RelativeLayout {
    /**
     * Snapshot for one gesture step: baseRect is the layout rect recorded at touch-down, rect is
     * the current layout rect, center is the touch point in parent coordinates, and the minimum
     * size is the limit the controls clamp to.
     */
    public static class Bounds implements Cloneable {
        public PointF center;     // 觸控點

        public Rect baseRect;      // 手勢開始時的區域
        public Rect rect;         // 目前區域
        public float rotation;     // 旋轉角度

        /**
         * Smallest width a resize or scale may produce; buildBounds makes it at least twice the
         * horizontal content padding, and insetBounds lowers it by one padding.
         */
        public int minWidth;
        public int minHeight;

        public Bounds(PointF center, Rect baseRect, Rect rect, float rotation, int minWidth, int minHeight) {
            this.center = center;
            this.baseRect = baseRect;
            this.rect = rect;
            this.rotation = rotation;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }

        public Rect getRect() {
            return this.rect;
        }

        public final PointF getCenter() {
            return this.center;
        }

        public final int getMinWidth() {
            return this.minWidth;
        }

        public final int getMinHeight() {
            return this.minHeight;
        }

        public float getBoundsRotation() {
            return this.rotation;
        }

        public Rect getBaseRect() {
            return this.baseRect;
        }

        public final void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        public final void setMinHeight(int minHeight) {
            this.minHeight = minHeight;
        }

        /**
         * Copies the point and both rects into new objects, so insetBounds can inset the copy
         * without moving the caller's rectangles; super.clone alone would leave them shared.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            Bounds cloneBounds = (Bounds)super.clone();

            if (this.center != null) {
                cloneBounds.center = new PointF(this.center.x, this.center.y);
            }
            if (this.baseRect != null) {
                cloneBounds.baseRect = new Rect(this.baseRect);
            }
            if (this.rect != null) {
                cloneBounds.rect = new Rect(this.rect);
            }

            return cloneBounds;
        }

        /**
         * Static forwarders used by the controls; each one just calls the matching getter or
         * setter (centerPointOf reads the field directly, with the same result) and throws
         * NullPointerException on a null bounds.
         */
        public static int minWidthOf(final Bounds bounds) {
            return bounds.getMinWidth();
        }

        public static int minHeightOf(final Bounds bounds) {
            return bounds.getMinHeight();
        }
        public static PointF centerPointOf(final Bounds bounds) {
            return bounds.center;
        }
        public static PointF centerOf(final Bounds bounds) {
            return bounds.getCenter();
        }
        public static void setMinWidthOf(final Bounds bounds, int minWidth) {
            bounds.setMinWidth(minWidth);
        }
        public static void setMinHeightOf(final Bounds bounds, int minHeight) {
            bounds.setMinHeight(minHeight);
        }
    }
    /**
     * Result of one control computation: rect is the target layout rect in parent coordinates and
     * rotation the target view rotation, while pivot and center are the touch point and reference
     * point that the padding helpers shift per corner.
     */
    public static class TransformState implements Cloneable {

        public PointF pivot;    	// 觸控點
        public PointF center;      // 變換基準點
        public Rect rect;   		// 變換後的區域
        public float rotation;		// 旋轉角度

        public TransformState(PointF pivot, PointF center, Rect rect, float rotation) {
            this.pivot = pivot;
            this.center = center;
            this.rect = rect;
            this.rotation = rotation;
        }

        public Rect getRect() {
            return this.rect;
        }

        public float getRotation() {
            return this.rotation;
        }

        public PointF getCenter() {
            return this.center;
        }

        public final PointF getPivot() {
            return this.pivot;
        }

        public final void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setCenter(PointF center) {
            this.center = center;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        /**
         * Deep copy for the same reason as in Bounds: removePaddingTransform and
         * addPaddingTransform inset the rect and offset the center of the clone in place.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            TransformState cloneState = (TransformState)super.clone();
            if (this.pivot != null) {
                cloneState.pivot = new PointF(this.pivot.x, this.pivot.y);
            }
            if (this.center != null) {
                cloneState.center = new PointF(this.center.x, this.center.y);
            }
            if (this.rect != null) {
                cloneState.rect = new Rect(this.rect);
            }

            return cloneState;
        }

        /**
         * Static forwarders used by the controls and applyTransform; a null state throws
         * NullPointerException.
         */
        public static PointF pivotOf(final TransformState state) {
            return state.getPivot();
        }

        public static void setRotationOf(final TransformState state, float rotation) {
            state.setRotation(rotation);
        }
    }
    /**
     * Stateless helpers built on android.graphics.Matrix, where a positive angle turns clockwise
     * on screen because y grows downward.
     */
    public static class GeometryUtils {
        /**
         * Euclidean distance between P1 and P2
         *
         * @param p1 a point
         * @param p2 a point
         * @return distance between P1 and P2
         */
        public static float distance(final PointF p1, final PointF p2)
        {
            return euclidean(p1, p2);
        }

        /**
         * Plain Pythagorean distance, e.g. (0,0) to (3,4) gives 5.
         */
        public static float euclidean(final PointF p1, final PointF p2)
        {
            return (float)Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y));
        }

        /**
         * Checks overlap both ways: A rotated about its own center against B, and B rotated by the
         * opposite angle about A's center against unrotated A. mapRect yields the axis-aligned
         * bounding box of a rotated rect, so each check compares boxes, not the exact rotated
         * shapes. Either rect null gives false.
         */
        public static boolean rectsIntersectRotated(final RectF rectA, float angle, final RectF rectB)
        {
            if (rectA == null || rectB == null) {
                return false;
            }
            boolean isIntersect = false;
            Matrix m = new Matrix();
            PointF centerA = new PointF(rectA.centerX(), rectA.centerY());
            m.postRotate(angle, centerA.x, centerA.y);
            RectF buffA = new RectF(rectA);
            m.mapRect(buffA);

            m.reset();
            m.postRotate(-angle, centerA.x, centerA.y);
            RectF buffB = new RectF(rectB);
            m.mapRect(buffB);

            if (RectF.intersects(rectA, buffB) && RectF.intersects(rectB, buffA))
                isIntersect = true;

            return isIntersect;
        }

        /**
         * Rounds each edge to the nearest integer via RectF.round; null in gives null out.
         */
        public static Rect toRect(final RectF rectF) {
            if (rectF == null) {
                return null;
            }
            Rect rect = new Rect();
            rectF.round(rect);
            return rect;
        }
        /**
         * Rotating by angle about rect's center and then by -angle about the moved center cancels
         * the rotation, so the matrix is a pure translation: basedRect keeps its size and its
         * center moves to where turning it by angle about rect's center would put it. E.g. rect
         * center (50,50), basedRect center (100,50), angle 90 gives a shift of (-50,+50). A null
         * rect returns basedRect and a null basedRect returns rect, both as the same objects.
         */
        public static RectF rotateRect(final RectF rect, final RectF basedRect, float angle)
        {
            if (rect == null) {
                return basedRect;
            }
            if (basedRect == null) {
                return rect;
            }
            PointF centerA = new PointF(rect.centerX(), rect.centerY());
            Matrix m = new Matrix();
            PointF centerB = new PointF(basedRect.centerX(), basedRect.centerY());
            m.reset();
            m.postRotate(angle, centerA.x, centerA.y);
            centerB = mapPoint(m, centerB);
            m.postRotate(-angle, centerB.x, centerB.y);
            RectF buffB = new RectF();
            m.mapRect(buffB, basedRect);
            return buffB;
        }
        /**
         * Maps a copy of the point through the whole matrix, translation included; the input point
         * is left unchanged.
         */
        public static PointF mapPoint(final Matrix m, final PointF point)
        {
            float[] pointf = new float[2];
            pointf[0] = point.x;
            pointf[1] = point.y;

            m.mapPoints(pointf);

            return new PointF(pointf[0], pointf[1]);
        }
        /**
         * Applies the same translation-only matrix as rotateRect to a single point, so a point and
         * a rect passed through both stay in the same relative place; any null argument returns
         * point unchanged.
         */
        public static PointF rotatePointAround(PointF point, final RectF rect, final RectF basedRect, final float angle)
        {
            if (rect == null || basedRect == null || point == null) {
                return point;
            }

            PointF centerA = new PointF(rect.centerX(), rect.centerY());
            Matrix m = new Matrix();

            // rotate point
            PointF centerB = new PointF(basedRect.centerX(), basedRect.centerY());
            m.reset();
            m.postRotate(angle, centerA.x, centerA.y);
            centerB = mapPoint(m, centerB);
            m.postRotate(-angle, centerB.x, centerB.y);
            point = mapPoint(m, point);
            return point;
        }
        /**
         * Rect wrapper that converts to RectF and keeps nulls as nulls.
         */
        public static boolean rectsIntersectRotatedRects(final Rect rect, float angle, final Rect basedRect) {
            return rectsIntersectRotated(rect != null ? new RectF(rect) : null, angle, basedRect != null ? new RectF(basedRect) : null);
        }
        /**
         * Rect wrapper for rotatePointAround; nulls stay nulls, which makes the callee return
         * point unchanged.
         */
        public static PointF rotatePointAroundRects(final PointF point, final Rect rect, final Rect basedRect, final float angle) {
            return rotatePointAround(point, rect != null ? new RectF(rect) : null, basedRect != null ? new RectF(basedRect) : null, angle);
        }
        /**
         * Per axis, the shift that would move rect1 until it just touches rect2, or 0 where the
         * two already overlap or touch on that axis. E.g. rect1.right 10 and rect2.left 30 give x
         * = 20.
         */
        public static PointF separation(final RectF rect1, final RectF rect2)
        {
            PointF offset = new PointF();

            if (rect1.right < rect2.left) offset.x = rect2.left - rect1.right;
            else if (rect1.left > rect2.right) offset.x = rect2.right - rect1.left;

            if (rect1.bottom < rect2.top) offset.y = rect2.top - rect1.bottom;
            else if (rect1.top > rect2.bottom) offset.y = rect2.bottom - rect1.top;

            return offset;
        }
        /**
         * Finds two candidate shifts that would bring rectA into contact with rectB: one from A's
         * rotated bounding box against B in screen axes, one from B rotated into A's unrotated
         * frame against A. The longer one moves rectA, and on a tie the second is used. When both
         * already intersect, both shifts are zero and a copy of rectA comes back; a null argument
         * returns rectA itself.
         */
        public static RectF fitRotated(final RectF rectA, final float angle, final RectF rectB)
        {
            if (rectA == null || rectB == null) {
                return rectA;
            }

            //get rectA separation
            Matrix m = new Matrix();
            PointF centerA = new PointF(rectA.centerX(), rectA.centerY());
            m.postRotate(angle, centerA.x, centerA.y);
            RectF buffA = new RectF(rectA);
            m.mapRect(buffA);

            PointF offsetA = new PointF();
            if (!RectF.intersects(rectB, buffA)) {
                offsetA = separation(buffA, rectB);
            }
            //get rectB separation
            m.reset();
            m.postRotate(-angle, centerA.x, centerA.y);
            RectF buffB = new RectF(rectB);
            m.mapRect(buffB);

            PointF offsetB = new PointF();
            if (!RectF.intersects(rectA, buffB)) {
                offsetB = separation(rectA, buffB);
                m.reset();
                // Rotating about the origin turns offsetB, a displacement measured in rectA's
                // unrotated frame, into screen axes without adding any translation.
                m.postRotate(angle);
                offsetB = mapPoint(m, offsetB);
            }
            //向量長較長者 為 調整值
            RectF out = new RectF(rectA);
            if (distance(offsetA, new PointF(0, 0)) > distance(offsetB, new PointF(0, 0))) {
                out.offset(offsetA.x, offsetA.y);
            } else {
                out.offset(offsetB.x, offsetB.y);
            }
            return out;
        }
        /**
         * Rect wrapper; the fitted result is rounded back to integer edges.
         */
        public static Rect fitRotatedRect(final Rect rect, float angle, final Rect basedRect)
        {
            return toRect(fitRotated(rect != null ? new RectF(rect) : null, angle, basedRect != null ? new RectF(basedRect) : null));
        }
    }
    /**
     * Moves the resized rect oldRect, which is laid out in the unrotated frame of state's start
     * rect, so that the corner shared by both rects keeps its place on screen once the view turns
     * by rotation about its new center; pivot is carried into center by the same translation. With
     * a rotation of 0 the translation is zero and oldRect is kept as is. state must be non-null;
     * if its rect is null, rotateRect and rotatePointAround hand back oldRect and pivot unchanged.
     */
    public static TransformState buildTransform(TransformState state, PointF pivot, RectF oldRect, float rotation) {
        TransformState retval = null;
        RectF old = null;
        if (state.getRect() != null) {
            old = new RectF(state.getRect());
        }
        retval = cloneTransform(state);
        PointF center = GeometryUtils.rotatePointAround(pivot, old, oldRect, rotation);
        RectF newRect = GeometryUtils.rotateRect(old, oldRect, rotation);

        retval.setCenter(center);
        retval.setRect(GeometryUtils.toRect(newRect));
        TransformState.setRotationOf(retval, rotation);
        return retval;
    }
    /**
     * Callback that shapes and observes transforms. adjustTransform gets the state and bounds with
     * content padding removed and may return a replacement; returning null leaves the state as
     * computed and skips edge snapping. onTransformChanged fires on each applied step and
     * onTransformFinished on commit. allowsScale is checked for taps on the pan control.
     */
    public interface OnActionListener {
        TransformState adjustTransform(View contentView, TouchState touchState, ControlPosition position, Bounds bounds, TransformState state);
        void onTransformChanged(TouchState touchState, ControlPosition position, Bounds bounds, TransformState newState);
        void onTransformFinished(TouchState touchState, ControlPosition position, TransformState newState);
        boolean allowsScale();
    }
    /**
     * Its own switch runs before the detectors; ACTION_DOWN is not handled here, so beginGesture
     * is reached through GestureDetector's onDown.
     */
    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = androidx.core.view.MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Corner controls (isPanning false) are driven from raw ACTION_MOVE, while the
                    // pan control is driven from onScroll instead; neither runs while a pinch is
                    // in progress.
                    if (!isPanning && !scaleDetector.isInProgress()) {
                        updatePan(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Ends the gesture like an up, committing the transform already applied
                    // to the layout, and lets the detectors see the cancel.
                    endGesture(event);
                    break;
                // Hands tracking to a remaining finger, so updatePan's findPointerIndex keeps
                // finding a pointer after the tracked one lifts.
                case MotionEvent.ACTION_POINTER_UP:
                    switchPointer(event);
                    break;
            }

            // 偵測多點觸控 與 縮放手勢
            boolean result = scaleDetector.onTouchEvent(event);
            // The scale detector is fed first into result, so the || cannot skip it; the event
            // counts as handled if either detector reports it.
            return gestureDetector.onTouchEvent(event) || result;
        }
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A down that hits no control returns false from here and records no gesture state.
            return onTouchDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports the tap as handled only when it lands on the pan control, no drag or pinch
            // state is active, and the listener allows scaling; the point is in this view's local
            // coordinates, like the control hit rects.
            final int index = androidx.core.view.MotionEventCompat.getActionIndex(e);
            if (index == -1) {
                return false;
            }
            if (touchState == TouchState.PANNING || touchState == TouchState.ZOOMING) {
                return false;
            }
            PointF point = new PointF(androidx.core.view.MotionEventCompat.getX(e, index), androidx.core.view.MotionEventCompat.getY(e, index));
            Control control = findControl(point);
            return (control instanceof PanControl && actionListener != null) && actionListener.allowsScale();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the pan control is driven from here; corner controls are driven by ACTION_MOVE
            // in TouchListener.
            if (isPanning && !scaleDetector.isInProgress()) {
                return updatePan(e2);
            } else {
                return false;
            }
        }

    }
    /**
     * Pinch-scaling works only while the pan control is active; corner handles never scale through
     * this listener.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!(activeControl instanceof PanControl)) {
                return false;
            }
            PointF center = new PointF(detector.getFocusX(), detector.getFocusY());
            // The focus is in this view's local coordinates; mapTouchPoint turns it into parent
            // coordinates with the rotation applied, the same space as startTouch.
            center = mapTouchPoint(getViewLayoutRect(), center, ResizableView.this.getRotation());
            float scale = detector.getScaleFactor();
            touchState = TouchState.ZOOMING;
            // 更新邊界設定
            Bounds bounds = buildBounds(center);
            // 計算座標設定值
            TransformState state = activeControl.computeScale(bounds, center, scale);
            // 變換邊界設定
            setSnapSwitch(false);
            // With snapSwitch off, applyTransform skips edge snapping for this step (and sets it
            // back itself if the listener returned a state); it is switched on again right after
            // for the next drag.
            pendingTransform = applyTransform(touchState, activeControl.getPosition(), bounds, state);
            setSnapSwitch(true);
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false for corner controls makes ScaleGestureDetector drop the scale, so
            // onScale is never called for them.
            if (!(activeControl instanceof PanControl)) {
                return false;
            }
            touchState = TouchState.ZOOM;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // touchState is left as ZOOMING here; endGesture clears it and commits
            // pendingTransform when the last finger lifts.
            if (!isZooming()) {
                return;
            }
            super.onScaleEnd(detector);
        }
    }
    /**
     * The ints are the values read from the view's attributes in initView; fromValue throws
     * IllegalArgumentException for any other value, e.g. 3.
     */
    public enum ControlMode {
        NONE(0),
        RESIZE(1),
        ROTATE(2);

        public final int value;

        ControlMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static ControlMode fromValue(int value) {
            for (ControlMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            throw new IllegalArgumentException();
        }
    }
    /**
     * The four corners pick which way the padding helpers shift a state's center; CENTER and NONE
     * leave it unshifted.
     */
    public enum ControlPosition{
        CORNER_LEFT_TOP,
        CORNER_RIGHT_TOP,
        CORNER_LEFT_BOTTOM,
        CORNER_RIGHT_BOTTOM,
        CENTER,
        NONE
    }
    /**
     * PAN is set at touch-down and PANNING once a move is applied; ZOOM is set at pinch begin and
     * ZOOMING once a scale step is applied. Only PANNING and ZOOMING make endGesture commit.
     */
    public enum TouchState {
        NONE,
        PAN,
        PANNING,
        ZOOM,
        ZOOMING,
    }
    /**
     * Control hit at touch-down, set through selectControl and cleared to null by endGesture.
     */
    public Control activeControl;
    /**
     * Handle size in pixels from the attributes; ResizeControl widens each corner's hit rect with
     * it.
     */
    public int controlWidth = 0;
    public int controlHeight = 0;
    /**
     * Id of the finger tracked by updatePan; -1 means no gesture, and updatePan then does nothing.
     */
    public int pointerId = -1;
    /**
     * True while the pan control is active; it picks whether moves arrive through onScroll (true)
     * or raw ACTION_MOVE (false).
     */
    public boolean isPanning = false;
    /**
     * Touch point at touch-down in parent coordinates; updatePan measures the total drag from it.
     */
    public PointF startTouch;
    /**
     * Layout rect at touch-down; it becomes Bounds.baseRect on every move, so each step is
     * computed from the start rect rather than piled onto the previous step.
     */
    public Rect startRect;
    /**
     * Previous move point, used for the step-by-step offset that PanControl adds up.
     */
    public PointF lastTouch;
    public float startRotation;
    /**
     * Latest state applied during the gesture, which endGesture commits through
     * applyTransformNoBounds.
     */
    public TransformState pendingTransform;

    /**
     * Applies one gesture step. It returns t unchanged when t matches the current bounds or there
     * is no autoResizeView. Otherwise the listener may replace t in content coordinates, margins
     * are updated, the result may be snapped to the parent's edges, size and rotation are updated,
     * and setLayoutParams is called once if position or size changed. The returned state is what
     * callers keep as pendingTransform.
     */
    public final TransformState applyTransform(TouchState touchState, ControlPosition position, final Bounds bounds, TransformState t) {
        final ViewGroup.LayoutParams layoutparams = getLayoutParams();

        if (boundsEqual(bounds, t)) {
            return t;
        }
        if (autoResizeView == null) {
            return t;
        }
        Bounds newbounds = insetBounds(bounds);
        TransformState mask = null;
        if (actionListener != null) {
            // The listener works in content coordinates: removePaddingTransform shrinks the rect
            // by the content padding on each side before the call, and addPaddingTransform grows
            // the answer back.
            mask = actionListener.adjustTransform(contentView, touchState, position, newbounds, removePaddingTransform(position, t));
        }
        if (mask != null) {
            t = addPaddingTransform(position, mask);
        }
        // After the listener's adjustment the state may again equal the current bounds, so the
        // layout is left alone.
        if (boundsEqual(bounds, t)) {
            return t;
        }
        boolean doit = false;

        doit |= updateMargins(layoutparams, bounds, t);

        if (t != null && mask != null) {
            // Snapping needs both a listener state and an enabled switch; when the switch is off,
            // this step is left unsnapped and the switch is turned back on for the next one.
            if (snapSwitch) {
                View parent = (View) getParent();
                final int SPACE = (int)getResources().getDimension(R.dimen.control_region_padding);
                final int BUFFER = (int)getResources().getDimension(R.dimen.control_region_border_margin);
                // src is t's rect shrunk by SPACE + BUFFER on every side, and newRect is the
                // bounding box of src turned by t's rotation; that box, not the whole frame, is
                // what gets compared with the parent's edges.
                final int region = SPACE + BUFFER;
                Rect src = new Rect();
                src.left = t.getRect().left + region;
                src.top = t.getRect().top + region;
                src.right = t.getRect().right - region;
                src.bottom = t.getRect().bottom - region;
                TransformState srcT = new TransformState(TransformState.pivotOf(t), t.getCenter(), src, t.getRotation());
                Rect newRect = GeometryUtils.toRect(new RectF(rotatedRect(srcT.getRect(), srcT.getRotation())));
                // snapEdges shifts both t's rect and the listener's state, so the listener sees
                // the snapped position; applyPosition then rewrites the margins that updateMargins
                // set before snapping.
                snapEdges(t.getRect(), newRect, parent.getWidth(), parent.getHeight(), PREFERENCES_SNAP_RANGE, mask);
                applyPosition(layoutparams, t);
            } else {
                snapSwitch = true;
            }
        }

        doit |= updateLayoutSize(layoutparams, bounds, t);

        if (doit) {
            setLayoutParams(layoutparams);
        }
        // With null bounds, rotateIfChanged always calls setRotation.
        rotateIfChanged(null, t);
        if (actionListener != null) {
            // The listener gets the inset bounds and the state with padding removed, which is null
            // when adjustTransform returned null.
            actionListener.onTransformChanged(touchState, position, newbounds, mask);
        }
        return t;
    }
    /**
     * Commit path at gesture end and for programmatic placement: it writes margins, size and
     * rotation with no comparison against old bounds and then calls onTransformFinished. With no
     * autoResizeView, a null t or no listener, nothing is written.
     */
    public final TransformState applyTransformNoBounds(TouchState touchState, ControlPosition position, TransformState t) {
        final ViewGroup.LayoutParams layoutparams = getLayoutParams();

        if (autoResizeView == null) {
            return t;
        }
        if (t == null) {
            return t;
        }
        if (actionListener == null) {
            return t;
        }
        TransformState mask = t;
        // Removing and then adding the padding returns a fresh copy of t with the same rect,
        // because the center offsets cancel; mask stays the content-coordinate state reported to
        // the listener.
        mask = removePaddingTransform(position, mask);
        if (mask != null) {
            t = addPaddingTransform(position, mask);
        }
        updateMargins(layoutparams, null, t);
        updateLayoutSize(layoutparams, null, t);
        setLayoutParams(layoutparams);
        rotateIfChanged(null, t);

        if (actionListener != null) {
            actionListener.onTransformFinished(touchState, position, mask);
        }
        return t;
    }
    /**
     * Axis-aligned bounding box of rect turned about its own center, e.g. a 100x20 rect at 90
     * degrees gives a 20x100 box with the same center.
     */
    public final RectF rotatedRect(final Rect rect, float angle) {
        RectF rectF = new RectF(rect);
        PointF center = new PointF(rectF.centerX(), rectF.centerY());
        Matrix m = new Matrix();
        m.postRotate(angle, center.x, center.y);
        m.mapRect(rectF);
        return rectF;
    }
    /**
     * Writes only the position of t's rect, as margins when the params support them and otherwise
     * through setLeft and setTop.
     */
    public final void applyPosition(ViewGroup.LayoutParams layoutparams, TransformState t) {
        if (layoutparams instanceof MarginLayoutParams) {
            MarginLayoutParams margin = ((MarginLayoutParams)layoutparams);
            margin.leftMargin = t.getRect().left;
            margin.topMargin = t.getRect().top;
        } else {
            this.setLeft(t.getRect().left);
            this.setTop(t.getRect().top);
        }
    }
    // 旋轉後外框接近父層邊緣 region 範圍內時，將 src 與 t 的區域貼齊邊緣
    public final void snapEdges(Rect src, Rect newRect, int w, int h, int region, TransformState t) {
        // Each axis is checked against the near edge and then the far edge; a box already at or
        // past an edge (e.g. newRect.left <= 0) is not moved, and the zero SNAP_EDGE constants put
        // the box exactly on the edge. E.g. region 30, newRect.left 12: both rects move left by
        // 12; w 1000, newRect.right 985: both move right by 15.
        final int SNAP_EDGE_X1 = 0;
        if (newRect.left <= region && newRect.left > 0) {
            src.right -= (newRect.left + SNAP_EDGE_X1);
            src.left -= newRect.left;
            t.getRect().right -= (newRect.left + SNAP_EDGE_X1);
            t.getRect().left -= newRect.left;
        }
        final int SNAP_EDGE_Y1 = 0;
        if (newRect.top <= region && newRect.top > 0) {
            src.bottom -= (newRect.top + SNAP_EDGE_Y1);
            src.top -= (newRect.top + SNAP_EDGE_Y1);
            t.getRect().bottom -= (newRect.top + SNAP_EDGE_Y1);
            t.getRect().top -= (newRect.top + SNAP_EDGE_Y1);
        }
        final int SNAP_EDGE_X2 = 0;
        if (newRect.right >= w - region && newRect.right < w) {
            src.left += (w - newRect.right + SNAP_EDGE_X2);
            src.right += (w - newRect.right + SNAP_EDGE_X2);
            t.getRect().left += (w - newRect.right + SNAP_EDGE_X2);
            t.getRect().right += (w - newRect.right + SNAP_EDGE_X2);
        }
        final int SNAP_EDGE_Y2 = 0;
        if (newRect.bottom >= h - region && newRect.bottom < h) {
            src.top += (h - newRect.bottom + SNAP_EDGE_Y2);
            src.bottom += (h - newRect.bottom + SNAP_EDGE_Y2);
            t.getRect().top += (h - newRect.bottom + SNAP_EDGE_Y2);
            t.getRect().bottom += (h - newRect.bottom + SNAP_EDGE_Y2);
        }
    }
    /**
     * Writes the new top-left only when there is no old rect or it moved, and returns whether it
     * did, so applyTransform calls setLayoutParams at most once.
     */
    public final boolean updateMargins(ViewGroup.LayoutParams layoutparams, final Bounds bounds, TransformState t) {
        if (t == null) {
            return false;
        }
        boolean doit = false;
        Rect oldRect = bounds != null ? bounds.getRect() : null;
        Rect newRect = t.getRect();
        if (oldRect == null || oldRect.left != newRect.left || oldRect.top != newRect.top) {
            if (layoutparams instanceof MarginLayoutParams) {
                MarginLayoutParams margin = ((MarginLayoutParams)layoutparams);
                margin.leftMargin = newRect.left;
                margin.topMargin = newRect.top;
            } else {
                this.setLeft(newRect.left);
                this.setTop(newRect.top);
            }
            doit = true;
        }
        return doit;
    }
    /**
     * Writes width and height only when there is no old rect or the size changed, returning
     * whether it did.
     */
    public final boolean updateLayoutSize(ViewGroup.LayoutParams layoutparams, final Bounds bounds, TransformState t) {
        if (t == null) {
            return false;
        }
        boolean doit = false;
        Rect oldRect = bounds != null ? bounds.getRect() : null;
        Rect newRect = t.getRect();
        if (oldRect == null || oldRect.width() != newRect.width() || oldRect.height() != newRect.height()) {
            layoutparams.width = newRect.width();
            layoutparams.height = newRect.height();
            doit = true;
        }
        return doit;
    }
    /**
     * With null bounds the rotation is always applied; otherwise only when the exact float
     * differs.
     */
    public final boolean rotateIfChanged(final Bounds bounds, TransformState t) {
        if (t == null) {
            return false;
        }
        boolean doit = false;
        if (bounds == null || bounds.getBoundsRotation() != t.getRotation()) {
            setRotation(t.getRotation());
            doit = true;
        }
        return doit;
    }
    /**
     * TransformState implements Cloneable, so Object.clone does not throw and the catch only
     * satisfies the checked signature; a null state throws NullPointerException.
     */
    public static TransformState cloneTransform(final TransformState state) {
        TransformState cloneState = null;
        try {
            cloneState = (TransformState)state.clone();
        } catch (CloneNotSupportedException e) {
        }
        return cloneState;
    }
    /**
     * Same as cloneTransform, for Bounds.
     */
    public static Bounds cloneBounds(final Bounds bounds) {
        Bounds cloneBounds = null;
        try {
            cloneBounds = (Bounds)bounds.clone();
        } catch (CloneNotSupportedException e) {
        }
        return cloneBounds;
    }
    /**
     * Converts a frame state into content coordinates: the rect shrinks by the padding on every
     * side, e.g. (0,0,200,100) with padding 20,10 becomes (20,10,180,90), and the center moves by
     * the padding with signs chosen per corner. Returns null with no autoResizeView or a null t;
     * the input is not modified.
     */
    public final TransformState removePaddingTransform(final ControlPosition position, final TransformState t) {
        if (autoResizeView == null || t == null) {
            return null;
        }
        int paddingX = getContentPaddingWidth();
        int paddingY = getContentPaddingHeight();
        final TransformState newState = cloneTransform(t);
        if (newState.getRect() != null) {
            newState.getRect().inset(paddingX, paddingY);
        }
        PointF center = newState.getCenter();
        if (center != null) {
            switch (position) {
                case CORNER_LEFT_TOP:
                    center.offset(-paddingX, -paddingY);
                    break;
                case CORNER_RIGHT_TOP:
                    center.offset(paddingX, -paddingY);
                    break;
                case CORNER_LEFT_BOTTOM:
                    center.offset(-paddingX, +paddingY);
                    break;
                case CORNER_RIGHT_BOTTOM:
                    center.offset(paddingX, +paddingY);
                    break;
            }
        }
        return newState;
    }
    /**
     * Exact inverse of removePaddingTransform: (20,10,180,90) with padding 20,10 grows back to
     * (0,0,200,100) and the center offsets are reversed.
     */
    public final TransformState addPaddingTransform(final ControlPosition position, final TransformState t) {
        if (autoResizeView == null || t == null) {
            return null;
        }
        int paddingX = getContentPaddingWidth();
        int paddingY = getContentPaddingHeight();
        final TransformState newState = cloneTransform(t);
        if (newState.getRect() != null) {
            newState.getRect().inset(-paddingX, -paddingY);
        }
        PointF center = newState.getCenter();
        if (center != null) {
            switch (position) {
                case CORNER_LEFT_TOP:
                    center.offset(paddingX, paddingY);
                    break;
                case CORNER_RIGHT_TOP:
                    center.offset(-paddingX, paddingY);
                    break;
                case CORNER_LEFT_BOTTOM:
                    center.offset(paddingX, -paddingY);
                    break;
                case CORNER_RIGHT_BOTTOM:
                    center.offset(-paddingX, -paddingY);
                    break;
            }
        }
        return newState;
    }
    /**
     * Equal only when both rects match edge for edge and the rotations match exactly; both inputs
     * null count as equal, while two null rects count as different.
     */
    public final boolean boundsEqual(final Bounds bounds, final TransformState t) {
        boolean ret = true;
        if (bounds == null && t == null) {
            return true;
        } else if (bounds == null ^ t == null) {
            return false;
        }

        Rect oldRect = bounds.getRect();
        Rect newRect = t.getRect();
        if (oldRect == null ^ newRect == null) {
            return false;
        } else if (oldRect == null) {
            return false;
        } else if (!oldRect.equals(newRect)) {
            return false;
        } else if (bounds.getBoundsRotation() != t.getRotation()) {
            return false;
        }
        return ret;
    }
    /**
     * Copy of bounds in content coordinates: both rects are inset by the padding, and each minimum
     * size drops by one padding only when it is larger than it, e.g. minWidth 40 with padding 20
     * becomes 20, while 20 stays 20.
     */
    public final Bounds insetBounds(final Bounds bounds) {
        if (autoResizeView == null || bounds == null) {
            return null;
        }
        int paddingX = getContentPaddingWidth();
        int paddingY = getContentPaddingHeight();
        final Bounds newBounds = cloneBounds(bounds);
        if (newBounds.getBaseRect() != null) {
            newBounds.getBaseRect().inset(paddingX, paddingY);
        }
        if (newBounds.getRect() != null) {
            newBounds.getRect().inset(paddingX, paddingY);
        }
        if (Bounds.minWidthOf(newBounds) > paddingX) {
            Bounds.setMinWidthOf(newBounds, Bounds.minWidthOf(newBounds) - paddingX);
        }
        if (Bounds.minHeightOf(newBounds) > paddingY) {
            Bounds.setMinHeightOf(newBounds, Bounds.minHeightOf(newBounds) - paddingY);
        }
        return newBounds;
    }
    private Rect getViewLayoutRect() {
        // Read from layout params instead of the laid-out frame, so it already reflects values
        // written by applyTransform before the next layout pass.
        return layoutRectOf(this);
    }
    /**
     * Bounds for one gesture step: baseRect is startRect, rotation is startRotation, and the
     * minimum size is at least twice the padding (e.g. padding 20 gives minWidth 40), so the inset
     * content rect cannot turn negative.
     */
    public final Bounds buildBounds(final PointF touch) {
        Rect buffer = getViewLayoutRect();
        int minWidth = 0;
        int minHeight = 0;
        if (autoResizeView != null) {
            int paddingX = getContentPaddingWidth();
            int paddingY = getContentPaddingHeight();
            minWidth = Math.max(this.getMinimumWidth(), paddingX * 2);
            minHeight = Math.max(this.getMinimumHeight(), paddingY * 2);
        }
        return new Bounds(touch, startRect, buffer, startRotation, minWidth, minHeight);
    }
    /**
     * Bounds for placement outside a gesture: no touch point, the same current rect as both base
     * and current rect, and the view's present rotation.
     */
    public final Bounds getCurrentBounds() {
        Rect buffer = getViewLayoutRect();
        int minWidth = 0;
        int minHeight = 0;
        if (autoResizeView != null) {
            int paddingX = getContentPaddingWidth();
            int paddingY = getContentPaddingHeight();
            minWidth = Math.max(this.getMinimumWidth(), paddingX * 2);
            minHeight = Math.max(this.getMinimumHeight(), paddingY * 2);
        }
        return new Bounds(null, buffer, buffer, this.getRotation(), minWidth, minHeight);
    }
    /**
     * Places the view programmatically: applyTransform lets the listener adjust and snap the rect,
     * then applyTransformNoBounds commits it and reports onTransformFinished. CENTER keeps the
     * padding helpers from shifting any center.
     */
    public final void placeRect(final Rect rect, float rotation) {
        final ControlPosition position = ControlPosition.CENTER;
        Bounds bounds = getCurrentBounds();
        TransformState state = createTransform(rect, rotation);
        state = applyTransform(TouchState.NONE, position, bounds, state);
        state = applyTransformNoBounds(TouchState.NONE, position, state);
    }
    /**
     * Gesture phase shared by the listeners; see TouchState for the order in which it moves.
     */
    public TouchState touchState = TouchState.NONE;
    public final boolean isZooming() {
        return touchState == TouchState.ZOOM || touchState == TouchState.ZOOMING;
    }
    // 將 view 內的觸控點轉成父層座標（含旋轉）
    public final PointF mapTouchPoint(final Rect rect, final PointF point, float rotation) {
        if (point == null) {
            return null;
        }
        Matrix m = new Matrix();
        float[] points = {rect.left + point.x, rect.top + point.y};
        m.postRotate(rotation, rect.centerX(), rect.centerY());
        m.mapPoints(points);
        return new PointF(points[0], points[1]);
    }
    /**
     * The centroid leaves out the lifting finger, so lastTouch is rebased and the next step offset
     * does not jump. The tracked id moves to the first other pointer only when the lifting one is
     * the tracked one; the return value says whether it moved.
     */
    public final boolean switchPointer(MotionEvent event) {
        PointF center = getCentroid(event);
        lastTouch = mapTouchPoint(getViewLayoutRect(), center, this.getRotation());

        final int index = androidx.core.view.MotionEventCompat.getActionIndex(event);
        final int id = androidx.core.view.MotionEventCompat.getPointerId(event, index);
        if (id != pointerId) {
            return false;
        }

        int nextId = -1;
        int count = androidx.core.view.MotionEventCompat.getPointerCount(event);
        for (int i = 0; i < count; i++) {
            if (i != index) {
                final int found = androidx.core.view.MotionEventCompat.getPointerId(event, i);
                if (found != -1) {
                    nextId = found;
                    break;
                }
            }
        }
        if (nextId == -1) {
            return false;
        }
        final int pindex = event.findPointerIndex(nextId);
        if (pindex == -1) {
            return false;
        }
        pointerId = nextId;
        return true;
    }
    public final boolean onTouchDown(MotionEvent event) {
        return beginGesture(event);
    }
    /**
     * The first control in list order that contains the point wins, so list order decides which
     * control takes a touch that falls inside several hit rects.
     */
    public final Control findControl(final PointF center) {
        Control found = null;
        for (Control control : controls) {
            if (control.containsPoint(center)) {
                found = control;
                break;
            }
        }
        return found;
    }
    /**
     * Starts a gesture only when the centroid hits a control; it records the start rect, rotation
     * and touch point in parent coordinates and tracks the pointer at index 0. selectControl
     * already resets the control, and onTouchReset is called once more here.
     */
    public final boolean beginGesture(MotionEvent event) {
        PointF center = getCentroid(event);
        Control control = findControl(center);
        if (control == null) {
            return false;
        }
        startRect = getViewLayoutRect();
        startRotation = this.getRotation();
        startTouch = mapTouchPoint(startRect, center, startRotation);
        lastTouch = startTouch;
        pointerId = event.getPointerId(0);

        // 將目前所選的 control 設定成 selected
        selectControl(control);
        control.onTouchReset();
        isPanning = (control instanceof PanControl);
        // A down that arrives while a drag or pinch state is still set keeps that state instead of
        // lowering it to PAN.
        if (touchState != TouchState.PANNING && touchState != TouchState.ZOOMING) {
            touchState = TouchState.PAN;
        }
        invalidate();
        return true;
    }
    /**
     * diff1 is the total offset since touch-down and diff2 the offset since the last move; e.g.
     * start (100,100), last (110,100), now (115,104) gives (15,4) and (5,4). Resize and rotate
     * controls use diff1 against the start rect, while PanControl adds up diff2.
     */
    public final boolean updatePan(final MotionEvent event) {
        if (pointerId == -1) {
            return false;
        }
        final int pindex = event.findPointerIndex(pointerId);
        if (pindex == -1) {
            return false;
        }
        touchState = TouchState.PANNING;
        PointF center = getCentroid(event);
        center = mapTouchPoint(getViewLayoutRect(), center, this.getRotation());
        // 更新邊界設定
        Bounds bounds = buildBounds(center);
        // 計算座標設定值
        PointF diff1 = new PointF(center.x - startTouch.x, center.y - startTouch.y);
        PointF diff2 = new PointF(center.x - lastTouch.x, center.y - lastTouch.y);
        TransformState state = activeControl.computeTransform(bounds, diff1, diff2);
        // 變換邊界設定
        pendingTransform = applyTransform(touchState, activeControl.getPosition(), bounds, state);
        lastTouch = center;
        return true;
    }
    /**
     * Clears the gesture and commits pendingTransform only after real dragging or pinching, so a
     * down and up without movement changes nothing. The position is read before
     * selectControl(null) clears activeControl; startTouch and startRect are kept until the next
     * down.
     */
    public final boolean endGesture(MotionEvent event) {
        pointerId = -1;
        // 將目前所選的 control 設定成 normal
        TouchState saveTouchState = touchState;
        ControlPosition position = activeControl != null ? activeControl.getPosition() : ControlPosition.NONE;
        selectControl(null);
        isPanning = false;
        startRotation = 0;
        lastTouch = null;
        touchState = TouchState.NONE;
        if (saveTouchState == TouchState.PANNING || saveTouchState == TouchState.ZOOMING) {
            if (pendingTransform != null) {
                applyTransformNoBounds(saveTouchState, position, pendingTransform);
            }
        }
        pendingTransform = null;

        invalidate();
        return true;
    }
    public final boolean onTouchUp(MotionEvent event) {
        return endGesture(event);
    }

    /**
     * Hit area for one handle view: rect is the view's frame in its parent, compared with unmapped
     * local event coordinates. The base class never changes the transform.
     */
    private static class Control {
        public Rect rect;
        public final ControlPosition position;
        public final View view;

        public Control(ControlPosition position, View view) {
            this.position = position;
            this.view = view;
            this.rect = getViewRect(view);
        }

        public final ControlPosition getPosition() {
            return this.position;
        }
        public void refreshBounds() {
            this.rect = getViewRect(this.view);
        }
        /**
         * Coordinates are cut to int, and Rect.contains excludes the right and bottom edges; a
         * null point never hits.
         */
        public boolean containsPoint(final PointF point) {
            if (point != null) {
                int x = (int) point.x;
                int y = (int) point.y;
                return this.rect.contains(x, y);
            } else {
                return false;
            }
        }
        public void setSelectedState(boolean selected) {
            view.setSelected(selected);
        }
        /**
         * 重設 touch state (供 subclass 用)
         */
        public void onTouchReset() {
        }
        /**
         * 計算目前狀態 (供 subclass 用)
         */
        public TransformState defaultTransform(final Bounds bounds) {
            // Echoes the bounds' current rect and rotation with the touch as pivot, so
            // applyTransform finds no change and returns early; null bounds gives a null rect and
            // rotation 0.
            PointF center = bounds != null ? Bounds.centerOf(bounds) : null;
            Rect rect = bounds != null ? bounds.getRect() : null;
            float rotation = bounds != null ? bounds.getBoundsRotation() : 0;
            return new TransformState(center, null, rect, rotation);
        }
        /**
         * Base control (ControlMode NONE) never moves the view; subclasses override this.
         */
        public TransformState computeTransform(final Bounds bounds, final PointF diff, final PointF inc) {
            return defaultTransform(bounds);
        }
        public TransformState computeScale(final Bounds bounds, PointF center, float scale) {
            return defaultTransform(bounds);
        }
    }
    /**
     * dirX and dirY say which edges of the start rect the dragged corner moves; growRect enlarges
     * the handle's hit rect outward.
     */
    private static class ResizeControl extends Control {
        public int dirX;
        public int dirY;
        public Rect growRect;

        public ResizeControl(ControlPosition position, View view, int controlWidth, int controlHeight) {
            super(position, view);
            setupDirections(position, controlWidth, controlHeight);
        }

        /**
         * CENTER and NONE leave both directions at 0. E.g. a left-top handle with controlWidth 40
         * and controlHeight 20 gives growRect (-20,-20,40,40): the hit rect grows 20 to the left
         * and top and 40 to the right and bottom. rect was already set by the Control constructor.
         */
        public final void setupDirections(ControlPosition position, int controlWidth, int controlHeight) {
            switch (position) {
                case CORNER_LEFT_TOP:
                    dirX = -1; // X 向左
                    dirY = -1; // y 向上
                    break;
                case CORNER_RIGHT_TOP:
                    dirX = +1; // X 向右
                    dirY = -1; // y 向上
                    break;
                case CORNER_LEFT_BOTTOM:
                    dirX = -1; // X 向左
                    dirY = +1; // y 向下
                    break;
                case CORNER_RIGHT_BOTTOM:
                    dirX = +1; // X 向右
                    dirY = +1; // y 向下
                    break;
            }
            this.growRect = new Rect();
            this.growRect.left -= (dirX == -1) ? controlHeight : controlWidth;  // 左邊界凸出 => 負值
            this.growRect.top -= (dirY == -1) ? controlHeight : controlWidth;   // 上邊界凸出 => 負值
            this.growRect.right += (dirX == -1) ? controlWidth : controlHeight; // 右邊界凸出 => 正值
            this.growRect.bottom += (dirY == -1) ? controlWidth : controlHeight; // 下邊界凸出 => 正值
            this.rect.left += this.growRect.left;
            this.rect.top += this.growRect.top;
            this.rect.right += this.growRect.right;
            this.rect.bottom += this.growRect.bottom;
        }

        @Override
        public void refreshBounds() {
            // The frame is read again on each layout, so the enlargement must be added again after
            // it.
            super.refreshBounds();
            this.rect.left += this.growRect.left;
            this.rect.top += this.growRect.top;
            this.rect.right += this.growRect.right;
            this.rect.bottom += this.growRect.bottom;
        }

        @Override
        public TransformState computeTransform(final Bounds bounds, final PointF diff, final PointF inc) {
            if (bounds == null || bounds.getBaseRect() == null) {
                return super.computeTransform(bounds, diff, inc);
            }

            // 計算目前邊界與旋轉角度
            RectF baseRect = new RectF(bounds.getBaseRect());
            float rotation = bounds.getBoundsRotation();
            RectF maxRect = new RectF(baseRect);

            // 移動前，先逆向旋轉，將偏移量對齊邊界
            Matrix m = new Matrix();
            m.postRotate(-rotation);
            PointF offset = GeometryUtils.mapPoint(m, diff);
            PointF pivot = new PointF();
            if (dirX == -1) {
                pivot.x = maxRect.right;
                maxRect.left += offset.x;
                if (maxRect.width() < Bounds.minWidthOf(bounds)) {
                    maxRect.left = maxRect.right - Bounds.minWidthOf(bounds);
                }
            } else {
                pivot.x = maxRect.left;
                maxRect.right += offset.x;
                if (maxRect.width() < Bounds.minWidthOf(bounds)) {
                    maxRect.right = maxRect.left + Bounds.minWidthOf(bounds);
                }
            }

            if (dirY == -1) {
                pivot.y = maxRect.bottom;
                maxRect.top += offset.y;
                if (maxRect.height() < Bounds.minHeightOf(bounds)) {
                    maxRect.top = maxRect.bottom - Bounds.minHeightOf(bounds);
                }
            } else {
                pivot.y = maxRect.top;
                maxRect.bottom += offset.y;
                if (maxRect.height() < Bounds.minHeightOf(bounds)) {
                    maxRect.bottom = maxRect.top + Bounds.minHeightOf(bounds);
                }
            }

            //修正旋轉後座標
            setSnapSwitch(false);
            // The rect here is the start rect, so buildTransform measures its translation from the
            // start rect's center.
            TransformState newState = new TransformState(Bounds.centerOf(bounds), pivot, GeometryUtils.toRect(baseRect), bounds.getBoundsRotation());
            return buildTransform(newState, pivot, maxRect, bounds.getBoundsRotation());
        }
    }
    /**
     * A single handle both turns the frame and scales it evenly about the start rect's center;
     * lastAngle keeps the last angle so a NaN from acos can fall back to 0 or 180.
     */
    private static class RotateControl extends ResizeControl {
        public double lastAngle = 0;
        public RotateControl(ControlPosition position, View view, int controlWidth, int controlHeight) {
            super(position, view, controlWidth, controlHeight);
        }
        @Override
        public TransformState computeTransform(final Bounds bounds, final PointF diff, final PointF inc) {
            if (bounds == null || bounds.getBaseRect() == null) {
                return defaultTransform(bounds);
            }

            // 計算目前邊界與旋轉角度
            RectF baseRect = new RectF(bounds.getBaseRect());
            PointF origin = new PointF(baseRect.centerX(), baseRect.centerY());
            // 計算目前兩點之間的距離，並將 baseRect 依比例縮放
            PointF pivot = Bounds.centerPointOf(bounds);
            // Subtracting the total drag from the current touch gives back the touch point at
            // gesture start, so scale is the ratio of the start and current distances from the
            // center, e.g. 100 then 150 gives 1.5.
            pivot = new PointF(pivot.x - diff.x, pivot.y - diff.y);
            float prevDist = GeometryUtils.distance(origin, pivot);
            float currDist = GeometryUtils.distance(origin, Bounds.centerPointOf(bounds));
            float scale = currDist / prevDist;
            // 以原點為中心縮放
            Matrix m = new Matrix();
            m.postScale(scale, scale, origin.x, origin.y);
            m.mapRect(baseRect);
            // minScale is how much more scaling the smaller side needs to reach its minimum, e.g.
            // a scaled width of 30 against a minimum of 40 gives about 1.333.
            float minScale = 1.0f;
            if (baseRect.width() < Bounds.minWidthOf(bounds)) {
                minScale = Math.max(Bounds.minWidthOf(bounds) / baseRect.width(), 1.0f);
            }
            if (baseRect.height() < Bounds.minHeightOf(bounds)) {
                minScale = Math.max(Bounds.minHeightOf(bounds) / baseRect.height(), minScale);
            }
            // When the scaled rect would fall below the minimum size, the scale is redone from the
            // start rect with the scale raised by minScale.
            if (minScale > 1.0f) {
                baseRect = new RectF(bounds.getBaseRect());
                m.reset();
                m.postScale(scale * minScale, scale * minScale, origin.x, origin.y);
                m.mapRect(baseRect);
            }
            // 計算點 2 與點 1 之間的夾角
            double angle = Math.acos(((pivot.x - origin.x) * (Bounds.centerPointOf(bounds).x - origin.x) + (pivot.y - origin.y) * (Bounds.centerPointOf(bounds).y - origin.y)) / (prevDist * currDist)) * 180.0 / 3.14159265359;
            if (Double.isNaN(angle)) {
                if (lastAngle >= 90 && lastAngle <= 270) {
                    angle = 180.0f;
                } else {
                    angle = 0;
                }
            } else if ((Bounds.centerPointOf(bounds).y - origin.y) * (pivot.x - origin.x) < (pivot.y - origin.y) * (Bounds.centerPointOf(bounds).x - origin.x)) {
                angle = 360.0f - angle;
            }
            lastAngle = angle;
            // 45 度吸附
            float rotation = (float) (bounds.getBoundsRotation() + angle) % 360.0f;
            // Rotations within 5 degrees of a multiple of 45 snap onto it, e.g. 93 becomes 90 and
            // 87 becomes 90; lastAngle is moved by the same amount.
            float factor = rotation % 45.0f;
            if (factor <= 5.0f) {
                rotation -= factor;
                lastAngle -= factor;
            } else if (factor >= 40.0f) {
                float remain = 45.0f - factor;
                lastAngle += remain;
                rotation = (rotation + remain) % 360.0f;
            }
            //修正旋轉後座標
            setSnapSwitch(false);
            // No buildTransform step is needed, because scaling about the center keeps the center
            // where it was.
            return new TransformState(Bounds.centerPointOf(bounds), origin, GeometryUtils.toRect(baseRect), rotation);
        }

        @Override
        public void onTouchReset() {
            lastAngle = 0;
        }
    }
    /**
     * m adds up every translation and pinch scale since onTouchReset and is applied each time to a
     * fresh copy of the start rect, so the small steps add up to the total, e.g. steps (5,0) and
     * (3,2) move the start rect by (8,2).
     */
    private static class PanControl extends Control {
        public Matrix m = new Matrix();
        public PanControl(ControlPosition position, View view) {
            super(position, view);
        }

        @Override
        public TransformState computeTransform(final Bounds bounds, final PointF diff, final PointF inc) {
            if (bounds == null || bounds.getBaseRect() == null) {
                return super.computeTransform(bounds, diff, inc);
            }
            // 計算目前邊界與旋轉角度
            RectF baseRect = new RectF(bounds.getBaseRect());
            // Posting after earlier scales keeps each translation in screen pixels, not scaled by
            // the zoom.
            m.postTranslate(inc.x, inc.y);
            m.mapRect(baseRect);
            return new TransformState(Bounds.centerOf(bounds), null, GeometryUtils.toRect(baseRect), bounds.getBoundsRotation());
        }

        @Override
        public void onTouchReset() {
            m.reset();
        }

        @Override
        public TransformState computeScale(final Bounds bounds, PointF center, float scale) {
            if (bounds == null || bounds.getBaseRect() == null) {
                return super.computeScale(bounds, center, scale);
            }
            // 計算目前邊界與旋轉角度
            RectF baseRect = new RectF(bounds.getBaseRect());
            // ScaleGestureDetector's factor is relative to its previous event, so adding it into m
            // yields the scale for the whole pinch.
            m.postScale(scale, scale, center.x, center.y);
            m.mapRect(baseRect);
            float minScale = 1.0f;
            if (baseRect.width() < Bounds.minWidthOf(bounds)) {
                minScale = Math.max(Bounds.minWidthOf(bounds) / baseRect.width(), 1.0f);
            }
            if (baseRect.height() < Bounds.minHeightOf(bounds)) {
                minScale = Math.max(Bounds.minHeightOf(bounds) / baseRect.height(), minScale);
            }
            // The size correction is also posted into m and stays there, so later pinch steps
            // start from the clamped size.
            if (minScale > 1.0f) {
                baseRect = new RectF(bounds.getBaseRect());
                m.postScale(minScale, minScale, center.x, center.y);
                m.mapRect(baseRect);
            }
            return new TransformState(Bounds.centerOf(bounds), center, GeometryUtils.toRect(baseRect), bounds.getBoundsRotation());
        }
    }
    /**
     * Maps a ControlMode to its control; NONE yields a plain Control that never changes the view.
     */
    public static Control createControl(ControlPosition position, ControlMode mode, View view, int controlWidth, int controlHeight) {
        Control control;
        switch (mode) {
            case RESIZE:
                control = new ResizeControl(position, view, controlWidth, controlHeight);
                break;
            case ROTATE:
                control = new RotateControl(position, view, controlWidth, controlHeight);
                break;
            default:
                control = new Control(position, view);
        }
        return control;
    }
    /**
     * The body control; every call to addControl uses it, whatever the position.
     */
    public static Control createPanControl(ControlPosition position, View view) {
        return new PanControl(position, view);
    }
    /**
     * List order is hit-test priority for findControl.
     */
    public ArrayList<Control> controls = new ArrayList<Control>();

    /**
     * Deselects the previous handle view, selects the new one, and resets the new control's
     * per-gesture state; null clears the selection.
     */
    public final void selectControl(Control control) {
        setControlSelected(activeControl, false);
        setControlSelected(control, true);
        activeControl = control;
        if (activeControl != null) activeControl.onTouchReset();
    }

    public static void setControlSelected(Control control, boolean selected) {
        if (control != null) {
            control.setSelectedState(selected);
        }
    }

    /**
     * Runs from onLayout so the hit rects follow the handle views after each layout.
     */
    public final void layoutControls() {
        for (Control buffer : controls) {
            refreshControl(buffer);
        }
    }
    public final void refreshControl(Control control) {
        control.refreshBounds();
    }
    public final void clearControls() {
        controls.clear();
    }
    public final void addControl(ControlPosition position, View view) {
        if (view == null) {
            return;
        }
        Control control = createPanControl(position, view);
        controls.add(control);
    }
    /**
     * Uses controlWidth and controlHeight, so it must run after initView has read them; a missing
     * view id adds nothing.
     */
    public final void addControlById(ControlPosition position, ControlMode mode, int controlId) {
        View view = findViewById(controlId);
        if (view == null) {
            return;
        }
        Control control = createControl(position, mode, view, controlWidth, controlHeight);
        controls.add(control);
    }

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Static, so one switch is shared by every instance; it starts false until first set.
     */
    public static boolean snapSwitch;
    /**
     * Distance in pixels from a parent edge within which snapEdges moves the rotated box onto the
     * edge.
     */
    private static final int PREFERENCES_SNAP_RANGE = 30;
    public void setOnActionListener(final OnActionListener listener) {
        actionListener = listener;
    }
    public static boolean getSnapSwitch() {
        return snapSwitch;
    }
    public static void setSnapSwitch(boolean set) {
        snapSwitch = set;
    }
    /**
     * Stores the view and places it in autoResizeView at full size, replacing earlier children.
     */
    public void setContentView(View v) {
        contentView = v;
        setupContentView(v);
    }

    @Override
    public void onFinishInflate() {
        // Content and controls are set up here because the handle views and autoResizeView exist
        // only after inflation.
        super.onFinishInflate();
        if (contentView != null) {
            setupContentView(contentView);
        }
        clearControls();
        addControlById(ControlPosition.CORNER_LEFT_TOP, cornerLeftTopControl, R.id.control_point_corner_left_top);
        addControlById(ControlPosition.CORNER_RIGHT_TOP, cornerRightTopControl, R.id.control_point_corner_right_top);
        addControlById(ControlPosition.CORNER_LEFT_BOTTOM, cornerLeftBottomControl, R.id.control_point_corner_left_bottom);
        addControlById(ControlPosition.CORNER_RIGHT_BOTTOM, cornerRightBottomControl, R.id.control_point_corner_right_bottom);
        // center 最後加入，角落控制點優先判定
        addControl(ControlPosition.CENTER, autoResizeView);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Handles move during layout, so the control hit rects are recomputed after it.
        super.onLayout(changed, l, t, r, b);
        layoutControls();
    }

    /**
     * Averages all pointers except one that is lifting, e.g. (0,0) and (100,50) give (50,25) on a
     * move but (0,0) when the second finger lifts.
     */
    public final PointF getCentroid(MotionEvent event) {
        final int count = androidx.core.view.MotionEventCompat.getPointerCount(event);
        final int action = androidx.core.view.MotionEventCompat.getActionMasked(event);
        boolean isPointerUp = (action == MotionEvent.ACTION_POINTER_UP);
        final int upIndex = isPointerUp ?
                androidx.core.view.MotionEventCompat.getActionIndex(event) : -1;
        float xsum = 0, ysum = 0;
        for (int i = 0; i < count; i++) {
            if (upIndex != i) {
                xsum += event.getX(i);
                ysum += event.getY(i);
            }
        }
        final int div = isPointerUp ? count - 1 : count;
        float xc = xsum / div;
        float yc = ysum / div;
        return new PointF(xc, yc);
    }

    /**
     * Per-corner control modes read from the attributes in initView and used by onFinishInflate.
     */
    public ControlMode cornerLeftTopControl;
    public ControlMode cornerRightTopControl;
    public ControlMode cornerLeftBottomControl;
    public ControlMode cornerRightBottomControl;

    /**
     * Root of the inflated frame layout; its padding counts toward the content padding.
     */
    public View contentLayout;
    /**
     * Container found by view_auto_resize that holds the content view; while it is null the
     * transform methods return without changing anything.
     */
    public ViewGroup autoResizeView;
    public View contentView;
    public TouchListener touchListener;
    public OnActionListener actionListener;

    public ResizableView(Context context) {
        super(context);
        initView(context, null);
    }

    public ResizableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ResizableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Horizontal distance from this view's left edge to the content: this view's padding,
     * contentLayout's padding, autoResizeView's offset and its inner padding. E.g. 0 + 8 +
     * leftMargin 4 + padding 12 = 24. Without margin params, the offset is the view's left minus
     * contentLayout's padding.
     */
    private int getContentPaddingWidth() {
        int paddingLeft = 0;
        if (contentLayout != null) {
            paddingLeft = contentLayout.getPaddingLeft();
        }
        if (autoResizeView == null) {
            return paddingLeft + this.getPaddingLeft();
        }
        int innerPaddingLeft = autoResizeView.getPaddingLeft();
        ViewGroup.LayoutParams layoutparams = autoResizeView.getLayoutParams();
        int offsetLeft;
        if (layoutparams == null || !(layoutparams instanceof MarginLayoutParams)) {
            offsetLeft = autoResizeView.getLeft() - paddingLeft;
        } else {
            offsetLeft = ((MarginLayoutParams) layoutparams).leftMargin;
        }
        return paddingLeft + offsetLeft + innerPaddingLeft + this.getPaddingLeft();
    }

    /**
     * Vertical counterpart of getContentPaddingWidth, built the same way from top paddings and
     * offsets.
     */
    private int getContentPaddingHeight() {
        int paddingTop = 0;
        if (contentLayout != null) {
            paddingTop = contentLayout.getPaddingTop();
        }
        if (autoResizeView == null) {
            return paddingTop + this.getPaddingTop();
        }
        int innerPaddingTop = autoResizeView.getPaddingTop();
        ViewGroup.LayoutParams layoutparams = autoResizeView.getLayoutParams();
        int offsetTop;
        if (layoutparams == null || !(layoutparams instanceof MarginLayoutParams)) {
            offsetTop = autoResizeView.getTop() - paddingTop;
        } else {
            offsetTop = ((MarginLayoutParams) layoutparams).topMargin;
        }
        return paddingTop + offsetTop + innerPaddingTop + this.getPaddingTop();
    }

    /**
     * Clears autoResizeView and adds the content view with MATCH_PARENT in both directions; a null
     * view leaves the container empty.
     */
    private void setupContentView(View contentView) {
        if (autoResizeView == null) {
            return;
        }
        autoResizeView.removeAllViewsInLayout();
        if (contentView != null) {
            ViewGroup.LayoutParams param = (ViewGroup.LayoutParams)new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            autoResizeView.addView(contentView, param);
        }
    }

    /**
     * Builds the rect from layout params: MATCH_PARENT takes the parent's size, WRAP_CONTENT the
     * current size, any other value is used as is, and left/top come from the margins when
     * available. A null view gives an empty rect.
     */
    public static Rect layoutRectOf(View v) {
        if (v == null) {
            return new Rect();
        }
        ViewGroup.LayoutParams layout = v.getLayoutParams();
        ViewParent parent = v.getParent();
        final int width;
        switch (layout.width) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                width = v.getWidth();
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (parent instanceof View) {
                    width = ((View)parent).getWidth();
                } else {
                    width = v.getWidth();
                }
                break;
            default:
                width = layout.width;
        }
        final int height;
        switch (layout.height) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                height = v.getHeight();
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (parent instanceof View) {
                    height = ((View)parent).getHeight();
                } else {
                    height = v.getHeight();
                }
                break;
            default:
                height = layout.height;
        }
        int left;
        int top;
        if (layout instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams)layout;
            left = mlp.leftMargin;
            top = mlp.topMargin;
        } else {
            left = v.getLeft();
            top = v.getTop();
        }

        return new Rect(left, top, left + width, top + height);
    }
    /**
     * The view's current laid-out frame in its parent; a null view gives an empty rect.
     */
    public static Rect getViewRect(View view) {
        if (view == null) {
            return new Rect();
        }
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
    /**
     * Reads the attributes by index from ResourceStyleables.ResizableView, inflates the frame
     * layout (the default one unless another is given), pads autoResizeView evenly on all sides,
     * and inflates the optional content, which is attached later by onFinishInflate. Both
     * detectors are created before the touch listener that feeds them.
     */
    public final void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceStyleables.ResizableView);
        controlWidth = ta.getDimensionPixelSize(5, 0);
        controlHeight = ta.getDimensionPixelSize(6, 0);
        // fromValue throws IllegalArgumentException when an attribute holds an int that matches no
        // ControlMode.
        cornerLeftTopControl = ControlMode.fromValue(ta.getInt(2, ControlMode.NONE.getValue()));
        cornerRightTopControl = ControlMode.fromValue(ta.getInt(4, ControlMode.NONE.getValue()));
        cornerLeftBottomControl = ControlMode.fromValue(ta.getInt(1, ControlMode.NONE.getValue()));
        cornerRightBottomControl = ControlMode.fromValue(ta.getInt(3, ControlMode.NONE.getValue()));
        int layoutRes = ta.getResourceId(7, R.layout.layout_resizable_view);
        // Inflated without a parent, so addView gives the root this layout's default params.
        View layout = RelativeLayout.inflate(context, layoutRes, null);
        this.addView(layout);
        contentLayout = layout;

        autoResizeView = (ViewGroup)findViewById(R.id.view_auto_resize);
        if (autoResizeView != null) {
            int padding = ta.getDimensionPixelSize(0, 0);
            autoResizeView.setPadding(padding, padding, padding, padding);
        }
        int contentRes = ta.getResourceId(8, 0);
        if (contentRes != 0) {
            contentView = RelativeLayout.inflate(context, contentRes, null);
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        ta.recycle();
        touchListener = new TouchListener();
        this.setOnTouchListener(touchListener);
    }

    /**
     * Content left edge in the parent's coordinates, without rotation applied.
     */
    public int getContentX() {
        return this.getLeft() + getContentPaddingWidth();
    }

    public int getContentY() {
        return this.getTop() + getContentPaddingHeight();
    }

    public int getContentWidth() {
        if (contentView == null) {
            return 0;
        }
        return contentView.getWidth();
    }

    public int getContentHeight() {
        if (contentView == null) {
            return 0;
        } else {
            return contentView.getHeight();
        }
    }

    /**
     * Shifts by half the parent's width minus the current center x, e.g. parent width 1000 and
     * centerX 400 give +100, then places the rect with the present rotation.
     */
    public void centerHorizontally() {
        Rect oldRect = getViewRect(this);
        Rect newRect = new Rect(oldRect);
        ViewParent parent = this.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        int horz = ((View) parent).getRight() - ((View) parent).getLeft();
        horz >>= 1;
        horz = horz - oldRect.centerX();
        // 未處理時不發生任何 layout change
        if (horz == 0) {
            return;
        }
        // 更新水平位置
        newRect.offset(horz, 0);
        placeRect(newRect, this.getRotation());
    }

    /**
     * Vertical counterpart of centerHorizontally, using half the parent's height minus the current
     * center y.
     */
    public void centerVertically() {
        Rect oldRect = getViewRect(this);
        Rect newRect = new Rect(oldRect);
        ViewParent parent = this.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        int vert = ((View) parent).getBottom() - ((View) parent).getTop();
        vert >>= 1;
        vert = vert - oldRect.centerY();
        // 未處理時不發生任何 layout change
        if (vert == 0) {
            return;
        }
        // 更新垂直位置
        newRect.offset(0, vert);
        placeRect(newRect, this.getRotation());
    }

    /**
     * The rect is copied because applyTransform and snapEdges change the state's rect in place,
     * which would otherwise move the caller's rect.
     */
    public final TransformState createTransform(final Rect rect, float rotation) {
        TransformState state = null;
        Rect newRect;
        if (rect != null) {
            newRect = new Rect(rect);
        } else {
            newRect = null;
        }
        state = new TransformState(null, null, newRect, rotation);
        return state;
    }

    /**
     * x and y are the content's top-left and width and height its size (or
     * MATCH_PARENT/WRAP_CONTENT); the frame rect grows by the padding on every side after the
     * minimum size is applied. E.g. x 100, y 50, 200x100, padding 20,10 gives (80,40,320,160).
     */
    public void setRectAt(final int x, final int y, int width, int height, float rotation) {
        ViewParent parent = this.getParent();
        final int newWidth;
        final int newHeight;
        switch (width) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                newWidth = this.getWidth();
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (parent != null && parent instanceof View) {
                    newWidth = ((View)parent).getWidth();
                } else {
                    newWidth = this.getWidth();
                }
                break;
            default:
                newWidth = width;
        }
        switch (height) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                newHeight = this.getHeight();
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (parent != null && parent instanceof View) {
                    newHeight = ((View)parent).getHeight();
                } else {
                    newHeight = this.getHeight();
                }
                break;
            default:
                newHeight = height;
        }
        int paddingX = getContentPaddingWidth();
        int paddingY = getContentPaddingHeight();
        final Rect buffer = new Rect();
        buffer.left = x - paddingX;
        buffer.top = y - paddingY;
        buffer.right = buffer.left + Math.max(this.getMinimumWidth(), newWidth) + paddingX * 2;
        buffer.bottom = buffer.top + Math.max(this.getMinimumHeight(), newHeight) + paddingY * 2;
        placeRect(buffer, rotation);
    }

}
