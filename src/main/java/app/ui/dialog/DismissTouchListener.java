/*
 * Dismisses the TextEditDialog on a touch outside its window, but only when a dismiss listener is
 * set and its onRootTouch returns true; in every other case the touch is left unconsumed.
 */
package app.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

public class DismissTouchListener implements View.OnTouchListener {
    public final TextEditDialog dialog;

    public DismissTouchListener(TextEditDialog textEditDialog) {
        this.dialog = textEditDialog;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_OUTSIDE && TextEditDialog.getDismissListener(dialog) != null) {
            if (!TextEditDialog.getDismissListener(dialog).onRootTouch(v, event)) {
                return false;
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
