/*
 * Undoable command that clears a clip's skin smooth effect and removes its view. Both apply() and
 * revert() do nothing unless the clip is a MediaClip2. apply() caches the effect, sets it to null
 * and defers the view work to RemoveClipTask on the main thread. revert() restores the cached
 * effect and re-inserts the TLSkinSmoothEffectView entries of views at their list index.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;

import app.timeline.command.Command;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;

import java.util.ArrayList;

public class DeleteSkinSmoothViewCommand implements Command {
    public final MediaClip clip;
    public final ViewGroup container;
    public final ArrayList views;
    public final PipTimelineController timeline;
    /**
     * Effect cached by apply(); it stays null until then, so calling revert() before apply() sets
     * the effect to null.
     */
    public EffectWrapper previousEffect;

    public DeleteSkinSmoothViewCommand(PipTimelineController timeline, MediaClip clip, ViewGroup container, ArrayList views) {
        this.timeline = timeline;
        this.clip = clip;
        this.container = container;
        this.views = views;
        previousEffect = null;
    }

    @Override
    public void apply() {
        if (!(clip instanceof MediaClip2)) return;

        // Cache the existing skin smooth effect before removing it.
        previousEffect = ((MediaClip2) clip).getSkinSmoothEffect();
        ((MediaClip2) clip).setSkinSmoothEffect(null);
        App.runOnMainThread(new RemoveClipTask(this));
    }

    @Override
    public void revert() {
        if (!(clip instanceof MediaClip2)) return;

        ((MediaClip2) clip).setSkinSmoothEffect(previousEffect);
        for (int i = 0; i < views.size(); ++i) {
            View view = (View) views.get(i);
            if (!(view instanceof TLSkinSmoothEffectView)) continue;
            container.addView((View) views.get(i), i);
        }
        PipTimelineController.refreshUnit(timeline, container);
    }

    @Override
    public String toString() {
        return "C_deleteSkinSmoothView";
    }
}
