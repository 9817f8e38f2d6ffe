/*
 * Handles a click on the Ken Burns panel by calling the controller's static doResetRects helper on
 * the controller passed at construction.
 */
package app.editor.preview;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final KenBurnsController editor;

    public ActionClickListener(KenBurnsController controller)
    {
        editor = controller;
    }

    @Override
    public void onClick(View v)
    {
        KenBurnsController.doResetRects(editor);
    }
}
