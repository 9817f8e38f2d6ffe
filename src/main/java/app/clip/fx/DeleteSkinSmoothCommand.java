/*
 * Undoable edit that detaches a clip's skin smooth effect and updates the effect views. apply
 * saves the current effect in selectedFx, sets it to null, and posts RemoveFxViewsRunnable2 to the
 * main thread. revert puts selectedFx back and reinserts the skin smooth views from fxViews, so
 * revert can only restore what an earlier apply captured.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;

import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.command.Command;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;

import java.util.ArrayList;

public class DeleteSkinSmoothCommand implements Command {
    public final VpTrack editor;
    public final MediaClip clip;
    public final ArrayList fxViews;
    public final ViewGroup container;
    public EffectWrapper selectedFx;

    public DeleteSkinSmoothCommand(VpTrack editor, MediaClip clip, ArrayList fxViews, ViewGroup container) {
        this.editor = editor;
        this.clip = clip;
        this.fxViews = fxViews;
        this.container = container;
        selectedFx = null;
    }

    @Override
    public void apply() {
        // Both apply and revert do nothing unless the media clip is also a Clip, because the skin
        // smooth accessors are only called through that cast.
        if (!(clip instanceof Clip)) return;

        selectedFx = ((Clip) clip).getSkinSmoothEffect();
        ((Clip) clip).setSkinSmoothEffect(null);
        App.runOnMainThread(new RemoveFxViewsRunnable2(this));
    }

    @Override
    public void revert() {
        if (!(clip instanceof Clip)) return;

        ((Clip) clip).setSkinSmoothEffect(selectedFx);
        // Views go back at their index in fxViews. Entries that are not skin smooth views are
        // skipped but still count toward the index.
        for (int i = 0; i < fxViews.size(); i++) {
            if (fxViews.get(i) instanceof TLSkinSmoothEffectView) {
                container.addView((View) fxViews.get(i), i);
            }
        }

        VpTrack.refreshEffectViewsOf(editor, container, false);
    }

    @Override
    public String toString() {
        return "C_deleteSkinSmoothView";
    }
}
