/*
 * Forwards a view click to the DialogInterface.OnClickListener that InterstitialTrialDialog
 * exposes, passing that dialog's Dialog and the fixed code 5204.
 */
package app.ui.dialog;

import android.view.View;

public class DialogButtonClickListener implements View.OnClickListener {
        public final InterstitialTrialDialog dialog;

        public DialogButtonClickListener(InterstitialTrialDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is ignored.
            if (InterstitialTrialDialog.getClickListener(this.dialog) != null) {
                InterstitialTrialDialog.getClickListener(this.dialog).onClick(this.dialog.getDialog(), 5204);
            }
        }
    }
