/*
 * Posted runnable that refreshes the deleted unit's container on the command's timeline, then
 * calls onAfterSelect, in that order.
 */
package app.clip.fx;

public class RemoveClipTask implements Runnable {
    public final DeleteSkinSmoothViewCommand holder;

    public RemoveClipTask(DeleteSkinSmoothViewCommand holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        PipTimelineController.refreshUnit(holder.timeline, holder.container);
        holder.timeline.onAfterSelect();
    }
}
