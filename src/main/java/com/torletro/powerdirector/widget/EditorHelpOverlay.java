package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.help.HelpManager;
import app.ui.dialog.EditorHelpClickListener;

/**
 * Overlay over the editor that shows the help tips: the content view holds the tip panels, the help
 * view the texts of the current tip and the overlay view the ROI/view help texts. Each click moves
 * on one tip; after the last one the click listener set on the overlay runs.
 */
public class EditorHelpOverlay extends FrameLayout {
    private View contentView;
    private View helpView;
    private View overlayView;
    private View.OnClickListener clickListener;
    private HelpManager.TipType tipType = HelpManager.TipType.FINISH;

    public EditorHelpOverlay(Context context) {
        this(context, null);
    }

    public EditorHelpOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new EditorHelpClickListener(this));
    }

    public static View getContentView(EditorHelpOverlay overlay) {
        return overlay.contentView;
    }

    public static View getHelpView(EditorHelpOverlay overlay) {
        return overlay.helpView;
    }

    public static View getOverlayView(EditorHelpOverlay overlay) {
        return overlay.overlayView;
    }

    public static View.OnClickListener getClickListener(EditorHelpOverlay overlay) {
        return overlay.clickListener;
    }

    public static HelpManager.TipType getTipType(EditorHelpOverlay overlay) {
        return overlay.tipType;
    }

    public static void setTipType(EditorHelpOverlay overlay, HelpManager.TipType tipType) {
        overlay.tipType = tipType;
    }

    /** The listener runs once the tips are done. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
