/*
 * Text-fit callback that applies the single fitted size to every view in its list, so they all end
 * up with the same text size.
 */
package app.core;

import android.view.View;

import app.iap.TextFitUtil;

import java.util.ArrayList;

public class ViewAlphaCallback implements TextFitUtil.FitCallback {
    public final FloatingMenu panel;
    public final ArrayList views;

    public ViewAlphaCallback(FloatingMenu panel, ArrayList views) {
        this.panel = panel;
        this.views = views;
    }

    @Override
    public void onFitted(float size) {
        for (Object view : views) {
            // Every list item must be a View, or this cast throws.
            TextFitUtil.setReflectTextSize((View) view, size);
        }
    }
}
