/*
 * One-shot layout listener for a font row. After the first layout pass it saves the view's
 * measured height into the adapter when selectedPosition is still negative, centres the text
 * vertically, and then unregisters itself.
 */
package app.ui.dialog;

import android.view.ViewTreeObserver;
import android.widget.TextView;

public class HeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextEditDialog.FontAdapter holder;

    public final TextView view;

    public HeightLayoutListener(TextEditDialog.FontAdapter holder, TextView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Only a negative value is replaced, so the first measured height is kept and later rows
        // do not overwrite it.
        if (holder.selectedPosition < 0) {
            holder.selectedPosition = view.getHeight();
        }

        holder.centerTextVertically(view);
        // The listener removes itself so this work runs once per registration.
        if (view.getViewTreeObserver() != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
