/*
 * Runnable that gives a bitmap to the adjust view's renderer as its background image; it asks for
 * no redraw, so the change appears on the next render.
 */
package app.effect.adjust;

import android.graphics.Bitmap;

import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

public class BitmapSetTask implements Runnable {
    public final EffectAdjustView view;
    public final Bitmap bitmap;

    public BitmapSetTask(EffectAdjustView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        EffectAdjustView.getRenderer(view).setBackgroundBitmap(bitmap);
    }
}
