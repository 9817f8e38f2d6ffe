/*
 * Fit callback that applies one fitted size to its own text view and to the help_text_remove,
 * help_text_title and help_enable_tip views of the overlay's help view, four views in all. The
 * help view is fetched from the overlay and searched by ID on every call rather than cached, so
 * these three views are always taken from the overlay's current help view.
 */
package app.ui.dialog;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

import app.iap.TextFitUtil;

public class HelpTitleFadeListener implements TextFitUtil.FitCallback {
    public final EditorHelpOverlay overlay;
    public final TextView text;

    public HelpTitleFadeListener(EditorHelpOverlay overlay, TextView text) {
        this.overlay = overlay;
        this.text = text;
    }

    @Override
    public void onFitted(float size) {
        TextFitUtil.setReflectTextSize(text, size);
        TextFitUtil.setReflectTextSize(EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_text_remove), size);
        TextFitUtil.setReflectTextSize(EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_text_title), size);
        TextFitUtil.setReflectTextSize(EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_enable_tip), size);
    }
}
