package app.editor.preview;

import app.editor.EventBus;

public class SeekHandler extends EventBus.Subscriber
{
	public final TrimController owner;

	public SeekHandler(TrimController owner, EventBus.EventType timeline_update)
	{
		super(timeline_update);
		this.owner = owner;
	}

	@Override
	public void onEvent(Object position)
	{
		long pts = 0L;

		// A payload that is not a Long sets the duration to 0.
		if(position instanceof Long)
		{
			pts = ((Long) position).longValue();
		}
		TrimController.getTimeline(owner).refreshMovie(pts);
		TrimController.getSplitHelper(owner).refreshMarks();
		// The helper is refreshed first but always ends disabled after a timeline update.
		TrimController.getSplitHelper(owner).hideMarks();
	}
}
