/*
 * For a WholeTimelineHandler, each tick reads the position from the handler's movie controller and
 * dispatches it as a PREVIEW_AUTO_SCROLL event.
 */
package app.editor.preview;

import app.editor.EventBus;

public class PreviewScrollCallbackB implements MovieController.TickCallback
{
	public final MovieController.WholeTimelineHandler source;

	public PreviewScrollCallbackB(MovieController.WholeTimelineHandler source)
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
