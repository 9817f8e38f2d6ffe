/*
 * Runnable that gives a bitmap to the adjust view's renderer as the frame image, then asks the
 * view to redraw so the new frame shows.
 */
package app.effect.adjust;

import android.graphics.Bitmap;

import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

public class BitmapApplyTask implements Runnable {
    public final EffectAdjustView view;
    public final Bitmap bitmap;

    public BitmapApplyTask(EffectAdjustView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        EffectAdjustView.getRenderer(view).setFrameBitmap(bitmap);
        view.requestRender();
    }
}
