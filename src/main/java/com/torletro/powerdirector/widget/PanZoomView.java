/*
 * Holds one content view inside a RelativeLayout container, and moves and resizes that container
 * as the user pans and pinches, by touch or by mouse wheel. Each touch goes through TouchListener,
 * which updates PointerTracker, handles up, cancel and pointer-up itself, and then feeds the
 * ScaleGestureDetector and the GestureDetector. Their callbacks start the gesture, pan through
 * handleMove and zoom through ScaleListener.onScale. Pan and zoom share one Matrix, reset at
 * gesture start, that gathers every translation and scale and maps the fixed startRect. Each
 * result goes through applyLayout and is kept in pendingRect until endGesture hands it to
 * commitRect. TouchSimulator turns mouse input into synthetic touches sent through the same
 * listener.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.editor.ResourceStyleables;

import java.util.ArrayList;

/**
 * Registers itself as its own generic-motion listener in init, so mouse events reach
 * onGenericMotion.
 */
public class PanZoomView extends FrameLayout implements View.OnGenericMotionListener {

    /**
     * Comes from the styled layout attribute or from setContentView; it fills containerView and is
     * the view passed to ActionListener callbacks.
     */
    public View contentView;
    /**
     * The RelativeLayout whose margins (or X and Y) and layout size pan and zoom change;
     * setupContentView leaves the content view as its only child.
     */
    public ViewGroup containerView;
    public ActionListener actionListener;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Container rect read at gesture start; pan and zoom map this fixed rect through matrix, so
     * each result is the whole change since the start.
     */
    public Rect startRect;
    /**
     * startPoint is the focus at gesture start and lastPoint the focus at the previous event;
     * handleMove translates by the step from lastPoint, because matrix already holds the earlier
     * steps.
     */
    public PointF startPoint;
    public PointF lastPoint;
    public PointF lastRawPoint;
    /**
     * Last rect returned by applyLayout during a pan or zoom; endGesture hands it to commitRect
     * and then clears it.
     */
    public Rect pendingRect;
    /**
     * Lower bound that scaleRect keeps the zoomed rect above; set once in init from the view
     * minimum and twice the container's padding plus margin.
     */
    public int minWidth;
    public int minHeight;
    /**
     * -1 means no gesture; handleMove refuses to pan while it is -1 or while the pointer is absent
     * from the event.
     */
    public int activePointerId;
    /**
     * Set by startGesture and cleared by endGesture; onScroll pans only while it is true.
     */
    public boolean touchDown;
    public Matrix matrix;
    public GestureState gestureState;
    public PointerTracker pointerTracker;
    public TouchListener touchListener;
    public TouchSimulator touchSimulator;
    /**
     * Position of the last wheel event, -1 until one arrives; hover moves close to it keep a
     * simulated pinch going.
     */
    public float lastScrollX;
    public float lastScrollY;

    /**
     * Hooks into each layout step: adjustLayout can replace the rect during a gesture and
     * adjustRect the rect committed at its end. Both receive copies, and a null return keeps the
     * proposed rect.
     */
    public interface ActionListener {
        Rect adjustLayout(View view, GestureState gestureState, PointF pointF, Rect rect, Rect rect2);

        Rect adjustRect(View view, GestureState gestureState, Rect rect);

        boolean onDoubleTap();

        boolean onSingleTap();

        void onLayoutApplied(GestureState gestureState, Rect rect, Rect rect2);

        void onLayoutChanged();

        void onLongPress();

        void onRectApplied(GestureState gestureState, Rect rect);
    }

    /**
     * PAN is set by startGesture when it finds ZOOMING, PANNING by handleMove, ZOOM by
     * onScaleBegin, ZOOMING by onScale and NONE by endGesture. Only PANNING and ZOOMING lead to a
     * commit and block the tap callbacks.
     */
    public enum GestureState {
        NONE,
        PAN,
        PANNING,
        ZOOM,
        ZOOMING
    }

    /**
     * The three constructors give the fields the same starting values before init runs; init needs
     * touchListener to exist already, since it registers it.
     */
    public PanZoomView(Context context) {
        super(context);
        this.activePointerId = -1;
        this.touchDown = false;
        this.matrix = new Matrix();
        this.gestureState = GestureState.NONE;
        this.pointerTracker = new PointerTracker();
        this.touchListener = new TouchListener();
        this.touchSimulator = null;
        this.lastScrollX = -1.0f;
        this.lastScrollY = -1.0f;
        init(context, null, 0);
    }

    public PanZoomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.activePointerId = -1;
        this.touchDown = false;
        this.matrix = new Matrix();
        this.gestureState = GestureState.NONE;
        this.pointerTracker = new PointerTracker();
        this.touchListener = new TouchListener();
        this.touchSimulator = null;
        this.lastScrollX = -1.0f;
        this.lastScrollY = -1.0f;
        init(context, attributeSet, 0);
    }

    public PanZoomView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.activePointerId = -1;
        this.touchDown = false;
        this.matrix = new Matrix();
        this.gestureState = GestureState.NONE;
        this.pointerTracker = new PointerTracker();
        this.touchListener = new TouchListener();
        this.touchSimulator = null;
        this.lastScrollX = -1.0f;
        this.lastScrollY = -1.0f;
        init(context, attributeSet, defStyle);
    }

    /**
     * The container is created and added before the padding helpers run, because they return 0
     * while containerView is null.
     */
    public final void init(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ResourceStyleables.PanZoomView);
        this.containerView = new RelativeLayout(context);
        addView(this.containerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int contentPaddingWidth = getContentPaddingWidth();
        int contentPaddingHeight = getContentPaddingHeight();
        this.minWidth = Math.max(getMinimumWidth(), contentPaddingWidth * 2);
        this.minHeight = Math.max(getMinimumHeight(), contentPaddingHeight * 2);
        // Index 0 of the styleable names the content layout; it is inflated here without a parent
        // and is attached only later by onFinishInflate.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        if (resourceId != 0) {
            this.contentView = FrameLayout.inflate(context, resourceId, null);
        }
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        obtainStyledAttributes.recycle();
        // Touches are handled by TouchListener rather than by onTouchEvent.
        setOnTouchListener(this.touchListener);
        setOnGenericMotionListener(this);
    }

    // Moves the container by the focus movement since the last event.
    public final boolean handleMove(MotionEvent motionEvent) {
        if (this.activePointerId == -1) {
            return false;
        }
        if (motionEvent.findPointerIndex(this.activePointerId) == -1) {
            return false;
        }
        // The state becomes PANNING once the pointer checks pass, so even a zero-distance move
        // makes endGesture commit.
        this.gestureState = GestureState.PANNING;
        PointF focus = getFocusPoint(motionEvent);
        PointF pointF = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
        Rect containerRect = getContainerViewLayoutRect();
        PointF totalOffset = new PointF(focus.x - this.startPoint.x, focus.y - this.startPoint.y);
        // Only the step since the last event is added, because matrix keeps the earlier steps.
        // Example: start focus (100,100), then (110,105) and (120,115) add (10,5) and (10,10), so
        // a start rect (0,0,800,600) maps to (20,15,820,615).
        PointF delta = new PointF(focus.x - this.lastPoint.x, focus.y - this.lastPoint.y);
        Rect rect = translateRect(this.startRect, containerRect, delta);
        // applyLayout may return a rect the listener adjusted; that rect is kept for endGesture to
        // commit.
        this.pendingRect = applyLayout(this.gestureState, null, containerRect, rect);
        this.lastPoint = focus;
        this.lastRawPoint = pointF;
        return true;
    }

    /**
     * Records the container rect and the focus that the whole gesture is measured from, and clears
     * matrix. It is called from GestureDetector's onDown and directly by
     * TouchSimulator.simulateTap.
     */
    public final boolean startGesture(MotionEvent motionEvent, int pointerIndex) {
        PointF focus = getFocusPoint(motionEvent);
        PointF pointF = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
        this.startRect = getContainerViewLayoutRect();
        this.startPoint = focus;
        this.lastPoint = this.startPoint;
        this.lastRawPoint = pointF;
        // The id of the first pointer in the event becomes the active one.
        this.activePointerId = motionEvent.getPointerId(0);
        resetMatrix();
        this.touchDown = true;
        GestureState state = this.gestureState;
        // A down that arrives while the state is still ZOOMING moves it to PAN; any other state is
        // kept until handleMove or the scale listener changes it.
        if (state != GestureState.PANNING && state == GestureState.ZOOMING) {
            this.gestureState = GestureState.PAN;
        }
        return true;
    }

    public final boolean handleDown(MotionEvent motionEvent) {
        return startGesture(motionEvent, motionEvent.getActionIndex());
    }

    // Hands the active pointer over to another pointer when the active one goes up.
    public final boolean handlePointerUp(MotionEvent motionEvent) {
        // lastPoint moves to the average of the remaining pointers before any check, so the next
        // move does not jump by the lifted finger's share. Example: pointers at (100,100) and
        // (300,100) give focus (200,100); lifting the second makes it (100,100).
        PointF focus = getFocusPoint(motionEvent);
        PointF pointF = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
        getContainerViewLayoutRect();
        this.lastPoint = focus;
        this.lastRawPoint = pointF;
        int actionIndex = motionEvent.getActionIndex();
        // When a pointer other than the active one lifts, only lastPoint changes.
        if (motionEvent.getPointerId(actionIndex) != this.activePointerId) {
            return false;
        }
        int pointerCount = motionEvent.getPointerCount();
        int newPointerId = -1;
        // Takes the first other pointer in the event; if none is found, false is returned and
        // activePointerId keeps the lifted id, so handleMove then finds no index for it.
        for (int index = 0; index < pointerCount; index++) {
            if (index != actionIndex && (newPointerId = motionEvent.getPointerId(index)) != -1) {
                break;
            }
        }
        if (newPointerId == -1 || motionEvent.findPointerIndex(newPointerId) == -1) {
            return false;
        }
        this.activePointerId = newPointerId;
        return true;
    }

    /**
     * Clears every per-gesture field, then commits pendingRect only if the gesture reached PANNING
     * or ZOOMING. The previous state is read first, because gestureState is set to NONE before
     * commitRect runs.
     */
    public final boolean endGesture(MotionEvent motionEvent) {
        this.activePointerId = -1;
        resetMatrix();
        GestureState state = this.gestureState;
        this.lastPoint = null;
        this.lastRawPoint = null;
        this.touchDown = false;
        this.gestureState = GestureState.NONE;
        if (state == GestureState.PANNING || state == GestureState.ZOOMING) {
            Rect rect = this.pendingRect;
            if (rect != null) {
                commitRect(state, rect);
            }
        }
        // pendingRect is dropped even when nothing was committed, so a later gesture that never
        // moves cannot commit it.
        this.pendingRect = null;
        return true;
    }

    public final boolean onUp(MotionEvent motionEvent) {
        return endGesture(motionEvent);
    }

    /**
     * Returns matrix to identity, so the next pan or zoom maps startRect from no change.
     */
    public final void resetMatrix() {
        this.matrix.reset();
    }

    /**
     * Reads layout params rather than laid-out bounds, so it sees what applyLayout wrote before
     * the next layout pass.
     */
    private Rect getContainerViewLayoutRect() {
        return getLayoutRect(this.containerView);
    }

    /**
     * Top padding plus the top margin when the params carry margins, otherwise plus the
     * container's laid-out top; 0 while the container is not yet created.
     */
    private int getContentPaddingHeight() {
        if (this.containerView == null) {
            return 0;
        }
        int paddingTop = this.containerView.getPaddingTop();
        ViewGroup.LayoutParams layoutParams = this.containerView.getLayoutParams();
        return paddingTop + ((layoutParams == null || !(layoutParams instanceof ViewGroup.MarginLayoutParams)) ? this.containerView.getTop() : ((ViewGroup.MarginLayoutParams) layoutParams).topMargin);
    }

    /**
     * Same as the height variant, using left padding and the left margin or the laid-out left.
     */
    private int getContentPaddingWidth() {
        if (this.containerView == null) {
            return 0;
        }
        int paddingLeft = this.containerView.getPaddingLeft();
        ViewGroup.LayoutParams layoutParams = this.containerView.getLayoutParams();
        return paddingLeft + ((layoutParams == null || !(layoutParams instanceof ViewGroup.MarginLayoutParams)) ? this.containerView.getLeft() : ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin);
    }

    /**
     * Replaces whatever the container holds with the given view at full size; a null view leaves
     * it empty.
     */
    private void setupContentView(View view) {
        this.containerView.removeAllViewsInLayout();
        if (view != null) {
            this.containerView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // Lets the listener adjust the target rect, then applies it to the container's layout.
    public final Rect applyLayout(GestureState gestureState, PointF pointF, Rect rect, Rect rect2) {
        // rect is the container's current rect and rect2 the target. When the position matches and
        // the target size already equals the params' width and height, nothing is written and the
        // listener is not called; params still at MATCH_PARENT (-1) never equal a positive width.
        ViewGroup.LayoutParams layoutParams = this.containerView.getLayoutParams();
        if (rect != null && rect.left == rect2.left && rect.top == rect2.top && rect2.width() == layoutParams.width && rect2.height() == layoutParams.height) {
            return rect;
        }
        Rect adjustLayout = null;
        // The listener gets copies, so it cannot change rect or rect2 through them; its returned
        // rect replaces the target.
        Rect currentCopy = rect != null ? new Rect(rect) : null;
        Rect targetCopy = new Rect(rect2);
        if (this.actionListener != null) {
            adjustLayout = this.actionListener.adjustLayout(this.contentView, gestureState, pointF, currentCopy, targetCopy);
        }
        // With no listener or a null return, onLayoutApplied later reports the unadjusted copy.
        if (adjustLayout != null) {
            rect2 = new Rect(adjustLayout);
        } else {
            adjustLayout = targetCopy;
        }
        // Checked again because the adjusted target may now equal the current layout.
        if (rect != null && rect.left == rect2.left && rect.top == rect2.top && rect2.width() == layoutParams.width && rect2.height() == layoutParams.height) {
            return rect;
        }
        boolean needsLayout = false;
        // With margin params the position is written as margins and needs a relayout; otherwise
        // the container is only moved with setX and setY. A null current rect always writes the
        // position.
        if (rect == null || rect.left != rect2.left || rect.top != rect2.top) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = rect2.left;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = rect2.top;
                needsLayout = true;
            } else {
                this.containerView.setX(rect2.left);
                this.containerView.setY(rect2.top);
            }
        }
        // Width and height become exact pixel sizes, replacing any MATCH_PARENT or WRAP_CONTENT.
        if (rect2.width() != layoutParams.width || rect2.height() != layoutParams.height) {
            layoutParams.width = rect2.width();
            layoutParams.height = rect2.height();
            needsLayout = true;
        }
        // setLayoutParams runs once for position and size together.
        if (needsLayout) {
            this.containerView.setLayoutParams(layoutParams);
        }
        if (this.actionListener != null) {
            this.actionListener.onLayoutApplied(gestureState, currentCopy, adjustLayout);
        }
        // Returns the rect that was written, adjusted or not; the gesture callers keep it as
        // pendingRect.
        return rect2;
    }

    /**
     * Final step of a gesture or of setContentLayout: adjustRect gets a copy of the rect and may
     * return another one, which is then written the way applyLayout writes. With no listener, a
     * null rect or a null return, the layout is left as it is and rect is returned.
     */
    public final Rect commitRect(GestureState gestureState, Rect rect) {
        if (rect == null || this.actionListener == null) {
            return rect;
        }
        ViewGroup.LayoutParams layoutParams = this.containerView.getLayoutParams();
        Rect rect2 = new Rect(rect);
        Rect adjustRect = this.actionListener.adjustRect(this.contentView, gestureState, rect2);
        if (adjustRect == null) {
            return rect;
        }
        Rect rect3 = new Rect(adjustRect);
        boolean needsLayout = false;
        // Position is compared with the rect passed in, which the layout already shows, while size
        // is compared with the params, as in applyLayout.
        if (rect.left != rect3.left || rect.top != rect3.top) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = rect3.left;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = rect3.top;
                needsLayout = true;
            } else {
                this.containerView.setX(rect3.left);
                this.containerView.setY(rect3.top);
            }
        }
        if (rect3.width() != layoutParams.width || rect3.height() != layoutParams.height) {
            layoutParams.width = rect3.width();
            layoutParams.height = rect3.height();
            needsLayout = true;
        }
        if (needsLayout) {
            this.containerView.setLayoutParams(layoutParams);
        }
        if (this.actionListener != null) {
            // onRectApplied gets the listener's own returned object, not the copy returned below.
            this.actionListener.onRectApplied(gestureState, adjustRect);
        }
        return rect3;
    }

    // Average position of all pointers, leaving out the one going up.
    public final PointF getFocusPoint(MotionEvent motionEvent) {
        float x;
        float y;
        int actionMasked = motionEvent.getActionMasked();
        // A pointer is left out only on ACTION_POINTER_UP; on ACTION_UP the lifting pointer still
        // counts. Example: (100,200) and (300,400) average to (200,300), or to (100,200) when the
        // second one is going up.
        boolean pointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP;
        int actionIndex = pointerUp ? motionEvent.getActionIndex() : -1;
        int pointerCount = motionEvent.getPointerCount();
        y = 0.0f;
        x = 0.0f;
        for (int index = 0; index < pointerCount; index++) {
            if (actionIndex != index) {
                x += motionEvent.getX(index);
                y += motionEvent.getY(index);
            }
        }
        // The divisor drops by one to match the skipped pointer.
        if (pointerUp) {
            pointerCount--;
        }
        return new PointF(x / pointerCount, y / pointerCount);
    }

    /**
     * Adds the step to matrix and maps the fixed start rect, so the result is startRect moved by
     * every step since resetMatrix, together with any zoom already in matrix. A null start rect
     * gives back the current rect, and the result is rounded to whole pixels.
     */
    public final Rect translateRect(Rect rect, Rect rect2, PointF pointF) {
        if (rect == null) {
            return rect2;
        }
        RectF rectF = new RectF(rect);
        this.matrix.postTranslate(pointF.x, pointF.y);
        this.matrix.mapRect(rectF);
        return RectUtils.toRect(rectF);
    }

    /**
     * Places the container without a gesture, running applyLayout and then commitRect with NONE.
     * -2 takes the container's own size and -1 this view's size; other values are used as given,
     * raised to this view's minimum. Example: in an 800 px wide view with no larger minimum, (10,
     * 20, -1, 300) asks for (10,20,810,320) before the listener adjusts it.
     */
    public void setContentLayout(int left, int top, int requestedWidth, int requestedHeight) {
        int width = requestedWidth != -2 ? requestedWidth != -1 ? requestedWidth : getWidth() : this.containerView.getWidth();
        int height = requestedHeight != -2 ? requestedHeight != -1 ? requestedHeight : getHeight() : this.containerView.getHeight();
        // The current rect comes from laid-out bounds here, not from layout params as during
        // gestures.
        Rect viewBounds = getViewBounds(this.containerView);
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = rect.left + Math.max(getMinimumWidth(), width);
        rect.bottom = rect.top + Math.max(getMinimumHeight(), height);
        Rect applied = applyLayout(GestureState.NONE, null, viewBounds, rect);
        commitRect(GestureState.NONE, applied);
    }

    // Scales the rect around the focus, but never below the minimum content size.
    public final Rect scaleRect(Rect rect, Rect rect2, PointF pointF, float scaleFactor) {
        if (rect == null) {
            return rect2;
        }
        // The detector's factor is relative to its previous event, so posting it onto matrix
        // builds the total zoom since resetMatrix, which then maps the fixed startRect.
        RectF rectF = new RectF(rect);
        this.matrix.postScale(scaleFactor, scaleFactor, pointF.x, pointF.y);
        this.matrix.mapRect(rectF);
        // extraScale is the factor that brings a side that is too small back to the minimum; the
        // larger need of width and height wins.
        float extraScale = rectF.width() < this.minWidth ? Math.max(this.minWidth / rectF.width(), 1.0f) : 1.0f;
        if (rectF.height() < this.minHeight) {
            extraScale = Math.max(this.minHeight / rectF.height(), extraScale);
        }
        // The correction goes into matrix itself, so later factors start from the clamped scale.
        // Example: startRect 400 wide, minWidth 100 and a total scale of 0.2 give 80; extraScale
        // 1.25 makes the total 0.25 and the width 100.
        if (extraScale > 1.0f) {
            rectF = new RectF(rect);
            this.matrix.postScale(extraScale, extraScale, pointF.x, pointF.y);
            this.matrix.mapRect(rectF);
        }
        return RectUtils.toRect(rectF);
    }

    public int getContentHeight() {
        if (this.containerView == null) {
            return 0;
        }
        return this.containerView.getHeight();
    }

    public View getContentView() {
        return this.contentView;
    }

    public int getContentWidth() {
        if (this.containerView == null) {
            return 0;
        }
        return this.containerView.getWidth();
    }

    public int getContentX() {
        return this.containerView.getLeft() + getContentPaddingWidth();
    }

    public int getContentY() {
        return this.containerView.getTop() + getContentPaddingHeight();
    }

    /**
     * Attaches the view that init inflated once inflation of this view is done; with no layout
     * attribute nothing is attached.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (this.contentView != null) {
            setupContentView(this.contentView);
        }
    }

    // Turns mouse hover and wheel events into simulated touch gestures.
    @Override
    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
        // Events that do not come from a mouse go to the default View handling; the simulator is
        // created on the first mouse event.
        if ((motionEvent.getSource() & InputDevice.SOURCE_MOUSE) == 0) {
            return super.onGenericMotionEvent(motionEvent);
        }
        if (this.touchSimulator == null) {
            this.touchSimulator = new TouchSimulator();
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // A hover move within 8 px of the last wheel position on both axes leaves the
                // pinch running, so small drift between wheel notches does not end it. Example:
                // after a scroll at (400,300), (405,306) keeps it going and (410,300) ends it.
                if (x >= this.lastScrollX - 8.0f && x <= this.lastScrollX + 8.0f && y >= this.lastScrollY - 8.0f && y <= this.lastScrollY + 8.0f) {
                    return true;
                }
                this.touchSimulator.stop();
                return true;
            case MotionEvent.ACTION_SCROLL:
                this.lastScrollX = motionEvent.getX();
                this.lastScrollY = motionEvent.getY();
                // A negative vertical scroll zooms out and any other value, zero included, zooms
                // in; each event moves the simulated fingers by one step.
                if (motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                    this.touchSimulator.simulateZoom(false);
                    return true;
                }
                this.touchSimulator.simulateZoom(true);
                return true;
            // Entering the view sends a simulated tap at (0,0), which resets the gesture fields.
            case MotionEvent.ACTION_HOVER_ENTER:
                this.touchSimulator.simulateTapAtOrigin();
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                this.touchSimulator.stop();
                return true;
            default:
                return super.onGenericMotionEvent(motionEvent);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.actionListener != null) {
            this.actionListener.onLayoutChanged();
        }
    }

    public void setContentView(View view) {
        this.contentView = view;
        setupContentView(view);
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the GestureDetector callbacks, which TouchListener triggers after its own handling
     * of each event.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTap(MotionEvent motionEvent) {
            boolean handled = false;
            int actionIndex = motionEvent.getActionIndex();
            // Passed to the listener only when the event has an index and no pan or zoom is under
            // way; the listener's answer is returned.
            if (actionIndex != -1 && PanZoomView.this.gestureState != GestureState.PANNING && PanZoomView.this.gestureState != GestureState.ZOOMING) {
                PointF tapPoint = new PointF(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
                if (PanZoomView.this.actionListener != null) {
                    handled = PanZoomView.this.actionListener.onDoubleTap();
                }
                return handled;
            }
            return false;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public boolean onDown(MotionEvent motionEvent) {
            // Each down that the detector reports starts a gesture.
            return PanZoomView.this.handleDown(motionEvent);
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public void onLongPress(MotionEvent motionEvent) {
            int actionIndex = motionEvent.getActionIndex();
            if (actionIndex == -1) {
                return;
            }
            PointF pressPoint = new PointF(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
            // Forwarded to the listener without the press position.
            if (PanZoomView.this.actionListener != null) {
                PanZoomView.this.actionListener.onLongPress();
            }
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            // Pans only between startGesture and endGesture. With exactly two pointers it pans
            // even during a scale, so a pinch also moves the container with its focus; with any
            // other count it pans only when no scale is in progress.
            if (!PanZoomView.this.touchDown) {
                return false;
            }
            if (motionEvent2.getPointerCount() == 2 || !PanZoomView.this.scaleDetector.isInProgress()) {
                return PanZoomView.this.handleMove(motionEvent2);
            }
            return false;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            boolean handled = false;
            int actionIndex = motionEvent.getActionIndex();
            // As with double taps, the tap is dropped while PANNING or ZOOMING, judged by the
            // state when the detector confirms it.
            if (actionIndex == -1 || PanZoomView.this.gestureState == GestureState.PANNING || PanZoomView.this.gestureState == GestureState.ZOOMING) {
                return false;
            }
            if (PanZoomView.this.actionListener != null) {
                handled = PanZoomView.this.actionListener.onSingleTap();
            }
            return handled;
        }
    }

    // Keeps the positions of the pointers that are down.
    private class PointerTracker {

        public int pointerCount;
        /**
         * Distance between the first two pointers, taken when the second goes down; -1 otherwise.
         */
        public float startDistance;
        public int touchSlop;
        public ArrayList<Float> pointerXs;
        public ArrayList<Float> pointerYs;

        public PointerTracker() {
            this.pointerCount = 0;
            this.startDistance = -1.0f;
            this.touchSlop = ViewConfiguration.get(PanZoomView.this.getContext()).getScaledTouchSlop();
            this.pointerXs = new ArrayList<>();
            this.pointerYs = new ArrayList<>();
        }

        /**
         * Clears only when something is tracked.
         */
        public final void reset() {
            if (this.pointerCount != 0) {
                this.pointerXs.clear();
                this.pointerYs.clear();
                this.startDistance = -1.0f;
                this.pointerCount = 0;
            }
        }

        /**
         * Stores the coordinates at event index pointerCount, the next index after those already
         * recorded, then counts the pointer; on reaching two it records their starting distance.
         */
        public final void addPointer(MotionEvent motionEvent) {
            this.pointerXs.add(Float.valueOf(motionEvent.getX(this.pointerCount)));
            this.pointerYs.add(Float.valueOf(motionEvent.getY(this.pointerCount)));
            this.pointerCount++;
            if (this.pointerCount == 2) {
                this.startDistance = distance(motionEvent, 0, 1);
            }
        }

        /**
         * Euclidean distance between two pointer indexes, 0 when the event holds fewer than two
         * pointers. Example: (200,150) and (600,450) are 500 apart.
         */
        public final float distance(MotionEvent motionEvent, int firstIndex, int secondIndex) {
            if (motionEvent.getPointerCount() < 2) {
                return 0.0f;
            }
            float x = motionEvent.getX(firstIndex) - motionEvent.getX(secondIndex);
            float y = motionEvent.getY(firstIndex) - motionEvent.getY(secondIndex);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        /**
         * Drops the last recorded entry whichever pointer lifted, and forgets the start distance
         * when the count goes from two to one.
         */
        public final void removePointer() {
            if (this.pointerCount == 2) {
                this.startDistance = -1.0f;
            }
            this.pointerCount--;
            this.pointerXs.remove(this.pointerCount);
            this.pointerYs.remove(this.pointerCount);
        }

        /**
         * Runs first in TouchListener for every event, so its lastPoint update for a new pointer
         * happens before the detectors run.
         */
        public void track(MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    reset();
                    addPointer(motionEvent);
                    return;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    removePointer();
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    addPointer(motionEvent);
                    // The focus jumps when a pointer joins, so lastPoint is moved to it; without
                    // this the next pan step would include the jump. Example: a finger at
                    // (100,100) and a new one at (300,100) move the focus to (200,100), which
                    // would otherwise be a 100 px pan.
                    PanZoomView.this.lastPoint = PanZoomView.this.getFocusPoint(motionEvent);
                    return;
                default:
                    return;
            }
        }
    }

    public static class RectUtils {
        /**
         * Rounds each edge to the nearest integer; a null input gives null.
         */
        public static Rect toRect(RectF rectF) {
            if (rectF == null) {
                return null;
            }
            Rect rect = new Rect();
            rectF.round(rect);
            return rect;
        }
    }

    /**
     * Laid-out bounds in the parent, or an empty rect for a null view.
     */
    public static Rect getViewBounds(View view) {
        if (view == null) {
            return new Rect();
        }
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    // Rect the view's layout params ask for, with match/wrap sizes resolved.
    public static Rect getLayoutRect(View view) {
        if (view == null) {
            return new Rect();
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewParent parent = view.getParent();
        // WRAP_CONTENT uses the laid-out size, and MATCH_PARENT uses the parent's size when the
        // parent is a View, else the laid-out size; any other value is a pixel size. Example:
        // MATCH_PARENT params in an 800x600 parent with zero margins give (0,0,800,600).
        int width = layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? view.getWidth() : layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT ? (parent == null || !(parent instanceof View)) ? view.getWidth() : ((View) parent).getWidth() : layoutParams.width;
        int height = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? view.getHeight() : layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT ? parent != null && (parent instanceof View) ? ((View) parent).getHeight() : view.getHeight() : layoutParams.height;
        // The position comes from margins when the params have them, since applyLayout writes it
        // there, and from the laid-out position otherwise.
        int left = layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin : view.getLeft();
        int top;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            top = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
        } else {
            top = view.getTop();
        }
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Single entry point for real touches and for TouchSimulator's synthetic ones.
     */
    private class TouchListener implements View.OnTouchListener {
        public TouchListener() {
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = false;
            // The tracker runs first, then this switch, then the scale detector and last the
            // gesture detector; the result is true if any of them handled the event.
            PanZoomView.this.pointerTracker.track(motionEvent);
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // The up ends the gesture before the gesture detector sees it.
                    handled = PanZoomView.this.onUp(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a gesture touchDown is true, so moves reach handleMove through the
                    // detector's onScroll instead of here.
                    handled = !PanZoomView.this.touchDown && !PanZoomView.this.scaleDetector.isInProgress() && PanZoomView.this.handleMove(motionEvent);
                    break;
                // Cancel ends the gesture and also reaches both detectors.
                case MotionEvent.ACTION_CANCEL:
                    handled = PanZoomView.this.endGesture(motionEvent);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    handled = PanZoomView.this.handlePointerUp(motionEvent);
                    break;
                default:
                    break;
            }
            // The scale detector is fed before the gesture detector, and both calls run whatever
            // the other results are.
            boolean scaleHandled = PanZoomView.this.scaleDetector.onTouchEvent(motionEvent) || handled;
            return PanZoomView.this.gestureDetector.onTouchEvent(motionEvent) || scaleHandled;
        }
    }

    // Emulates taps and two-finger pinches by feeding synthetic touch events to the touch listener.
    private class TouchSimulator {

        /**
         * Two pointers that movePointers shifts between events; initPointers rebuilds them at each
         * pinch start.
         */
        public MotionEvent.PointerCoords[] pointerCoords = null;
        public MotionEvent.PointerProperties[] pointerProperties = null;
        /**
         * True between beginPinch and endPinch; keeps the down and up events paired.
         */
        public boolean pinching = false;

        public TouchSimulator() {
        }

        /**
         * Lifts the second pointer and then the first, mirroring beginPinch; does nothing when no
         * pinch is running.
         */
        public final void endPinch() {
            if (this.pinching) {
                sendPointerUp();
                sendUp();
                this.pinching = false;
            }
        }

        /**
         * Puts the first finger down and then the second, only when no pinch is running, so
         * repeated wheel events continue one pinch.
         */
        public final void beginPinch() {
            if (!this.pinching) {
                initPointers();
                sendDown();
                sendPointerDown();
                this.pinching = true;
            }
        }

        public final void initPointers() {
            // Fresh arrays are made each time, so each pinch starts from the same two positions
            // whatever earlier moves did.
            if (this.pointerCoords != null) {
                this.pointerCoords = null;
            }
            this.pointerCoords = new MotionEvent.PointerCoords[2];
            // The pointers start at a quarter and three quarters of the view, in the view's own
            // coordinates. Example: an 800x600 view gives (200, 150) and (600, 450), 500 px apart.
            float x = PanZoomView.this.getWidth() / 4.0f;
            float y = PanZoomView.this.getHeight() / 4.0f;
            float x2 = (PanZoomView.this.getWidth() / 4.0f) * 3.0f;
            float y2 = (PanZoomView.this.getHeight() / 4.0f) * 3.0f;
            this.pointerCoords[0] = new MotionEvent.PointerCoords();
            this.pointerCoords[0].x = x;
            this.pointerCoords[0].y = y;
            this.pointerCoords[0].pressure = 1.0f;
            this.pointerCoords[0].size = 1.0f;
            this.pointerCoords[1] = new MotionEvent.PointerCoords();
            this.pointerCoords[1].x = x2;
            this.pointerCoords[1].y = y2;
            this.pointerCoords[1].pressure = 1.0f;
            this.pointerCoords[1].size = 1.0f;
            if (this.pointerProperties != null) {
                this.pointerProperties = null;
            }
            this.pointerProperties = new MotionEvent.PointerProperties[2];
            // Ids 0 and 1, both with tool type 1, the finger tool type.
            this.pointerProperties[0] = new MotionEvent.PointerProperties();
            this.pointerProperties[0].id = 0;
            this.pointerProperties[0].toolType = 1;
            this.pointerProperties[1] = new MotionEvent.PointerProperties();
            this.pointerProperties[1].id = 1;
            this.pointerProperties[1].toolType = 1;
        }

        public final void sendDown() {
            // Each send builds an event at the current uptime, marked as coming from a
            // touchscreen, and passes it straight to touchListener with a null view; with a count
            // of 1 only the first pointer is reported.
            PanZoomView.this.touchListener.onTouch(null, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, this.pointerProperties, this.pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }

        public final void sendPointerDown() {
            // The second pointer's id, 1, is shifted into the action's index bits, which also
            // names index 1 in this two-pointer event.
            PanZoomView.this.touchListener.onTouch(null, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), (this.pointerProperties[1].id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_DOWN, 2, this.pointerProperties, this.pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }

        public final void sendPointerUp() {
            PanZoomView.this.touchListener.onTouch(null, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), (this.pointerProperties[1].id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP, 2, this.pointerProperties, this.pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }

        public final void sendUp() {
            PanZoomView.this.touchListener.onTouch(null, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, this.pointerProperties, this.pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }

        public final void sendMove() {
            // Reports both pointers at their current coordinates, which the detectors compare with
            // the previous event.
            PanZoomView.this.touchListener.onTouch(null, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, this.pointerProperties, this.pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }

        public void stop() {
            endPinch();
        }

        public void simulateTap(int tapX, int tapY) {
            long uptimeMillis = SystemClock.uptimeMillis();
            long uptimeMillis2 = SystemClock.uptimeMillis();
            float x = tapX;
            float y = tapY;
            // Calls startGesture and endGesture directly, so neither detector nor the tap
            // callbacks see this tap. It resets matrix, the pointer id and pendingRect, and
            // commits only if the state was PANNING, since startGesture turns ZOOMING into PAN
            // first.
            PanZoomView.this.startGesture(MotionEvent.obtain(uptimeMillis, uptimeMillis2, MotionEvent.ACTION_DOWN, x, y, 0), -1);
            PanZoomView.this.endGesture(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        }

        // Spreads the two pointers apart to zoom in, or pulls them together to zoom out.
        public final void movePointers(boolean zoomIn) {
            // Each step moves both pointers 10 px on each axis, changing their distance by about
            // 28 px: in an 800x600 view one zoom-in step takes (200,150) and (600,450) to
            // (190,140) and (610,460), from 500 to about 528 px apart.
            if (zoomIn) {
                this.pointerCoords[0].x -= 10.0f;
                this.pointerCoords[0].y -= 10.0f;
                this.pointerCoords[1].x += 10.0f;
                this.pointerCoords[1].y += 10.0f;
            } else {
                this.pointerCoords[0].x += 10.0f;
                this.pointerCoords[0].y += 10.0f;
                this.pointerCoords[1].x -= 10.0f;
                this.pointerCoords[1].y -= 10.0f;
            }
            sendMove();
        }

        public void simulateZoom(boolean zoomIn) {
            // The first call starts a pinch; after that each call sends one move.
            beginPinch();
            movePointers(zoomIn);
        }

        public void simulateTapAtOrigin() {
            simulateTap(0, 0);
        }
    }

    public final boolean isZooming() {
        // True from onScaleBegin until another state replaces it.
        return this.gestureState == GestureState.ZOOM || this.gestureState == GestureState.ZOOMING;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Each scale event scales the fixed startRect by the total zoom, applies it with the
            // focus and keeps the result as pendingRect; pan steps from onScroll share the same
            // matrix, so both end up in one rect.
            PanZoomView.this.gestureState = GestureState.ZOOMING;
            PointF focus = new PointF(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            Rect containerRect = PanZoomView.this.getContainerViewLayoutRect();
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            Rect scaled = PanZoomView.this.scaleRect(PanZoomView.this.startRect, containerRect, focus, scaleFactor);
            PanZoomView.this.pendingRect = PanZoomView.this.applyLayout(PanZoomView.this.gestureState, focus, containerRect, scaled);
            return true;
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // ZOOM alone does not lead to a commit; the first onScale makes it ZOOMING.
            PanZoomView.this.gestureState = GestureState.ZOOM;
            return true;
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Leaves gestureState as it is; endGesture resets it on the final up.
            if (!PanZoomView.this.isZooming()) {
                return;
            }
            super.onScaleEnd(scaleGestureDetector);
        }
    }
}
