/*
 * Runs on the main thread to show a chroma key frame in the fragment's original preview view. It
 * then passes the frame's position and level to the fragment's touch binding.
 */
package app.effect.adjust;

import android.graphics.Bitmap;

public class AdjustPreviewTask implements Runnable {
    public final Bitmap bitmap;
    public final AdjustPreviewListener listener;
    public final int level;
    public final int position;

    public AdjustPreviewTask(AdjustPreviewListener adjustPreviewListener, Bitmap bitmap, int position, int level) {
        this.listener = adjustPreviewListener;
        this.bitmap = bitmap;
        this.position = position;
        this.level = level;
    }

    @Override
    public void run() {
        // The preview view is bound on first use, and it is looked up again below because the
        // earlier lookup returned null.
        if (EffectAdjustFragment.getOriginalPreview(this.listener.host) == null) {
            EffectAdjustFragment.bindOriginalPreview(this.listener.host);
        }
        EffectAdjustFragment.getOriginalPreview(this.listener.host).setImageBitmap(this.bitmap);
        // This runs after the bitmap is set, using the same position and level the frame arrived
        // with.
        EffectAdjustFragment.bindOriginalTouch(this.listener.host, this.position, this.level);
    }
}
