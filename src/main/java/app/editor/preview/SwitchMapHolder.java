/*
 * Holds two lookup tables that turn enum ordinals into small case numbers: one for text input
 * actions and one for resizable view control positions. Each table is sized to its enum's constant
 * count and filled once in the static initializer; any slot not set stays 0.
 */
package app.editor.preview;

import app.ui.dialog.TextInputDialog;

import com.torletro.powerdirector.widget.ResizableView;

public class SwitchMapHolder {
    /**
     * Sized and indexed by TextInputAction: ACTION_EDIT_STYLE maps to 1 and ACTION_CONFIRMED to 2.
     */
    public static final int[] $SwitchMap$app$ui$dialog$TextStylePanel$ActionListener$Action = new int[TextInputDialog.TextInputListener.TextInputAction.values().length];
    public static final int[] $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea;

    static {
        // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError,
        // leaves only that slot at 0 and lets the rest fill.
        try {
            $SwitchMap$app$ui$dialog$TextStylePanel$ActionListener$Action[TextInputDialog.TextInputListener.TextInputAction.ACTION_EDIT_STYLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$ui$dialog$TextStylePanel$ActionListener$Action[TextInputDialog.TextInputListener.TextInputAction.ACTION_CONFIRMED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The four corners map to 1 through 4 in the order left-top, right-top, left-bottom,
        // right-bottom; CENTER maps to 5.
        $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea = new int[ResizableView.ControlPosition.values().length];
        try {
            $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea[ResizableView.ControlPosition.CORNER_LEFT_TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea[ResizableView.ControlPosition.CORNER_RIGHT_TOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea[ResizableView.ControlPosition.CORNER_LEFT_BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea[ResizableView.ControlPosition.CORNER_RIGHT_BOTTOM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$torletro$powerdirector$widget$ResizableView$TouchArea[ResizableView.ControlPosition.CENTER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
