/*
 * Puts a PreviewFrameListener's drawable into its host's image view, stretched with FIT_XY, and
 * shows the resizable frame, unless the clip no longer matches.
 */
package app.editor.preview2;

import android.view.View;
import android.widget.ImageView;

public class ThumbnailRunnable implements Runnable {
    public final PreviewFrameListener task;

    public ThumbnailRunnable(PreviewFrameListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Skip if the clip changed while the thumbnail was loading
        if (this.task.effect != PipController.getClip(this.task.host)) {
            // The check compares references, so only the very same clip object passes.
            return;
        }
        this.task.host.imageView.setImageDrawable(this.task.previewDrawable);
        this.task.host.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.task.host.resizableView.setVisibility(View.VISIBLE);
    }
}
