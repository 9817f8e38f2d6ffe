package app.ui.dialog;

import com.torletro.powerdirector.widget.TrimView;

// Maps TrimView.Side ordinals to the case labels used by switch statements.
public class TrimSideSwitchMap {
    /**
     * Indexed by TrimView.Side ordinal. A catch leaves a slot at 0 if that constant is absent, so
     * the class still loads.
     */
    public static final int[] $SwitchMap$com$torletro$powerdirector$widget$TrimView$Side = new int[TrimView.Side.values().length];

    static {
        try {
            $SwitchMap$com$torletro$powerdirector$widget$TrimView$Side[TrimView.Side.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$torletro$powerdirector$widget$TrimView$Side[TrimView.Side.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
