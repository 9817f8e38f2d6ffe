/*
 * On touch down the compare button is pressed and setPreviewOf turns the panel's preview on; up or
 * cancel releases the button and turns it off.
 */
package app.editor.preview2;

import android.view.MotionEvent;
import android.view.View;

public class PreviewTouchListener implements View.OnTouchListener {
    public final EffectAdjustPanel host;

    public PreviewTouchListener(EffectAdjustPanel host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHandled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            EffectAdjustPanel.getCompareButton(host).setPressed(true);
            EffectAdjustPanel.setPreviewOf(host, true);
            isHandled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            EffectAdjustPanel.getCompareButton(host).setPressed(false);
            EffectAdjustPanel.setPreviewOf(host, false);
            isHandled = true;
        }
        // Only down, up and cancel are consumed; every other action returns false.
        return isHandled;
    }
}
