/*
 * When the ad removal animation ends, detaches the ad container from the projects list and clears
 * the panel's reference. Because the reference is null, NativeAdLoadCallback inflates a fresh
 * container on the next successful load.
 */
package ad.projectlist;

import android.view.animation.Animation;

public class AdViewRemovalListener implements Animation.AnimationListener {

	public final EmptyProjectAdPanel manager;

	public AdViewRemovalListener( EmptyProjectAdPanel panel )
	{
		manager = panel;
	}

	@Override
	public void onAnimationStart( Animation animation )
	{
		// Do nothing
	}

	@Override
	public void onAnimationRepeat( Animation animation )
	{
		// Do nothing
	}

	@Override
	public void onAnimationEnd( Animation animation )
	{
		// Remove the ad container
		EmptyProjectAdPanel.getProjectsList( manager ).removeView( EmptyProjectAdPanel.getAdContainer(manager) );
		EmptyProjectAdPanel.setAdContainer( manager, null );
	}
}
