/*
 * Shows a fetched thumbnail in a store library row. It sets the image, restarts an animated
 * drawable and plays fade_in instantly. It stops the animation again when isItemAvailableFor holds
 * for the item or a subscription is active.
 */
package app.project.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.iap.IapManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class ThumbnailSetter implements Runnable
{
    public final StoreThumbnailUpdater updater;
    public final Drawable drawable;

    public ThumbnailSetter(StoreThumbnailUpdater updater, Drawable drawable)
    {
        this.updater = updater;
        this.drawable = drawable;
    }

    @Override
    public void run()
    {
        ImageView thumbnail = (ImageView) updater.view.findViewById(R.id.library_unit_thumbnail);
        thumbnail.setImageDrawable(this.drawable);
        if (drawable instanceof AnimationDrawable) {
            // Stopping first makes start begin again from the first frame; start alone does
            // nothing on an animation that is already running.
            AnimationDrawable.class.cast(drawable).stop();
            AnimationDrawable.class.cast(drawable).start();
        }
        final Animation animation = AnimationUtils.loadAnimation(App.getAppContext(),
                R.anim.fade_in);
        // A zero duration applies the fade-in's end state at once instead of fading.
        animation.setDuration(0L);
        thumbnail.startAnimation(animation);
        if (StoreLibraryActivity.isItemAvailableFor(updater.activity, updater.model) || IapManager.getInstance().hasActiveSubscription()) {
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).stop();
            }
        }
    }
}
