/*
 * Style button handler. It reports the editor's current text to the dialog's listener with
 * ACTION_EDIT_STYLE; with no listener it does nothing, and it never closes the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class TextInputEditStyleClickListener implements View.OnClickListener
{
    public final TextInputDialog dialog;

    public TextInputEditStyleClickListener(TextInputDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        if (TextInputDialog.getListener(dialog) != null) {
            TextInputDialog.getListener(dialog).onTextInput(TextInputDialog.getEditText(dialog).getText().toString(), TextInputDialog.TextInputListener.TextInputAction.ACTION_EDIT_STYLE);
        }
    }
}
