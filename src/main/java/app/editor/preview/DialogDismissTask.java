/*
 * Closes the title session's text input dialog, if there is one, and clears the session's
 * reference to it.
 */
package app.editor.preview;

import app.editor.preview.TitleEditor.TitleSession;

public class DialogDismissTask
        implements Runnable
{
    public final TitleSession controller;

    public DialogDismissTask( TitleSession session )
    {
        controller = session;
    }

    @Override
    public void run()
    {
        if (controller.textInputDialog != null)
        {
            // dismiss() is only called while the dialog is attached to a fragment manager; the
            // reference is cleared either way, so later null checks see no open dialog.
            if (controller.textInputDialog.getFragmentManager() != null)
            {
                controller.textInputDialog.dismiss();
            }
            controller.textInputDialog = null;
        }
    }
}
