/*
 * Animation listener that does its work when the animation ends; start and repeat events are
 * ignored. It removes the view from the video list layout and moves the ad container back to its
 * ad position if the removal shifted another child there. Finally it refreshes the empty view.
 */
package app.project.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.project.VideoListerActivity;

public class RemoveViewAnimationListener implements Animation.AnimationListener
{
    public final VideoListerActivity activity;
    public final View view;

    public RemoveViewAnimationListener(VideoListerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (VideoListerActivity.getVideoListLayout(activity) != null) {
            VideoListerActivity.getVideoListLayout(activity).removeView(view);
            if (VideoListerActivity.getAdContainer(activity) != null) {
                // The ad position is checked only while more than one child remains in the layout.
                if (VideoListerActivity.getVideoListLayout(activity).getChildCount() > 1) {
                    RelativeLayout child = (RelativeLayout) VideoListerActivity.getVideoListLayout(activity).getChildAt(VideoListerActivity.getAdPositionOf(activity));
                    // Example: the ad sits at ad position 2 and an item above it is removed, so
                    // the ad slides to index 1. A project view now occupies index 2, so the
                    // container is removed and re-added at index 2.
                    if (child != VideoListerActivity.getAdContainer(activity)) {
                        VideoListerActivity.getVideoListLayout(activity).removeView(VideoListerActivity.getAdContainer(activity));
                        VideoListerActivity.getVideoListLayout(activity).addView(VideoListerActivity.getAdContainer(activity), VideoListerActivity.getAdPositionOf(activity));
                    }
                }
            }
        }
        // This runs even when the layout is null, so the empty view is refreshed after every
        // animation end.
        VideoListerActivity.refreshEmptyView(activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
