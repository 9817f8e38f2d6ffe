/*
 * Acts only when the editor source is a timeline item selected as a TrimState: it shows split
 * marks for music or video clips, hides them otherwise, then updates the mark from the event.
 */
package app.editor.preview;

import app.editor.EventBus;
import app.clip.fx.TimelineTrack;
import app.iap.TransitionEvent;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;
import app.timeline.source.TimelineSource;

public class TimelineItemSelectListener extends EventBus.Subscriber
{
	public final TrimController owner;

	public TimelineItemSelectListener(TrimController owner, EventBus.EventType type)
	{
		super(type);
		this.owner = owner;
	}

	@Override
	public void onEvent(Object evt)
	{
		TimelineSource.SourceType type = TrimController.getEditorState(owner).getType();
		if(TimelineSource.SourceType.TIMELINE_ITEM != type) return;

		if(!(TrimController.getEditorState(owner).getSelection() instanceof TimelineTrack.TrimState)) return;

		// The selection's data must be a TrackClip or the cast throws; a null clip passes null on
		// to the type checks.
		TrackClip trackClip = (TrackClip) TrimController.getEditorState(owner).getSelection().getData();
		MediaClip mediaClip =
				(trackClip != null) ?
						trackClip.getTimelineClip() :
						null;

		if(MediaTypeChecks.isMusic(mediaClip) || MediaTypeChecks.isVideo(mediaClip))
		{
			TrimController.getSplitHelper(owner).showMarks();
		}
		else
		{
			TrimController.getSplitHelper(owner).hideMarks();
		}
		// Runs whether marks were shown or hidden; the payload must be a TransitionEvent or null,
		// or the cast throws.
		TrimController.getSplitHelper(owner).updateMark((TransitionEvent) evt);
	}
}
