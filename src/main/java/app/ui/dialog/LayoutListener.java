package app.ui.dialog;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextEditDialog host;
    public final View view;

    public LayoutListener(TextEditDialog owner, View view) {
        this.host = owner;
        this.view = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // This runs once: the listener removes itself after the first layout. The isAlive check is
        // needed because removing from a dead observer throws IllegalStateException.
        TextEditDialog.layoutStyleButtons(this.host);
        if (this.view.getViewTreeObserver().isAlive()) {
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // These steps run after the first layout, when measured sizes are known.
        TextEditDialog.clampWidthToWindow(this.host);
        TextEditDialog.onFontsUpdated(this.host);
        TextEditDialog.updateColorBarsEnabled(this.host);
        TextEditDialog.startOrientationListener(this.host);
    }
}
