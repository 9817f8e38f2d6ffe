/*
 * Opens a text input dialog for the title session. It first refreshes the title, then fills the
 * dialog with the clip's current text and attaches a TitleTextListener. It stores the dialog in
 * the session so that DialogDismissTask and the listener's onDismiss can find and clear it.
 */
package app.editor.preview;

import app.editor.preview.TitleEditor.TitleSession;
import app.ui.dialog.TextInputDialog;

public class TextDialogTask
        implements Runnable
{
    public final TitleSession controller;

    public TextDialogTask(TitleSession session)
    {
        controller = session;
    }

    @Override
    public void run()
    {
        // The title frame is refreshed before the dialog opens; TitleTextListener refreshes it again
        // once text is entered.
        controller.refreshTitle();
        TitleSession session = controller;
        TextInputDialog inputDialog = new TextInputDialog();
        inputDialog.setText(controller.textClip.getText());
        TitleTextListener listener = new TitleTextListener( this );
        inputDialog.setListener(listener);
        session.textInputDialog = inputDialog;
        // The session field is set before show(), so a dismiss posted right after this call
        // already sees the dialog.
        session.textInputDialog.show(controller.editor.activity.getFragmentManager(), "Text Input Dialog");
    }
}
