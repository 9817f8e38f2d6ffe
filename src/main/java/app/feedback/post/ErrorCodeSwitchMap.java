/*
 * Lookup table from the image loader's FailReason.FailType ordinals to the case numbers 1 to 5, so
 * a switch can branch on a fail type by array index. The array is sized from the enum's value
 * count at run time, so any constant not assigned here maps to 0.
 */
package app.feedback.post;

public class ErrorCodeSwitchMap {
    public static final int[] $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType = new int[com.nostra13.universalimageloader.core.assist.FailReason.FailType.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError for that entry only and the other entries are still filled.
        try {
            $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType[com.nostra13.universalimageloader.core.assist.FailReason.FailType.NETWORK_DENIED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType[com.nostra13.universalimageloader.core.assist.FailReason.FailType.IO_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType[com.nostra13.universalimageloader.core.assist.FailReason.FailType.DECODING_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType[com.nostra13.universalimageloader.core.assist.FailReason.FailType.OUT_OF_MEMORY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$nostra13$universalimageloader$core$assist$FailReason$FailType[com.nostra13.universalimageloader.core.assist.FailReason.FailType.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
