/*
 * First fitting callback for a help overlay. It applies the fitted size to the title, then refits
 * a list that holds only the title and passes the result to RoiHelpFadeListener, which sizes the
 * remaining texts.
 */
package app.ui.dialog;

import android.widget.TextView;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.widget.EditorHelpOverlay;

import java.util.ArrayList;

public class HelpOverlayAnimListener implements TextFitUtil.FitCallback
{
    public final EditorHelpOverlay overlay;
    public final TextView titleView;
    public final ArrayList list;
    public final TextView descView;

    public HelpOverlayAnimListener(EditorHelpOverlay overlay, TextView title, ArrayList list, TextView desc)
    {
        this.overlay = overlay;
        this.titleView = title;
        this.list = list;
        this.descView = desc;
    }

    @Override
    public void onFitted(float textSize)
    {
        TextFitUtil.setReflectTextSize(titleView, textSize);
        // The caller's list is reused, so anything it held is dropped before the title is added.
        list.clear();
        list.add(titleView);
        TextFitUtil.measureAndFitViews(list, 1, new RoiHelpFadeListener(this));
    }
}
