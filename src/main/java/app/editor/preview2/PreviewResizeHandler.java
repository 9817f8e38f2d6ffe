/*
 * Turns drag, corner-drag and pinch gestures on the picture-in-picture frame in the preview into a
 * target frame rectangle, and commits the frame through PipController. On each gesture update,
 * adjustTransform picks a target with the geometry helpers. A pure move is clamped so part of the
 * frame stays on screen. A corner drag is fitted to the clip's aspect ratio and recentred on the
 * base rectangle. A pinch that grows or shrinks both sides is rebuilt around that centre. Live
 * changes are committed only while the preview task is on top, while finished gestures are always
 * committed.
 */
package app.editor.preview2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.ResizableView;

import app.diagnostics.Size;

import java.util.EnumSet;

public class PreviewResizeHandler implements ResizableView.OnActionListener {
    /**
     * Controller whose movie container, clip, pip size and refresh flag are read and set through
     * its static accessors.
     */
    public final PipController presenter;

    public PreviewResizeHandler(PipController pipController) {
        presenter = pipController;
    }

    // Keeps at least 32px of the frame inside the movie container
    public final Rect clampToBounds(Rect rect) {
        // Works on a copy and only shifts it, never resizes it. For example, with a 1000px-wide
        // container and left -300, right 10, the right edge is at most 32, so it becomes 32 and
        // left becomes -278, keeping the 310px width.
        Rect clamped = new Rect(rect);
        int width = PipController.getMovieContainer(presenter).getWidth() - 32;
        int height = PipController.getMovieContainer(presenter).getHeight() - 32;
        int right = clamped.right;
        if (right <= 32) {
            clamped.right = 32;
            clamped.left += 32 - right;
        } else {
            int left = clamped.left;
            // The far edges are limited to the container size minus 32, so the left or top edge
            // may not pass that point.
            if (left >= width) {
                clamped.right -= left - width;
                clamped.left = width;
            }
        }
        int bottom = clamped.bottom;
        if (bottom <= 32) {
            clamped.bottom = 32;
            clamped.top += 32 - bottom;
        } else {
            int top = clamped.top;
            if (top >= height) {
                clamped.bottom -= top - height;
                clamped.top = height;
            }
        }
        return clamped;
    }

    /**
     * Builds a rect of exactly sz centred on center, with left and top truncated by the int cast.
     * With center (100, 50) and size 61x40 the result is (69, 30, 130, 70).
     */
    public final Rect centeredRect(PointF center, Size sz) {
        int width = sz.width;
        int left = (int) (center.x - (sz.width * 0.5d));
        int height = sz.height;
        int top = (int) (center.y - (sz.height * 0.5d));
        return new Rect(left, top, width + left, height + top);
    }

    /**
     * Gives the target size for a corner drag. It starts from the frame size and adds how far the
     * frame has slid past the 32px margin on each axis. If the clip is not enabled, one side is
     * then grown to match the aspect ratio.
     */
    public final Size computeFitSize(Rect frame) {
        int width = frame.width();
        int height = frame.height();
        int width2 = PipController.getMovieContainer(presenter).getWidth() - 32;
        int height2 = PipController.getMovieContainer(presenter).getHeight() - 32;
        if (frame.left > width2) {
            width += frame.left - width2;
        } else if (frame.right < 32) {
            width += 32 - frame.right;
        }
        if (frame.top > height2) {
            height += frame.top - height2;
        } else if (frame.bottom < 32) {
            height += 32 - frame.bottom;
        }
        // A negative size falls back to 32, while a zero size stays zero and skips the aspect fit
        // below.
        if (width < 0) {
            width = 32;
        }
        if (height < 0) {
            height = 32;
        }
        if (width != 0 && height != 0 && !PipController.getClip(presenter).isEnabled()) {
            double aspectRatio;
            // Clips that are neither picture nor video use 16:9, while pictures and videos use the
            // pip size's ratio.
            if (!PipController.getClip(presenter).isPicture() && !PipController.getClip(presenter).isVideo()) {
                aspectRatio = 1.7777777777777777d;
            } else {
                aspectRatio = PipController.getPipSize(presenter).getAspectRatio();
            }
            // Only one side ever grows, so the result covers the input. A 160x160 frame at 16:9
            // gives fitWidth 284, so 284x160, while 400x100 gives fitWidth 177, so its height
            // becomes 225.
            int fitWidth = (int) (height * aspectRatio);
            if (fitWidth > width) {
                width = fitWidth;
            } else {
                height = (int) (width / aspectRatio);
            }
        }
        return new Size(width, height);
    }

    /**
     * Returns a copy moved by half of any shortfall below 32 on each axis, with its size
     * unchanged. A 20px-wide frame moves 6px right.
     */
    public final Rect expandToMinSize(Rect frame) {
        Rect rect = new Rect(frame);
        if (rect.width() < 32) {
            rect.offset((32 - rect.width()) / 2, 0);
        }
        if (rect.height() < 32) {
            rect.offset(0, (32 - rect.height()) / 2);
        }
        return rect;
    }

    /**
     * Builds a rect of the frame's height centred on center. Its width comes from the frame when
     * the clip is enabled, and otherwise from the height times the pip aspect ratio. For a
     * 90px-high frame at 16:9 around (200, 100), the half width is 80, giving (120, 55, 280, 145)
     * after rounding.
     */
    public final Rect rectAroundPoint(PointF center, Rect frame) {
        float halfHeight = frame.height() * 0.5f;
        float halfWidth = PipController.getClip(presenter).isEnabled() ? frame.width() * 0.5f : (float) ((frame.height() * PipController.getPipSize(presenter).getAspectRatio()) * 0.5d);
        RectF rectF = new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    /**
     * Returns transformState unchanged when no touch is active. Otherwise it returns what
     * presenter.transformFrame builds from the chosen centre, target rect and rotation.
     */
    @Override
    public ResizableView.TransformState adjustTransform(View view, ResizableView.TouchState state, ResizableView.ControlPosition control, ResizableView.Bounds bounds, ResizableView.TransformState transformState) {
        Rect result;
        Rect limitRect = bounds.getRect();
        float boundsRotation = bounds.getBoundsRotation();
        Rect rect = transformState.getRect();
        float rotation = transformState.getRotation();
        if (state == ResizableView.TouchState.NONE) {
            return transformState;
        }
        PointF center = transformState.getCenter();
        if (limitRect == null) {
            result = rect;
        } else if (limitRect.width() == rect.width() && limitRect.height() == rect.height()) {
            if (!limitRect.equals(rect)) {
                PipController.setNeedsRefresh(presenter, true);
            }
            return presenter.transformFrame(transformState, center, rect, clampToBounds(rect), boundsRotation);
        } else {
            result = rect;
        }
        // Empty frames and a missing clip skip the resize logic and keep the existing limit.
        if (rect.isEmpty()) {
            return presenter.transformFrame(transformState, center, result, limitRect, boundsRotation);
        }
        if (PipController.getClip(presenter) == null) {
            return presenter.transformFrame(transformState, center, result, limitRect, boundsRotation);
        }
        // Corner drags and pinches are anchored on the base rectangle's centre, not the gesture's
        // own centre.
        PointF pointF = new PointF(bounds.getBaseRect().exactCenterX(), bounds.getBaseRect().exactCenterY());
        if (state == ResizableView.TouchState.PANNING && EnumSet.of(ResizableView.ControlPosition.CORNER_LEFT_TOP, ResizableView.ControlPosition.CORNER_RIGHT_TOP, ResizableView.ControlPosition.CORNER_RIGHT_BOTTOM, ResizableView.ControlPosition.CORNER_LEFT_BOTTOM).contains(control)) {
            Rect centeredRect = centeredRect(pointF, computeFitSize(expandToMinSize(result)));
            // Any change of target or rotation flags a refresh, and the gesture's rotation
            // replaces the bounds rotation.
            if (!centeredRect.equals(limitRect) || boundsRotation != rotation) {
                PipController.setNeedsRefresh(presenter, true);
            }
            return presenter.transformFrame(transformState, pointF, result, centeredRect, rotation);
        } else if (state != ResizableView.TouchState.ZOOMING || limitRect == null || (limitRect.width() <= result.width() || limitRect.height() <= result.height()) && (limitRect.width() >= result.width() || limitRect.height() >= result.height())) {
            return presenter.transformFrame(transformState, pointF, result, limitRect, boundsRotation);
        } else {
            // Reached only by a pinch that made both sides larger, or both smaller, than the
            // limit.
            PipController.setNeedsRefresh(presenter, true);
            Rect rectAroundPoint = rectAroundPoint(pointF, result);
            return presenter.transformFrame(transformState, pointF, result, rectAroundPoint, rotation);
        }
    }

    @Override
    public boolean allowsScale() {
        return false;
    }

    @Override
    public void onTransformChanged(ResizableView.TouchState touchState, ResizableView.ControlPosition controlPosition, ResizableView.Bounds bounds, ResizableView.TransformState transformState) {
        // Commits only while the activity is still available and the preview task is on top.
        EditorActivity editorActivity = PipController.getActivityRef(presenter).get();
        if (editorActivity != null && editorActivity.isPreviewTaskTop()) {
            PipController.commitFrameFor(presenter, transformState);
        }
    }

    @Override
    public void onTransformFinished(ResizableView.TouchState touchState, ResizableView.ControlPosition controlPosition, ResizableView.TransformState state) {
        PipController.commitFrameFor(presenter, state);
    }
}
