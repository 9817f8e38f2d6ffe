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

		// The trimmed movie is opened again at the position; a payload that is not a Long opens it at 0.
		if(position instanceof Long)
		{
			pts = ((Long) position).longValue();
		}
		TrimController.getTimeline(owner).seekTo(pts);
		TrimController.getSplitHelper(owner).refreshMarks();
		// The helper is refreshed first but always ends disabled after a timeline update.
		TrimController.getSplitHelper(owner).hideMarks();
	}
}
