/*
 * Decides whether the timeline scroll view may take a touch, and updates the owner panel's drag
 * and split state on each query. Scrolling is enabled once the ready callback reports it is
 * available and is not re-queried after that.
 */
package app.editor.preview2;

import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

public class ScrollCallback implements TimelineHorizontalScrollView.TouchScrollingHandler
{
    public final EditorPanel owner;

    public ScrollCallback(EditorPanel panel)
    {
        this.owner = panel;
    }

    @Override
    public boolean canTakeTouch()
    {
        // These two writes happen on every query, whatever the result.
        owner.dragging = owner.editorActivity.isToolbarVisible();
        owner.splitEnabled=true;

        if (EditorPanel.readyCallbackOf(owner) != null && !EditorPanel.scrollEnabledOf(owner))
        {
            EditorPanel.setScrollEnabled(owner, EditorPanel.readyCallbackOf(owner).isAvailable());
        }

        // True only when scrolling is enabled, a timeline state exists and it has clips.
        return (!EditorPanel.scrollEnabledOf(owner) || EditorPanel.timelineStateOf(owner)==null || !EditorPanel.timelineStateOf(owner).hasClips()? false : true );
    }
}
