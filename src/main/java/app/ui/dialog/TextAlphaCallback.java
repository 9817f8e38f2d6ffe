/*
 * Applies one fitted text size from TextFitUtil to every premium TextView of an
 * InterstitialTrialDialog, then requests a new layout of the dialog's root view.
 */
package app.ui.dialog;

import android.widget.TextView;

import app.iap.TextFitUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TextAlphaCallback implements TextFitUtil.FitCallback {
        public final InterstitialTrialDialog host;

        public TextAlphaCallback(InterstitialTrialDialog host) {
            this.host = host;
        }

        @Override
        public void onFitted(float size) {
            // The list is cast to ArrayList, so getPremiumTexts must return one or the cast fails.
            Iterator<TextView> it = ((ArrayList<TextView>) InterstitialTrialDialog.getPremiumTexts(this.host)).iterator();
            while (it.hasNext()) {
                TextFitUtil.setReflectTextSize(it.next(), size);
            }
            // Layout is requested once, after all sizes have changed, so the new sizes take effect
            // together.
            InterstitialTrialDialog.getRootView(this.host).requestLayout();
        }
    }
