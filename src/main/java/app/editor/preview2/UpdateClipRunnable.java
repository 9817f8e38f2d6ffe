package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.timeline.TextClip;

public class UpdateClipRunnable implements Runnable {
    private final EditorPanel host;
    private final TextClip clip;
    private final View view;

    public UpdateClipRunnable(EditorPanel host, TextClip clip, View view) {
    	this.host = host;
        this.clip = clip;
        this.view = view;
    }

    @Override
    public void run() {
		// With a null clip, the event fires only for a non-null, non-PiP track. With a clip, edits
		// apply only on a PiP track, and the group is committed only when applyTitleChange returns
		// true.
		TimelineTrack track = EditorPanel.videoTrackOf(host);
		CommandGroup group = new CommandGroup();
        if (clip == null) {
        	if(track == null || track instanceof PipTimelineController) {
        		return;
        	}
        	EditorPanel.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
        	if(track instanceof PipTimelineController && ((PipTimelineController)track).applyTitleChange(group, view, clip)) {
        		EditorPanel.applyEditBatch(host, group);
        	}
        }
    }
}
