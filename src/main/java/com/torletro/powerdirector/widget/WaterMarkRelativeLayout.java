/*
 * Places a watermark image inside a relative layout: when inflation finishes it picks the drawable
 * by a name from remote config, and whenever the layout bounds change it recomputes the image's
 * size and margins. Size and position come from a ProUtil.WaterMarkSpec chosen by MovieView's
 * square, portrait or landscape state, scaled to the layout and moved up by half of any height the
 * video frame leaves unused. clampMargins and setWatermarkMargins later adjust the same layout
 * params and post a runnable built on this layout.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.RemoteConfigHelper;
import app.iap.ProUtil;
import app.iap.TextFitUtil;
import app.ui.dialog.LayoutRequestRunnable;
import app.ui.dialog.LayoutRequestRunnable2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class WaterMarkRelativeLayout extends RelativeLayout {
    public ImageView watermarkImage;

    public WaterMarkRelativeLayout(Context context) {
        super(context);
    }

    public WaterMarkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static ImageView getWatermarkImage(WaterMarkRelativeLayout layout) {
        return layout.watermarkImage;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        watermarkImage = (ImageView) findViewById(R.id.water_mark_image);
        // An absent or empty config value falls back to the built-in name, so a drawable name is
        // always looked up.
        String fileName = RemoteConfigHelper.getString2("water_mark_img");
        if (fileName == null || fileName.isEmpty()) {
            fileName = "ic_water_mark_hd";
        }
        int drawable = TextFitUtil.getDrawableResId(fileName);
        watermarkImage.setImageDrawable(App.getAppContext().getResources().getDrawable(drawable));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only bound changes trigger repositioning, so later layouts at the same size keep margins
        // set through setWatermarkMargins.
        if (changed) {
            layoutWatermark(l, t, r, b);
        }
    }

    public void setWatermarkMargins(int rightPx, int bottomPx) {
        MarginLayoutParams p = (MarginLayoutParams) watermarkImage.getLayoutParams();
        p.rightMargin = rightPx;
        p.bottomMargin = bottomPx;
        // The params object is edited in place, and the follow-up is posted instead of run inside
        // this call.
        post(new LayoutRequestRunnable2(this));
    }

    /**
     * Returns the current right and bottom margins, or those margins reduced by the spec's logo
     * ratios times layoutWidth and layoutHeight when the reduced pair stays inside this view.
     * Example: right margin 300, layoutWidth 1000 and width ratio 0.1 give marginX 100 and a new
     * right margin of 200, applied only if 200 is at most getWidth() minus the scaled logo width
     * minus 1; otherwise nothing changes.
     */
    public int[] clampMargins(int layoutWidth, int layoutHeight, int watermarkWidth, int watermarkHeight) {
        int[] margins = {0, 0};
        ViewGroup.LayoutParams p = watermarkImage.getLayoutParams();
        MarginLayoutParams marginParams = (MarginLayoutParams) p;
        margins[0] = marginParams.rightMargin;
        margins[1] = marginParams.bottomMargin;
        // In the layout editor the stored margins are returned before MovieView or ProUtil is
        // consulted.
        if (isInEditMode()) {
            return margins;
        }

        if (p instanceof MarginLayoutParams) {
            ProUtil.WaterMarkSpec watermarkSpec;
            if (MovieView.isSquare()) {
                watermarkSpec = ProUtil.WaterMarkSpec.SQUARE_A;
            } else if (MovieView.isPortrait()) {
                watermarkSpec = ProUtil.WaterMarkSpec.PORTRAIT_A;
            } else {
                watermarkSpec = ProUtil.WaterMarkSpec.LANDSCAPE_A;
            }
            int marginX = Math.round(layoutWidth * watermarkSpec.getLogoWidthRatio());
            int marginY = Math.round(layoutHeight * watermarkSpec.getLogoHeightRatio());
            int logoWidth = Math.round(watermarkWidth * watermarkSpec.getLogoWidthRatio());
            int logoHeight = Math.round(watermarkHeight * watermarkSpec.getLogoHeightRatio());
            int newRightMargin = marginParams.rightMargin - marginX;
            int newBottomMargin = marginParams.bottomMargin - marginY;
            int rightBound = getWidth() - logoWidth - 1;
            int bottomBound = getHeight() - logoHeight - 1;
            if (newRightMargin >= 0 && newRightMargin <= rightBound &&
                    newBottomMargin >= 0 && newBottomMargin <= bottomBound) {
                margins[0] = marginParams.rightMargin - marginX;
                margins[1] = marginParams.bottomMargin - marginY;
                setWatermarkMargins(margins[0], margins[1]);
            }
        }
        return margins;
    }

    public final void layoutWatermark(int l, int t, int r, int b) {
        if (isInEditMode()) {
            return;
        }

        int width = r - l;
        int height = b - t;
        // Height-to-width ratio of the video frame
        float videoRatio = MovieView.isSquare() ? 1.0F : MovieView.isPortrait() ? 1.7692853F : 0.5652F;
        // Example: width 1000 and height 800 in landscape give a frame height of 565 and
        // offsetMargin (800 - 565) / 2 = 117, the gap below a centered frame; a frame taller than
        // the layout gives 0.
        int videoHeightOffset = (int) (videoRatio * width);
        int offsetMargin = (height - videoHeightOffset) > 0 ? (height - videoHeightOffset) / 2 : 0;
        ProUtil.WaterMarkSpec watermarkSpec;
        if (MovieView.isSquare()) {
            watermarkSpec = ProUtil.WaterMarkSpec.SQUARE_A;
        } else if (MovieView.isPortrait()) {
            watermarkSpec = ProUtil.WaterMarkSpec.PORTRAIT_A;
        } else {
            watermarkSpec = ProUtil.WaterMarkSpec.LANDSCAPE_A;
        }
        int logoWidth = Math.round(watermarkSpec.getLogoWidthRatio() * width);
        int logoHeight = Math.round(watermarkSpec.getLogoHeightRatio() * height);
        // The right margin puts the logo's center at getLogoLeftRatio of the width: its right edge
        // sits at that fraction of the width plus half the logo width.
        int marginX = (int) (width - watermarkSpec.getLogoLeftRatio() * width - (0.500f * logoWidth));
        // The bottom margin likewise centers the logo at getLogoTopRatio of the height, before
        // offsetMargin raises it into the video frame.
        int marginY = Math.round((height - watermarkSpec.getLogoTopRatio() * height - (0.500f * logoHeight)));

        ViewGroup.LayoutParams p = watermarkImage.getLayoutParams();
        if (p instanceof MarginLayoutParams) {
            MarginLayoutParams marginParams = (MarginLayoutParams) p;
            marginParams.width = logoWidth;
            marginParams.height = logoHeight;
            marginParams.rightMargin = marginX;
            marginParams.bottomMargin = marginY + offsetMargin;
            // Alpha is set again from ProUtil's configured value on every bounds change.
            watermarkImage.setAlpha(ProUtil.getAlphaConfig());
            post(new LayoutRequestRunnable(this));
        }
    }
}
