/*
 * On click, clears the editor activity's transient tasks, or does nothing if the activity has been
 * collected.
 */
package app.editor.preview2;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class ToolbarClickListener2 implements View.OnClickListener
{
    public final EditorControlPanel owner;


    public ToolbarClickListener2(EditorControlPanel panel)
    {
        this.owner = panel;
    }

    @Override
    public void onClick(View v)
    {
        EditorActivity activity = (EditorActivity) EditorControlPanel.getActivityRef(owner).get();
        if (activity==null)
        {
            return;
        }

        activity.clearTransientTasks();
    }
}
