/*
 * Applies the result of the title text dialog to the session. Every action stores the text,
 * applies the pending view and refreshes the title. ACTION_EDIT_STYLE also posts a title update
 * with the session's view and clip. Cancelling changes nothing. Dismissal clears the session's
 * dialog reference, so DialogDismissTask later finds nothing to close.
 */
package app.editor.preview;

import app.editor.preview.TitleEditor.TitleSession;
import app.ui.dialog.TextInputDialog;

public class TitleTextListener
        implements TextInputDialog.TextInputListener
{
    public final TextDialogTask dialog;

    public TitleTextListener(
            TextDialogTask task)
    {
        dialog = task;
    }

    @Override
    public void onTextInput(
            String text,
            app.ui.dialog.TextInputDialog.TextInputListener.TextInputAction action)
    {
        // Both branches store the text, refresh the view and the title frame. Only
        // ACTION_EDIT_STYLE also posts a pending update with the session's view and clip.
        switch ( action ) {
            case ACTION_EDIT_STYLE:
                dialog.controller.setTextContent(text);
                dialog.controller.editor.applyPendingView();
                dialog.controller.refreshTitle();
                dialog.controller.editor.postTitleUpdate(dialog.controller.view, dialog.controller.textClip);
                break;
            default:
                dialog.controller.setTextContent(text);
                dialog.controller.editor.applyPendingView();
                dialog.controller.refreshTitle();
                break;
        }
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onDismiss()
    {
        dialog.controller.textInputDialog = null;
    }
}
