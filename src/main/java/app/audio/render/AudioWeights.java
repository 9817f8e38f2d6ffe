/*
 * Computes a gain per audio cut of a time segment in two passes over its children. The first pass
 * sets each direct cut segment's weight to its segment effect gain times the cut's effect gain.
 * The second multiplies in the gain of each layer effect segment containing the same cut object.
 * Example: segment gain 0.5, cut gain 0.8 and layer gain 0.5 give 0.4, then 0.2.
 */
package app.audio.render;

import android.util.Log;

import app.media.AudioMedia;
import app.media.Cut;
import app.media.CutSegment;
import app.media.LayerEffectSegment;
import app.media.Segment;
import app.media.TimeSegment;

import java.util.IdentityHashMap;
import java.util.Map;

public class AudioWeights {
    /**
     * Computes the weight of each audio cut in the segment from the cut, segment and layer
     * effect gains.
     */
    public static Map<Cut, Double> computeWeights(TimeSegment radix) {
        // A null segment or child list returns null, not an empty map.
        if (null == radix) {
            Log.e("AudioComposer", "getAudioRendererObjList: null segment");
            return null;
        }
        if (null == radix.getChildren()) {
            Log.e("AudioComposer", "getAudioRendererObjList: null segmentItemList");
            return null;
        }

        // Keyed by reference, so only the exact cut objects seen in the first pass are matched
        // later.
        Map<Cut, Double> result = new IdentityHashMap<>();
        for (Segment segment : radix.getChildren()) {
            if (segment instanceof CutSegment) {
                CutSegment cutSegment = (CutSegment) segment;
                Cut cut = cutSegment.getCut();
                if (cut.getMedia() instanceof AudioMedia) {
                    double cutWeight = 1.0;
                    // Defaults to 1.0 when the segment has no effect; only the first effect's gain
                    // is used.
                    if (cutSegment.getEffects().size() > 0) {
                        cutWeight = cutSegment.getEffects().get(0).getGlfxEffect().getGain();
                    }

                    if (null != cut.getEffects() && cut.getEffects().size() > 0) {
                        cutWeight *= cut.getEffects().get(0).getGlfxEffect().getGain();
                    }

                    // A cut appearing twice among direct children keeps the later weight.
                    result.put(cut, cutWeight);
                    logDebug("SegmentCut: weight: %.5f cut: %s", cutWeight, cut);
                } else
                    Log.e("AudioComposer",
                            "getAudioRendererObjList: cut.media is not MediaAudio... " + cut);
            }
        }

        for (Segment segment : radix.getChildren()) {
            if (segment instanceof LayerEffectSegment) {
                LayerEffectSegment segLayerEffect = (LayerEffectSegment) segment;
                double layerWeight = segLayerEffect.getEffect().getGlfxEffect().getGain();
                logDebug("SegmentLayerEffect: weight: %.5f", layerWeight);

                for (Segment subSegment : segLayerEffect.getChildren()) {
                    if (!(subSegment instanceof CutSegment)) {
                        continue;
                    }

                    Cut cut = ((CutSegment) subSegment).getCut();
                    if (!(cut.getMedia() instanceof AudioMedia)) {
                        continue;
                    }

                    Double cutWeight = result.get(cut);
                    // Cuts found only inside a layer, not as direct children, get no weight.
                    if (null == cutWeight) {
                        continue;
                    }

                    double weight = cutWeight * layerWeight;
                    logDebug("    Mixed weight: %.5f cut: %s", weight, cut);
                    // A cut under several layers is multiplied by each layer's gain in turn.
                    result.put(cut, weight);
                }
            }
        }

        return result;
    }

    // Debug logging is disabled.
    public static void logDebug(String text, Object ...args) {
    }
}
