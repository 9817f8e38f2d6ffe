/*
 * One-shot layout callback for TextEditDialog. After the first global layout it positions the
 * style buttons and unregisters itself. It then sizes the dialog and refreshes fonts, color bars
 * and the orientation listener.
 */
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
        this.host.layoutStyleButtons();
        // Removing a listener from an observer that is no longer alive throws, so the removal is
        // guarded.
        if (this.view.getViewTreeObserver().isAlive()) {
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        this.host.clampWidthToWindow();
        this.host.onFontsUpdated();
        this.host.updateColorBarsEnabled();
        this.host.startOrientationListener();
    }
}
