/*
 * Layout listener that sizes an fx effect view from the clip fx dimension resources. It shrinks
 * the view when it would be taller than a set share of the anchor view's height. On each layout
 * change it recomputes both sizes from the resources and installs fresh RelativeLayout parameters.
 * Because the sizes come from resources each time, earlier shrinking never accumulates.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TLFxEffectView;

public class FxEffectLayoutListener implements View.OnLayoutChangeListener {

    public final TLFxEffectView effectView;
    public final View anchorView;
    public final float ratio;



    public FxEffectLayoutListener(TLFxEffectView effectView, View anchorView, float ratio) {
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
            // Example: a 120x80 default with anchor height 100 and ratio 0.5 gives height 50 and
            // width 120*50/80 = 75.
            width = (int) ((float) width * height / oldHeight);
        }
        // Building new parameters drops any margins or rules the view had before.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        effectView.setLayoutParams(layoutParams);
    }
}
