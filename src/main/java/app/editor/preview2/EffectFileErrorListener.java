/*
 * Error callback for the effect adjust view that acts only on a FileNotFoundException, posting a
 * ColorPresetWarning with this listener and the error to the main thread; any other exception is
 * ignored.
 */
package app.editor.preview2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

import java.io.FileNotFoundException;

public class EffectFileErrorListener implements EffectAdjustView.ErrorCallback {
    public final EffectAdjustPanel holder;

    public EffectFileErrorListener(EffectAdjustPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onError(Exception error) {
        if (error instanceof FileNotFoundException) {
            App.runOnMainThread(new ColorPresetWarning(this, error));
        }
    }
}
