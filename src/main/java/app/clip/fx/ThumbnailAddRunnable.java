package app.clip.fx;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Runnable invoked on thumbnail frame obtained.
 *
 * Creates an <code>ImageView</code> from the obtained bitmap frame,
 * and add it to the clip container canvas.
 */
public class ThumbnailAddRunnable implements Runnable {
    public ThumbnailAddRunnable(ThumbnailLoadCallback2 callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        final ImageView iv = new ImageView(callback.view.getContext());
        // The width keeps the bitmap's aspect ratio at a height of 96. Example: a 160x90 frame
        // gives 160 * 96 / 90 = 170 after truncation.
        final int w = (int) (bitmap.getWidth() * 96.0F / bitmap.getHeight());
        iv.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageBitmap(bitmap);
        callback.view.addClipView(iv);
        // The host background is cleared after every added frame, not only the first.
        callback.view.setBackground(null);
    }

    public final ThumbnailLoadCallback2 callback;
    public final Bitmap bitmap;
}
