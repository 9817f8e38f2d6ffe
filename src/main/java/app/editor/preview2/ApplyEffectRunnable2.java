package app.editor.preview2;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.timeline.TextClip;

/**
 * Applies the title style from the effect track and commits the edits.
 */
public class ApplyEffectRunnable2 implements Runnable {
    private final EditorPanel host;
    private final TimelineTrack effect;
    private final View view;
    private final TextClip sourceClip;

    public ApplyEffectRunnable2(EditorPanel host, TimelineTrack effect, View view, TextClip sourceClip) {
        this.host = host;
        this.effect = effect;
        this.view = view;
        this.sourceClip = sourceClip;
    }

    @Override
    public void run() {
    	CommandGroup group = new CommandGroup();
        // The effect must be a PipTimelineController, or the cast throws. The group is committed
        // only when applyTitleChange returns true.
        if(((PipTimelineController)effect).applyTitleChange(group, view, sourceClip)) {
        	EditorPanel.applyEditBatch(host, group);
        }
    }
}
