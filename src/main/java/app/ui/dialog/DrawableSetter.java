/*
 * Sets a drawable on the image view of the ImageLoadRunnable that created it. A null drawable
 * leaves the view as it was.
 */
package app.ui.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * The runnable that will set the image to the view.
 */

public class DrawableSetter implements Runnable {

    private final ImageLoadRunnable owner;

    private final Drawable drawable;

    public DrawableSetter(ImageLoadRunnable parent, Drawable toSet) {
        super();
        owner = parent;
        drawable = toSet;
    }

    @Override
    public void run() {
        if (null != drawable) {
            owner.imageView.setImageDrawable(drawable);
            // An animation is stopped before being started so it plays from the beginning; start
            // alone does nothing while it is already running.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).start();
            }
        }
    }

}
