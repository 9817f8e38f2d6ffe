/*
 * Loads the preview dialog's thumbnail for a key on whichever thread runs it. It then hands the
 * drawable, even a null one, together with its index to SetDrawableRunnable through
 * App.runOnMainThread.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;

import com.torletro.powerdirector.App;

public class LoadDrawableRunnable implements Runnable {
    public final PreviewDialog owner;
    public final String key;
    public final int index;

    public LoadDrawableRunnable(PreviewDialog owner, String key, int index) {
        this.owner = owner;
        this.key = key;
        this.index = index;
    }

    @Override public void run() {
        Drawable drawable = PreviewDialog.loadThumbnailOf(owner, key);
        App.runOnMainThread(new SetDrawableRunnable(this, drawable));
    }
}
