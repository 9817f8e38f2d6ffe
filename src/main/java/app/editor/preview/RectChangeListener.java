/*
 * Zoom callback for a preview item's ROI view. Each pan result is stored and sent to
 * PreviewController as a fixed ROI, with the same begin and end rect. onLayout reapplies the last
 * stored rect after the view is laid out again.
 */
package app.editor.preview;

import android.graphics.RectF;
import android.view.View;

import app.timeline.RoiSetting;

public class RectChangeListener implements RoiZoomController.ZoomCallback {

    public final PreviewController owner;
    public final View view;
    public final RectF initialRect;
    public RectF currentRect;

    public RectChangeListener(PreviewController owner, View view, RectF initialRect) {
        this.owner = owner;
        this.view = view;
        this.initialRect = initialRect;
        // Starts equal to initialRect, so an onLayout before any pan restores the initial rect.
        this.currentRect = initialRect;
    }

    /**
     * Intermediate drag updates are ignored; only onPan applies a rect.
     */
    @Override
    public void onZoom(RectF rect) {
    }

    @Override
    public void onPan(RectF newRect) {
        // Stored before the null check, so a later onLayout reapplies exactly the last reported
        // value, null included.
        currentRect = newRect;
        if (newRect != null) {
            final RoiSetting.FloatRect roi = new RoiSetting.FloatRect(newRect);
            // Begin and end are the same rect; the 2 matches the value
            // KenBurnsController.updateParams uses.
            PreviewController.callUpdatePreviewItem(owner, view, new RoiSetting(2, roi, roi));
        } else {
            //
            // No rect provided, apply without an ROI setting.
            //
            PreviewController.callUpdatePreviewItem(owner, view, null);
        }
    }

    @Override
    public void onLayout() {
        if (PreviewController.getRoiView(owner) != null) {
            PreviewController.getRoiView(owner).applyFrame(null, currentRect, true);
        }
    }
}
