/*
 * On click, resets the owner panel's editor through EditorControlPanel.resetEditor.
 */
package app.editor.preview2;

import android.view.View;

public class ResetClickListener implements View.OnClickListener
{
    public final EditorControlPanel owner;

    public ResetClickListener(EditorControlPanel panel)
    {
        this.owner = panel;
    }

    @Override
    public void onClick(View v)
    {
        EditorControlPanel.resetEditor(owner);
    }
}
