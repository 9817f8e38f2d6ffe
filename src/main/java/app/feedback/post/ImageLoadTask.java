/*
 * Asks the shared image loader to display the view's image URI into its image target, with the
 * view itself as the third argument. When there is no target, it does nothing.
 */
package app.feedback.post;

import com.torletro.powerdirector.feedback.UICImageView;

public class ImageLoadTask implements Runnable {
    public ImageLoadTask(UICImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (UICImageView.getImageTarget(view) == null)
            return;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(UICImageView.getImageUri(view), UICImageView.getImageTarget(view), view);
    }

    public final UICImageView view;
}
