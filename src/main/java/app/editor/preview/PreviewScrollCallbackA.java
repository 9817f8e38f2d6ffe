/*
 * On each tick, reads the current position from the handler's movie controller, looked up anew
 * each time, and dispatches it as a PREVIEW_AUTO_SCROLL event.
 */
package app.editor.preview;

import app.editor.EventBus;

public class PreviewScrollCallbackA implements MovieController.TickCallback
{
	public final MovieController.TimelineMovieHandler source;

	public PreviewScrollCallbackA(MovieController.TimelineMovieHandler source)
	{
		this.source = source;
	}

	@Override
	public void onTick()
	{
		MovieController controller = source.movieController;
		long pts = controller.getPosition();
		EventBus.dispatch(EventBus.EventType.PREVIEW_AUTO_SCROLL, pts);
	}
}
