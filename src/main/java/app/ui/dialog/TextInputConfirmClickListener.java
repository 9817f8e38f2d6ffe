/*
 * Confirm button handler. It reports the editor's current text to the dialog's listener with
 * ACTION_CONFIRMED; with no listener it does nothing, and the dialog stays open.
 */
package app.ui.dialog;

import android.view.View;

public class TextInputConfirmClickListener implements View.OnClickListener
{
    public final TextInputDialog dialog;

    public TextInputConfirmClickListener(TextInputDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        if (TextInputDialog.getListener(dialog) != null) {
            TextInputDialog.getListener(dialog).onTextInput(TextInputDialog.getEditText(dialog).getText().toString(), TextInputDialog.TextInputListener.TextInputAction.ACTION_CONFIRMED);
        }
    }
}
