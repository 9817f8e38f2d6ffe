package app.ui.dialog;

import com.torletro.powerdirector.widget.TrimView;

// Maps TrimView.Side ordinals to the case labels used by switch statements.
public class TrimSideSwitchMap {
    /**
     * Indexed by TrimView.Side ordinal. A catch leaves a slot at 0 if that constant is absent, so
     * the class still loads.
     */
    public static final int[] SIDE_CASES = new int[TrimView.Side.values().length];

    static {
        try {
            SIDE_CASES[TrimView.Side.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SIDE_CASES[TrimView.Side.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
