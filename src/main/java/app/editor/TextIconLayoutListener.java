/*
 * One-shot layout listener that centres a text view's text and sizes its width to a drawable's
 * aspect ratio at the height layout gave it. It pads the view left and bottom from dimension
 * resources.
 */
package app.editor;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class TextIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseActivity owner;
    public final TextView view;
    public final Drawable drawable;

    public TextIconLayoutListener(BaseActivity owner, TextView view, Drawable drawable) {
        this.owner = owner;
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void onGlobalLayout() {
        view.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams labelParams = view.getLayoutParams();
        float iconWidth = drawable.getIntrinsicWidth();
        float iconHeight = drawable.getIntrinsicHeight();
        // Float sizes keep the ratio from truncating before the multiply: a 200x100 icon at height
        // 48 gives width 2.0 × 48 = 96.
        labelParams.width = (int) ((iconWidth / iconHeight) * labelParams.height);
        view.setLayoutParams(labelParams);
        int paddingLeft = owner.getResources().getDimensionPixelSize(R.dimen.t16dp);
        int paddingBottom = owner.getResources().getDimensionPixelSize(R.dimen.t8dp);
        view.setPadding(paddingLeft, 0, 0, paddingBottom);
        // Removing itself stops the resize from repeating on later layout passes, such as the one
        // setLayoutParams triggers.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
