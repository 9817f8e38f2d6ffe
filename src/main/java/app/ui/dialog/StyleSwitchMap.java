/*
 * Maps each AdProgressDialog.Style ordinal to a case number, STYLE_A to 1, STYLE_B to 2, STYLE_C
 * to 3; other ordinals stay 0, and a missing constant is simply skipped.
 */
package app.ui.dialog;

public class StyleSwitchMap {
    public static final int[] STYLE_CASES = new int[AdProgressDialog.Style.values().length];

    static {
        try {
            STYLE_CASES[AdProgressDialog.Style.STYLE_A.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            STYLE_CASES[AdProgressDialog.Style.STYLE_B.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            STYLE_CASES[AdProgressDialog.Style.STYLE_C.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
