/*
 * Draws the image and then dims everything outside a focus rectangle, optionally outlining that
 * rectangle with a solid or dashed border. The rectangle is held as fractions of the view size, so
 * it stays put when the view is resized. Styled attributes are read once by initAttributes during
 * construction. onSizeChanged records the pixel size that onDraw multiplies those fractions by.
 * setFocusRegion and setDimColor store their value and call invalidate so the next onDraw uses it.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.editor.ResourceStyleables;

public class RegionFocusImageView extends ImageView {

    /**
     * Edges are fractions of the view size, from 0 to 1; the default covers the whole view, so
     * nothing is dimmed.
     */
    public RectF focusRegion = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    public int focusBorderColor = 0;
    public int focusBorderWidth = 0;
    public int focusBorderDashWidth = 0;
    public int focusBorderDashGap = 0;
    public int dimColor = 0;
    /**
     * Pixel size of the view, set only by onSizeChanged; both are 0 before the first layout, which
     * collapses the focus rectangle to the origin and leaves nothing dimmed.
     */
    public int imageWidth;
    public int imageHeight;

    public RegionFocusImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RegionFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RegionFocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The getters below read by index into the styleable array, and the indices do not follow
        // field order (left is 6, bottom is 5), so they must stay matched to
        // ResourceStyleables.RegionFocusImageView.
        TypedArray t = context.obtainStyledAttributes(attrs, ResourceStyleables.RegionFocusImageView);

        focusRegion.left        = t.getFloat(6, 0.0f);
        focusRegion.top         = t.getFloat(8, 0.0f);
        focusRegion.right       = t.getFloat(7, 1.0f);
        focusRegion.bottom      = t.getFloat(5, 1.0f);
        focusBorderColor        = t.getColor(1, 0);
        focusBorderWidth        = t.getDimensionPixelSize(4, 0);
        focusBorderDashWidth    = t.getDimensionPixelSize(3, 0);
        focusBorderDashGap      = t.getDimensionPixelSize(2, 0);
        // Defaults to fully transparent, so no dimming is visible unless the color is set.
        dimColor                = t.getColor(0, 0x00000000);

        // The TypedArray is returned to the system here and must not be read after this call.
        t.recycle();
    }

    public int getDimColor() {
        return dimColor;
    }

    public int getFocusBorderColor() {
        return focusBorderColor;
    }

    public int getFocusBorderDashGap() {
        return focusBorderDashGap;
    }

    public int getFocusBorderDashWidth() {
        return focusBorderDashWidth;
    }

    public int getFocusBorderWidth() {
        return focusBorderWidth;
    }

    public RectF getFocusRegion() {
        return focusRegion;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // focusRegion is a public field, so it can be set to null directly even though
        // setFocusRegion never stores null.
        if(focusRegion == null)
            return;

        canvas.save();

        Path dimPath = new Path();

        // Calculate pixel drawing area.
        RectF preRect = new RectF(
                Math.round(focusRegion.left     * imageWidth),
                Math.round(focusRegion.top      * imageHeight),
                Math.round(focusRegion.right    * imageWidth),
                Math.round(focusRegion.bottom   * imageHeight));

        // Add whole ImageView and the drawing area to the path. Use even-odd fill type to form a cut rect.
        dimPath.addRect(0, 0, imageWidth, imageHeight, Path.Direction.CW);
        // The inner rectangle overlaps the outer one, so its pixels are covered twice and even-odd
        // leaves them unfilled; only the frame outside the focus area is painted. For example,
        // region (0.25, 0.25, 0.75, 0.75) on a 400x200 view gives a cut-out of (100, 50, 300,
        // 150).
        dimPath.addRect(preRect, Path.Direction.CCW);
        dimPath.setFillType(Path.FillType.EVEN_ODD);

        // Draw cut rect on canvas.
        Paint dimPaint = new Paint();
        dimPaint.setColor(dimColor);
        dimPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(dimPath, dimPaint);

        // Draw image border if necessary.
        if(focusBorderWidth > 0) {
            Paint paint = new Paint();
            paint.setStrokeWidth(focusBorderWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // A view that is selected always gets a solid border; otherwise dashes are used once
            // either dash length or gap is positive.
            if (!isSelected() && (focusBorderDashWidth > 0 || focusBorderDashGap > 0))
                paint.setPathEffect(new DashPathEffect(new float[]{focusBorderDashWidth, focusBorderDashGap}, 0));
            paint.setColor(focusBorderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setDither(true);
            // The stroke is centred on the rectangle's edges, so half of the border width lies
            // inside the focus area.
            canvas.drawRect(preRect, paint);
        }

        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before the super call so that a redraw triggered during the size change already
        // sees the new size.
        imageWidth = w;
        imageHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDimColor(int maskingColor) {
        this.dimColor = maskingColor;
        invalidate();
    }

    /**
     * A null region resets focus to the whole view; set() copies the values into the existing
     * rectangle, so a reference from getFocusRegion stays live, though editing it directly does
     * not trigger a redraw.
     */
    public void setFocusRegion(RectF region) {
        if (region == null) {
            region = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        }
        this.focusRegion.set(region);
        invalidate();
    }
}
