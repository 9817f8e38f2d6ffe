/*
 * Adds a library unit to the editor's main video track at the given time, then tells the owning
 * handler the add has finished. If the unit is a transition, its source effect decides the
 * transition-duration control. A whip, distortion or glitch effect disables it, and any other
 * effect enables it. Units that are not transitions leave the control as it was.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.items.ResourceItem;
import app.editor.items.TransitionItem;
import glfx.param.Effect;

public class ApplyAndNotifyRunnable implements Runnable {
    public final AutoAddHandler owner;
    public final LibraryUnit item;
    public final View view;
    public final long time;

    /**
     * @param owner The owning handler
     * @param item The target item
     * @param view The target view associated with the item
     * @param time The target time
     */
    public ApplyAndNotifyRunnable(
            final AutoAddHandler owner,
            final LibraryUnit item,
            final View view,
            final long time
    ) {
        this.owner = owner;
        this.item = item;
        this.view = view;
        this.time = time;
    }

    @Override
    public void run() {
        EditorPanel.videoTrackFieldOf(this.owner.editor).addUnit(this.item, this.view, this.time);
        AutoAddHandler.finishAdd(this.owner);
        if (this.item instanceof TransitionItem) {
            ResourceItem res = ((TransitionItem) this.item);
            if (res != null) {
                Effect effect = res.getSource();
                if (effect != null) {
                    boolean is3dTransition =
                            effect.isWhip() ||
                            effect.isDistortion() ||
                            effect.isGlitch();
                    // A transition whose source effect is null skips this call, so the duration
                    // control keeps whatever state it had before.
                    this.owner.editor.editorActivity.setTransitionDurationEnabled(!is3dTransition);
                }
            }
        }
    }
}
