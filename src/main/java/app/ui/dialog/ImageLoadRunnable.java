package app.ui.dialog;

import android.graphics.drawable.Drawable;

import com.torletro.powerdirector.App;
import com.torletro.widget.ListenImageView;

/**
 * Loads the drawable for the given key and sets it on the image view on the main thread.
 */

public class ImageLoadRunnable implements Runnable {

    private final UpgradeDialog.ItemAdapter holder;

    private final String key;

    /**
     * Package-private so DrawableSetter can set the result on it.
     */
    final ListenImageView imageView;

    public ImageLoadRunnable(UpgradeDialog.ItemAdapter parent, String target, ListenImageView image) {
        super();
        holder = parent;
        key = target;
        imageView = image;
    }

    @Override
    public void run() {
        // Loading runs on the thread running this; only the view update is posted to the main
        // thread.
        Drawable drawable = UpgradeDialog.getThumbnailDrawable(holder.owner, key);
        App.runOnMainThread(new DrawableSetter(this, drawable));
    }

}
