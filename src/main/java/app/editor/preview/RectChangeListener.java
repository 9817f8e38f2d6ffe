package app.editor.preview;

import android.graphics.RectF;
import android.view.View;

import app.timeline.RoiSetting;

/**
 * Applies the last rect from the zoom view as both begin and end ROI, so the framing stays fixed
 * over time.
 */
public class RectChangeListener implements RoiZoomController.ZoomCallback {

    public final PreviewController owner;
    public final View view;
    public final RectF initialRect;
    public RectF currentRect;

    public RectChangeListener(PreviewController owner, View view, RectF initialRect) {
        this.owner = owner;
        this.view = view;
        this.initialRect = initialRect;
        this.currentRect = initialRect;
    }

    /**
     * Intermediate drag updates are ignored; only onRectChanged applies a rect.
     */
    @Override
    public void onRectUpdating(RectF rect) {
    }

    @Override
    public void onRectChanged(RectF newRect) {
        // Stored before the null check, so a null rect is also what onRefresh redraws.
        currentRect = newRect;
        if (newRect != null) {
            final RoiSetting.FloatRect roi = new RoiSetting.FloatRect(newRect);
            // Type 2 is the same value KenBurnsController.updateParams uses.
            PreviewController.applyRoi(owner, view, new RoiSetting(2, roi, roi));
        } else {
            //
            // No rect provided, apply without an ROI setting.
            //
            PreviewController.applyRoi(owner, view, null);
        }
    }

    @Override
    public void onRefresh() {
        if (PreviewController.getRoiView(owner) != null) {
            PreviewController.getRoiView(owner).applyFrame(null, currentRect, true);
        }
    }
}
