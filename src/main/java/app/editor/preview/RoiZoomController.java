/*
 * Places a bitmap inside a pan-zoom widget laid over the movie view so a region of interest can be
 * picked, and converts between three coordinate spaces: normalized [0,1] frame coordinates, a
 * centred [-1,1] space, and movie-view pixels. showBitmap or showKeyFrames stores the bitmap size,
 * fit flag and callback, attaches a PanZoomListener and positions the content with applyFrame.
 * During gestures the listener calls back into computeZoomRect, fitRect and clampRect, and the
 * results go out through notifyPan and notifyZoom to the ZoomCallback. Aspect and scale come from
 * static values chosen by MovieView's square and portrait modes. reset undoes what showBitmap set
 * up.
 */
package app.editor.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.dialog.KenBurnsFragment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.PanZoomView;

public class RoiZoomController {
    /**
     * Width-over-height values for each layout mode, assigned in the static initializer and read
     * by getAspectRatio and getFitScale.
     */
    public static float defaultAspect;
    public static float defaultScale;
    public static float fullAspect;
    public static float fullScale;
    public static       float portraitAspect;
    public static float portraitDefault;
    public ZoomCallback     callback;
    public int bitmapHeight;
    /**
     * Both dimensions default to 1 when there is no bitmap, which keeps the bitmap width/height
     * ratio defined.
     */
    public int bitmapWidth;
    public boolean fitToBounds;
    public final ImageView      contentView;
    public final PanZoomView    panZoomView;
    /**
     * Only showKeyFrames fills these; updateFrame swaps the shown image between them.
     */
    public Bitmap         startBitmap;
    public Bitmap         endBitmap;
    public final MovieView      movieView;
    public PanZoomView.ActionListener panZoomListener;

    /**
     * The activity's layout must already hold both view ids, and the pan-zoom widget's content
     * view is cast to ImageView.
     */
    public RoiZoomController(Activity activity) {
        this.bitmapWidth = 1;
        this.bitmapHeight = 1;
        this.callback = null;
        this.fitToBounds = true;
        this.panZoomListener = new PanZoomListener(this);
        this.panZoomView = (PanZoomView)activity.findViewById(R.id.pan_zoom_video_roi_view);
        this.contentView = (ImageView)this.panZoomView.getContentView();
        this.movieView = (MovieView)activity.findViewById(R.id.movie_view);
    }

    public static MovieView getMovieView(RoiZoomController controller) {
        return controller.movieView;
    }

    public static float getScale(RoiZoomController controller) {
        return controller.getFitScale();
    }

    public static ZoomCallback getCallback(RoiZoomController controller) {
        return controller.callback;
    }

    public static boolean isFitToBounds(RoiZoomController controller) {
        return controller.fitToBounds;
    }

    public static int getBitmapWidth(RoiZoomController controller) {
        return controller.bitmapWidth;
    }

    public static int getBitmapHeight(RoiZoomController controller) {
        return controller.bitmapHeight;
    }

    public static float getAspect(RoiZoomController controller) {
        return controller.getAspectRatio();
    }

    public static void dispatchPan(RoiZoomController controller, RectF rect) {
        controller.notifyPan(rect);
    }

    public static void dispatchZoom(RoiZoomController controller, RectF rect) {
        controller.notifyZoom(rect);
    }

    public static RectF fitRect(PointF pivot, RectF rect, RectF screen, float aspect, float scale, boolean keepNoTransWhenFit) {
        return computeFitRect(pivot, rect, screen, aspect, scale, keepNoTransWhenFit);
    }

    // Keeps the whole screen when the rect fits, else stretches the rect to the given aspect.
    public static RectF computeFitRect(PointF pivot, RectF rect, RectF screen, float aspect, float scale, boolean keepNoTransWhenFit) {
        float width = screen.width();
        float height = screen.height();
        RectF fitted;
        // It is enough for the rect to fit in one dimension for the whole screen to be returned.
        if ((rect.width() <= width || rect.height() <= height) && keepNoTransWhenFit) {
            fitted = new RectF(screen);
        } else {
            fitted = new RectF(rect);
            if (fitted.height() > 0.0F && height > 0.0F) {
                fitted = zoomAspectRect(pivot, fitted, fitted.width() / fitted.height(), aspect);
            }
        }

        return fitted;
    }

    /**
     * Grows one axis about the pivot (or about the centre when the pivot is null) until
     * width/height reaches targetAspect, so the result is never smaller. For example, a 100x100
     * rect with target 2 scales x by 2 to 200x100, and a 200x100 rect with target 1 scales y by 2
     * to 200x200.
     */
    public static RectF zoomAspectRect(PointF pivot, RectF rect, float currentAspect, float targetAspect) {
        RectF result = new RectF(rect);
        if (pivot == null) {
            pivot = new PointF(rect.centerX(), rect.centerY());
        }

        Matrix matrix = new Matrix();
        if (currentAspect < targetAspect) {
            matrix.postScale(targetAspect / currentAspect, 1.0F, pivot.x, pivot.y);
        } else {
            matrix.postScale(1.0F, currentAspect / targetAspect, pivot.x, pivot.y);
        }

        matrix.mapRect(result);
        return result;
    }

    /**
     * Shrinks one axis about the centre by the ratio of the two aspects. For example, a 200x100
     * rect with current 2 and target 1 scales y by 0.5 to 200x50. computeZoomRectClamped passes
     * the bitmap aspect as current to estimate where the image content sits.
     */
    public static RectF scaleAspectRect(RectF rect, float currentAspect, float targetAspect) {
        RectF result = new RectF(rect);
        Matrix matrix = new Matrix();
        if (currentAspect < targetAspect) {
            matrix.postScale(currentAspect / targetAspect, 1.0F, rect.centerX(), rect.centerY());
        } else {
            matrix.postScale(1.0F, targetAspect / currentAspect, rect.centerX(), rect.centerY());
        }
        matrix.mapRect(result);
        return result;
    }

    // Maps a point given in [0, 1] frame coordinates onto the screen.
    public static PointF mapPoint(PointF point, RectF frame, RectF screen) {
        if (point == null) {
            return null;
        } else {
            PointF normalized = new PointF();
            normalized.set(point);
            RectF normalizedFrame = new RectF(frame);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-0.5F, -0.5F);
            matrix.postScale(2.0F, 2.0F);
            float[] coords = new float[]{normalized.x, normalized.y};
            matrix.mapPoints(coords);
            normalized.x = coords[0];
            normalized.y = coords[1];
            matrix.mapRect(normalizedFrame);
            float scaleX;
            if (normalizedFrame.width() > 0.0F) {
                scaleX = screen.width() / normalizedFrame.width();
            } else {
                scaleX = screen.width();
            }

            float scaleY;
            if (normalizedFrame.height() > 0.0F) {
                scaleY = screen.height() / normalizedFrame.height();
            } else {
                scaleY = screen.width();
            }

            PointF mapped = new PointF();
            mapped.x = screen.left + (normalized.x - normalizedFrame.left) * scaleX;
            mapped.y = screen.top + (normalized.y - normalizedFrame.top) * scaleY;
            return mapped;
        }
    }

    public static RectF computeZoomRectClamped(PointF pivot, RectF rect, RectF screen, float bitmapWidth, float bitmapHeight, float aspect, float scale, float minZoom, float maxZoom, boolean keepNoTransWhenFit) {
        // Pan window size (Max zoom out image rect).
        float width = screen.width();
        float height = screen.height();
        // Unless the rect exceeds the screen in both dimensions, or keepNoTransWhenFit is false,
        // the full screen is returned below.
        if (!(rect.width() <= width) && !(rect.height() <= height) || !keepNoTransWhenFit) {
            // Shrink to max zoom if larger.
            RectF scaledRect = new RectF(rect);
            float rectWidth = rect.width();
            float maxWidth = width * maxZoom;
            // Uniform scaling about the pivot keeps the rect's shape. For example, on a 1000x500
            // screen with maxZoom 4 the limits are 4000x2000; an 8000x2000 rect gets min(0.5, 1) =
            // 0.5 and becomes 4000x1000.
            if (rectWidth > maxWidth || rect.height() > height * maxZoom) {
                float max = Math.min(maxWidth / rect.width(), maxZoom * height / rect.height());
                Matrix matrix = new Matrix();
                if (pivot != null) {
                    matrix.postScale(max, max, pivot.x, pivot.y);
                } else {
                    matrix.postScale(max, max);
                }
                matrix.mapRect(scaledRect);
            }

            // Recheck if smaller than min zoom, if so, change to min zoom.
            RectF clippedRect = new RectF(scaledRect);
            float scaledWidth = scaledRect.width();
            float minWidth = width * minZoom;
            // With minZoom 0.25 on a 1000x500 screen the floor is 250x125; a 200x200 rect gets
            // max(1.25, 0.625) = 1.25 and becomes 250x250. With keepNoTransWhenFit on, this step
            // is reached only by rects already larger than the screen.
            if (scaledWidth < minWidth || scaledRect.height() < height * minZoom) {
                float min = Math.max(minWidth / scaledRect.width(), minZoom * height / scaledRect.height());
                Matrix matrix = new Matrix();
                if (pivot != null) {
                    matrix.postScale(min, min, pivot.x, pivot.y);
                } else {
                    matrix.postScale(min, min);
                }
                matrix.mapRect(clippedRect);
            }

            if (clippedRect.height() > 0.0F && height > 0.0F) {
                clippedRect = zoomAspectRect(pivot, clippedRect, clippedRect.width() / clippedRect.height(), aspect);
            }

            // Bounds of the image content inside the rect, used for alignment.
            RectF boundsRect;
            // boundsRect estimates where the bitmap's own content lies inside clippedRect when the
            // bitmap aspect differs from the target aspect; the edge checks below use it.
            if (bitmapHeight > 0.0F && clippedRect.height() > 0.0F) {
                clippedRect.width();
                clippedRect.height();
                boundsRect = scaleAspectRect(clippedRect, bitmapWidth / bitmapHeight, aspect);
            } else {
                boundsRect = clippedRect;
            }

            // Compute rect center alignment.
            Matrix matrix = new Matrix();
            // On each axis, content smaller than the screen is centred by clippedRect's centre,
            // which assumes the screen starts at 0. Otherwise a gap at the left or top edge is
            // closed first, and then a gap at the right or bottom edge, so the content covers that
            // edge of the screen.
            if (keepNoTransWhenFit) {
                if (width > boundsRect.width()) {
                    matrix.postTranslate(width / 2.0F - clippedRect.centerX(), 0.0F);
                } else if (boundsRect.left > screen.left) {
                    matrix.postTranslate(screen.left - boundsRect.left, 0.0F);
                } else if (boundsRect.right < screen.right) {
                    matrix.postTranslate(screen.right - boundsRect.right, 0.0F);
                }

                if (height > boundsRect.height()) {
                    matrix.postTranslate(0.0F, height / 2.0F - clippedRect.centerY());
                } else if (boundsRect.top > screen.top) {
                    matrix.postTranslate(0.0F, screen.top - boundsRect.top);
                } else if (boundsRect.bottom < screen.bottom) {
                    matrix.postTranslate(0.0F, screen.bottom - boundsRect.bottom);
                }
            } else if (!RectF.intersects(clippedRect, screen)) {
                // Bring a rect that left the screen back to its edge.
                if (clippedRect.left > screen.right) {
                    matrix.postTranslate(screen.right - clippedRect.left, 0.0F);
                } else if (clippedRect.right < screen.left) {
                    matrix.postTranslate(screen.left - clippedRect.right, 0.0F);
                }

                if (clippedRect.top > screen.bottom) {
                    matrix.postTranslate(0.0F, screen.bottom - clippedRect.top);
                } else if (clippedRect.bottom < screen.top) {
                    matrix.postTranslate(0.0F, screen.top - clippedRect.bottom);
                }
            }

            matrix.mapRect(clippedRect);
            return clippedRect;
        }

        return new RectF(screen);
    }

    public static RectF clampRect(RectF recalcRect, RectF currentRect, boolean keepNoTransWhenFit) {
        return toNormalizedRect(recalcRect, currentRect, keepNoTransWhenFit);
    }

    /**
     * Expresses the screen (frameRect) in the coordinates of the content rect (defaultRect), first
     * as [-1,1] and then as [0,1]. For example, content 0,0,2000,1000 and screen 0,0,1000,500 give
     * left -1 and right 0 in the first space, then 0..0.5 on both axes: the visible quarter of the
     * image.
     */
    public static RectF toNormalizedRect(RectF defaultRect, RectF frameRect, boolean keepNoTransWhenFit) {
        // Check if is fit to center.
        if ((defaultRect.width() <= frameRect.width() || defaultRect.height() <= frameRect.height()) && keepNoTransWhenFit)
        {
            return null;
        }

        // Map [-1, 1], [-1, 1] img rect base on this view.
        RectF imgRect = new RectF(-1.0F, -1.0F, 1.0F, 1.0F);
        RectF retRect = new RectF();
        retRect.left = imgRect.left + imgRect.width() * (frameRect.left - defaultRect.left) / defaultRect.width();
        retRect.top = imgRect.top + imgRect.height() * (frameRect.top - defaultRect.top) / defaultRect.height();
        retRect.right = imgRect.left + imgRect.width() * (frameRect.right - defaultRect.left) / defaultRect.width();
        retRect.bottom = imgRect.top + imgRect.height() * (frameRect.bottom - defaultRect.top) / defaultRect.height();

        // Map [0,0]-[1,1] export img rect base on this view.
        Matrix matrix = new Matrix();
        matrix.postScale(0.5F, 0.5F);
        matrix.postTranslate(0.5F, 0.5F);
        matrix.mapRect(retRect);
        return retRect;
    }

    /**
     * Inverse of toNormalizedRect: it gives the pixel rect the whole content must take so that a
     * [0,1] ROI fills the screen. For example, ROI 0,0,0.5,0.5 becomes -1..0 on each axis; on a
     * 1000x500 screen scaleX is 1000 and scaleY is 500, giving 0,0,2000,1000. A null ROI returns
     * the screen itself.
     */
    public static RectF mapRectFromBounds(RectF newRect, RectF screen) {
        if (newRect == null) {
            return screen;
        } else {
            // Map frame into normalized rect [-1, 1], [-1, 1].
            RectF currentRect = new RectF(newRect);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-0.5F, -0.5F);
            matrix.postScale(2.0F, 2.0F);
            matrix.mapRect(currentRect);

            RectF normalizedRect = new RectF(-1.0F, -1.0F, 1.0F, 1.0F);

            float scaleX;
            if (currentRect.width() > 0.0F) {
                scaleX = screen.width() / currentRect.width();
            } else {
                scaleX = screen.width();
            }

            float scaleY;
            if (currentRect.height() > 0.0F) {
                scaleY = screen.height() / currentRect.height();
            } else {
                scaleY = screen.width();
            }

            float left_base = screen.left;
            float left_normalized = normalizedRect.left;
            float left_intermediate = currentRect.left;
            float top_base = screen.top;
            float top_normalized = normalizedRect.top;
            float top_intermediate = currentRect.top;

            float right_result = left_base + (normalizedRect.right - left_intermediate) * scaleX;
            float bottom_result = top_base + (normalizedRect.bottom - top_intermediate) * scaleY;
            return new RectF(left_base + (left_normalized - left_intermediate) * scaleX, top_base + (top_normalized - top_intermediate) * scaleY, right_result, bottom_result);
        }
    }

    public final Rect toViewRect(RectF rect_scaled) {
        RectF rect = mapRectFromBounds(rect_scaled, new RectF(0.0F, 0.0F, this.movieView.getWidth(), this.movieView.getHeight()));
        if (rect.height() > 0.0F) {
            // The stretch is towards getFitScale's value, which in the landscape and portrait
            // modes equals the corresponding aspect.
            rect = zoomAspectRect(null, rect, rect.width() / rect.height(), this.getFitScale());
        }

        Rect intRect = new Rect();
        rect.round(intRect);
        return intRect;
    }

    //--------------------------------------------------------------------------

    public int getViewWidth() {
        // Returns 0 when no movie view was found.
        ViewGroup view = this.movieView;
        return view == null ? 0 : view.getWidth();
    }

    public int getViewHeight() {
        ViewGroup view = this.movieView;
        return view == null ? 0 : view.getHeight();
    }

    public final PointF toFramePoint(PointF point, RectF frame) {
        return mapPoint(point, frame, new RectF(0.0F, 0.0F, this.movieView.getWidth(), this.movieView.getHeight()));
    }

    public RectF updateFrame(PointF point, RectF frame, boolean fitToBounds, KenBurnsFragment.KeyFrameType type) {
        // The start bitmap is shown only for KEY_FRAME_START_TIME; every other type shows the end
        // bitmap.
        this.contentView.setImageBitmap((Bitmap)(KenBurnsFragment.KeyFrameType.KEY_FRAME_START_TIME == type ? this.startBitmap : this.endBitmap));
        return this.applyFrame(point, frame, fitToBounds);
    }

    /**
     * The fitToBounds parameter chooses the branch, while the field of the same name is what is
     * passed on as keepNoTransWhenFit. In the fit branch the return value is the normalized ROI of
     * the clamped layout, which is null when the content fits. Otherwise rect_scaled comes back
     * unchanged.
     */
    public RectF applyFrame(PointF pivot_Scaled, RectF rect_scaled, boolean fitToBounds) {
        RectF result = rect_scaled;
        RectF default_rect;
        default_rect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        if (rect_scaled != null) {
            default_rect = rect_scaled;
        }

        if (this.panZoomView == null) {
            return default_rect;
        }
        Rect moveToRect = null;
        // Scale and translate to center ROI rect.
        if (fitToBounds) {
            PointF original_pointF = toFramePoint(pivot_Scaled, rect_scaled);
            Rect roiRect = toViewRect(rect_scaled);
            RectF screen = new RectF(0.0F, 0.0F, this.movieView.getWidth(), this.movieView.getHeight());
            // The ROI goes to the content's pixel rect, is clamped and aligned, and is then
            // converted back to a normalized ROI, so the returned rect matches the layout that is
            // applied.
            RectF zoom_out_screen = computeZoomRectClamped(
                    original_pointF,
                    new RectF(roiRect),
                    screen,
                    this.bitmapWidth,
                    this.bitmapHeight,
                    this.getAspectRatio(),
                    this.getFitScale(),
                    this.getMinZoom(),
                    this.getMaxZoom(),
                    this.fitToBounds
                    );
            result = toNormalizedRect(zoom_out_screen, screen, this.fitToBounds);
            moveToRect = new Rect();
            zoom_out_screen.round(moveToRect);
        }
        else {
            moveToRect = this.toViewRect(rect_scaled);
        }

        // The widget always receives an integer layout, even when the returned ROI is null.
        this.panZoomView.setContentLayout(moveToRect.left, moveToRect.top, moveToRect.width(), moveToRect.height());
        return result;
    }

    /**
     * Zoom limits are per-side multiples of the screen size, used by computeZoomRectClamped: 4x
     * the screen at most and a quarter of it at least.
     */
    public float getMaxZoom() {
        return 4.0f;
    }

    public float getMinZoom() {
        return 0.25f;
    }

    public static RectF computeZoomRect(PointF pivot_Scaled, RectF argmt_rect, RectF param_screen, float max_width, float max_height, float aspect, float scale, float param_minZoom, float param_maxZoom, boolean keepNoTransWhenFit) {
        return computeZoomRectClamped(pivot_Scaled, argmt_rect,  param_screen,  max_width,  max_height,  aspect,  scale, param_minZoom,  param_maxZoom,  keepNoTransWhenFit);
    }

    //--------------------------------------------------------------------------
    public void reset() {
        // Restores the constructor defaults. Clearing the listener stops gesture callbacks, and
        // clearing the callback silences notifyPan and notifyZoom.
        this.panZoomView.setVisibility(View.GONE);
        this.contentView.setImageDrawable(null);
        this.panZoomView.setOnActionListener(null);
        this.bitmapWidth = 1;
        this.bitmapHeight = 1;
        this.fitToBounds = true;
        this.callback = null;
    }

    public void showBitmap(Bitmap bitmap, RectF rectF, boolean fitToBounds, ZoomCallback callback) {
        // A null bitmap leaves 1x1 dimensions. Layout then always takes the fit branch of
        // applyFrame with no pivot.
        this.bitmapWidth = (bitmap != null) ? bitmap.getWidth() : 1;
        this.bitmapHeight = (bitmap != null) ? bitmap.getHeight() : 1;
        this.fitToBounds = fitToBounds;
        this.callback = callback;

        this.panZoomView.setVisibility(View.VISIBLE);
        this.panZoomView.setOnActionListener(this.panZoomListener);

        this.contentView.setImageBitmap(bitmap);
        this.applyFrame((PointF)null, rectF, true);
    }

    public void showKeyFrames(Bitmap startBitmap, Bitmap endBitmap, RectF rectF, boolean fitToBounds, ZoomCallback callback) {
        this.bitmapWidth = (startBitmap != null) ? startBitmap.getWidth() : 1;
        // Bitmap dimensions come from the start bitmap only. Both bitmaps are stored after
        // applyFrame, so updateFrame can swap images only after this call.
        this.bitmapHeight = (startBitmap != null) ? startBitmap.getHeight() : 1;
        this.fitToBounds = fitToBounds;
        this.callback = callback;
        this.panZoomView.setVisibility(View.VISIBLE);
        this.panZoomView.setOnActionListener(this.panZoomListener);
        this.contentView.setImageBitmap(startBitmap);
        this.applyFrame((PointF)null, rectF, true);
        this.startBitmap = startBitmap;
        this.endBitmap = endBitmap;
    }

    public final float getAspectRatio() {
        if (MovieView.isSquare()) {
            // Square mode returns the full scale value, which is 1.
            return fullScale;
        } else {
            return MovieView.isPortrait() ? portraitAspect : fullAspect;
        }
    }
    public final float getFitScale() {
        if (MovieView.isSquare()) {
            return defaultScale;
        } else {
            return MovieView.isPortrait() ? portraitDefault : defaultAspect;
        }
    }
    public final void notifyPan(RectF rect) {
        // The callback is null before any show call and after reset, and then the rect is dropped.
        if (this.callback != null) {
            this.callback.onPan(rect);
        }
    }
    public final void notifyZoom(RectF rect) {
        if (this.callback != null) {
            this.callback.onZoom(rect);
        }
    }

    static {
        // The landscape default and full values are equal, as are the two portrait values; square
        // mode uses 1.
        defaultAspect = 1.7777778F;
        fullAspect = 1.7777778F;

        portraitDefault = 0.5625F;
        portraitAspect = 0.5625F;

        defaultScale = 1.0F;
        fullScale = 1.0F;
    }

    public interface ZoomCallback {
        void onLayout();
        /**
         * onPan and onZoom receive a normalized [0,1] rect, or null when the content fits the
         * screen under fit-to-bounds.
         */
        void onPan(RectF rect);
        void onZoom(RectF rect);
    }
}
