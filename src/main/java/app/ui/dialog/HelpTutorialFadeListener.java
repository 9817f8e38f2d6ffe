/*
 * Fit callback that applies one fitted size to the three tutorial text views held here and to the
 * help_enable_tip and help_tutorial views found in the overlay's help view, five views in all. The
 * three held views are fixed at construction, while the other two are looked up again on every
 * call, so all five end up at whatever size the fit produced.
 */
package app.ui.dialog;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

import app.iap.TextFitUtil;

public class HelpTutorialFadeListener implements TextFitUtil.FitCallback {
    public final EditorHelpOverlay overlay;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;

    public HelpTutorialFadeListener(EditorHelpOverlay overlay, TextView firstText, TextView secondText, TextView thirdText) {
        this.overlay = overlay;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public void onFitted(float size) {
        TextFitUtil.setReflectTextSize(firstText, size);
        TextFitUtil.setReflectTextSize(secondText, size);
        TextFitUtil.setReflectTextSize(thirdText, size);
        TextFitUtil.setReflectTextSize(EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_enable_tip), size);
        TextFitUtil.setReflectTextSize(EditorHelpOverlay.getHelpView(overlay).findViewById(R.id.help_tutorial), size);
    }
}
