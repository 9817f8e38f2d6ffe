/*
 * Main-thread action posted by ClipPickerCallback. When the VpTrack's selected view is a
 * TLClipView, it logs an edit_rotate_media event with no parameters, queues that view's rotation
 * into a new CommandGroup and commits it. With no selection, or with another kind of view, nothing
 * happens.
 */
package app.clip.fx;

import com.torletro.powerdirector.widget.TLClipView;

import app.iap.FlurryAnalytics;
import app.timeline.command.CommandGroup;

import java.util.HashMap;
import java.util.Map;

public class RotateMediaTask implements Runnable {
    public final ClipPickerCallback holder;

    public RotateMediaTask(ClipPickerCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.timeline.getSelectedView() == null) return;
        if (!(holder.timeline.getSelectedView() instanceof TLClipView)) return;

        Map<String, String> params = new HashMap<String, String>();
        FlurryAnalytics.logEventWithParams("edit_rotate_media", params);

        CommandGroup cmd = new CommandGroup();
        VpTrack.queueRotationOf(holder.timeline, cmd, holder.timeline.getSelectedView());
        holder.timeline.commit(cmd);
    }
}
