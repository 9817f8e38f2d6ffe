/*
 * Uploads each delivered bitmap into an FBO-backed texture, then tells every resource listener
 * registered on the owning CutLoader that this cut's texture is ready. The upload and the
 * notifications both run while holding the monitor of the owner's listener list, so any other code
 * that locks that list waits until the notification loop ends.
 */
package app.media.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import glfx.param.FboTexture;
import app.media.Cut;
import app.slots.FrameCallback;

import java.util.List;

public class BitmapUpdateListener implements FrameCallback {

    public final CutLoader owner;
    public final FboTexture renderTarget;
    public final Cut source;

    public BitmapUpdateListener(CutLoader owner, FboTexture renderTarget, Cut source) {
        this.owner = owner;
        this.renderTarget = renderTarget;
        this.source = source;
    }

    @Override
    public void onFrame(Bitmap bitmap, int rotation, int samplingFrequency) {
        // Guards the listener list while the texture is updated and the listeners are notified.
        synchronized (CutLoader.getListeners(owner)) {
            List<CutLoader.ResourceListener> currentListeners = CutLoader.getListeners(owner);
            // A null bitmap returns before the texture is touched, so no listener hears about that
            // frame.
            if (bitmap == null) {
                return;
            }
            // The two int arguments serve as both the texture size and the display size, and the
            // crop rect spans the whole texture, 0..1 on each axis.
            renderTarget.setTextureSize(rotation, samplingFrequency, rotation, samplingFrequency,
                    new RectF(0f, 0f, 1f, 1f));
            try {
                renderTarget.setPixelDataFromBitmap(bitmap);
            } catch (Throwable e) {
                Log.e(CutLoader.getTag(), "Exception for updateContent " + e.getMessage(), e);
            }
            for (CutLoader.ResourceListener currentListener : currentListeners) {
                currentListener.onCutReady(source, renderTarget);
            }
        }
    }
}
