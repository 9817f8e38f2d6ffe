/*
 * Applies one fitted text size to the title, the description and the view-help and enable-tip
 * texts of a help overlay. The overlay is held only so those two texts can be looked up in its
 * view, which is fetched again for each lookup.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

public class HelpOverlayFadeListener implements TextFitUtil.FitCallback
{
    public final EditorHelpOverlay overlay;
    public final TextView titleView;
    public final TextView descView;

    public HelpOverlayFadeListener(EditorHelpOverlay overlay, TextView title, TextView desc)
    {
        this.overlay = overlay;
        this.titleView = title;
        this.descView = desc;
    }

    @Override
    public void onFitted(float textSize)
    {
        TextFitUtil.setReflectTextSize(titleView, textSize);
        TextFitUtil.setReflectTextSize(descView, textSize);
        View helpViewText = EditorHelpOverlay.getOverlayView(overlay).findViewById(R.id.help_view_text);
        TextFitUtil.setReflectTextSize(helpViewText, textSize);
        View helpEnableTip = EditorHelpOverlay.getOverlayView(overlay).findViewById(R.id.help_enable_tip);
        TextFitUtil.setReflectTextSize(helpEnableTip, textSize);
    }
}
