/*
 * Second fitting callback in the chain that HelpOverlayAnimListener starts. Once the title has
 * been fitted, it applies the final size to the description, the title, and the ROI and view help
 * texts found in the overlay's view.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

public class RoiHelpFadeListener implements TextFitUtil.FitCallback
{
    public final HelpOverlayAnimListener source;

    public RoiHelpFadeListener(HelpOverlayAnimListener source)
    {
        this.source = source;
    }

    @Override
    public void onFitted(float textSize)
    {
        TextFitUtil.setReflectTextSize(source.descView, textSize);
        TextFitUtil.setReflectTextSize(source.titleView, textSize);
        View helpRoiText = EditorHelpOverlay.getOverlayView(source.overlay).findViewById(R.id.help_roi_text);
        TextFitUtil.setReflectTextSize(helpRoiText, textSize);
        View helpViewText = EditorHelpOverlay.getOverlayView(source.overlay).findViewById(R.id.help_view_text);
        TextFitUtil.setReflectTextSize(helpViewText, textSize);
    }
}
