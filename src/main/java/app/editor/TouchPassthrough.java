/*
 * Declines every touch: dispatchTouch always returns false, reporting the event as not handled.
 */
package app.editor;

import android.app.Activity;
import android.view.MotionEvent;

public final class TouchPassthrough {
    public static boolean dispatchTouch(Activity activity, MotionEvent event) {
        return false;
    }
}
