/*
 * One-shot global-layout listener, counterpart of FitBitmapLayoutListener, that makes the effect
 * adjust view fill its RelativeLayout parent and clears the parent's background, then removes
 * itself.
 */
package app.editor.preview2;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final PreviewRenderCallback holder;

    public ViewLayoutListener(PreviewRenderCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        if (EffectAdjustPanel.getAdjustView(holder.holder).getParent() instanceof RelativeLayout) {
            RelativeLayout parentLayout = (RelativeLayout) EffectAdjustPanel.getAdjustView(holder.holder).getParent();
            // Color value 0 is fully transparent, replacing the black that FitBitmapLayoutListener
            // paints.
            parentLayout.setBackgroundColor(0);
            ViewGroup.LayoutParams params = EffectAdjustPanel.getAdjustView(holder.holder).getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            EffectAdjustPanel.getAdjustView(holder.holder).setLayoutParams(params);
        }
        // Removed even when the parent is not a RelativeLayout, so it runs only once per
        // registration.
        EffectAdjustPanel.getAdjustView(holder.holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
