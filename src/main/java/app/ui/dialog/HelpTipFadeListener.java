/*
 * Fit callback that applies the size chosen by TextFitUtil to its own text view and to two views
 * in the overlay's help view, so all three share one text size. The help view is fetched from the
 * overlay and searched by ID on every call rather than cached. The cast requires the
 * help_enable_tip view to be a CheckBox, or the call throws.
 */
package app.ui.dialog;

import android.widget.CheckBox;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

import app.iap.TextFitUtil;

public class HelpTipFadeListener implements TextFitUtil.FitCallback {
    public final EditorHelpOverlay overlay;
    public final TextView text;

    public HelpTipFadeListener(EditorHelpOverlay overlay, TextView text) {
        this.overlay = overlay;
        this.text = text;
    }

    @Override
    public void onFitted(float size) {
        TextFitUtil.setReflectTextSize(text, size);
        TextFitUtil.setReflectTextSize((CheckBox) EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_enable_tip), size);
        TextFitUtil.setReflectTextSize((TextView) EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_view_text), size);
    }
}
