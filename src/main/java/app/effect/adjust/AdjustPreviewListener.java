/*
 * Receives chroma key frames from an EffectAdjustView. Each bitmap, with its position and level,
 * is handed to the main thread as an AdjustPreviewTask, where the fragment's views can be updated.
 */
package app.effect.adjust;

import android.graphics.Bitmap;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

public class AdjustPreviewListener implements EffectAdjustView.ChromaKeyCallback {
    public final EffectAdjustFragment host;

    public AdjustPreviewListener(EffectAdjustFragment effectAdjustFragment) {
        this.host = effectAdjustFragment;
    }

    @Override
    public void onChromaKeyFrame(Bitmap bitmap, int position, int level) {
        App.runOnMainThread(new AdjustPreviewTask(this, bitmap, position, level));
    }
}
