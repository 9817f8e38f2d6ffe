/*
 * Effect click handler for clips with a speed setting. When the clip behind the view has a speed
 * config that is not normal speed, the active effect selects the view and receives that config.
 * Clips with no config or at normal speed are ignored.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.Clip;
import app.timeline.SpeedConfig;

public class ClipClickListener extends VpTrack.EffectClickListener {
    public final VpTrack timeline;

    public ClipClickListener(VpTrack timeline) {
        timeline.super();
        this.timeline = timeline;
    }

    @Override
    public void onSelected(View view) {
        Clip clip = VpTrack.getClipFrom(view);
        if (clip == null) return;
        SpeedConfig value = clip.getSpeedControl();
        if (value == null || value.isNormalSpeed()) {
            return;
        }

        VpTrack.getActiveEffect(timeline).selectView(view);
        VpTrack.getActiveEffect(timeline).setSpeedControl(clip.getSpeedControl());
    }
}
