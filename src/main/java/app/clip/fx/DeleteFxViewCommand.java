/*
 * Undoable command that removes the effects from a PIP timeline clip, keeping a private skin
 * smooth effect if one is present, and removes the matching effect views. apply() edits the clip's
 * effect list at once and defers the view removal to DeleteFxViewsRunnable on the main thread.
 * revert() refills the list from sourceClip and re-inserts the TLFxEffectView entries of fxViews,
 * reattaching their layout listeners.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;

import app.timeline.command.Command;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLFxEffectView;

import java.util.ArrayList;

public class DeleteFxViewCommand implements Command {
    public final PipTimelineController pane;
    public final MediaClip2 clip;
    public final ArrayList fxViews;
    public final ViewGroup container;
    /**
     * revert() copies this clip's effect array into clip, so it must hold the effects that are to
     * be restored.
     */
    public final MediaClip2 sourceClip;
    public int selectedIndex;
    public EffectWrapper selectedEffect;

    public DeleteFxViewCommand(PipTimelineController pane, MediaClip2 clip, ArrayList fxViews,
                               ViewGroup container, MediaClip2 sourceEffects) {
        this.pane = pane;
        this.clip = clip;
        this.fxViews = fxViews;
        this.container = container;
        this.sourceClip = sourceEffects;
        selectedIndex = -1;
        selectedEffect = null;
    }

    /**
     * Returns the index of the first private skin smooth effect, or -1 when there is none or the
     * array is empty.
     */
    public final int findSelectedIndex(EffectWrapper[] effects) {
        int selectedIndex = -1;

        for (int i = 0; i < effects.length; ++i) {
            if (effects[i].isPrivateSkinSmooth()) {
                selectedIndex = i;
                break;
            }
        }

        return selectedIndex;
    }

    @Override
    public void apply() {
        selectedIndex = findSelectedIndex(clip.getFxArray());
        if (selectedIndex == -1) {
            // FxClip doesn't contain skin smooth effect, delete all.
            clip.clearFxList();
        } else {
            // FxClip contains skin smooth effect, delete all except skin smooth.
            // Cache the effect of selected index first,
            selectedEffect = clip.getFxArray()[selectedIndex];
            // Then delete all effects.
            clip.clearFxList();
            // Finally, add the cached effect back.
            clip.addFx(selectedEffect);
        }
        // Defer "fxViews" deletion.
        App.runOnMainThread(new DeleteFxViewsRunnable(this));
    }

    @Override
    public void revert() {
        // Restore effects data
        clip.clearFxList();
        if (sourceClip.getFxArray().length > 0) {
            for (EffectWrapper effect : sourceClip.getFxArray()) {
                clip.addFx(effect);
            }
        }

        // Restore Views data
        for (int i = 0; i < fxViews.size(); ++i) {
            View view = (View) fxViews.get(i);
            if (view instanceof TLFxEffectView) {
                // Each view goes back at its own index in fxViews, in ascending order, so earlier
                // positions are filled first.
                container.addView(view, i);
                // The listener returned by attachLayoutListener is registered on the container,
                // pairing with its removal in DeleteFxViewsRunnable.
                container.addOnLayoutChangeListener(
                        ((TLFxEffectView) view).attachLayoutListener(
                                container, 0.8F));
            }
        }
        // The unit display is refreshed once, after all the views are back.
        PipTimelineController.refreshUnit(pane, container);
    }

    @Override
    public String toString() {
        return "C_deleteFxView";
    }
}
