/*
 * One-shot global-layout listener that sizes the effect adjust view to fit a bitmap inside its
 * RelativeLayout parent and paints the parent black behind the unused margins. It waits for a
 * layout pass so the parent's width and height are known, then removes itself.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FitBitmapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final PreviewRenderCallback holder;
    public final float aspectRatio;
    public final Bitmap bitmap;

    public FitBitmapLayoutListener(PreviewRenderCallback holder, float aspectRatio, Bitmap bitmap) {
        this.holder = holder;
        this.aspectRatio = aspectRatio;
        this.bitmap = bitmap;
    }

    @Override
    public void onGlobalLayout() {
        if (EffectAdjustPanel.getAdjustView(holder.holder).getParent() instanceof RelativeLayout) {
            RelativeLayout parentLayout = (RelativeLayout) EffectAdjustPanel.getAdjustView(holder.holder).getParent();
            parentLayout.setBackgroundColor(Color.BLACK);
            ViewGroup.LayoutParams params = EffectAdjustPanel.getAdjustView(holder.holder).getLayoutParams();
            float thumbnailRatio = (float) parentLayout.getWidth() / parentLayout.getHeight();
            // When the given ratio exceeds the parent's, the parent's width is matched and the
            // height scaled from the bitmap; for example, ratio 1.78 with a 1920x1080 bitmap in a
            // 1000x1000 parent gives 1000x562. Otherwise the parent's height is matched and the
            // width scaled.
            if (aspectRatio > thumbnailRatio) {
                params.width = parentLayout.getWidth();
                params.height = (int) ((float) bitmap.getHeight() * parentLayout.getWidth() / bitmap.getWidth());
            } else {
                params.width = (int) ((float) bitmap.getWidth() * parentLayout.getHeight() / bitmap.getHeight());
                params.height = parentLayout.getHeight();
            }
            EffectAdjustPanel.getAdjustView(holder.holder).setLayoutParams(params);
        }
        // Removed even when the parent is not a RelativeLayout, so the listener runs only once per
        // registration.
        EffectAdjustPanel.getAdjustView(holder.holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
