/*
 * Second step of the sizing chain started by AutoSizeRunnable. It compares the size captured from
 * the label with the size view's current size and applies the result to both views. It then
 * reveals both views.
 */
package app.drive.ui;

import android.view.View;

import app.iap.TextFitUtil;

public class AutoSizeApplier implements Runnable {

    public final AutoSizeRunnable parent;
    public final float size;

    public AutoSizeApplier(AutoSizeRunnable autoSizeRunnable, float size) {
        this.parent = autoSizeRunnable;
        this.size = size;
    }

    @Override
    public void run () {
        // Both views get the smaller of the two text sizes
        float newSize = parent.sizeView.getTextSize();
        // Example: a captured 40px against 36px keeps 36px. Equal sizes keep the size view's own
        // value.
        if (size < newSize) {
            newSize = size;
        }

        TextFitUtil.setReflectTextSize(parent.labelView, newSize);
        TextFitUtil.setReflectTextSize(parent.sizeView, newSize);

        parent.labelView.setVisibility(View.VISIBLE);
        parent.sizeView.setVisibility(View.VISIBLE);
    }
}
