/*
 * Shows a loaded preview drawable: index 0 fills the preview dialog's placeholder image, any other
 * index is added as a thumbnail, and a null drawable is ignored.
 */
package app.ui.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class SetDrawableRunnable implements Runnable {
    public final LoadDrawableRunnable owner;
    public final Drawable drawable;

    public SetDrawableRunnable(LoadDrawableRunnable owner, Drawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override public void run() {
        if (drawable != null) {
            // Stopping before starting makes an animated drawable restart from its first frame.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).stop();
                ((AnimationDrawable)drawable).start();
            }

            if (owner.index == 0) {
                PreviewDialog.getPlaceHolder(owner.owner).setImageDrawable(drawable);
            } else {
                // The flag is true for every path but the last: with 3 paths, index 1 passes true
                // and index 2 passes false.
                PreviewDialog.addDrawableThumbOf(owner.owner, drawable, owner.index != PreviewDialog.getPaths(owner.owner).size() - 1);
            }
        }
    }
}
