/*
 * Touch listener that returns true for every event, so the view it is set on takes all touches and
 * its own touch handling is skipped.
 */
package app.effect.adjust;

import android.view.MotionEvent;
import android.view.View;

public class TouchConsumer implements View.OnTouchListener {
    public final EffectAdjustFragment owner;

    public TouchConsumer(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume every touch event
        return true;
    }
}
