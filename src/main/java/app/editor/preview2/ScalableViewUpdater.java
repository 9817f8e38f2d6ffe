/*
 * An undoable command whose revert reloads the target view through TimelineTrack. The reload
 * happens only when the view is a TLScalableView; any other view is left untouched.
 */
package app.editor.preview2;

import android.view.View;

import app.clip.fx.TimelineTrack;
import app.timeline.command.CommandGroup;

import com.torletro.powerdirector.widget.TLScalableView;

public class ScalableViewUpdater extends CommandGroup
{
    public final EditorPanel owner;
    public final View targetView;
    public final TimelineTrack scalableCallback;

    public ScalableViewUpdater(EditorPanel panel, View target, TimelineTrack callback)
    {
        this.owner = panel;
        this.targetView = target;
        this.scalableCallback = callback;
    }

    @Override
    public void revert()
    {
        if (targetView instanceof TLScalableView)
        {
            TimelineTrack.reloadView(scalableCallback, targetView);
        }
    }

}
