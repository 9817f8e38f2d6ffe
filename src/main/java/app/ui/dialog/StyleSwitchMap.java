package app.ui.dialog;

public class StyleSwitchMap {
    /**
     * Maps each Style ordinal to a fixed case number. Switches then stay correct if the enum's
     * order changes.
     */
    public static final int[] $SwitchMap$app$ui$dialog$StyledDialog$Style = new int[StyledDialog.Style.values().length];

    static {
        try {
            $SwitchMap$app$ui$dialog$StyledDialog$Style[StyledDialog.Style.STYLE_A.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$ui$dialog$StyledDialog$Style[StyledDialog.Style.STYLE_B.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$ui$dialog$StyledDialog$Style[StyledDialog.Style.STYLE_C.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
