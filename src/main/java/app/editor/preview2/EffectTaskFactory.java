package app.editor.preview2;

import android.view.View;
import android.widget.LinearLayout;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.clip.fx.TimelineTrack;
import glfx.param.Effect;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;

import java.util.ArrayList;

/**
 * Builds EffectTask commands for one effect kind. The tasks read enabled and anchorView when
 * placing or removing the skin smooth stamp.
 */
public class EffectTaskFactory implements EffectAdjustPanel.EffectAdjustListener {

    public final MediaClip target;
    public final EffectAdjustPanel.EffectType effectType;
    public final EditorPanel owner;
    public final boolean enabled;
    public final View anchorView;

    public EffectTaskFactory(EditorPanel owner, EffectAdjustPanel.EffectType effectType, MediaClip target, boolean enabled, View anchorView) {

        this.owner = owner; // Owner of the factory.
        this.effectType = effectType; // Effect type to create.
        this.target = target; // Receiver of the effect command.
        this.enabled = enabled; // Enable state of the effect command.
        this.anchorView = anchorView; // Anchor view of the effect command.
    }

    /**
     * Create a command task for a specific effect type.
     * @param target The target of the effect.
     * @param effects The list of effect to add.
     */
    public final CommandGroup createTask(MediaClip target, ArrayList<Effect> effects) {
        return new EffectTask(this, target, effects);
    }

    /**
     * Apply the effect to current clip.
     * @param currentClip The clip to apply the effects to.
     * @param effects The list of effects to apply.
     */
    @Override
    public void onApplyToClip(MediaClip currentClip, ArrayList<Effect> effects) {
        MediaClip target = this.target;
        CommandGroup g = new CommandGroup();
        // A single task is still wrapped in a group and applied as one batch, followed by a
        // timeline change event.
        g.add(createTask(currentClip, effects));
        EditorPanel.applyEditBatch(owner, g);
        EventBus.postEvent(EventBus.EventType.TIMELINE_UNITS_CHANGED);
    }

    /**
     * Apply the effect to all eligible clips in video track.
     * @param effects The list of effects to apply.
     */
    @Override
    public void onApply(ArrayList<Effect> effects) {
        // Applies the effects to every clip on the selected clip's track except stickers, all in one batch.
        CommandGroup g = new CommandGroup();
        // Apply the effects to all eligible clips.
        TimelineTrack track = EditorPanel.videoTrackOf(owner);
        // The unit count is taken from the content layout's children, and each index is assumed to
        // match getUnitAt.
        int count = ((LinearLayout)track.getContentLayout()).getChildCount();
        for (int i = 0; i < count; i++) {
            MediaClip target = track.getUnitAt(i).getTimelineClip();
            // Units with no timeline clip are skipped.
            if (target == null) continue;
            if (target instanceof Clip ||
                target instanceof MediaClip2 && !((MediaClip2)target).isSticker()) {
                CommandGroup task = createTask(target, effects);
                g.add(task);
            }
        }
        EditorPanel.applyEditBatch(owner, g);
        EventBus.postEvent(EventBus.EventType.TIMELINE_UNITS_CHANGED);
    }

    @Override
    public void onClose() {
        // A reset creates no command; it only refreshes the undo/redo and edit state.
        EditorPanel.updateUndoRedoOf(owner);
        owner.editorActivity.refreshTimelineLayout();
    }
}
