/*
 * Fades the given image view to fully transparent on a decelerating curve; FadeOutListener then
 * hides the view and reports the action, so running this is all a caller needs to do.
 */
package ad.projectlist;

import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FadeOutRunnable implements Runnable
{
	public final EmptyProjectAdPanel manager;
	public final ImageView view;

	public FadeOutRunnable( EmptyProjectAdPanel panel, ImageView view )
	{
		manager = panel;
		this.view = view;
	}

	@Override
	public void run()
	{
		view.animate()
				.setInterpolator( new DecelerateInterpolator() )
				.alpha(0)
				.setListener( new FadeOutListener( this ) )
				.start();
	}
}
