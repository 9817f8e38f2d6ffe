/*
 * Main-thread reaction to an effect file error. When the adjust panel's fragment still exists, it
 * restores the default values, refreshes the preview and shows a long toast with the exception
 * message; otherwise it does nothing.
 */
package app.editor.preview2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ColorPresetWarning implements Runnable {
    public final EffectFileErrorListener owner;
    public final Exception error;

    public ColorPresetWarning(EffectFileErrorListener owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (EffectAdjustPanel.getFragment(owner.holder) != null) {
            EffectAdjustPanel.getFragment(owner.holder).restoreDefaults();
            EffectAdjustPanel.refreshPreviewOf(owner.holder);
            App.showLongToast(App.getInstance().getString(R.string.color_preset_warning_restore_default_value, (Object[]) new String[]{error.getMessage()}));
        }
    }
}
