/*
 * Layout listener that sizes a skin-smooth effect view from the clip fx dimension resources. It
 * shrinks the view when it would be taller than a set share of the anchor's height. Unlike a
 * replacement of the params, it edits the view's existing layout params in place. Sizes are
 * recomputed from the resources on each layout change.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;

public class SkinSmoothLayoutListener implements View.OnLayoutChangeListener {

    public final TLSkinSmoothEffectView effectView;
    public final View anchorView;
    public final float ratio;

    public SkinSmoothLayoutListener(TLSkinSmoothEffectView effectView, View anchorView, float ratio) {
        this.effectView = effectView;
        this.anchorView = anchorView;
        this.ratio = ratio;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width;
        int height;
        width = (int) effectView.getResources().getDimension(R.dimen.timeline_clip_fx_width);
        height = (int) effectView.getResources().getDimension(R.dimen.timeline_clip_fx_height);

        // Shrink to the given share of the anchor's height, keeping the aspect ratio.
        float anchorHeight = anchorView.getHeight();
        if (height > anchorHeight * ratio) {
            float oldHeight = height;
            height = (int) (anchorHeight * ratio);
            // Example: a 100x60 default with anchor height 80 and ratio 0.5 gives height 40 and
            // width 100*40/60 = 66 after truncation.
            width = (int) ((float) width * height / oldHeight);
        }

        ViewGroup.LayoutParams layoutParams = effectView.getLayoutParams();
        // Editing the existing params keeps the parent's margins and rules; a view with no params
        // is left unchanged.
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            effectView.setLayoutParams(layoutParams);
        }
    }
}
