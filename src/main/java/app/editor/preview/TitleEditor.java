/*
 * Keeps a movable, resizable text title over the movie preview in step with a TextClip.
 * TitleEditor owns the views, a single-thread executor for bitmap rendering, and the clip under
 * edit (pendingTitle and pendingView), and announces begin, unit and end updates for that clip on
 * the EventBus. A TitleSession ties one clip to the ResizableView. It lays the frame out from the
 * clip's normalized placement, turns a resize into a fitted font size and a clamped rectangle,
 * writes the result back to the clip as fractions of the movie's hit rect, and queues a redraw.
 * Style changes reach the clip through TitleStyleListener, and work that touches views is posted
 * to the main thread as small task objects.
 */
package app.editor.preview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.EventBus;
import app.ui.dialog.TextEditDialog;
import app.ui.dialog.TextInputDialog;
import app.iap.FlurryAnalytics;
import app.iap.ItemBase;
import app.iap.TextFitUtil;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import app.render.TextMeasurer;
import app.timeline.CloneUtil;
import app.timeline.TextClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.ResizableView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TitleEditor {
    /**
     * Key under which the constructor registers the popup-close callback with movieView.
     */
    public static final String TAG = "Y";

    public final ResizableView resizeView;
    public final TextView titleTextView;
    public final ImageView previewView;
    public final MovieView movieView;
    public final View editButton;
    /**
     * A single worker thread, so the render tasks queued by renderTitle run one at a time in the
     * order they were submitted.
     */
    public Executor executor = Executors.newSingleThreadExecutor();
    /**
     * hasPendingTitle reports whether this is set.
     */
    public TextEditDialog currentEffect = null;
    /**
     * The session now wired to resizeView as its action listener; releaseSession detaches it and
     * clears this field.
     */
    public TitleSession session;
    /**
     * Private copy of the clip under edit, made by bindTitle; it is set and cleared together with
     * pendingView, and detachPendingView sends the end event for the pair before clearing both.
     */
    public TextClip pendingTitle = null;
    public View pendingView = null;

    /**
     * Style operations a session applies to its clip. Setters that change text metrics clear the
     * bounds cache and re-lay the frame; the rest only update the clip and re-render.
     */
    public interface TitleStyleListener {
        void setFont(Typeface tf, String fontName, String fontPath);
        void setShadowFilled(boolean filled);
        void setFaceEnabled(boolean enabled);
        void setTypefaceStyle(int typefaceStyle);
        void setShadowEnabled(boolean enabled);
        void setFaceColor(int faceColor, float faceOpacity);
        void setShadowDistance(int shadowDistance);
        void setBorderWidth(float borderWidth);
        void setShadow(int shadowColor, float shadowOpacity);
        void setBorderColor(int borderColor, float borderOpacity);
        void setAlignment(int textAlignment);
        void setBorderEnabled(boolean enabled);
        void centerVertically();
        void centerHorizontally();
    }

    /**
     * Set here and cleared by clearTitle; postTitleUpdate copies it into the task it posts, so it
     * is read before clearTitle runs.
     */
    public EditorActivity activity;

    /**
     * Looks up the preview views, inflates the title text view into the resizable frame, and hooks
     * the frame's corner controls.
     */
    public TitleEditor(EditorActivity activity) {
        this.resizeView = (ResizableView) activity.findViewById(R.id.resizeable_title_view);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.titleTextView = (TextView)inflater.inflate(R.layout.material_content_view, resizeView, false);
        // At alpha 0 the text view stays laid out, measurable and touchable inside the frame while
        // staying invisible.
        this.titleTextView.setAlpha(0f);
        this.resizeView.setContentView(this.titleTextView);
        this.movieView = (MovieView)activity.findViewById(R.id.movie_view);
        this.previewView = (ImageView)activity.findViewById(R.id.title_preview);
        this.editButton = activity.findViewById(R.id.btn_edit);
        this.activity = activity;

        movieView.registerCallback(new PopupCloseListener(this), TAG);

        // The top-right corner is used as a tappable control here; either corner view may be
        // absent from the layout, and findViewById then returns null, hence the checks.
        final View rotateCornerView = resizeView.findViewById(R.id.title_design_corner_right_top);

        if (rotateCornerView != null) {
            rotateCornerView.setVisibility(View.VISIBLE);

            rotateCornerView.setOnClickListener(new TooltipClickListener(this));
        }
        final View scaleCornerView = resizeView.findViewById(R.id.control_point_corner_right_top);

        if (scaleCornerView != null) {
            // GONE also drops the scale handle from layout, not just from sight.
            scaleCornerView.setVisibility(View.GONE);
        }
    }

    public void applyTitleAsync(View titleFrame, TextClip titleEffect, boolean swap) {
        // Posts the work to the main thread, so the caller may be on any thread and the effect
        // happens later.
        App.runOnMainThread(new ShowPopupTask(this, titleFrame, titleEffect, swap));
    }

    /**
     * Sends a unit-update event for a frame and its clip; nothing is sent if either one is null.
     */
    public static void notifyUnitUpdate(final View titleFrame, final TextClip titleEffect) {
        if (titleFrame == null || titleEffect == null)
            return;

        final ItemBase options = new ItemBase.DefaultItemOptions();
        options.setView(titleFrame);
        // A clone goes out, so receivers get a snapshot that later edits to the live clip do not
        // change.
        options.setData(CloneUtil.cloneClip(titleEffect));
        EventBus.dispatch(EventBus.EventType.TIMELINE_TITLE_UNIT_UPDATE, options);
    }

    public final void postTitleUpdate(final View titleFrame, final TextClip titleEffect) {
        // A null clip posts nothing; a null frame is passed on to the task.
        if (titleEffect == null)
            return;
        final EditorActivity activity = this.activity;
        App.runOnMainThread(new ShowTooltipTask(this, activity, titleEffect, titleFrame));
    }

    /**
     * Tests currentEffect, not pendingTitle.
     */
    public boolean hasPendingTitle() {
        return currentEffect != null;
    }

    /**
     * The reset task is posted before activity is cleared; the posted task runs later, after this
     * method has returned.
     */
    public void clearTitle() {
        postRunnable(null);
        this.activity = null;
    }

    /**
     * Detaches the session from the resize view and has its dialog dismissed, then forgets it;
     * calling this again does nothing.
     */
    public final void releaseSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    public void scheduleUpdate() {
        postSessionUpdate();
    }

    public final void applyPendingView() {
        // Sends the current pendingTitle and pendingView; notifyUnitUpdate sends nothing if either
        // is null.
        notifyUnitUpdate(this.pendingView, this.pendingTitle);
    }

    public final void postSessionUpdate() {
        App.runOnMainThread(new DismissDialogTask(this));
    }

    /**
     * Ends the current binding: the end event carries a clone of pendingTitle, and only then are
     * both fields cleared, so a later bindTitle starts fresh.
     */
    public final void detachPendingView() {
        if (this.pendingView != null && this.pendingTitle != null) {
            notifyEndUpdate(this.pendingView, this.pendingTitle);
            this.pendingView = null;
            this.pendingTitle = null;
        }
    }

    /**
     * The session is released first so its listener no longer gets callbacks. INVISIBLE keeps both
     * views' layout space, unlike GONE.
     */
    public final void hideViews() {
        releaseSession();
        resizeView.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.INVISIBLE);
    }

    //Align to GRAVITY parameter.
    public static int toGravity(int alignment) {
        // Clip alignment 1 is right, 2 is centre, and any other value is left. Gravity.CENTER also
        // centres the text vertically.
        switch (alignment) {
            case 1:
                return Gravity.RIGHT;

            case 2:
                return Gravity.CENTER;

            default:
                return Gravity.LEFT;
        }
    }

    //Typeface style, sum of
    //0 - regular
    //1 - bold
    //2 - italic
    //3 - bold+italic
    public static int toTypefaceStyleFlags(int typefaceStyle) {
        // Bits 1 and 2 map to Typeface.BOLD and ITALIC. For 3, the OR with BOLD_ITALIC adds no
        // bits, so 3 yields BOLD_ITALIC. Bits above 2 are ignored, so 4 yields 0.
        int ret = 0;
        if ((typefaceStyle & 1) == 1) {
            ret = Typeface.BOLD;
        }
        if ((typefaceStyle & 2) == 2) {
            ret |= Typeface.ITALIC;
        }
        if ((typefaceStyle & 3) == 3) {
            ret |= Typeface.BOLD_ITALIC;
        }
        return ret;
    }

    /**
     * Hit-tests a screen point against a clip's rotated frame. It turns the point back by the
     * frame's angle about the frame centre and then tests it against the unrotated bounds. A point
     * 50 px from the centre stays 50 px away, so only its direction changes.
     */
    public boolean containsPoint(final TextClip titleEffect, final Point screenPoint) {
        // Building a throwaway session rewires resizeView's listener to it and loads titleEffect's
        // typeface, text, size, colour and gravity into the shared text view.
        final TitleSession session = new TitleSession(null, titleEffect);
        // Bounds must be taken now, while the text view holds titleEffect's text, because
        // measureText reads the view, not the clip.
        final Rect bounds = session.computeBounds(titleEffect);
        // The session being edited, if any, gets its listener and text view state back.
        if (this.session != null) {
            resizeView.setOnActionListener(this.session);
            final TextClip active = this.session.textClip;
            titleTextView.setTypeface(active.getTypeface(), toTypefaceStyleFlags(active.getFontStyle()));
            this.session.setText(active.getText());
            this.session.setTextSizePx(this.session.toPixels(active.getNormFontSize()));
            titleTextView.setTextColor(active.getFontColor());
            titleTextView.setGravity(toGravity(active.getTextAlignment()));
            this.session.refreshTitle();
        }
        // A clip without a placement is treated as unrotated.
        final int angleDegrees = titleEffect.getCoordinates() != null ?
                titleEffect.getCoordinates().rotateAngle : 0;
        final Matrix matrix = new Matrix();
        matrix.postRotate(-angleDegrees, bounds.centerX(), bounds.centerY());
        final float[] mappedPoint = new float[] { screenPoint.x, screenPoint.y };
        matrix.mapPoints(mappedPoint);
        // The point is rounded to whole pixels before the containment test.
        return bounds.contains(Math.round(mappedPoint[0]), Math.round(mappedPoint[1]));
    }

    /**
     * Unlike notifyUnitUpdate, this runs with a null frame, and a null clip is sent as null data.
     */
    public static void notifyEndUpdate(final View titleFrame, final TextClip titleEffect) {
        final ItemBase options = new ItemBase.DefaultItemOptions();
        options.setView(titleFrame);
        options.setData(titleEffect != null ? CloneUtil.cloneClip(titleEffect) : null);
        EventBus.dispatch(EventBus.EventType.TIMELINE_TITLE_UNIT_END_UPDATE, options);
    }

    /**
     * Sends the live clip itself, not a clone, and only when both the frame and the clip are
     * non-null.
     */
    public final void notifyBeginUpdate(final View titleFrame, final TextClip titleEffect) {
        if (titleFrame != null && titleEffect != null) {
            final ItemBase options = new ItemBase.DefaultItemOptions();
            options.setView(titleFrame);
            options.setData(titleEffect);
            EventBus.dispatch(EventBus.EventType.TIMELINE_TITLE_UNIT_BEGIN_UPDATE, options);
        }
    }

    /**
     * Makes a clip the one under edit and returns whether a frame and clip are now bound.
     */
    public final boolean bindTitle(final View titleFrame, final TextClip titleEffect, final boolean swap) {
        // With a clip already pending and swap false, nothing changes, and the result reflects the
        // existing binding.
        if (pendingTitle == null || swap) {
            // Ends the previous binding first, so listeners see its end event before the new begin
            // event.
            if (swap)
                detachPendingView();
            pendingView = titleFrame;
            pendingTitle = (TextClip) CloneUtil.cloneClip(titleEffect);
            notifyBeginUpdate(titleFrame, titleEffect);
        }
        return pendingTitle != null && pendingView != null;
    }

    public void postApplyTitle(final View titleFrame, final TextClip titleEffect,
                               final boolean swap) {
        // Posts a different task class from applyTitleAsync with the same arguments.
        App.runOnMainThread(new ShowPopupNoDelayTask(this, titleFrame, titleEffect, swap));
    }

    public void postRunnable(Runnable callback) {
        App.runOnMainThread(new ResetTrimTask(this, callback));
    }

    public final void postWithCallback(final View titleFrame, final TextClip titleEffect, final Runnable popupCallback) {
        // Queued on resizeView's own message queue via View.post, not through App.runOnMainThread.
        resizeView.post(new ShowViewTask(this, titleFrame, titleEffect, popupCallback));
    }

    /**
     * Edit state for one clip shown in the resizable frame. Pixel values are taken against
     * hitRect, the movie view's hit rectangle, and stored in the clip as fractions of its width
     * and height. It is the frame's action listener for drags and the target of style changes.
     */
    class TitleSession implements ResizableView.OnActionListener, TitleStyleListener {
        /** The editor of this session, for the tasks outside TitleEditor. */
        public final TitleEditor editor = TitleEditor.this;
        /**
         * Null for the throwaway session made by containsPoint.
         */
        public final View view;
        public final TextClip textClip;
        public final Context context;
        /**
         * The movie view's hit rect, captured once at construction; later size changes of the
         * movie view are not picked up.
         */
        public final Rect hitRect;
        /**
         * Area the frame is kept inside by clampRect. With a 1280x720 hit rect it is inset by
         * round(1280*0.05)=64 px on the left and right and round(720*0.08888889)=64 px on the top
         * and bottom.
         */
        public final Rect insetRect;
        public TextInputDialog textInputDialog = null;
        /**
         * Cache handed to TextMeasurer.findFittingTextSize. It is cleared whenever the text,
         * typeface, style or alignment changes.
         */
        public final TextMeasurer.BoundsCache boundsCache = new TextMeasurer.BoundsCache();
        /**
         * Box used for the previous fit in the current gesture. It is null before the first resize
         * and reset by onTransformFinished; it decides which way the font size may move.
         */
        public Rect lastRect = null;
        /**
         * Latest render task handed to the executor.
         */
        public Runnable pendingRunnable = null;
        /**
         * Set from the clip's placement, scaled by the hit rect's size; no code shown here reads
         * these four fields afterwards.
         */
        public float left = 0f;
        public float top = 0f;
        public float targetLeft = 0f;
        public float targetTop = 0f;

        /**
         * Wires this session to the shared resizeView and text view, loads the clip's look into
         * the text view, then lays out and renders the frame. It reads textClip.getCoordinates()
         * without a null check, so the clip must have a placement.
         */
        public TitleSession(final View view, final TextClip textClip) {
            this.view = view;
            this.context = resizeView.getContext();
            this.textClip = textClip;
            hitRect = new Rect();
            movieView.getHitRect(hitRect);
            insetRect = new Rect(hitRect);
            insetRect.inset(Math.round(hitRect.width() * 0.05f), Math.round(hitRect.height() * 0.08888889f));
            resizeView.setOnActionListener(this);
            titleTextView.setTypeface(textClip.getTypeface(), toTypefaceStyleFlags(textClip.getFontStyle()));
            setText(textClip.getText());
            setTextSizePx(toPixels(textClip.getNormFontSize()));
            titleTextView.setTextColor(textClip.getFontColor());
            titleTextView.setGravity(toGravity(textClip.getTextAlignment()));
            final TextClip.Placement coords = textClip.getCoordinates();
            left = targetLeft = coords.x * hitRect.width();
            top = targetTop = coords.y * hitRect.height();
            // Runs last, after the text view holds the clip's text and size, because computeBounds
            // measures the view.
            refreshTitle();
        }

        /**
         * Inverse of toPixels without the rounding: 40 px on a 1280 px-wide hit rect gives
         * 0.03125. A zero-width hit rect falls back to a divisor of 1280.
         */
        public final float toRatio(final int pixels) {
            return pixels / (float)(hitRect.width() > 0 ? hitRect.width() : 1280);
        }

        public void setTextSizePx(final int pixels) {
            // Pixel units, so the size is used as given and not scaled by the display density.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        }

        /**
         * Stops frame callbacks reaching this session before the dialog dismissal is posted.
         */
        public void release() {
            resizeView.setOnActionListener(null);
            postDialogDismiss();
        }

        public final void postDialogDismiss() {
            App.runOnMainThread(new DialogDismissTask(this));
        }

        /**
         * Returns true every time. Before returning, it posts a session update and, unless
         * TextFitUtil reports a rapid click, a text dialog task.
         */
        @Override
        public boolean allowsScale() {
            postSessionUpdate();
            postFlipUpdate();
            return true;
        }

        // Execute on main thread.
        public final void postFlipUpdate() {
            // Presses that TextFitUtil counts as rapid are dropped, so a double tap opens one
            // dialog, not two.
            if (TextFitUtil.isRapidClick()) {
                return;
            }
            App.runOnMainThread(new TextDialogTask(this));
        }

        /**
         * Re-lays the frame from the clip and re-renders it. Call it after anything that changes
         * the text's measured size.
         */
        public final void refreshTitle() {
            final Rect rect = computeBounds(this.textClip);
            final TextClip.Placement cd = this.textClip.getCoordinates();
            final float rotateAngle = cd != null ? cd.rotateAngle : 0f;
            // Snapping is off while the rect is set in code, so it lands exactly where
            // computeBounds put it, and is back on for user drags.
            ResizableView.setSnapSwitch(false);
            resizeView.setRectAt(rect.left, rect.top, rect.width(), rect.height(), rotateAngle);
            ResizableView.setSnapSwitch(true);
            renderTitle(this.textClip);
        }

        /**
         * Converts a clip's placement into a pixel frame inside the hit rect. The point (x, y) is
         * the frame's left, right or centre per hAlign 0, 1 or 2, and likewise for vAlign. Width
         * and height come from the placement, or from the measured text when zero. The frame is
         * then rotated and clamped.
         */
        public final Rect computeBounds(final TextClip titleEffect) {
            final float cx;
            final float cy;
            final float cw;
            final float ch;
            final int hAlign;
            final int vAlign;
            final float angle;
            final TextClip.Placement coordinates = titleEffect.getCoordinates();
            // A clip without a placement reads position and alignment from its glfx parameters,
            // missing ones counting as 0. It takes size from measuring, and its angle is 0.
            if (coordinates != null) {
                cx = coordinates.x;
                cy = coordinates.y;
                cw = coordinates.width;
                ch = coordinates.height;
                hAlign = coordinates.horizontalAlign;
                vAlign = coordinates.verticalAlign;
                angle = coordinates.rotateAngle;
            }
            else {
                final Effect glfxEffect = titleEffect.getGlfxEffect();
                cx = floatValueOrZero((FloatParam)glfxEffect.getParameter("positionX"));
                cy = floatValueOrZero((FloatParam)glfxEffect.getParameter("positionY"));
                hAlign = toHorizontalAlignFlag(intValueOrDefault((IntParam)glfxEffect.getParameter("horizontalAlign"), 0));
                vAlign = toVerticalAlignFlag(intValueOrDefault((IntParam)glfxEffect.getParameter("verticalAlign"), 0));
                cw = 0f;
                ch = 0f;
                angle = 0f;
            }
            // The border grows with the font. A 40 px font with a border ratio of 0.1 gives a 4 px
            // border for measuring.
            final int fontSize = toPixels(titleEffect.getNormFontSize());
            final float borderRatio = getBorderRatio(titleEffect.getGlfxEffect());
            final int frameWidth = Math.round(borderRatio * fontSize);
            // Measures the text now in titleTextView, or its hint, and not the clip's own text.
            final Rect cr = measureText(titleTextView, fontSize, frameWidth);
            final int cw2 = (cw > 0) ? Math.round(cw * this.hitRect.width()) : cr.width();
            final int ch2 = (ch > 0) ? Math.round(ch * this.hitRect.height()) : cr.height();
            // The normalized point becomes a pixel point. With the hit rect at left 0, width 1000
            // and cx 0.5, x is 500.
            int x = Math.round(cx * this.hitRect.width() + this.hitRect.left);
            int y = Math.round(cy * this.hitRect.height() + this.hitRect.top);
            // Moves x from the anchor point to the left edge. With x 500, width 200 and hAlign 2,
            // x becomes 400; hAlign 1 gives 300; hAlign 0 leaves 500.
            switch (hAlign) {
                case 1: {
                    x -= cw2;
                    break;
                }
                case 2: {
                    x -= cw2 / 2;
                    break;
                }
            }
            switch (vAlign) {
                case 1: {
                    y -= ch2;
                    break;
                }
                case 2: {
                    y -= ch2 / 2;
                    break;
                }
            }
            // The frame's centre becomes the anchor that computeRect centres the measured content
            // on.
            final PointF anchor = new PointF(x + cw2 / 2f, y + ch2 / 2f);
            final Rect frameRect = new Rect(x, y, x + cw2, y + ch2);
            return this.clampRect(computeRect(cr, anchor, frameRect, angle), angle);
        }

        public final Rect clampRect(final Rect rect, final float angle) {
            // The frame's box, turned by angle about its centre, lies inside insetRect when its centre lies inside
            // insetRect less half the box on each side; a centre outside that is moved to its nearest edge.
            final RectF box = new RectF(rect);
            // The rect is turned about its own centre, so box is the axis-aligned bounds of the
            // rotated frame.
            final Matrix turn = new Matrix();
            turn.postRotate(angle, box.centerX(), box.centerY());
            turn.mapRect(box);
            final RectF centres = new RectF(this.insetRect);
            // With insetRect 64..1216 wide and a box 200 wide, allowed centres run from 164 to
            // 1116.
            centres.inset(box.width() / 2f, box.height() / 2f);
            final PointF move = ResizableView.GeometryUtils.separation(new RectF(box.centerX(), box.centerY(), box.centerX(), box.centerY()), centres);
            final Rect moved = new Rect(rect);
            // The offset is rounded to whole pixels, so the result keeps the input's size and only
            // moves.
            moved.offset(Math.round(move.x), Math.round(move.y));
            return moved;
        }

        /**
         * Returns borderWidth divided by fontSize from the effect's parameters. A 4 px border on a
         * 40 px font gives 0.1. The result is 0 with no effect, with either parameter missing,
         * with a font size of 0 or less, or when the border is not smaller than the font.
         */
        public final float getBorderRatio(final Effect effect) {
            float ratio = 0f;
            if (effect == null) {
                return ratio;
            }
            final IntParam sizeParam = (IntParam) effect.getParameter("fontSize");
            final IntParam borderWidth = (IntParam) effect.getParameter("borderWidth");
            if (borderWidth != null && sizeParam != null && sizeParam.getValue() > 0) {
                if (sizeParam.getValue() > borderWidth.getValue()) {
                    ratio = (float) borderWidth.getValue() / sizeParam.getValue();
                }
            }
            return ratio;
        }

        /**
         * Measures with the view's text or hint and typeface at the given pixel size. A null
         * typeface is measured as style 0.
         */
        public final Rect measureText(final TextView textView, final int fontSize, final int borderWidth) {
            final String text = getViewText(textView);
            final Typeface typeface = textView.getTypeface();
            return TextMeasurer.measureTextBounds(text, typeface, fontSize, borderWidth,
                    typeface != null ? typeface.getStyle() : 0, Integer.MAX_VALUE, -1);
        }

        /**
         * Returns the text, or the hint when the text is null or empty, or "" when both are.
         */
        public final String getViewText(final TextView textView) {
            String text;
            final CharSequence chars = textView.getText();
            if (chars == null || chars.length() == 0) {
                final CharSequence hint = textView.getHint();
                if (hint == null || hint.length() == 0) {
                    text = "";
                }
                else {
                    text = hint.toString();
                }
            }
            else {
                text = chars.toString();
            }
            return text;
        }

        /**
         * Centres contentRect on the anchor, or on rotatedRect's centre when the anchor is null,
         * then passes both rects and the angle to GeometryUtils.rotateRect.
         */
        public final Rect computeRect(final Rect contentRect, final PointF anchor, final Rect rotatedRect, final float angle) {
            final RectF rectContent = new RectF(contentRect);
            final RectF rectRotated = new RectF(rotatedRect);
            final Matrix matrix = new Matrix();
            matrix.postTranslate(-contentRect.centerX(), -contentRect.centerY());
            if (anchor != null) {
                matrix.postTranslate(anchor.x, anchor.y);
            }
            else {
                matrix.postTranslate(rectRotated.centerX(), rectRotated.centerY());
            }
            RectF rectMapped = new RectF(rectContent);
            matrix.mapRect(rectMapped);
            final RectF radd = ResizableView.GeometryUtils.rotateRect(rectRotated, rectMapped, angle);
            return ResizableView.GeometryUtils.toRect(radd);
        }

        /**
         * Called as the frame is dragged. It returns the transform the frame should take, while
         * plain moves get only the clamp. For a resize it fits the font to a target box and
         * rebuilds the frame around the measured text. It also stores the new size in the clip as
         * a fraction of the hit rect.
         */
        @Override
        public ResizableView.TransformState adjustTransform(View view, ResizableView.TouchState state, ResizableView.ControlPosition position, ResizableView.Bounds bounds, ResizableView.TransformState transformState) {
            Rect baseRect2 = bounds.getBaseRect();
            final Rect lastRect2 = bounds.getRect();
            final Rect rect = transformState.getRect();
            PointF anchor = transformState.getCenter();
            final float angle = transformState.getRotation();
            // The frame's parent is the whole preview area, larger than the movie: a snap to its edges would take the frame
            // out of insetRect, so the frame stays where this keeps it.
            ResizableView.setSnapSwitch(false);
            // Same size with the center inside the inset area means a plain move; the state is
            // returned without refitting the font, its frame kept inside insetRect.
            if (lastRect2 != null
                    && lastRect2.width() == rect.width()
                    && lastRect2.height() == rect.height()
                    && insetRect.contains(rect.centerX(), rect.centerY())) {
                transformState.setRect(clampRect(rect, angle));
                return transformState;
            }
            // Target box for font fitting; only its right and bottom are set, so the width and
            // height equal those values.
            final Rect lockedRect = new Rect();
            switch (position) {
                case CORNER_LEFT_TOP:
                case CORNER_RIGHT_TOP:
                case CORNER_LEFT_BOTTOM:
                case CORNER_RIGHT_BOTTOM: {
                    // The first corner drag, with no base rect yet, uses a square box on the
                    // larger side of the current rect, centred on it.
                    if (baseRect2 == null) {
                        lockedRect.right = Math.max(Math.max(rect.width(), rect.height()), 0);
                        lockedRect.bottom = lockedRect.right;
                        anchor = anchor != null ? new PointF(rect.centerX(), rect.centerY()) : null;
                        baseRect2 = rect;
                        break;
                    }
                    // Growth is doubled because the frame grows about its centre, and the larger
                    // of the two deltas is used for both sides. Base 200x100 dragged to 230x110
                    // gives dw 30 and dh 10, so the box is 260x160.
                    final int dw = rect.width() - baseRect2.width();
                    final int dh = rect.height() - baseRect2.height();
                    lockedRect.right = Math.max(baseRect2.width() + Math.max(dw, dh) * 2, 0);
                    lockedRect.bottom = Math.max(baseRect2.height() + Math.max(dw, dh) * 2, 0);
                    anchor = anchor != null ? new PointF(baseRect2.centerX(), baseRect2.centerY()) : null;
                    break;
                }
                // Any other handle also fits to a square on the larger side. The anchor stays as
                // the transform state gave it.
                default: {
                    lockedRect.right = Math.max(Math.max(rect.width(), rect.height()), 0);
                    lockedRect.bottom = lockedRect.right;
                    baseRect2 = rect;
                    break;
                }
            }
            // On a 1280 px-wide hit rect the font may range from 40 px (1/32) to 360 px (9/32) of
            // the width.
            int minSize = toPixels(0.03125f);
            final int maxSize = toPixels(0.28125f);
            int thisSize = toPixels(this.textClip.getNormFontSize());
            // Keep the font size from moving against the resize direction.
            if (this.lastRect != null) {
                // The box did not shrink on either side, so the font may not go below its current
                // size.
                if (this.lastRect.width() <= lockedRect.width() && this.lastRect.height() <= lockedRect.height()) {
                    minSize = thisSize;
                }
                // The box grew on at least one side, so the upper bound opens up to the maximum.
                // When the box shrank, the current size stays the upper bound, and the font can
                // only get smaller.
                if (this.lastRect.width() < lockedRect.width() || this.lastRect.height() < lockedRect.height()) {
                    thisSize = maxSize;
                }
            }
            else {
                // The first resize in a gesture may go anywhere from the minimum to the maximum.
                thisSize = maxSize;
            }
            this.lastRect = lockedRect;
            final TextView textView = (TextView)view;
            final String text = this.getViewText(textView);
            final Typeface tf = textView.getTypeface();
            final int typefaceStyle = tf != null ? tf.getStyle() : 0;
            final float borderRatio = this.getBorderRatio(this.textClip.getGlfxEffect());
            // Passes the text, typeface, border ratio and style, with minSize and thisSize as the
            // size range and lockedRect as the box; the cache speeds up repeat measurements of the
            // same text.
            final int fontSize = TextMeasurer.findFittingTextSize(text, tf, borderRatio, typefaceStyle, Integer.MAX_VALUE, -1, minSize, thisSize, lockedRect, this.boundsCache);
            final int frameWidth = Math.round(borderRatio * fontSize);
            final Rect contentRect = this.measureText(textView, fontSize, frameWidth);
            final Rect rotatedRect = this.computeRect(contentRect, anchor, baseRect2, angle);
            this.setTextSizePx(fontSize);
            // The clip stores the size as a fraction of hit rect width, so it scales with the
            // preview.
            this.textClip.setNormFontSize(toRatio(fontSize));
            final Rect clampRect = this.clampRect(rotatedRect, angle);
            // The incoming state is cloned and left as it was; the clone carries the new centre
            // and the clamped rect.
            final ResizableView.TransformState newState = ResizableView.cloneTransform(transformState);
            newState.setCenter(ResizableView.GeometryUtils.rotatePointAroundRects(anchor, rect, clampRect, angle));
            newState.setRect(clampRect);
            return newState;
        }

        /**
         * Stores the frame's current pixel rect in the clip as a normalized placement and
         * re-renders. It mirrors computeBounds: the stored point is the frame's left, right or
         * centre by alignment.
         */
        @Override
        public void onTransformChanged(ResizableView.TouchState state, ResizableView.ControlPosition position, ResizableView.Bounds bounds, ResizableView.TransformState transformState) {
            final Rect rect = transformState.getRect();
            int rotation = Math.round(transformState.getRotation());
            final int ll = rect.left;
            final int tt = rect.top;
            int ww = rect.width();
            int hh = rect.height();
            final TextClip.Placement coordinates = this.textClip.getCoordinates();
            int hAlign;
            int vAlign;
            // An idle update or a pan from the centre handle keeps the clip's alignment, or 0 and
            // 0 without a placement.
            if ((state == ResizableView.TouchState.NONE && position == ResizableView.ControlPosition.NONE)
                    || (state == ResizableView.TouchState.PANNING && position == ResizableView.ControlPosition.CENTER)) {
                if (coordinates != null) {
                    hAlign = coordinates.horizontalAlign;
                    vAlign = coordinates.verticalAlign;
                }
                else {
                    hAlign = 0;
                    vAlign = 0;
                }
            }
            else {
                // Any other gesture, such as a corner resize or a rotation, switches the clip to
                // centre alignment, so the stored point is the frame's middle.
                vAlign = (hAlign = 2);
            }
            int x = ll;
            int y = tt;
            // Adds back what computeBounds subtracts. A rect at left 400 and width 200 with hAlign
            // 2 gives x 500.
            switch (hAlign) {
                case 1: {
                    x += ww;
                    break;
                }
                case 2: {
                    x += ww / 2;
                    break;
                }
            }
            switch (vAlign) {
                case 1: {
                    y += hh;
                    break;
                }
                case 2: {
                    y += hh / 2;
                    break;
                }
            }
            final String text = this.textClip.getText();
            // With no text the stored size is zero, so computeBounds falls back to measuring the
            // hint.
            if (text == null || text.isEmpty()) {
                ww = 0;
                hh = 0;
            }
            // With the hit rect at left 0 and width 1000, x 500 stores 0.5. The rotation is stored
            // rounded to whole degrees.
            textClip.setCoordinates(
                    (x - hitRect.left) / (float) hitRect.width(),
                    (y - hitRect.top) / (float) hitRect.height(),
                    ww / (float) hitRect.width(),
                    hh / (float) hitRect.height(), hAlign, vAlign, rotation);
            renderTitle(this.textClip);
        }

        /**
         * Sends the unit update for the pending clip when a gesture ends, then re-renders.
         */
        @Override
        public void onTransformFinished(ResizableView.TouchState state, ResizableView.ControlPosition position, ResizableView.TransformState transformState) {
            applyPendingView();
            // The next gesture starts its font fit with the full range.
            lastRect = null;
            renderTitle(this.textClip);
        }

        /**
         * Posts a position update to the main thread and queues a bitmap render on the executor.
         * Both get the same clip object, not a copy.
         */
        public final void renderTitle(final TextClip titleEffect) {
            App.runOnMainThread(new PositionUpdater(this, titleEffect));
            pendingRunnable = new BitmapRenderTask(this, titleEffect);
            executor.execute(pendingRunnable);
        }

        /**
         * Fraction of hit rect width to pixels, rounded and never below 1. 0.03125 on a 1280 px
         * width gives 40.
         */
        public final int toPixels(final float fraction) {
            return Math.max(Math.round(hitRect.width() * fraction), 1);
        }

        /**
         * Values 1 and 2 are kept, and anything else becomes 0. The three functions below follow
         * the same mapping.
         */
        public final int toHorizontalAlign(final int hAlign) {
            switch (hAlign) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 2;
                }
                default: {
                    return 0;
                }
            }
        }

        public final int toVerticalAlign(final int vAlign) {
            switch (vAlign) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 2;
                }
                default: {
                    return 0;
                }
            }
        }

        public final int toHorizontalAlignFlag(final int hAlign) {
            switch (hAlign) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 2;
                }
                default: {
                    return 0;
                }
            }
        }

        public final int toVerticalAlignFlag(final int vAlign) {
            switch (vAlign) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 2;
                }
                default: {
                    return 0;
                }
            }
        }

        // Typeface style, sum of
        // 0 - regular
        // 1 - bold
        // 2 - italic
        // 3 - bold+italic
        public final int toFontStyleFlags(final int typefaceStyle) {
            // Same mapping as toTypefaceStyleFlags, but for input 3 the result is set directly to
            // BOLD_ITALIC rather than ORed.
            int ret = Typeface.NORMAL;
            if ((typefaceStyle & 0x1) == 0x1) {
                ret = Typeface.BOLD;
            }
            if ((typefaceStyle & 0x2) == 0x2) {
                ret |= Typeface.ITALIC;
            }
            if ((typefaceStyle & 0x3) == 0x3) {
                ret = Typeface.BOLD_ITALIC;
            }
            return ret;
        }

        /**
         * The clip's stored style is kept; the text view gets the new typeface with that style.
         */
        @Override
        public void setFont(final Typeface tf, final String fontName, final String fontPath) {
            int style = toTypefaceStyleFlags(this.textClip.getFontStyle());
            titleTextView.setTypeface(tf, style);
            // Measured bounds depend on the typeface, so cached sizes must go before refreshTitle
            // re-fits.
            boundsCache.clear();
            this.textClip.setTypeface(tf);
            this.textClip.setFontName(fontName);
            this.textClip.setFontPath(fontPath);
            refreshTitle();
        }

        @Override
        public void setShadowFilled(boolean filled) {
            this.textClip.setShadowFilled(filled);
            renderTitle(this.textClip);
        }

        @Override
        public void setFaceEnabled(boolean enabled) {
            this.textClip.setFaceEnabled(enabled);
            renderTitle(this.textClip);
        }

        /**
         * A null typeface on the clip falls back to the platform default for the mapped style.
         */
        @Override
        public void setTypefaceStyle(int fontStyle) {
            if (this.textClip == null)
                return;
            boundsCache.clear();
            int style = toTypefaceStyleFlags(fontStyle);
            Typeface tf = this.textClip.getTypeface();
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            }
            titleTextView.setTypeface(tf, fontStyle);
            this.textClip.setFontStyle(fontStyle);
            refreshTitle();
        }

        @Override
        public void setShadowEnabled(boolean enabled) {
            this.textClip.setShadowEnabled(enabled);
            renderTitle(this.textClip);
        }

        @Override
        public void setFaceColor(int faceColor, float faceOpacity) {
            // Updates the text view's colour and the clip's colour and opacity.
            titleTextView.setTextColor(faceColor);
            this.textClip.setFontColor(faceColor);
            this.textClip.setFaceOpacity(faceOpacity);
            renderTitle(this.textClip);
        }

        @Override
        public void setShadowDistance(int shadowDistance) {
            this.textClip.setShadowDistance(shadowDistance);
            renderTitle(this.textClip);
        }

        @Override
        public void setBorderWidth(float borderWidth) {
            this.textClip.setBorderWidth(borderWidth);
            renderTitle(this.textClip);
        }

        @Override
        public void setShadow(int shadowColor, float shadowOpacity) {
            this.textClip.setShadowColor(shadowColor);
            this.textClip.setShadowOpacity(shadowOpacity);
            renderTitle(this.textClip);
        }

        @Override
        public void setBorderColor(int borderColor, float borderOpacity) {
            this.textClip.setBorderColor(borderColor);
            this.textClip.setBorderOpacity(borderOpacity);
            renderTitle(this.textClip);
        }

        /**
         * A null clip is ignored. Alignment changes the gravity of multi-line text, so the cache
         * is cleared and the frame re-laid.
         */
        @Override
        public void setAlignment(int alignment) {
            if (this.textClip == null)
                return;
            boundsCache.clear();
            this.textClip.setTextAlignment(alignment);
            titleTextView.setGravity(toGravity(alignment));
            refreshTitle();
        }

        @Override
        public void setBorderEnabled(boolean enabled) {
            this.textClip.setBorderEnabled(enabled);
            renderTitle(this.textClip);
        }

        /**
         * Empty text shows the default hint, which getViewText then measures; newText must not be
         * null.
         */
        public void setText(final CharSequence newText) {
            titleTextView.setText(newText);
            if (newText.length() == 0) {
                titleTextView.setHint(R.string.text_effect_default_content);
            } else {
                titleTextView.setHint("");
            }
        }

        /**
         * Logs the line count, stores the new text, and re-lays the frame.
         */
        public void setTextContent(final String newText) {
            // split drops trailing empty strings, so "a\n\n" counts as 1 line; "" also counts as
            // 1.
            final int lineCount = newText.split("\n").length;
            // Three lines give the label "text_lines_0003". Counts above 9999 are capped so the
            // label keeps four digits.
            final String countLabel = "text_lines_" + String.format(Locale.US, "%04d", Math.min(lineCount, 9999));
            final Map<String, String> params = new HashMap<>();
            params.put("label", countLabel);
            FlurryAnalytics.logEventWithParams("edit_title_text", params);
            // The old text's cached sizes no longer apply, so the cache is cleared before the
            // frame is re-laid with the new text.
            boundsCache.clear();
            this.textClip.setText(newText);
            setText(newText);
            refreshTitle();
        }

        @Override
        public void centerVertically() {
            resizeView.centerVertically();
        }

        @Override
        public void centerHorizontally() {
            resizeView.centerHorizontally();
        }
    }

    /**
     * Returns the parameter's value, or 0 when it is null.
     */
    public static float floatValueOrZero(final FloatParam floatParam) {
        float val = 0f;
        if (null != floatParam) {
            val = floatParam.getValue();
        }
        return val;
    }

    /**
     * Returns the parameter's value, or defaultValue when it is null.
     */
    public static int intValueOrDefault(final IntParam intParam, final int defaultValue) {
        int val = defaultValue;
        if (null != intParam) {
            val = intParam.getValue();
        }
        return val;
    }
}
