/*
 * Handles the save click by writing the current Ken Burns parameters with doUpdateParams and
 * passing them to the listener's onSaved. Unlike DismissTask, it ignores doUpdateParams's result
 * and leaves the listener set.
 */
package app.editor.preview;

import android.view.View;

public class EditClickListener implements View.OnClickListener {
    public final KenBurnsController editor;

    public EditClickListener(KenBurnsController controller)
    {
        editor = controller;
    }

    @Override
    public void onClick(View v)
    {
        KenBurnsController.doUpdateParams(editor);
        if (KenBurnsController.getListener(editor) != null) {
            KenBurnsController.getListener(editor).onSaved(KenBurnsController.getParams(editor));
        }
    }
}
