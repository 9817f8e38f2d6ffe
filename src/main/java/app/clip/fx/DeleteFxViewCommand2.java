/*
 * Undoable edit that trims a clip's effect list and takes the effect views out of the timeline
 * container. apply keeps at most one effect, the first that reports isPrivateSkinSmooth, and hands
 * itself to RemoveFxViewsRunnable on the main thread. revert clears the clip, copies every effect
 * back from savedClip, and reinserts the effect views from fxViews. The track, views and container
 * given to the constructor therefore have to remain usable until both the posted runnable and any
 * later revert have run.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;

import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.command.Command;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLFxEffectView;

import java.util.ArrayList;

/**
 * Undoable command that keeps only the first private skin smooth effect on the clip and removes
 * the effect views on the main thread. Revert restores the effects from savedClip.
 */
public class DeleteFxViewCommand2 implements Command {
    public final VpTrack track;
    public final Clip clip;
    public final ArrayList fxViews;
    public final ViewGroup container;
    public final Clip savedClip;
    /**
     * Set by apply to the matching index, or -1 when nothing matched. It is also -1 before apply
     * has run, and selectedFx stays null in that case.
     */
    public int selectedIndex;
    public EffectWrapper selectedFx;

    public DeleteFxViewCommand2(VpTrack track, Clip clip, ArrayList fxViews,
                                ViewGroup container, Clip savedClip) {
        this.track = track;
        this.clip = clip;
        this.fxViews = fxViews;
        this.container = container;
        this.savedClip = savedClip;
        selectedIndex = -1;
        selectedFx = null;
    }

    /**
     * Linear scan that returns the first matching index. For [A, S1, S2] where S1 and S2 are
     * private skin smooth it returns 1, and an empty array returns -1.
     */
    public final int indexOfSelected(EffectWrapper[] effects) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isPrivateSkinSmooth()) return i;
        }

        return -1;
    }

    @Override
    public void revert() {
        // Clearing first means the re-added effects replace the current list instead of adding to
        // it, so there are no duplicates.
        clip.clearEffects();

        if (savedClip.getEffects().length > 0) {
            for (EffectWrapper fx : savedClip.getEffects()) {
                clip.addEffect(fx);
            }
        }

        // Each TLFxEffectView is put back at its own index in fxViews. Other entries are skipped
        // but still advance the index.
        for (int i = 0; i < fxViews.size(); i++) {
            if (fxViews.get(i) instanceof TLFxEffectView) {
                container.addView((View) fxViews.get(i), i);
            }
        }

        VpTrack.refreshEffectViewsOf(track, container, false);
    }

    @Override
    public void apply() {
        selectedIndex = indexOfSelected(clip.getEffects());

        if (selectedIndex == -1) {
            clip.clearEffects();
        }
        else {
            // The selected effect is read before clearEffects, so it survives the clear and is
            // added back as the only effect.
            selectedFx = clip.getEffects()[selectedIndex];
            clip.clearEffects();
            clip.addEffect(selectedFx);
        }

        App.runOnMainThread(new RemoveFxViewsRunnable(this));
    }

    @Override
    public String toString() {
        return "C_deleteFxView";
    }
}
