/*
 * Runs when the help screen's removal animation ends. It removes the pending item from the video
 * adapter, refreshes the list, and clears the native ad layout and the pending item stored in the
 * activity.
 */
package app.project.ui;

import android.view.animation.Animation;

import com.torletro.powerdirector.project.HelpsActivity;

public class HelpRemoveAnimationListener implements Animation.AnimationListener {

    public final HelpsActivity activity;

    public HelpRemoveAnimationListener(HelpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The pending item must be read here before it is nulled below, or nothing would be
        // removed.
        HelpsActivity.getVideoAdapter(activity).remove(HelpsActivity.getPendingItem(activity));
        HelpsActivity.getVideoAdapter(activity).notifyDataSetChanged();
        HelpsActivity.setNativeAdLayout(activity, null);
        // Clearing the pending item lets NativeAdLoadListener2 insert a fresh ad slot the next
        // time an ad loads.
        HelpsActivity.setPendingItem(activity, null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
