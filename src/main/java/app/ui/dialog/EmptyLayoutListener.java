/*
 * Global layout listener tied to an InterstitialTrialDialog. Its callback body is empty, so each
 * layout pass leaves the views unchanged.
 */
package app.ui.dialog;

import android.view.ViewTreeObserver;

public class EmptyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final InterstitialTrialDialog host;

        public EmptyLayoutListener(InterstitialTrialDialog host) {
            this.host = host;
        }

        @Override
        public void onGlobalLayout() {
        }
    }
