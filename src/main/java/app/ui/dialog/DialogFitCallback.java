/*
 * Receives the font size that TextFitUtil computed and applies it to all four text views of a
 * TransitionOptionsDialog.
 */
package app.ui.dialog;

import android.widget.TextView;

import app.iap.TextFitUtil;

public class DialogFitCallback implements TextFitUtil.FitCallback {

    public final TextView title;
    public final TextView subtitle;
    public final TextView hint;
    public final TextView body;
    public final TransitionOptionsDialog dialog;

    public DialogFitCallback(final TransitionOptionsDialog dialog, final TextView title, final TextView subtitle, final TextView hint, final TextView body) {
        this.dialog = dialog;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.body = body;
    }


    @Override
    public void onFitted(float fontSize) {
        TextFitUtil.setReflectTextSize(title, fontSize);
        TextFitUtil.setReflectTextSize(subtitle, fontSize);
        TextFitUtil.setReflectTextSize(hint, fontSize);
        TextFitUtil.setReflectTextSize(body, fontSize);
        // The hidden flag is cleared and the dialog is shown only after the text is resized, so
        // the dialog appears with the fitted size.
        TransitionOptionsDialog.setHideDialog(dialog,false);
        dialog.getDialog().show();
    }
}
