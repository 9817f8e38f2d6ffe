/*
 * Effect click handler for stabilization. When the clip behind the view has a cut config that is
 * not isNoCut, the active effect selects the view and takes that config. Clips with no config or a
 * no-cut config are ignored.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.Clip;
import app.timeline.CutConfig;

public class ClipTrackListener extends VpTrack.EffectClickListener {
    public final VpTrack timeline;

    public ClipTrackListener(VpTrack timeline) {
        timeline.super();
        this.timeline = timeline;
    }

    @Override
    public void onSelected(View view) {
        Clip clip = VpTrack.getClipFrom(view);
        if (clip == null) return;
        CutConfig value = clip.getStabilization();
        if (value == null || value.isNoCut()) {
            return;
        }

        VpTrack.getActiveEffect(timeline).selectView(view);
        VpTrack.getActiveEffect(timeline).setStabilization(clip.getStabilization());
    }
}
