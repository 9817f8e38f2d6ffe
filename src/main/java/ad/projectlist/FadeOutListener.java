/*
 * Finishes the fade started by FadeOutRunnable: when the alpha animation ends, the image view is
 * set GONE so it leaves the layout, and a "hide" action is reported through the panel.
 */
package ad.projectlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeOutListener extends AnimatorListenerAdapter
{
	public final FadeOutRunnable owner;

	public FadeOutListener( FadeOutRunnable fadeOutRunnable )
	{
		owner = fadeOutRunnable;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		// Do nothing
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		owner.view.setVisibility( View.GONE );
		EmptyProjectAdPanel.callReportAction( owner.manager, "hide" );
	}
}
